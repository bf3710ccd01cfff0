/*
 * Sends HttpRequests with OkHttp, synchronously on the calling thread, and turns each HTTP reply
 * into a Response.Result holding the server's "ret" code and "data" object. execute builds either
 * a GET URL or a form-encoded POST body and runs the call. Replies go to handleResponse, and I/O
 * errors or missing connectivity go to handleFailure. handleFailure calls execute again, up to
 * three times per stage: first it switches two endpoints from POST to GET, then it makes plain
 * retries, then it rewrites the address to the backup host and sets the global backup flag. The
 * stage counters are fields of this connector, not of the request, so all requests sent through
 * one connector count against them.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.core.SdkConfig;
import app.core.SdkCore;
import app.auth.Logger;

public final class OkHttpConnector extends HttpConnector {

    /**
     * Content type used for POST bodies. Its charset parameter is the JVM default charset, read
     * when the class loads.
     */
    public static final MediaType FORM_MEDIA_TYPE =
            MediaType.parse("application/x-www-form-urlencoded; charset=" + Charset.defaultCharset());

    /**
     * The cap applies to each of the three fallback stages. With fresh counters, an ordinary
     * request is tried at most 1 + 3 + 3 = 7 times, and the two GET-fallback endpoints at most 10
     * times, before the failure is delivered.
     */
    private static final int RETRY_TIME = 3;
    public OkHttpClient client;
    public String userAgent = "SampleSDK - Android - Version : " + SdkCore.sdkVersion;
    public int retryCount = 0;

    public int addressFallbackCount = 0, methodFallbackCount = 0;

    /**
     * Connect, write and read time out after 10 s, 20 s and 30 s. A timeout that OkHttp raises as
     * SocketTimeoutException is reported as NETWORK_TIMED_OUT by handleFailure.
     */
    public OkHttpConnector() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    @Override
    public void execute(HttpRequest request) {

        // With no active network nothing is sent. handleFailure receives null, which maps to
        // NETWORK_NOT_AVAILABLE, but the request still goes through the retry stages.
        if (isNetworkAvailable()) {
            Request okHttpRequest;
            // The comparison is case-sensitive, so "get" or any other value is sent as a POST.
            if (request.getRequestMethod().equals("GET")) {
                StringBuilder urlParams = buildGetUrl(request);
                okHttpRequest = buildGetRequest(urlParams);
            } else {
                RequestBody requestBody = buildPostBody(request);
                okHttpRequest = buildPostRequest(request, requestBody);
            }

            try {
                // execute() blocks the calling thread until the reply arrives or an IOException
                // ends the call.
                okhttp3.Response response = client.newCall(okHttpRequest).execute();
                handleResponse(request, response);
                Logger.error("--->");
            } catch (IOException e) {
                Logger.info(e.getMessage());
                handleFailure(request, e);
            }

        } else {
            handleFailure(request, null);
        }
    }

    public final StringBuilder buildGetUrl(HttpRequest request) {
        StringBuilder sb = new StringBuilder();
        // The address gets "?", then each key=encodedValue& pair, and finally the last character
        // is dropped. For example {a:"1 2"} gives address?a=1+2. With an empty map the dropped
        // character is the "?" itself. Keys are appended without encoding.
        sb.append(request.getRequestAddress()).append("?");
        String value;
        for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
            sb.append(entry.getKey()).append("=");
            try {
                // URLEncoder throws NullPointerException for a null value, and only
                // UnsupportedEncodingException is caught here.
                value = URLEncoder.encode(entry.getValue(), "UTF-8");
                sb.append(value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb;
    }

    public final RequestBody buildPostBody(HttpRequest request) {
        StringBuilder sb = new StringBuilder();
        String value;
        for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
            sb.append(entry.getKey()).append("=");

            try {
                value = URLEncoder.encode(entry.getValue(), "UTF-8");
                sb.append(value);
            } catch (UnsupportedEncodingException ignore) {
            }
            sb.append("&");

        }
        // Unlike buildGetUrl, nothing precedes the pairs, so an empty map yields an empty string
        // and this guard avoids deleting from it.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return RequestBody.create(FORM_MEDIA_TYPE, sb.toString().getBytes());
    }


    public final void deliverResult(HttpRequest request, Response.Result result) {
        // Results are dropped when no callback is set or the request was interrupted. Both
        // handleResponse and handleFailure deliver through this method.
        if (request.getResponse() != null && !request.isInterrupted()) {
            request.getResponse().onResponse(result);
        }
    }

    public final void handleFailure(HttpRequest request, IOException e) {
        Response.Result result;
        // Error mapping: null means no network, and a SocketTimeoutException means a timeout. The
        // class is checked exactly, so subclasses and every other IOException, including the
        // non-2xx replies wrapped by handleResponse, become UNKNOWN_SERVER_ERROR.
        if (e == null) {
            result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
        } else if (SocketTimeoutException.class.equals(e.getClass())) {
            result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
        } else {
            result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
        }

        // retry these requests with GET
        if (request.getRequestMethod() == "POST"
                && (request.getRequestAddress().contains("api/pingback/open")
                || request.getRequestAddress().contains("api/pay/update_order"))
                && methodFallbackCount < RETRY_TIME) {
            // Switching to GET makes the next execute put the parameters in the query string. The
            // paths are matched with contains, so this works behind either base URL.
            request.setRequestMethod("GET");
            methodFallbackCount++;
            execute(request);
            return;
        }

        // Each nested execute either delivers its own result or fails again, so every fallback
        // branch returns immediately to avoid a second delivery.
        if (retryCount < RETRY_TIME) {
            retryCount += 1;
            execute(request);
            return;
        }

        // switch to the backup address
        if (addressFallbackCount < RETRY_TIME) {
            addressFallbackCount += 1;
            String backupBase = ApiUtil.getBackupBaseUrl();
            // The current primary base, recomputed now, is replaced with the backup. After the
            // first switch, useBackupAddress makes getApiBaseUrl return the backup itself, so
            // later replacements change nothing and the request stays on the backup host.
            String backupAddress = request.getRequestAddress().replace(ApiUtil.getApiBaseUrl(""), backupBase);
            // Setting this shared flag also sends every request built afterwards to the backup
            // host.
            SdkConfig.useBackupAddress = true;
            request.setRequestAddress(backupAddress);
            execute(request);
            return;
        }
        // Reached only after every stage is used up. The delivered code reflects the kind of the
        // last failure.
        deliverResult(request, result);
    }

    public final void handleResponse(HttpRequest request, okhttp3.Response clientResponse) {
        // Only 2xx replies are parsed. For any other status the body is closed and the reply goes
        // through handleFailure as an IOException whose message is the response's text form.
        if (clientResponse.isSuccessful()) {
            int retCode;
            JSONObject resultData = null;
            try {
                JSONObject responseJson = new JSONObject(clientResponse.body().string());
                // A body that is not JSON, or that lacks an integer "ret", becomes
                // PARSE_JSON_ERROR with null data. A missing or non-object "data" leaves data null
                // but keeps the server's code.
                retCode = responseJson.getInt("ret");
                resultData = responseJson.optJSONObject("data");

            } catch (Exception e) {
                retCode = NetworkCode.PARSE_JSON_ERROR;
            }
            deliverResult(request, new Response.Result(retCode, resultData));
        } else {
            clientResponse.body().close();
            String errorDetails = "" + clientResponse;
            handleFailure(request, new IOException(errorDetails));
        }
    }

    public final Request buildPostRequest(HttpRequest request, RequestBody requestBody) {
        Request.Builder builder = new Request.Builder()
                .url(request.getRequestAddress())
                .addHeader("User-agent", userAgent)
                .addHeader("Connection", "close")
                .post(requestBody);
        return builder.build();
    }

    public final Request buildGetRequest(StringBuilder urlParams) {
        return new Request.Builder()
                .addHeader("User-agent", userAgent)
                .addHeader("Connection", "close")
                .url(urlParams.toString())
                .build();
    }


    @Override
    public void onBeforeConnect(HttpRequest request) {

    }

    @Override
    public void onAfterConnect(HttpRequest request) {

    }

    public boolean isNetworkAvailable() {
        Context context = SdkCore.getInstance().getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        // getActiveNetworkInfo returns null when no network is active, and both that case and an
        // unavailable network count as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return false;
        }
        return true;
    }

}
