/*
 * Fetches additional user info for one user id and passes the outcome to subclass callbacks.
 * Result code 0 sends the response data to onRequestSuccess as a JSON string, and any other code
 * goes to onRequestFailed with the message ApiUtil maps for it. No loading dialog is shown.
 */
package app.net;

import app.core.SdkCore;

import com.garnetix.network.Response;

import org.json.JSONObject;

public abstract class ApiCallback extends BaseRequest {
	public ApiCallback(){
		super();
		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/get_additional_userinfos");
		showProgressDialog = false;
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int resultCode = result.getCode();
				JSONObject data = result.getData();
				if (resultCode == 0) {
					onRequestSuccess(data.toString());
				} else {
					String errorMsg = ApiUtil.getErrorMessage(resultCode);
					onRequestFailed(resultCode, errorMsg);

				}
			}
		});
	}
	public void requestUserInfo(String userId){
		// Drops the base parameters, so only these four (and the udid) are signed into
		// POST_DATA_KEY when connecting.
		paramMap.clear();
        addParam("app_id", SdkCore.getInstance().getAppId());
		addParam("lang", SdkCore.getInstance().getLanguage());
		addParam("channel_id", SdkCore.getInstance().getChannelId());
		addParam("user_id", userId);
        connect();
	}
	public abstract void onRequestSuccess(String extraData);
	public abstract void onRequestFailed(int resultCode, String errorMsg);

}
