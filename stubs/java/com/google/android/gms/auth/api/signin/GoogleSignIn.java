/* Stand-in for Play services' GoogleSignIn: holds the account a run or test has set with
   setAccount(account) (null: none, so sign-in is cancelled) and the account last signed in
   through the stand-in client or sign-in result (stubs/, not the real library). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

    private static GoogleSignInAccount account;
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static synchronized void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
    }

    static synchronized GoogleSignInAccount account() {
        return account;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount signedIn) {
        lastSignedInAccount = signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
