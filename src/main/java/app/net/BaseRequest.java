/*
 * Base for signed API requests. The constructor adds app id, language, channel, app version and
 * SDK version, and installs its own response wrapper; subclass calls to setResponse only store the
 * real handler. On the first connect, onConnectStart adds udid if it is absent and signs all
 * parameters into one value under POST_DATA_KEY. The wrapper retries once on certain error codes
 * for addresses containing service.example, then forwards the result to the stored handler. A
 * loading dialog is shown around each connect unless disabled.
 */
package app.net;

import app.core.SdkCore;

import android.util.Log;

import app.auth.Logger;
import app.login.impl.UserInfoCache;
import app.util.FileLogger;

import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

/**
 * 所有的网络请求的基类，默认要展示加载框，如果需要对某个请求做特殊处理，需要调用enableProgressDialog(false)
 */
public class BaseRequest extends HttpRequest {

    public static final String TAG = "movgarequest";

    /**
     * Cleared on the first retry, so at most one retry happens and the signed parameters are not
     * signed a second time.
     */
    private boolean firstConnect = true;

    private Response realResponse;

    public String POST_DATA_KEY = "a";

    public FileLogger logUtil = new FileLogger();

    public BaseRequest() {
        this.addParam("app_id", SdkCore.getInstance().getAppId());
        this.addParam("lang", SdkCore.getInstance().getLanguage());
        this.addParam("channel_id", SdkCore.getInstance().getChannelId());
        this.addParam("app_version", SdkCore.getInstance().getDeviceInfo().app_version);
        this.addParam("sdk_version", SdkCore.sdkVersion);
        logUtil.writeLog("GarnetixRequest() init------");
        // super.setResponse is used because this class overrides setResponse to store the handler
        // in realResponse instead.
        super.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                logUtil.writeLog("GarnetixRequest-----response---" + needRetry(result) + "--" + firstConnect);
                if (needRetry(result) && firstConnect) {
                    firstConnect = false;
                    // fixHostAddress returns the address unchanged, so the retry goes to the same
                    // address with the parameters already signed.
                    setRequestAddress(fixHostAddress(requestAddress));
                    connect();
                    logUtil.writeLog("GarnetixRequest-----response---retry");
                } else {
                    Log.e("", "realResponse = " + realResponse);
                    logUtil.writeLog("GarnetixRequest-----response--else---" + realResponse);
                    realResponse.onResponse(result);
                }
            }
        });
    }

    private String fixHostAddress(String address) {
        return address;

    }

    private boolean needRetry(Response.Result result) {

        // Only addresses containing service.example are retried, and only for result codes 2, 4, 5
        // and 6. For example, code 4 on such an address retries, while code 3 does not.
        if (requestAddress.indexOf("service.example") == -1) {
            return false;
        }
        boolean needRetry = false;
        logUtil.writeLog("GarnetixRequest----check----needRetry---" + result.getCode());
        if (result.getCode() == NetworkCode.NETWORK_TIMED_OUT) {
            needRetry = true;
        } else if (result.getCode() == NetworkCode.UNKNOWN_SERVER_ERROR) {
            needRetry = true;
        } else if (result.getCode() == NetworkCode.UNKNOWN_HOST_ERROR) {
            needRetry = true;
        } else if (result.getCode() == NetworkCode.PARSE_JSON_ERROR) {
            needRetry = true;
        }
        return needRetry;
    }

    public boolean showProgressDialog = true;

    public String loadingString = GarnetixString.network_loading_loading;


    public void enableProgressDialog(boolean b) {
        this.showProgressDialog = b;
    }

    public String getLoadingString() {
        return loadingString;
    }

    /**
     * 获取sharetoken
     */
    public String getShareToken() {
        // A null token from the cache becomes an empty string, so the share_token parameter is
        // never null.
        String shareToken = new UserInfoCache(SdkCore.getInstance().getContext()).getShareTokenInviter(SdkCore.getInstance().getContext());
        Logger.error("sharetoken ===>" + shareToken);
        if (shareToken == null)
            return "";
        return shareToken;
    }

    public boolean isShowProgressDialog() {
        return this.showProgressDialog;
    }

    @Override
    public void onConnectStart() {
        super.onConnectStart();
        if (showProgressDialog) {
            SdkCore.getInstance().showLoading(loadingString);
        }

        if (firstConnect) {
            String udid = paramMap.get("udid");
            if (udid == null) {
                this.addParam("udid", SdkCore.getInstance().getDeviceInfo().getUdid());
            }
            //将所有参数签名后合并为一个POST参数
            String signedParams = ApiUtil.buildSignedParams(this.getRequestAddress(), this.paramMap);
            // After signing, POST_DATA_KEY is the only parameter sent; app_id, lang, udid and the
            // rest all travel inside that one value.
            this.paramMap.clear();
            this.paramMap.put(POST_DATA_KEY, signedParams);
        }

    }

    @Override
    public void onConnectStop() {
        super.onConnectStop();
        if (showProgressDialog) {
            SdkCore.getInstance().dismissLoading();
        }
    }


    public HttpRequest setLoadingString(String loadingString) {
        this.loadingString = loadingString;
        return this;
    }

    @Override
    public HttpRequest setResponse(Response response) {
        this.realResponse = response;
        return this;
    }


    public void setShareTokenEmpty() {
        new UserInfoCache(SdkCore.getInstance().getContext()).saveShareTokenInviter("", SdkCore.getInstance().getContext());
    }
}
