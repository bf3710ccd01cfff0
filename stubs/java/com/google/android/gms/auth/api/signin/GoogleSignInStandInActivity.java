/* Stand-in for the Play services sign-in screen (no real counterpart in the project's API use):
   finishes at once with RESULT_OK and the account set on GoogleSignIn, or RESULT_CANCELED with
   SIGN_IN_CANCELLED (12501) when none is set. Needs a manifest <activity> entry
   (stubs/, not the real library). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInStandInActivity extends Activity {

    static final String EXTRA_REQUEST_EMAIL = "standin.requestEmail";
    static final String EXTRA_ID = "standin.id";
    static final String EXTRA_EMAIL = "standin.email";
    static final String EXTRA_DISPLAY_NAME = "standin.displayName";
    static final String EXTRA_STATUS_CODE = "standin.statusCode";
    static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.account();
        Intent data = new Intent();
        if (account == null) {
            data.putExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            setResult(RESULT_CANCELED, data);
        } else {
            boolean requestEmail = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
            data.putExtra(EXTRA_ID, account.getId());
            data.putExtra(EXTRA_EMAIL, requestEmail ? account.getEmail() : null);
            data.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
