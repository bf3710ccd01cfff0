/* Stand-in for the Facebook SDK's LoginManager: logs in the account a run or test has set with
   setAccount(user, friends) (user must have an "id"; friends is what the friends request lists),
   granting exactly the requested read permissions for 60 days, and answers onCancel when no
   account is set. Answers go, on the main thread, to the callback registered on each
   CallbackManager. It remembers whose each token it issued, as Facebook does, so that the server
   stand-in can ask (getUserIdOfToken) (stubs/, not the real library). */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginManager {

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    private static JSONObject accountUser;
    private static JSONArray accountFriends;
    private static final Map<String, String> issuedTokens = new HashMap<String, String>(); // token → user id

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
            new LinkedHashMap<CallbackManager, FacebookCallback<LoginResult>>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Sets the account that logs in (null: none, so logins are cancelled). */
    public static synchronized void setAccount(JSONObject user, JSONArray friends) {
        accountUser = user;
        accountFriends = friends;
    }

    /** The Facebook user id an access token issued here belongs to; null for a token never issued. */
    public static synchronized String getUserIdOfToken(String token) {
        return issuedTokens.get(token);
    }

    /** The account's user object, read by the stand-in GraphRequest. */
    public static synchronized JSONObject getAccountUser() {
        return accountUser;
    }

    /** The account's friends, read by the stand-in GraphRequest. */
    public static synchronized JSONArray getAccountFriends() {
        return accountFriends;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogin(permissions);
            }
        });
    }

    private void finishLogin(Collection<String> permissions) {
        JSONObject user = getAccountUser();
        List<FacebookCallback<LoginResult>> targets;
        synchronized (this) {
            targets = new ArrayList<FacebookCallback<LoginResult>>(callbacks.values());
        }
        if (user == null) {
            for (FacebookCallback<LoginResult> callback : targets) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), user.optString("id"),
                permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        synchronized (LoginManager.class) {
            issuedTokens.put(token.getToken(), token.getUserId());
        }
        AccessToken.setCurrentAccessToken(token);
        LoginResult result = new LoginResult(token);
        for (FacebookCallback<LoginResult> callback : targets) {
            callback.onSuccess(result);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
