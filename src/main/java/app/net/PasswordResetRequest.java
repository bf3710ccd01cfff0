package app.net;

import com.garnetix.network.Response;

/**
 * web api of reset password<br/>
 *
 */
public abstract class PasswordResetRequest extends BaseRequest {
	/**
	 * Only code 0 counts as success, and every other code goes to onFailure with its mapped
	 * message.
	 */
	public PasswordResetRequest( String email) {
		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/password_reset");
		addParam("email", email);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == 0) {
					onSuccess();
				} else {
					onFailure(code, ApiUtil.getErrorMessage(code));
				}
			}
		});
	}

	/**
	 * Called when reset finished!<br/>
	 */
	public abstract void onSuccess();

	/**
	 * Called when reset failed.<br/>
	 * @param failureCode Reset failed caused code
	 * @param failureMessage Get detail failure message by {@code failureCode}.
	 */
	public abstract void onFailure(int failureCode, String failureMessage);
}
