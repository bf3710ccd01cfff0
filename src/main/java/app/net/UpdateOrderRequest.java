/*
 * Reports a payment order's final status to the pay API's update_order endpoint. The constructor
 * adds the order id, the status as text and any extra parameters. It then adds SDK version, user
 * id, app id and channel id, with no progress dialog. The Response handler calls
 * onUpdateOrderSuccess with the response data on code 0, and otherwise calls onUpdateOrderFailed
 * with a looked-up message. Each step is also written to the shared file log.
 */
package app.net;

import app.core.SdkCore;

import com.garnetix.entity.User;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONObject;

public abstract class UpdateOrderRequest extends BaseRequest {
	/**
	 * These are the status values sent as text; for example, SUCCESS is sent as "3".
	 */
	public static final int FAILED = 1;
	public static final int CANCEL = 2;
	public static final int SUCCESS = 3;
	public UpdateOrderRequest(String garnetix_order_id, int status) {
		this(garnetix_order_id, status, null);
	}
	
	
	public UpdateOrderRequest(String garnetix_order_id, int status, Map<String, String> extra_params) {

		setRequestAddress(ApiUtil.getApiBaseUrl("pay") + "/api/pay/update_order");
		logUtil.writeLog("UpdateOrderRequest-----"+getRequestAddress());
		addParam("garnetix_order_id", garnetix_order_id);
        addParam("status", status+"");
        // A null map adds nothing; otherwise each entry is added as a request parameter in the
        // map's iteration order.
        if(extra_params != null){
        	for (Map.Entry<String, String> entry : extra_params.entrySet()) {
        		addParam(entry.getKey(), entry.getValue());
        	}

        }
        
        // The field is set directly, so this request runs without a loading dialog.
        showProgressDialog = false;
        logUtil.writeLog("UpdateOrderRequest---active user--"+SdkCore.getInstance()+"---"+SdkCore.getInstance().getUserStore()+"---"+SdkCore.getInstance().getUserStore().getCurrentUser());
		User cUser = SdkCore.getInstance().getUserStore().getCurrentUser();
        addParam("sdk_version", SdkCore.sdkVersion);
        // With no signed-in user, the id is sent as "-1", so the request still goes out.
        addParam("user_id", cUser == null?"-1":cUser.getUserId());
        addParam("app_id", SdkCore.getInstance().getAppId());
        addParam("channel_id", SdkCore.getInstance().getChannelId());
        logUtil.writeLog("UpdateOrderRequest----sdk_version some-"+(cUser!=null?cUser.getUserId():"-1")+"--------");
		loadingString = GarnetixString.network_loading_pay;
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if(code == 0){
					logUtil.writeLog("UpdateOrderRequest--class---update order  sucess");
					// The response data object is handed over as is; subclasses read whatever
					// fields they need from it.
					onUpdateOrderSuccess(result.getData());;
				}else{
					logUtil.writeLog("UpdateOrderRequest--class---update order  error"+result.getCode());
					onUpdateOrderFailed(code, ApiUtil.getErrorMessage(code));
				}
				
			}
		});
	}
	
	
	/** 更新订单成功时触发。
	 * @param data 扩展数据
	 */
	public abstract void onUpdateOrderSuccess(JSONObject data);
	

	/** 更新订单失败时触发。
	 * @param error_code
	 * @param error_msg
	 */
	public abstract void onUpdateOrderFailed(int error_code, String error_msg);

}
