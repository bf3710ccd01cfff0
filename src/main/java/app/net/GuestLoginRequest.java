/*
 * Signs in as a guest, sending any stored share token, and passes the returned credentials to
 * subclass callbacks with the user type fixed to garnetix_guest. The share token is cleared after
 * every response, success or failure.
 */
package app.net;

import app.core.SdkCore;

import android.text.TextUtils;

import app.auth.Logger;

import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录的网络请求，通过重写onGuestLoginSuccess(String userName, String password, String userId,
 * String displayName, String loginToken, String userType, String extraData)
 * 和onGuestLoginFailed(int resultCode, String errorMsg)来处理登录成功或失败后的逻辑
 */
public abstract class GuestLoginRequest extends BaseRequest {

    public GuestLoginRequest() {
        super();
        setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/guest_login");
        // Dialog settings are applied in order. A none-login click turns the dialog off, then a
        // current user type that is set and is not garnetix_guest turns it back on with the login
        // text. For example, type "garnetix" shows the dialog even after a none-login click.
        if (SdkCore.getInstance().getLoginSession().isClickNoneLogin()) {
            enableProgressDialog(false);
        }

        String currentType = SdkCore.getInstance().getLoginSession().getUserType();
        if (!"garnetix_guest".equals(currentType) && !TextUtils.isEmpty(currentType)) {
            enableProgressDialog(true);
            setLoadingString(GarnetixString.network_loading_login);
        }
        addParam("share_token", getShareToken());
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int resultCode = result.getCode();
                JSONObject data = result.getData();
                if (resultCode == 0) {
                    try {
                        // All six fields are read with getString, so each one must be present for
                        // onGuestLoginSuccess to run; a missing one goes to onGuestLoginFailed.
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String loginToken = data.getString("login_token");
                        String userName = data.getString("username");
                        String password = data.getString("password");
                        String extraData = data.getString("extra_data");
                        onGuestLoginSuccess(userName, password, userId, displayName, loginToken,
                                "garnetix_guest", extraData);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        onGuestLoginFailed(NetworkCode.PARSE_JSON_ERROR, ApiUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onGuestLoginFailed(resultCode, ApiUtil.getErrorMessage(resultCode));
                }
                // Runs after either branch, so the next request sends an empty share token unless
                // a new one is saved.
                setShareTokenEmpty();
            }
        });
    }

    public abstract void onGuestLoginFailed(int resultCode, String errorMsg);

    public abstract void onGuestLoginSuccess(String userName, String password, String userId,
                                             String displayName, String loginToken, String userType, String extraData);

}
