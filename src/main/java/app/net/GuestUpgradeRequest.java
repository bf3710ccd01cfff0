/*
 * Upgrades a guest account to a named account with username, password and email, identified by the
 * guest's user id and login token. On success it stores the server's binding list in SdkCore and
 * reports the new id, display name and token with user type garnetix. Other codes go to
 * onUpgradeFailed.
 */
package app.net;

import app.core.SdkCore;

import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends BaseRequest {


    public GuestUpgradeRequest(final String username, final String password, final String email, String loginToken, String userId) {
        super();
        setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/guest_upgrade");
        addParam("username", username);
        addParam("password", password);
        addParam("email", email);
        addParam("user_id", userId);
        addParam("login_token", loginToken);
        setLoadingString(GarnetixString.network_loading_login);
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int resultCode = result.getCode();
                JSONObject data = result.getData();
                if (resultCode == 0) {
                    try {
                        // These locals shadow the constructor's userId and loginToken, so the
                        // callback gets the server's values, while username and password come from
                        // the constructor.
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String loginToken = data.getString("login_token");
                        String extraData = data.getString("extra_data");
                        // binding_arr is optional; optJSONArray gives null when it is absent, and
                        // saveBindings then receives that null.
                        JSONArray bindingArray = data.optJSONArray("binding_arr");
                        SdkCore.getInstance().saveBindings(bindingArray);
                        onUpgradeSuccess(username, password, userId, displayName, loginToken, "garnetix", extraData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUpgradeFailed(NetworkCode.PARSE_JSON_ERROR, ApiUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onUpgradeFailed(resultCode, ApiUtil.getErrorMessage(resultCode));
                }
            }
        });
    }

    public abstract void onUpgradeFailed(int resultCode, String errorMsg);

    public abstract void onUpgradeSuccess(String userName, String password, String userId, String displayName, String loginToken, String userType, String extraData);
}
