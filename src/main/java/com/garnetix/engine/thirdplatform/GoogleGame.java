/*
 * Ties the SDK's login and bind requests to Google Play Games sign-in. requestLogin and
 * requestBind either reuse the cached account or open the sign-in screen, whose result comes back
 * as an ActivityResultEvent into onActivityResult. onConnected then fetches the current player and
 * sends its id, name and email to the server through ThirdPartyLoginRequest. isBind, set by the
 * entry call, decides whether the outcome reaches the login callback or is posted as a
 * UserUpgradeEvent, and failedCount drives the retries of server code -28001.
 */
package com.garnetix.engine.thirdplatform;

import app.core.SdkCore;
import app.net.ThirdPartyLoginRequest;
import app.auth.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garnetix.R;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;

import java.util.HashMap;
import java.util.Map;

public class GoogleGame extends BaseThirdPlatform {

    private static final String TAG = "google game login ";

    // request code for sign in
    public int RC_SIGN_IN = 9001;

    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;

    // Client used to sign in with Google APIs
    private GoogleSignInClient mGoogleSignInClient = null;

    // Client variables
    private InvitationsClient mInvitationsClient = null;

    /**
     * Set by onConnected and read inside its player callback for the email; signOut and
     * onDisconnected do not clear it.
     */
    public GoogleSignInAccount mSignedInAccount = null;
    /**
     * Counts the retries after server code -28001; a success resets it to 0, and so does the end
     * of every failure that is not retried.
     */
    private int failedCount = 0;
    /**
     * The activity that was current at construction; it is never refreshed, and every later
     * sign-in call, dialog and string lookup uses it.
     */
    private Activity context;
    private ThirdPlatform.LoginCallback callBack;
    /**
     * False after requestLogin and true after requestBind; it decides whether results reach
     * callBack or go out as a UserUpgradeEvent.
     */
    private boolean isBind = false;
    /**
     * Player data from the last successful player fetch; loginFailed sends this same map again on
     * a retry.
     */
    public Map<String, String> map;

