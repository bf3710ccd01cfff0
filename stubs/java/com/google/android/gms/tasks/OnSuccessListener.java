/* Stand-in for Play services' OnSuccessListener: given the result of a stand-in Task that
   succeeded (stubs/, not the real library). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
