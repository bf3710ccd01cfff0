/*
 * Signs a user back in with a saved user id and login token at the user API's login_with_token
 * endpoint, also sending a share token. The constructor sets the address, the parameters, the
 * progress dialog and a Response handler. On code 0 the handler reads the account fields, saves
 * the binding list in SdkCore and calls onLoginSuccess. Any other code, or a JSON parse error,
 * goes to onLoginFailed, and subclasses supply both callbacks.
 */
package app.net;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.Validator;

import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginWithTokenRequest extends BaseRequest{

	public LoginWithTokenRequest(String user_id, String login_token){
		
		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/login_with_token");
		
		addParam("user_id", user_id);
		addParam("login_token", login_token);
		
		/** 分享用的token */		
		addParam("share_token", getShareToken());
		
		// This check and the next one run in order, so for any user type other than guest the
		// dialog ends up enabled even when the click-none-login flag turned it off.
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
				String tp_name = null;
				String tp_user_id = null;
				int code = result.getCode();
				JSONObject data = result.getData();
				if(code == 0){					
					
					try {
						// getString throws if user_id, display_name or login_token is missing,
						// which leads to the parse-error branch; user_type, binding_arr and the
						// extra_data object are read as optional.
						String user_id = data.getString("user_id");
						String display_name = data.getString("display_name");
						String login_token = data.getString("login_token");
						String user_type = data.optString("user_type");
						JSONArray binds = data.optJSONArray("binding_arr");
						SdkCore.getInstance().saveBindings(binds);
						JSONObject extraObj = data.optJSONObject("extra_data");
						
						if(extraObj != null)
						{
							tp_name = extraObj.optString("tp_name", null);
							tp_user_id =extraObj.optString("tp_uid", null);
							// A blank third-party name or uid becomes null, so onLoginSuccess sees
							// either a real value or null.
							if(!Validator.isNotBlank(tp_name))
								tp_name = null;
							if(!Validator.isNotBlank(tp_user_id))
								tp_user_id = null;
						}
						// extra_data is also passed on as raw text; getString needs the key to be
						// present, so a response without it goes to the parse-error branch.
						String extra_data = data.getString("extra_data");
						
						onLoginSuccess(user_id, display_name, login_token, tp_name, tp_user_id, user_type, extra_data);
						
					} catch (JSONException e) {
						Logger.logException(e);
						onLoginFailed(NetworkCode.PARSE_JSON_ERROR, ApiUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
					
				}else{
					onLoginFailed(code, ApiUtil.getErrorMessage(code));
				}
				
			}
		});
	}
	
	
	public abstract void onLoginSuccess(String user_id, String display_name, String login_token, String tp_name, String tp_user_id, String user_type, String extra_data);
	
    public abstract void onLoginFailed(int error_code, String error_msg);
}
