/*
 * Sends a login type and query string to the pre-login endpoint without a progress dialog. On code
 * 0 it calls onSuccess with the reply's data object; on any other code it calls onFailure with
 * that code and its mapped message.
 */
package app.net;

import android.content.Context;

import com.garnetix.network.Response;

import org.json.JSONObject;

public abstract class PreLoginRequest extends BaseRequest {
	public PreLoginRequest( Context context, String type, String queryStr) {

		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/pre_login");
		addParam("type", type);
		addParam("query_string", queryStr);
		
		enableProgressDialog(false);
		
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					onSuccess(data);
				} else {

					onFailure(code, ApiUtil.getErrorMessage(code));
				}
			}
		});
	}

	public abstract void onSuccess(JSONObject data);
	
	public abstract void onFailure(int code, String failureMsg);
}
