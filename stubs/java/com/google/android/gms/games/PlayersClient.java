/* Stand-in for Play services' PlayersClient: the current player is made from the client's account
   (player id = account id, display name = account display name) while that account is still the
   one signed in; otherwise the task fails with SIGN_IN_REQUIRED (4) (stubs/, not the real
   library). */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private static final int SIGN_IN_REQUIRED = 4;

    private final Activity activity;
    private final GoogleSignInAccount account;

    PlayersClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        Task<Player> task = new Task<Player>();
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null || signedIn == null || account.getId() == null
                || !account.getId().equals(signedIn.getId())) {
            task.setException(new ApiException(SIGN_IN_REQUIRED));
        } else {
            task.setResult(new Player(account.getId(), account.getDisplayName()));
        }
        return task;
    }
}
