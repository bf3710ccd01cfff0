/*
 * Fetches one page of a user's third-party friend list without a progress dialog and hands the
 * outcome to the subclass. On code 0 the subclass gets the reply's data object as JSON text; on
 * any other code it gets that code and its mapped message.
 */
package app.net;

import com.garnetix.entity.User;
import com.garnetix.network.Response;

import org.json.JSONObject;

import app.core.SdkCore;

/**
 * friend list request
 *
 */
public abstract class FriendListRequest extends BaseRequest {


	public FriendListRequest( String type,
			String accessToken, int page, int pageSize,String tpUid, String name) {
		setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/thirdpart/friend_list");
		
		enableProgressDialog(false);


		addParams( type,  accessToken,  page,  pageSize,tpUid,  name);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					// The whole data object is passed as text, so parsing the friend entries is
					// left to the subclass.
					onSuccess(data.toString());
				} else {
					onFailure(code, ApiUtil.getErrorMessage(code));
				}
			}});
	}

	public final void addParams(String type,String accessToken, int page, int pageSize,String tpUid, String tpName){

		addParam("type", type);

		addParam("access_token", accessToken);


		// Page number and size are sent as decimal strings, so page 2 with pageSize 20 gives
		// page=2 and page_size=20.
		addParam("page",String.valueOf(page));//pagenum

		addParam("page_size", String.valueOf(pageSize)); //page size

		// "-1" when there is no active user
		User activeUser = SdkCore.getInstance().getUserStore().getCurrentUser();
		 addParam("user_id", activeUser!=null?  activeUser.getUserId():"-1");

	     // The third-party user id and name are added even when null, in which case the map holds
	     // null values for these keys.
	     addParam("tp_user_id",tpUid);
	     addParam("tp_user_name",tpName);
	}

	public abstract void onSuccess( String message);

	public abstract void onFailure(int code,String failureMessage);

}
