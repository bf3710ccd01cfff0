/* Stand-in for Play services' OnFailureListener: given the exception of a stand-in Task that
   failed (stubs/, not the real library). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
