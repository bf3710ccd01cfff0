/*
 * Reports an app-open event. The constructor prepares an HttpRequest to the pingback endpoint.
 * sendPingback merges the common and device parameters, signs and encrypts them into a single "a"
 * parameter, and sends it without a progress dialog. When the reply holds a maintain object whose
 * vacation is 1, it opens SystemMaintenanceActivity with the server's text.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

import com.garnetix.network.Response;
import com.garnetix.ui.SystemMaintenanceActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.SdkCore;

/**
 * Reports app-open info to the server.
 */
public class PingbackRequest extends CommonParams {
	public HttpRequest request;
	public Map<String,String> params;

	/**
	 * maintenance == 1 adds "maintain"="1" to the parameters, and the response callback then
	 * ignores the reply. Only maintenance == 0 with non-null data checks for a maintenance notice.
	 * A null params map is replaced by a new one.
	 */
	public PingbackRequest(final Context context, Map<String,String> params, final int maintenance) {
		// The address is fixed at construction, using whichever host the backup and test flags
		// select at that moment.
		String actionAddress = ApiUtil.getApiBaseUrl("user") + "/api/pingback/open";
		this.params = params;
		if (this.params == null) {
			this.params = new HashMap<String,String>();
		}
		
		if (maintenance == 1) {
			this.params.put("maintain", String.valueOf(maintenance));
		}

		// This is a plain HttpRequest, so the only parameter it carries is the encrypted "a" value
		// added in sendPingback.
		this.request = new HttpRequest();
		this.request.setRequestAddress(actionAddress);

		this.request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (maintenance == 0) {
					JSONObject data = result.getData();
					if (data != null) {
						PingbackRequest.onPingbackResult(PingbackRequest.this, context, data);
					}
				}
			}
		});
	}

	public static void onPingbackResult(PingbackRequest request, Context context, JSONObject data) {

        request.handleMaintenanceInfo(context, data);
	}

	
	public void sendPingback() {
		//save gpsid
		this.params = this.addCommonParams(this.params, true);
		// Device ids are added after the common parameters, only where still missing and only when
		// device info exists. The whole map is then signed at once.
		if (this.params.get("gps_adid") == null && SdkCore.getInstance().getDeviceInfo() != null) {
			String gpsid = SdkCore.getInstance().getDeviceInfo().getadid();
			this.params.put("gps_adid",gpsid);			
		}
		//save udid
		if (this.params.get("udid") == null && SdkCore.getInstance().getDeviceInfo() != null) {
			this.params.put("udid", SdkCore.getInstance().getDeviceInfo().getUdid());
		}
		// Signing has to follow every addition, because buildSignedParams serializes the map at
		// this point. In test configurations it also adds testing=1 to this map.
		String sign = ApiUtil.buildSignedParams(this.request.getRequestAddress(), this.params);
		this.request.addParam("a", sign);
		HttpConnector connector = SdkCore.getInstance().getConnector();
        // Progress is turned off only around this connect and set back to true afterwards,
        // whatever its earlier value was.
        connector.setProgressEnabled(false);
        connector.connect(this.request);
        connector.setProgressEnabled(true);
	}


    public final void handleMaintenanceInfo(Context context, JSONObject data) {
        try {
            // getJSONObject throws JSONException when "maintain" is absent or not an object, and
            // getInt and getString throw the same way for a missing "vacation" or "text"; the
            // catch below handles all of these.
            JSONObject maintainObj = data.getJSONObject("maintain");
            if (maintainObj != null){
                int vacation = maintainObj.getInt("vacation");
                String maintainMsg = maintainObj.getString("text");

                // 系统维护
                if (vacation == 1) {
                    showMaintenanceActivity(context, maintainMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showMaintenanceActivity(Context context, String content) {
        // The server's maintenance text is passed to the activity under its own content key.
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        intent.putExtra(SystemMaintenanceActivity.maintainContentKey, content);
        context.startActivity(intent);
    }
}
