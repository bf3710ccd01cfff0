/* Stand-in for the Facebook SDK's GraphRequest: "me" and "my friends" requests answered on the
   main thread from the account set with LoginManager.setAccount, limited to the requested
   "fields" (default id,name); email needs the "email" permission and friends the "user_friends"
   permission, and a user with no picture gets a default one, as on the Graph API (stubs/, not the
   real library). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers without any network call: executeAsync posts execute to the main looper, which checks
 * the token against LoginManager's account and builds the reply from that account's JSON, whereas
 * the real class sends an HTTP request to the Graph API.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private AccessToken accessToken;
    private GraphJSONObjectCallback meCallback;
    private GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    public GraphRequest() {
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.meCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.friendsCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Returns nothing in this stub, unlike the real executeAsync, which returns the
     * GraphRequestAsyncTask it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        JSONObject user = LoginManager.getAccountUser();
        String error = null;
        if (accessToken == null) {
            error = "An active access token must be used to query information about the current user.";
        } else if (accessToken.isExpired()) {
            error = "Error validating access token: Session has expired.";
        } else if (user == null || !accessToken.getUserId().equals(user.optString("id"))) {
            error = "Error validating access token: The user is not signed in.";
        }
        GraphResponse response = new GraphResponse(error == null ? null : new FacebookRequestError(error));
        String[] fields = requestedFields();
        try {
            if (meCallback != null) {
                JSONObject object = null;
                if (error == null) {
                    object = pick(user, fields, accessToken.getPermissions().contains("email"));
                }
                meCallback.onCompleted(object, response);
            }
            if (friendsCallback != null) {
                JSONArray objects = null;
                if (error == null) {
                    objects = new JSONArray();
                    JSONArray friends = LoginManager.getAccountFriends();
                    if (friends != null && accessToken.getPermissions().contains("user_friends")) {
                        for (int i = 0; i < friends.length(); i++) {
                            objects.put(pick(friends.getJSONObject(i), fields, false));
                        }
                    }
                }
                friendsCallback.onCompleted(objects, response);
            }
        } catch (JSONException e) {
            throw new FacebookException("Malformed stand-in account data: " + e.getMessage());
        }
    }

    private String[] requestedFields() {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        return fields.split(",");
    }

    private static JSONObject pick(JSONObject source, String[] fields, boolean emailGranted) throws JSONException {
        JSONObject result = new JSONObject();
        for (String field : fields) {
            String name = field.trim();
            if (name.equals("email") && !emailGranted) {
                continue;
            }
            if (source.has(name)) {
                result.put(name, source.get(name));
            } else if (name.equals("picture")) {
                result.put(name, new JSONObject().put("data", new JSONObject().put("is_silhouette", true)
                        .put("url", "https://graph.facebook.com/" + source.optString("id") + "/picture")));
            }
        }
        return result;
    }
}
