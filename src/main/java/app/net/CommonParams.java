package app.net;

import com.garnetix.entity.User;

import java.util.HashMap;
import java.util.Map;

import app.core.SdkCore;

/**
 * Built-in parameters for all requests.
 */
public abstract class CommonParams {

    /**
     * Fills only keys the caller has not already set, except the device-info entries, which putAll
     * overwrites. A null map is replaced by a new one, and the returned map must be used. Without
     * an SdkCore instance only user_id (empty) and sdk_version are added.
     */
    public Map<String, String> addCommonParams(Map<String, String> paramMap, boolean addSystemInfo) {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        if (SdkCore.getInstance() != null) {
            User activeUser = SdkCore.getInstance().getUserStore().getCurrentUser();
            if (!paramMap.containsKey("user_id")) {
                // With no active user, user_id is sent as an empty string.
                paramMap.put("user_id", activeUser != null ? activeUser.getUserId() : "");
            }

            if (!paramMap.containsKey("app_lang")) {
                paramMap.put("app_lang", SdkCore.getInstance().getLanguage());
            }

            if (!paramMap.containsKey("channel_id")) {
                paramMap.put("channel_id", SdkCore.getInstance().getChannelId());
            }

            if (!paramMap.containsKey("timestamp")) {
                paramMap.put("timestamp", getTimestamp());
            }

            if (SdkCore.getInstance().getDeviceInfo() != null) {
                if (addSystemInfo) {
                    paramMap.putAll(SdkCore.getInstance().getDeviceInfo().getTotalSystemInfo());
                } else {
                    paramMap.putAll(SdkCore.getInstance().getDeviceInfo().getSimpleSystemInfo());
                }
            }
        } else {
            paramMap.put("user_id", "");
        }

        if (!paramMap.containsKey("sdk_version")) {
            paramMap.put("sdk_version", SdkCore.sdkVersion);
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
