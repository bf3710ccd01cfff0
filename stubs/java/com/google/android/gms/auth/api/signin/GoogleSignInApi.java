/* Stand-in for Play services' GoogleSignInApi: reads the answer of GoogleSignInStandInActivity;
   an account in it is signed in, anything else is a failure with its status code (stubs/, not the
   real library). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    private static final int SUCCESS = 0;

    public GoogleSignInApi() {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(GoogleSignInStandInActivity.EXTRA_ID)) {
            int code = data == null ? GoogleSignInStandInActivity.SIGN_IN_CANCELLED
                    : data.getIntExtra(GoogleSignInStandInActivity.EXTRA_STATUS_CODE,
                            GoogleSignInStandInActivity.SIGN_IN_CANCELLED);
            return new GoogleSignInResult(null, new Status(code, null));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_ID),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_DISPLAY_NAME));
        GoogleSignIn.setLastSignedInAccount(account);
        return new GoogleSignInResult(account, new Status(SUCCESS, null));
    }
}
