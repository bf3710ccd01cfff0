/*
 * Runs a payment web page for the request held in the static paymentRequest and turns its outcome
 * into one PaymentEvent on the SDK event bus. onCreate closes at once when no request is present;
 * otherwise it loads the pay selection page for the order_id extra in a WebView. The flow ends
 * through one of three custom-scheme links, a load error, the close button or the back key. Each
 * path reaches cancelPayment, failPayment or succeedPayment. paymentPending lets only the first of
 * these post an event, and each clears paymentRequest and finishes the screen.
 */
package com.garnetix.ui.payment;

import app.core.SdkConfig;
import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.event.PaymentEvent;
import com.garnetix.manager.PaymentManager;

public class PaymentActivity extends Activity {
    public WebView webView;
    public String orderId;
    public String productId;

    /**
     * True only between onCreate and the first outcome; it keeps a second outcome, such as a load
     * error after the close button, from posting another event.
     */
    public boolean paymentPending = false;

    /**
     * Static hand-off from the code that opens this screen. It must be set before launch and is
     * cleared by every outcome, so a screen recreated later without it closes itself.
     */
    public static PaymentManager.PaymentRequest paymentRequest = null;
    /**
     * USER_CANCEL carries no order or product id; only a success reports them.
     */
    public final void cancelPayment() {
        if (paymentPending) {
            paymentPending = false;
            SdkCore.getInstance().getEventBus()
                    .post(new PaymentEvent(PaymentEvent.USER_CANCEL, null, null));
        }

        // reset paymentRequest
        PaymentActivity.paymentRequest = null;
        finish();
    }

    public final void failPayment() {
        if (paymentPending) {
            paymentPending = false;
            SdkCore.getInstance().getEventBus()
                    .post(new PaymentEvent(PaymentEvent.FAILED, null, null));
        }

        // reset paymentRequest
        PaymentActivity.paymentRequest = null;
        finish();
    }

    public final void succeedPayment() {
        if (paymentPending) {
            paymentPending = false;
            SdkCore.getInstance().getEventBus()
                    .post(new PaymentEvent(PaymentEvent.SUCCESS, orderId, productId));
        }

        // reset paymentRequest
        PaymentActivity.paymentRequest = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelPayment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PaymentActivity.paymentRequest == null) {
            // restored without the request it was opened for (e.g. after its process was ended)
            finish();
            return;
        }

        // force to portrait mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setupViews calls setContentView, or Android
        // throws.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set before the page loads, so any result from it, even an early load error, posts an
        // event.
        paymentPending = true;
        setupViews();

    }

    /**
     * Scale by screen density: 320 dpi and up gives 150, 240 to 319 gives 100, lower gives 75;
     * e.g. 280 dpi maps to 100.
     */
    public final void applyInitialScale() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi >= DisplayMetrics.DENSITY_XHIGH)
            webView.setInitialScale(150);
        else if (densityDpi >= DisplayMetrics.DENSITY_HIGH)
            webView.setInitialScale(100);
        else
            webView.setInitialScale(75);
    }

    public final String getPayBaseUrl() {
        // SdkCore.testMode switches the host prefix between test and pay on the same
        // SdkConfig.domain.
        return SdkCore.testMode ? ("https://test." + SdkConfig.domain) : ("https://pay." + SdkConfig.domain);
    }

    /**
     * Setup pay web page and web view.
     */
    public final void setupViews() {

        // Resource ids are looked up by name at run time, so these layout and view names must
        // exist in the app's resources.
        Context context = SdkCore.getInstance().getContext();
        int layoutId = ResourceUtil.getLayoutId(context, "garnetix_payment_view");
        int res_id_wv_payment = ResourceUtil.getViewId(context, "garnetix_payment_webview");
        int res_id_btn_cancelpay= ResourceUtil.getViewId(context, "garnetix_payment_closebtn");

        // set content view
        setContentView(layoutId);

        webView = (WebView)findViewById(res_id_wv_payment);

        // add close button to close the webview
        findViewById(res_id_btn_cancelpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do finish
                backToApp(PaymentActivity.this);
            }
        });

        // init and set up webview
        WebSettings settings = webView.getSettings();
        // JavaScript is on for the pay page; form data is not saved, and zoom is off, with
        // applyInitialScale setting the scale instead.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);

        applyInitialScale();

        // request focus on the web view
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient()
        {
            // Returns true for the three custom-scheme prefixes, each mapped to one outcome; null,
            // empty and all other URLs return false.
            public final boolean handleRedirect(String url) {

                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if (url.startsWith("movgasdk://back_to_app")) {
                    backToApp(PaymentActivity.this);
                    return true;
                }
                if (url.startsWith("movgasdk://pay_success")) {
                    onPaySuccess(PaymentActivity.this);
                    return true;
                }
                if (url.startsWith("movgasdk://pay_fail")) {
                    onPayFail(PaymentActivity.this);
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                Logger.warnMessage("onReceivedError");
                Logger.warnMessage("errorCode = " + errorCode);
                Logger.warnMessage("description = " + description);
                Logger.warnMessage("failingUrl = " + failingUrl);

                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any error reported here fails the payment and closes the screen.
                onPayFail(PaymentActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleRedirect(url)) {
                    return true;
                }

                view.loadUrl(url);

                return true;
            }
        });

        // order_id comes from the launching intent and productId from the static request; both are
        // reported by SUCCESS.
        orderId = getIntent().getStringExtra("order_id");
        productId = PaymentActivity.paymentRequest.getProductId();

        webView.setVisibility(View.VISIBLE);
        StringBuilder target = new StringBuilder();
        // Pay page address: base URL, /mobile/pay/select, and sid set to the order id, appended
        // without encoding.
        target.append(getPayBaseUrl());
        target.append("/mobile/pay/select");
        target.append("?");
        target.append("sid=");
        target.append(orderId);

        webView.loadUrl(target.toString());
    }

    /**
     * These static helpers only forward to the instance outcome methods.
     */
    public static void backToApp(PaymentActivity payActivity) {
        payActivity.cancelPayment();
    }
    public static void onPaySuccess(PaymentActivity payActivity) {
        payActivity.succeedPayment();
    }
    public static void onPayFail(PaymentActivity payActivity) {
        payActivity.failPayment();
    }
}
