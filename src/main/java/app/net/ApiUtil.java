package app.net;

import android.util.Base64;
import android.util.Log;

import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.GarnetixString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.SdkConfig;
import app.core.SdkCore;

/**
 * Builds base URLs from the configured domains, maps server codes to messages, and signs and
 * encrypts request parameters.
 */
public class ApiUtil {

    /**
     * 获取 Api Base URL
     */
    public static String getApiBaseUrl(String apiName) {
        if (SdkConfig.useBackupAddress) {
            return getBackupBaseUrl();
        }
        if (SdkCore.testMode) {
            return "https://test." + SdkConfig.testDomain;
        } else {
            return "https://api." + SdkConfig.domain;
        }
    }

    /**
     * 获取备用Url
     */
    public static String getBackupBaseUrl() {
        String backupBaseUrl;
        if (SdkCore.testMode) {
            backupBaseUrl = "https://testb." + SdkConfig.testDomain;
        } else {
            backupBaseUrl = "https://apib." + SdkConfig.domain;
        }
        return backupBaseUrl;
    }

    /**
     * 根据code返回提示信息
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case -50002:
                return GarnetixString.forbidden_login + " (" + code + ")";
            case -50001:
                return GarnetixString.forbidden_regist + " (" + code + ")";
            case -30002:
                return GarnetixString.bind_muchaccount + " (" + code + ")";
            case -30000:
                return GarnetixString.notset_twitter_conf + " (" + code + ")";
            case -28003:
                return GarnetixString.tp_number_already_bind;
            case -28002:
                return GarnetixString.vertify_thiredplatform_error + " (" + code + ")";
            case -28001:
                return GarnetixString.tp_token_invalid + " (" + code + ")";
            case -23002:
                return GarnetixString.pay_timed_out + " (" + code + ")";
            case -19034:
                return GarnetixString.pay_verify_order_timed_out + " (" + code + ")";
            case -19033:
                return GarnetixString.pay_verify_order_failed + " (" + code + ")";
            case -19032:
                return GarnetixString.pay_orderid_not_exists + " (" + code + ")";
            case -8001:
                return GarnetixString.alreay_upgrade + " (" + code + ")";
            case -8:
                return GarnetixString.unauthorized_access + " (" + code + ")";
            case -6:
                return GarnetixString.client_request_appid_error + " (" + code + ")";
            case -10:
                return GarnetixString.client_error + " (" + code + ")";
            case -5:
                return GarnetixString.request_parameter_error + " (" + code + ")";
            case -17:
                return GarnetixString.request_notrecognized + " (" + code + ")";
            case -16:
                return GarnetixString.token_invalid + " (" + code + ")";
            case -15:
                return GarnetixString.interfece_unauthorized_access + " (" + code + ")";
            case -101:
                return GarnetixString.pass_f_n_legal + " (" + code + ")";
            case -100:
                return GarnetixString.account_f_n_legal + " (" + code + ")";
            case -108:
                return GarnetixString.account_vertify_error + " (" + code + ")";
            case -107:
                return GarnetixString.network_register_username_exists + " (" + code + ")";
            case -106:
                return GarnetixString.reigst_error + " (" + code + ")";
            case -105:
                return GarnetixString.canot_regist + " (" + code + ")";
            case -104:
                return GarnetixString.network_login_password_incorrect + " (" + code + ")";
            case -103:
                return GarnetixString.account_dispear + " (" + code + ")";
            case 1:
                return GarnetixString.network_not_available + " (" + code + ")";
            case 2:
                return GarnetixString.network_timed_out + " (" + code + ")";
            case -120:
                return GarnetixString.bound_email_already + " (" + code + ")";
            case -118:
                return GarnetixString.email_not_registered + " (" + code + ")";
            case -117:
                return GarnetixString.network_email_has_been_bound + " (" + code + ")";
            case -116:
                return GarnetixString.email_format_incorrect + " (" + code + ")";
            default:
                return GarnetixString.network_unknown_error + " (" + code + ")";
        }
    }
    /**
     * Adds "testing"="1" to the caller's map when either test flag is on, so the caller's map is
     * changed. The signature is computed over the URL-encoded JSON with the app secret appended.
     * Sign and data are then wrapped together and encrypted by encryptToBase64.
     */
    public static String buildSignedParams(String apiName, Map<String, String> params) {
        if (SdkConfig.testing || SdkCore.testMode) {
            params.put("testing", "1");
        }

        JSONObject postData = new JSONObject(params);
        // This is the single-argument URLEncoder.encode, which uses the platform default charset.
        String encodedParams = URLEncoder.encode(postData.toString());
        String sign = EncryptUtil.encryptString(encodedParams + SdkCore.getInstance().getAppSecret());
        // sign 和 data 放在一个数据项中
        JSONObject signed = new JSONObject();
        try {
            signed.put("sign", sign);
            signed.put("data", encodedParams);
        } catch (JSONException e) {}

        Log.i("networkUtil", postData.toString());
        return encryptToBase64(signed);
    }

    /**
     * 用本地的AES进行加密，再用Base64加密
     */
    public static String encryptToBase64(JSONObject json) {
        // Base64.DEFAULT inserts line breaks into the output. The method returns null if UTF-8
        // decoding throws.
        byte[] aesCrypto = EncryptUtil.nativeAES(json.toString());
        byte[] base64 = Base64.encode(aesCrypto, Base64.DEFAULT);
        String result = null;
        try {
            result = new String(base64, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }
}
