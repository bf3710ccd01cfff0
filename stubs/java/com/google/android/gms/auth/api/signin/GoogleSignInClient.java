/* Stand-in for Play services' GoogleSignInClient: the sign-in intent opens
   GoogleSignInStandInActivity, which answers with the account set on GoogleSignIn; silent sign-in
   succeeds with that account or fails with SIGN_IN_REQUIRED (4); sign-out forgets the last
   signed-in account (stubs/, not the real library). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private static final int SIGN_IN_REQUIRED = 4;

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInStandInActivity.class)
                .putExtra(GoogleSignInStandInActivity.EXTRA_REQUEST_EMAIL, options.emailRequested);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        Task<GoogleSignInAccount> task = new Task<GoogleSignInAccount>();
        GoogleSignInAccount account = GoogleSignIn.account();
        if (account == null) {
            task.setException(new ApiException(SIGN_IN_REQUIRED));
        } else {
            GoogleSignInAccount signedIn = new GoogleSignInAccount(account.getId(),
                    options.emailRequested ? account.getEmail() : null, account.getDisplayName());
            GoogleSignIn.setLastSignedInAccount(signedIn);
            task.setResult(signedIn);
        }
        return task;
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        Task<Void> task = new Task<Void>();
        task.setResult(null);
        return task;
    }
}
