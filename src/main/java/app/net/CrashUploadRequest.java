/*
 * Sends a crash report built from caller-supplied parameters to the error report endpoint.
 * upload() does all its work on a new thread: it merges in common parameters, signs them into one
 * value under key "a" on a plain HttpRequest, and connects through SdkCore's connector, only
 * logging the response.
 */
package app.net;

import app.core.SdkCore;

import android.util.Log;

import com.garnetix.network.Response;

import java.util.Map;

/**
 * app崩溃信息上报的上报类
 */
public class CrashUploadRequest extends CommonParams {

    /**
     * Field initializers run before the constructor body, so reportUrl is already set when the
     * constructor uses it.
     */
    public String reportUrl = ApiUtil.getApiBaseUrl("") + "/api/pingback/error_report";
    public HttpRequest uploadRequest;
    public String crashData;
    public Map<String, String> extraParams;

    public CrashUploadRequest(Map<String, String> extraParams) {
        uploadRequest = new HttpRequest();
        uploadRequest.setRequestAddress(reportUrl);
        this.extraParams = extraParams;
    }

    public void upload() {
        Thread uploadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Log.i("CrashUploadRequest ", "CrashUploadRequest======");
                extraParams = addCommonParams(extraParams, false);
                crashData = ApiUtil.buildSignedParams(uploadRequest.getRequestAddress(), extraParams);
                uploadRequest.addParam("a", crashData);
                Log.i("CrashUploadRequest ", "makeDataString======");
                // As a plain HttpRequest rather than a BaseRequest, this request gets no retry, no
                // loading dialog and no udid from BaseRequest.
                uploadRequest.setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {
                        Log.i("CrashUploadRequest", result.getCode() + "" + "--" + result.getData());
                    }
                });
                SdkCore.getInstance().getConnector().connect(uploadRequest);
                Log.i("CrashUploadRequest ", "connect======");
            }
        };

        uploadThread.start();

    }
}
