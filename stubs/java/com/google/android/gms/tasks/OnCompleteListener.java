/* Stand-in for Play services' OnCompleteListener: told when a stand-in Task completes either way
   (stubs/, not the real library). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
