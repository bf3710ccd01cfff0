package app.net;

import com.garnetix.entity.User;

import java.util.HashMap;
import java.util.Map;

import app.sdk.core.main.SdkManager;

/**
 * Built-in parameters for all requests.
 */
public abstract class CommonParams {

    /**
     * Fills only keys the caller has not already set, except the device-info entries, which putAll
     * overwrites. A null map is replaced by a new one, and the returned map must be used. Without
     * an SdkManager instance only user_id (empty) and sdk_version are added.
     */
    public Map<String, String> addCommonParams(Map<String, String> paramMap, boolean addSystemInfo) {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        if (SdkManager.getInstance() != null) {
            User activeUser = SdkManager.getInstance().getUserStore().getActiveUser();
            if (!paramMap.containsKey("user_id")) {
                // With no active user, user_id is sent as an empty string.
                paramMap.put("user_id", activeUser != null ? activeUser.getUserId() : "");
            }

            if (!paramMap.containsKey("app_lang")) {
                paramMap.put("app_lang", SdkManager.getInstance().getLanguage());
            }

            if (!paramMap.containsKey("channel_id")) {
                paramMap.put("channel_id", SdkManager.getInstance().getChannelId());
            }

            if (!paramMap.containsKey("timestamp")) {
                paramMap.put("timestamp", getTimestamp());
            }

            if (SdkManager.getInstance().getDeviceInfo() != null) {
                if (addSystemInfo) {
                    paramMap.putAll(SdkManager.getInstance().getDeviceInfo().getTotalSystemInfo());
                } else {
                    paramMap.putAll(SdkManager.getInstance().getDeviceInfo().getSimpleSystemInfo());
                }
            }
        } else {
            paramMap.put("user_id", "");
        }

        if (!paramMap.containsKey("sdk_version")) {
            paramMap.put("sdk_version", SdkManager.sdkVersion);
        }
        return paramMap;
    }

    /**
     * Unix time in whole seconds, for example 1700000000123 ms becomes "1700000000".
     */
    public String getTimestamp() {
        return "" + System.currentTimeMillis() / 1000;
    }
}
