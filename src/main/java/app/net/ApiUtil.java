/*
 * Builds the SDK's API base URLs, maps server result codes to user-facing messages, and packs
 * request parameters into one signed, encrypted Base64 string. Request classes join getApiBaseUrl
 * with an endpoint path, and OkHttpConnector swaps that base for getBackupBaseUrl when it falls
 * back. buildSignedParams feeds encryptToBase64: the parameter map becomes a JSON object, which is
 * URL-encoded, signed with the app secret, wrapped together with its signature, then
 * AES-encrypted. The static flags SdkConfig.useBackupAddress and SdkCore.testMode are shared
 * across the SDK and decide which host every URL uses.
 */
package app.net;

import android.util.Base64;
import android.util.Log;

import com.garnetix.network.NetworkCode;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.GarnetixString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.SdkConfig;
import app.core.SdkCore;

public class ApiUtil {

    /**
     * 获取 Api Base URL
     */
    public static String getApiBaseUrl(String apiName) {
        // The apiName argument has no effect on the result. While the backup flag is set, every
        // call returns the backup host, so a connector fallback redirects all requests built after
        // it, not only the one that failed.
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
        // Makes the same test/production choice as getApiBaseUrl, but with the "testb." and
        // "apib." prefixes. The backup therefore differs from the primary only in the host prefix,
        // and OkHttpConnector relies on this when it string-replaces one base with the other.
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
        // Each listed code maps to a localized string followed by the code in parentheses, so code
        // c gives text + " (c)". Unlisted codes fall to the generic unknown-error text but still
        // carry their number.
        switch (code) {
            case NetworkCode.FORBIDDEN_LOGIN:
                return GarnetixString.forbidden_login + " (" + code + ")";
            case NetworkCode.FORBIDDEN_REGIST:
                return GarnetixString.forbidden_regist + " (" + code + ")";
            case NetworkCode.BIND_MUCHACCOUNT:
                return GarnetixString.bind_muchaccount + " (" + code + ")";
            case NetworkCode.NOTSET_TWITTER_CONF:
                return GarnetixString.notset_twitter_conf + " (" + code + ")";
            case NetworkCode.TP_NUMBER_ALREADY_BIND:
                // This case alone returns the message without the code suffix.
                return GarnetixString.tp_number_already_bind;
            case NetworkCode.VERTIFY_THIREDPLATFORM_ERROR:
                return GarnetixString.vertify_thiredplatform_error + " (" + code + ")";
            case NetworkCode.TP_TOKEN_INVALID:
                return GarnetixString.tp_token_invalid + " (" + code + ")";
            case NetworkCode.PAY_TIMED_OUT:
                return GarnetixString.pay_timed_out + " (" + code + ")";
            case NetworkCode.PAY_VERIFY_ORDER_TIMED_OUT:
                return GarnetixString.pay_verify_order_timed_out + " (" + code + ")";
            case NetworkCode.PAY_VERIFY_ORDER_FAILED:
                return GarnetixString.pay_verify_order_failed + " (" + code + ")";
            case NetworkCode.PAY_ORDERID_NOT_EXISTS:
                return GarnetixString.pay_orderid_not_exists + " (" + code + ")";
            case NetworkCode.SEVENGA_ERROR_ALREADY_IS_FORMAL_USER:
                return GarnetixString.alreay_upgrade + " (" + code + ")";
            case NetworkCode.UNAUTHORIZED_ACCESS:
                return GarnetixString.unauthorized_access + " (" + code + ")";
            case NetworkCode.CLIENT_REQUEST_APPID_ERROR:
                return GarnetixString.client_request_appid_error + " (" + code + ")";
            case NetworkCode.CLIENT_ERROR:
                return GarnetixString.client_error + " (" + code + ")";
            case NetworkCode.REQUEST_PARAMETER_ERROR:
                return GarnetixString.request_parameter_error + " (" + code + ")";
            case NetworkCode.REQUEST_NOTRECOGNIZED:
                return GarnetixString.request_notrecognized + " (" + code + ")";
            case NetworkCode.TOKEN_INVALID:
                return GarnetixString.token_invalid + " (" + code + ")";
            case NetworkCode.INTERFECE_UNAUTHORIZED_ACCESS:
                return GarnetixString.interfece_unauthorized_access + " (" + code + ")";
            case NetworkCode.PASS_F_N_LEGAL:
                return GarnetixString.pass_f_n_legal + " (" + code + ")";
            case NetworkCode.ACCOUNT_F_N_LEGAL:
                return GarnetixString.account_f_n_legal + " (" + code + ")";
            case NetworkCode.ACCOUNT_VERTIFY_ERROR:
                return GarnetixString.account_vertify_error + " (" + code + ")";
            case NetworkCode.USERNAME_EXISTS:
                return GarnetixString.network_register_username_exists + " (" + code + ")";
            case NetworkCode.REIGST_ERROR:
                return GarnetixString.reigst_error + " (" + code + ")";
            case NetworkCode.CANOT_REGIST:
                return GarnetixString.canot_regist + " (" + code + ")";
            case NetworkCode.USERNAME_PASSWORD_ERROR:
                return GarnetixString.network_login_password_incorrect + " (" + code + ")";
            case NetworkCode.ACCOUNT_DISPEAR:
                return GarnetixString.account_dispear + " (" + code + ")";
            case NetworkCode.NETWORK_NOT_AVAILABLE:
                return GarnetixString.network_not_available + " (" + code + ")";
            case NetworkCode.NETWORK_TIMED_OUT:
                return GarnetixString.network_timed_out + " (" + code + ")";
            case NetworkCode.BOUND_EMAIL_ALREADY:
                return GarnetixString.bound_email_already + " (" + code + ")";
            case NetworkCode.EMAIL_NOT_REGISTERED:
                return GarnetixString.email_not_registered + " (" + code + ")";
            case NetworkCode.EMAIL_HAS_BEEN_BOUND:
                return GarnetixString.network_email_has_been_bound + " (" + code + ")";
            case NetworkCode.EMAIL_FORMAT_INCORRECT:
                return GarnetixString.email_format_incorrect + " (" + code + ")";
            default:
                return GarnetixString.network_unknown_error + " (" + code + ")";
        }
    }
    /**
     * Changes the caller's map. In test configurations it adds testing=1 before serializing, so
     * the flag is covered by the signature. The apiName argument is not used.
     */
    public static String buildSignedParams(String apiName, Map<String, String> params) {
        if (SdkConfig.testing || SdkCore.testMode) {
            params.put("testing", "1");
        }

        JSONObject postData = new JSONObject(params);
        // The signature is computed over the URL-encoded JSON rather than the raw JSON, so sign
        // matches the exact text placed in the data field.
        String encodedParams = URLEncoder.encode(postData.toString());
        // The app secret is appended only for hashing and is not put into the payload itself.
        String sign = EncryptUtil.encryptString(encodedParams + SdkCore.getInstance().getAppSecret());
        // sign 和 data 放在一个数据项中
        JSONObject signed = new JSONObject();
        // JSONObject.put throws only for a null name or a non-finite number, and neither occurs
        // with these two string values.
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
        // nativeAES returns raw bytes, and Base64 turns them into text that can be sent as a form
        // or query value.
        byte[] aesCrypto = EncryptUtil.nativeAES(json.toString());
        // Base64.DEFAULT wraps its output with line breaks every 76 characters and adds a trailing
        // newline. These become part of the returned string and are URL-encoded along with it when
        // the connector builds the request.
        byte[] base64 = Base64.encode(aesCrypto, Base64.DEFAULT);
        // UTF-8 is a standard Java charset, so the catch is not expected to run and the result is
        // non-null in practice.
        String result = null;
        try {
            result = new String(base64, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }
}
