/* Stand-in for the Facebook SDK's FacebookCallback: the success / cancel / error answer of a
   login, share or game request (stubs/, not the real library). */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
