/*
 * Logs in with a username and password, sending the password as an Md5 hash along with any stored
 * share token. On success it stores the binding list in SdkCore and passes the plain password
 * given to the constructor, plus the server's values, to onLoginSuccess. The share token is
 * cleared after every response.
 */
package app.net;

import app.core.SdkCore;

import app.auth.Logger;
import app.auth.Md5;

import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginTask extends BaseRequest {


    public LoginTask(final String username, final String password) {
        super();
        setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/login");
        addParam("username", username);
        addParam("password", Md5.md5(password));
        addParam("share_token", getShareToken());
        // A none-login click turns the dialog off, but any user type other than garnetix_guest,
        // including null or empty, turns it back on. Unlike GuestLoginRequest, an unset type also
        // shows the dialog.
        if (SdkCore.getInstance().getLoginSession().isClickNoneLogin()) {
            enableProgressDialog(false);
        }
        String currentType = SdkCore.getInstance().getLoginSession().getUserType();
        if (!"garnetix_guest".equals(currentType)) {
            enableProgressDialog(true);
            setLoadingString(GarnetixString.network_loading_login);
        }
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int resultCode = result.getCode();
                JSONObject data = result.getData();
                if (resultCode == 0) {
                    try {
                        // Only user_id and extra_data are required; a missing one goes to
                        // onLoginFailed. The opt reads give an empty string for a missing display
                        // name, token or user type.
                        String userId = data.getString("user_id");
                        String displayName = data.optString("display_name");
                        String loginToken = data.optString("login_token");
                        String userType = data.optString("user_type");
                        JSONArray bindingArray = data.optJSONArray("binding_arr");
                        String extraData = data.getString("extra_data");
                        SdkCore.getInstance().saveBindings(bindingArray);
                        Logger.warnMessage("LoginRequest userType = " + userType);
                        onLoginSuccess(username, password, userId, displayName, loginToken, userType, extraData);

                    } catch (JSONException e) {
                        Logger.logException(e);
                        onLoginFailed(NetworkCode.PARSE_JSON_ERROR, ApiUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onLoginFailed(resultCode, ApiUtil.getErrorMessage(resultCode));
                }
                setShareTokenEmpty();
            }
        });
    }


    public abstract void onLoginSuccess(String userName, String password, String userId, String displayName, String loginToken, String userType, String extraData);

    public abstract void onLoginFailed(int resultCode, String errorMsg);
}