    public GoogleGame(Map<String, String> param) {
        super(param);
        context = SdkCore.getInstance().getActivityHelper().getCurrentActivity();
        // From here on, each activity start triggers a silent sign-in and each activity result
        // reaches onActivityResult.
        registerEvent();

        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail()
                        .build());
    }


    /**
     * The silent sign-in on each activity start never calls onConnected, so it does not log the
     * user in.
     */
    private void handleActivityStart() {
        onResume();
    }

    private void handleActivityStop() {
    }

    /**
     * Every activity result is passed on; onActivityResult itself ignores request codes other than
     * RC_SIGN_IN.
     */
    private void handleActivityResult(ActivityResultEvent eve) {
        onActivityResult(eve.getRequestCode(), eve.getResultCode(), eve.getData());
    }

    /**
     * Falls back to the SDK context, which must then be an Activity, or the cast throws
     * ClassCastException.
     */
    private Activity getActivity() {
        Activity topActivity = SdkCore.getInstance().getActivityHelper().getCurrentActivity();
        if (topActivity == null) {
            topActivity = (Activity) SdkCore.getInstance().getContext();
        }
        return topActivity;
    }

    private void activityFinish() {
        Activity ac = SdkCore.getInstance().getActivityHelper().getLoginActivity();
        if (null != ac)
            ac.finish();
    }

    @Override
    public void requestLogout() {
        signOut();
    }

    @Override
    public void requestLogin(LoginCallback callback) {
        callBack = callback;
        isBind = false;
        // A cached account skips the sign-in screen and goes straight to the player fetch.
        if (isSignedIn()) onConnected(GoogleSignIn.getLastSignedInAccount(context));
        else {
            activityFinish();
            startSignInIntent();
        }
    }

    public void onResume() {
        signInSilently();
    }


    public void signInSilently() {
        Log.d(TAG, "signInSilently()");
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(context,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        // On success nothing but a log line happens; on failure only the two
                        // client fields are cleared.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            GoogleSignInAccount result = task.getResult();
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    public void startSignInIntent() {
        // The reply comes back only as an ActivityResultEvent with request code RC_SIGN_IN (9001),
        // caught by the handler that registerEvent installs.
        Logger.warn("startSignInIntent====>");
        context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        Log.d(TAG, "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                        } else {
                            handleException(task.getException(), "signOut() failed!");
                        }

                        onDisconnected();
                    }
                });
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    @Override
    public void requestBind() {
        // Takes the same path as requestLogin, but callBack is left as it was and is not called
        // while isBind stays true; outcomes go out as UserUpgradeEvent instead.
        isBind = true;
        if (isSignedIn()) {
            onConnected(GoogleSignIn.getLastSignedInAccount(context));
        } else {
            activityFinish();
            startSignInIntent();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.warn("onActivityResult====>" + resultCode);
        if (requestCode == RC_SIGN_IN) {

            // A null result is handled below as a failure, the same as an unsuccessful one.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result != null && result.isSuccess()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                onConnected(signedInAccount);
            } else {
                String message = result == null ? null : result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = context.getString(R.string.signin_other_error);
                }

                // The dialog's OK button only closes the login activity; the failure callback
                // below runs at once and does not wait for it.
                new androidx.appcompat.app.AlertDialog.Builder(context)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activityFinish();
                            }
                        })
                        .show();
                // During a bind, a failed sign-in posts no UserUpgradeEvent; the dialog is the
                // only report.
                if (callBack != null && !isBind) {
                    callBack.onLoginFailed();
                }
            }
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        mSignedInAccount = googleSignInAccount;
        // The player lookup is asynchronous; if it fails, handleException may show a dialog, and
        // no callback or event reports the login outcome.
        Games.getPlayersClient(context,googleSignInAccount).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // Each fetch replaces the field with a fresh map, so retries in loginFailed send
                // this player's data.
                map = new HashMap<>();
                map.put("tp_uid",player.getPlayerId());
                map.put("display_name",player.getDisplayName());
                map.put("email",mSignedInAccount.getEmail());
                // The token argument is the fixed text "Google", not a credential taken from the
                // account.
                requestGoogleGameLogin("Google", map);
                Log.d(TAG,"onConnected(): connected to Google APIs"+"---》"+player.getPlayerId()+"--->"+player.getDisplayName());

            }
        }).addOnFailureListener(createFailureListener("There was a problem getting the player id!"));
    }

    public void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
        mRealTimeMultiplayerClient = null;
        mInvitationsClient = null;
    }

    private void requestGoogleGameLogin(final String token, Map<String, String> map) {
        // isBind is read here when the request is built, but the callbacks below read
        // GoogleGame.this.isBind when the reply arrives; the two differ if requestLogin or
        // requestBind ran in between.
        new ThirdPartyLoginRequest("googlegame", token, map,isBind) {
            @Override
            public void onLoginFailed(int code, String errMsg) {
                loginFailed(token, code, errMsg);
                // loginFailed runs first. A retry has raised failedCount to at least 1, and a
                // final failure has reset it to 0, so only a final failure posts result 2.
                if (GoogleGame.this.isBind && failedCount == 0) { // none while a retry runs
                    SdkCore.getInstance().getEventBus().post(new UserUpgradeEvent(2, null));
                }
            }

            @Override
            public void onLoginSuccess(String uid, String displayName, String loginToken, String bindingTpName, String bindingTpUid, String extraData) {
                loginSucess(uid, displayName, loginToken, bindingTpName, bindingTpUid, extraData);
                if (GoogleGame.this.isBind) {
                    SdkCore.getInstance().getEventBus().post(new UserUpgradeEvent(0, null));
                }

            }
        }.connect();
    }

    private void loginFailed(String token, int code, String errMsg) {
        Logger.info("Google TPLogin Failed.");
        SdkCore.getInstance().dismissLoading();
        // Every failure signs out of Google first, even when a retry follows.
        requestLogout();
        Activity activity = getActivity();
        // Trace for repeated -28001: at failedCount 0, 1 and 2 each failure retries and the count
        // rises to 1, 2 and 3; the fourth failure skips the retry, reports failure and finishes
        // the current activity, making four requests in all.
        if (failedCount < 3 && code == -28001) {
            requestGoogleGameLogin(token, map);
            failedCount++;
            return; // the retry reports the outcome
        } else if (callBack != null && !isBind) {
            callBack.onLoginFailed();
        }

        // True only when the third retry also returned -28001.
        if (failedCount == 3 && code == -28001)
            SdkCore.getInstance().getActivityHelper().finishActivity(activity);
        // Reset so that the next login attempt gets all three retries again.
        failedCount = 0;
        activityFinish();
        SdkCore.getInstance().showToast(errMsg);
    }

    private void loginSucess(String uid, String displayName, String loginToken, String bindingTpName, String bindingTpUid, String extraData) {
        failedCount = 0;
        // The platform name given to completeLogin is "googlegame", the same request type that is
        // sent to the server.
        SdkCore.getInstance().completeLogin(uid, displayName, loginToken, bindingTpName, bindingTpUid, "googlegame", extraData);
        activityFinish();
        SdkCore.getInstance().dismissLoading();
        // Only logins reach callBack; the success of a bind is posted by the request's
        // onLoginSuccess.
        if (callBack != null && !isBind) {
            callBack.onLoginSuccess();
        }
    }

    @Override
    public int getIconResource() {
        return R.drawable.garnetix_gg_icon;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getResourceLoginText() {
        return R.string.goolge_game_name;
    }

    private void registerEvent() {
        // The handler methods are private and are found through their Handle annotations; the
        // anonymous handler keeps this instance reachable from the bus.
        SdkCore.getInstance().getEventBus().register(new EventHandler() {
            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent eve) {
                handleActivityResult(eve);
            }

            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent eve) {
                handleActivityStart();
            }

            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent eve) {
                handleActivityStop();
            }
        });
    }

    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, string);
            }
        };
    }

    private void handleException(Exception e, String details) {
        // Stays 0 for anything that is not an ApiException, and case 0 below returns without a
        // dialog, so such failures show nothing.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = null;
        // Known codes map to their named string resources, for example 8 to internal_error; any
        // other nonzero code is shown with the name GamesClientStatusCodes gives it.
        switch (status) {
            case 26597:
                message = context.getString(R.string.match_error_locally_modified);
                break;
            case 26591:
                message = context.getString(R.string.match_error_inactive_match);
                break;
            case 26595:
                message = context.getString(R.string.match_error_already_rematched);
                break;
            case 26506:
                message = context.getString(R.string.network_error_operation_failed);
                break;
            case 8:
                message = context.getString(R.string.internal_error);
                break;
            case 26581:
                message = context.getString(R.string.status_multiplayer_error_not_trusted_tester);
                break;
            case 0:
                return;
            default:
                // No custom error message, look up generic error message by
                // status code.
                message = context.getString(
                        R.string.unexpected_status, GamesClientStatusCodes.getStatusCodeString(status));
                break;
        }

        // The formatted line carries the details, the status and the exception, and the dialog
        // adds the code's message beneath it.
        String errorString = context.getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(errorString + "\n" + message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }
}
