/*
 * Registers an account by username and password, adding email only when Validator accepts it, and
 * reports the outcome to the subclass. On code 0 it reads user_id from the reply, posts a
 * UserRegisterEvent on the SDK event bus, and then calls onRegisterSuccess. Any other code goes to
 * onFailure with the mapped message.
 */
package app.net;

import com.garnetix.event.UserRegisterEvent;
import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.Logger;
import app.core.SdkCore;
import app.auth.Validator;

/**
 * Register by normal mode(username+password)<br/>
 */
public abstract class RegisterRequest extends BaseRequest {
	public RegisterRequest(final String username, final String password, String email) {
		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/register");
		addParam("username", username);
		addParam("password", password);
		if (Validator.isNotBlank(email)){
			addParam("email", email);
		}

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					try {
						// If "user_id" is missing, the exception is logged and onFailure is
						// called instead of onRegisterSuccess.
						String uid = data.getString("user_id");
						// The event is posted before the subclass callback runs.
						SdkCore.getInstance().getEventBus().post(new UserRegisterEvent());
						// Username and password are the constructor's own values, and the username
						// is passed again as the display name; only uid comes from the reply.
						onRegisterSuccess(username, password,uid, username);
					} catch (JSONException e) {
						Logger.logException(e);
						// A missing user_id is reported under PARSE_JSON_ERROR, the same code the
						// connector uses for unreadable replies.
						onFailure(NetworkCode.PARSE_JSON_ERROR, ApiUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				} else {
					onFailure(code, ApiUtil.getErrorMessage(code));
				}
			}
		});
	}

	/**
	 * Called when register success.<br/>
	 */
	public abstract void onRegisterSuccess(String username, String password,String uid, String displayName);

	/**
	 * Called when register failed.<br/>
	 * @param failureCode
	 * @param failureMessage
	 */
	public abstract void onFailure(int failureCode, String failureMessage);
}
