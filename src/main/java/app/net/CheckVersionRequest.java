/*
 * Asks the server whether a newer app build exists, sending this package's version name and
 * version code read from the PackageManager. The server code picks one of three abstract
 * callbacks: 0 for no update, 1 for an update with its JSON data, and anything else for failure
 * with a mapped message.
 */
package app.net;

import app.core.SdkCore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.auth.Logger;

import com.garnetix.network.Response;

import org.json.JSONObject;

public abstract class CheckVersionRequest extends BaseRequest {
    public CheckVersionRequest() {
        super();
        setRequestAddress(ApiUtil.getApiBaseUrl("server") + "/api/server/check_update");
        Context ctx = SdkCore.getInstance().getContext();
        String packageName = ctx.getPackageName();
        PackageInfo pinfo = null;
        try {
            // Flag 0 requests no extra package details; only versionName and versionCode are used.
            pinfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("CheckVersionRequest", "Cannot get PackageInfo.");
            Logger.logException(e);
        }
        addParam("version_name", pinfo.versionName);
        // versionCode is an int, so it is turned into a string; for example, 42 becomes "42".
        addParam("version_code", "" + pinfo.versionCode);
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int status = result.getCode();
                if (status == 0) {
                    // 表示当前已经是最新版
                    onNoUpdate();
                } else if (status == 1) {
                    // 表示有新版本
                    JSONObject data = result.getData();
                    onUpdateAvailable(data);
                } else {
                    // 其他表示失败
                    onRequestFailed(status, ApiUtil.getErrorMessage(status));
                }
            }
        });
    }

    public abstract void onNoUpdate();

    public abstract void onUpdateAvailable(JSONObject data);

    public abstract void onRequestFailed(int code, String message);

}
