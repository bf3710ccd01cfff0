/*
 * Logs in with a third-party token. The constructor collects the share token, vendor name, app and
 * channel ids, language and optional extra data, and, when needLogin is set, the session's user id
 * and login token; it then picks the progress-dialog mode from the session. On code 0 the reply's
 * bindings are saved through SdkCore, and onLoginSuccess receives the user fields and the
 * extra_data values. Otherwise onLoginFailed gets the mapped message. The share token is cleared
 * after either outcome.
 */
package app.net;

import android.text.TextUtils;

import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.SdkCore;

/**
 * Login by third party vendor<br/>
 *
 */
public abstract class ThirdPartyLoginRequest extends BaseRequest {



	/**
	 * @param tpName Third-party name.
	 * @param token Access token.
	 * @param extraData Optional
	 */
	public ThirdPartyLoginRequest(String tpName, String token, Map<String, String> extraData, boolean needLogin) {
		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/logintp");
		addParam("share_token", getShareToken());
		addParam("tp_name", tpName);
		addParam("app_id", SdkCore.getInstance().getAppId());
		addParam("lang", SdkCore.getInstance().getLanguage());
		addParam("access_token", token);
		if (extraData != null) {
		    // extraData is serialized into a single JSON string field rather than sent as separate
		    // form fields; a null map leaves the field out.
		    addParam("extra_data", new JSONObject(extraData).toString());
        }

		if (needLogin) {
            String login_token = SdkCore.getInstance().getLoginSession().getLoginToken();
            String user_id = SdkCore.getInstance().getLoginSession().getUserId();

            // Tourist credentials are used only when both the login token and the user id are
            // empty. If either one is set, the pair is sent as it is.
            if (TextUtils.isEmpty(login_token) && TextUtils.isEmpty(user_id)) {
                // 为空时使用完全版的字段
                login_token = SdkCore.getInstance().getLoginSession().getTouristLoginToken();
                user_id = SdkCore.getInstance().getLoginSession().getTouristUserId();
            }
            addParam("user_id", user_id);
            addParam("login_token", login_token);
        }
		addParam("channel_id", SdkCore.getInstance().getChannelId());


		// When the login type is not "garnetix_guest", the dialog is turned back on with the login
		// text, overriding the silent-login setting above.
		if(SdkCore.getInstance().getLoginSession().isClickNoneLogin()){
			enableProgressDialog(false);
		}
		
		if(!"garnetix_guest".equals(SdkCore.getInstance().getLoginSession().getUserType())){
			enableProgressDialog(true);
			loadingString = GarnetixString.network_loading_login;
		}

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					String uid = data.optString("user_id");
					String displayName = data.optString("display_name");
					String loginToken = data.optString("login_token");
					JSONArray bindingArray = data.optJSONArray("binding_arr");
					// saveBindings is called even when binding_arr is missing or not an array, in
					// which case it receives null.
					SdkCore.getInstance().saveBindings(bindingArray);
					String bindingTpName = null;
					String bindingTpUid = null;
					JSONObject extraObj = data.optJSONObject("extra_data");
					if (extraObj != null) {
						// optString with a null fallback keeps these values null when the keys are
						// missing. uid, displayName and loginToken above instead fall back to
						// empty strings.
						bindingTpName = extraObj.optString("tp_name", null);
						bindingTpUid = extraObj.optString("tp_uid", null);
					}
					// The whole extra_data object is also passed on as JSON text, or as an empty
					// string when it is absent.
					String extraData = data.optString("extra_data");
					onLoginSuccess(uid,  displayName, loginToken, bindingTpName, bindingTpUid, extraData);
				} else {
					onLoginFailed(code, ApiUtil.getErrorMessage(code));
				}
				// This runs after both branches, so the share token is cleared whatever code the
				// server returned.
				setShareTokenEmpty();
			}
		});
	}

	public abstract void onLoginSuccess(String uid, String displayName, String loginToken,
								 String bindingTpName, String bindingTpUid, String extraData);

	public abstract void onLoginFailed(int code, String failureMessage);

}
