/*
 * Exercises the payment manager from order creation to the in-app pay page. requestPay creates an
 * order on the stub server, and PaymentActivity is then started for it. The page's WebView client
 * turns movgasdk addresses into success, failure or cancel answers, which a PaymentRecorder
 * collects. startGame resets the platform's static application field so each test gets a freshly
 * built payment manager. The helper pay() pumps the main looper until the page has started.
 * Further cases cover a page restored without its static request and an order refused when no user
 * is logged in.
 */
package com.garnetix.engine.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.auth.ResourceUtil;
import app.net.Logins;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.handler.PaymentRecorder;
import com.garnetix.manager.PaymentManager;
import com.garnetix.ui.payment.PaymentActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GarnetixPaymentManagerImplTest {

    private Activity game;
    private PaymentManager payments;

    @Before
    public void startGame() throws Exception {
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        // Resetting the static field makes getInstance build the platform and its payment manager
        // for this test's activity.
        application.set(null, null);
        TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        payments = GarnetixPlatform.getInstance(game).getPaymentManager();
    }

    /** Asks to pay and opens the pay page the module starts (within 10 s). */
    private PaymentActivity pay(PaymentRecorder handler) throws InterruptedException {
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("tank_gold_1");
        request.setAmount(4.99f);
        request.setCurrency("usd");
        payments.requestPay(game, request, handler);
        // Up to 200 rounds of 50 ms give the order about 10 s, and each round idles the main
        // looper so the posted work that starts the page can run.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null) {
                assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
                return Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
            }
            Thread.sleep(50);
        }
        // fail throws an AssertionError, so the null return is never reached and exists only
        // because the method must return a value.
        fail("no pay page opened");
        return null;
    }

    private static void open(PaymentActivity page, String url) {
        // Calls the page's WebViewClient directly, as a navigation would, so the page's handling
        // of each address can be checked without loading anything.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
    }

    @Test
    public void orderOpensThePayPageAndItsSuccessAddressPays() throws Exception {
        // A guest login comes first; the last test shows that an order with no logged-in user is
        // refused.
        Logins.guest();
        PaymentRecorder handler = new PaymentRecorder();
        PaymentActivity page = pay(handler);
        List<Map<String, String>> orders = TestServer.get().received("/api/pay/create_order");
        // The newest order is read because earlier tests in the JVM may have posted orders to the
        // same server.
        assertEquals("sdkpay", orders.get(orders.size() - 1).get("payment_type"));
        // The page is expected to load the select page on the api.port port, with the page's order
        // id as sid.
        assertEquals("https://pay.sdk.test:" + System.getProperty("api.port") + "/mobile/pay/select?sid=" + page.orderId,
                shadowOf(page.webView).getLastLoadedUrl());

        // An ordinary http address is loaded in the WebView rather than intercepted, unlike the
        // movgasdk addresses below.
        open(page, "http://pay.sdk.test/mobile/pay/card");
        assertEquals("http://pay.sdk.test/mobile/pay/card", shadowOf(page.webView).getLastLoadedUrl());
        open(page, "movgasdk://pay_success");
        // On success the recorder's line carries the order id and the product id after the word
        // success.
        assertEquals("success " + page.orderId + " tank_gold_1", handler.await());
        // A success answer also finishes the pay page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void failAddressFailsAndBackToAppCloseAndBackKeyCancel() throws Exception {
        Logins.guest();
        // Each case makes a new order and page with its own recorder, so one outcome cannot be
        // mistaken for another.
        PaymentRecorder failed = new PaymentRecorder();
        open(pay(failed), "movgasdk://pay_fail");
        assertEquals("failed", failed.await());

        PaymentRecorder backToApp = new PaymentRecorder();
        open(pay(backToApp), "movgasdk://back_to_app");
        assertEquals("cancel", backToApp.await());

        PaymentRecorder closed = new PaymentRecorder();
        PaymentActivity page = pay(closed);
        // The close button's id is resolved by name through ResourceUtil at run time.
        page.findViewById(ResourceUtil.getViewId(page, "garnetix_payment_closebtn")).performClick();
        assertEquals("cancel", closed.await());
        assertTrue(page.isFinishing());

        PaymentRecorder back = new PaymentRecorder();
        pay(back).onBackPressed();
        assertEquals("cancel", back.await());
    }

    @Test
    public void payPageRestoredWithoutItsRequestCloses() {
        // With the static request null, as for a page restored without it, the page is expected to
        // finish during setup even though an order id is given.
        PaymentActivity.paymentRequest = null;
        Intent intent = new Intent(game, PaymentActivity.class).putExtra("order_id", "o1");
        assertTrue(Robolectric.buildActivity(PaymentActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void orderRefusedWithNoLoggedInUserFails() throws Exception {
        // No Logins.guest() runs here; the recorder hears failed, and no page is started.
        PaymentRecorder handler = new PaymentRecorder();
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("tank_gold_1");
        payments.requestPay(game, request, handler);
        assertEquals("failed", handler.await());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
