/*
 * Reports the app's install referrer to the pingback endpoint and stores the referrer value
 * locally once a response arrives. report() works on a new thread: it starts SdkCore from the XML
 * run config if needed, merges common parameters, signs them into key "a", and sends them through
 * a fresh client from NetworkClientFactory.
 */
package app.net;

import app.core.SdkCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.network.Response;

import java.util.Map;

/**
 * 用户安装来源的上报类
 */
public class InstallReferrerReport extends CommonParams {
    public String signedParams;
    public String referrerUrl = ApiUtil.getApiBaseUrl("") + "/api/pingback/install_referrer";
    public HttpRequest request;
    public Map<String, String> params;
    public GarnetixRunConfig runConfig;

    public InstallReferrerReport(Map<String, String> params, Context context) {
        request = new HttpRequest();
        request.setRequestAddress(referrerUrl);
        this.params = params;
        // The run config is read here, on the calling thread, so report() can start SdkCore
        // without needing a context.
        runConfig = GarnetixRunConfig.initFromXML(context);
    }

    public void report() {
        Thread referThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // sdk is read before init and is not read again. When init has to run here, sdk
                // stays null and saveReferrer is skipped in the response.
                SdkCore sdk = SdkCore.getInstance();
                if (sdk == null) {
                    SdkCore.init(runConfig);
                }

                params = addCommonParams(params, false);
                signedParams = ApiUtil.buildSignedParams(request.getRequestAddress(), params);
                request.addParam("a", signedParams);
                request.setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {
                        Log.e("Install Referrer ", result.getCode() + "--" + result.getData());

                        if (sdk != null) {
                            saveReferrer(sdk.getContext(), params.get("referrer"));
                        }
                    }
                });
                NetworkClientFactory.createClient().connect(request);
            }
        };

        referThread.start();
    }

    /**
     * 将安装来源保存到本地
     */
    public void saveReferrer(Context context, String referrerValue) {
        // commit writes to disk synchronously and returns whether it succeeded; that result is
        // ignored here.
        SharedPreferences sp = context.getSharedPreferences("PlayEclubReferrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Referrer", referrerValue);
        editor.commit();
    }

}
