/*
 * Drives the payment manager chosen by billingModule Google against Play billing binders and the
 * stub server. start binds a binder to the billing intent through the shadow application, builds a
 * platform on a config with that module, and returns its payment manager. buy issues requestPay
 * and waits until a new IntentSender request is started. until keeps idling the main looper,
 * because answers come back from other threads. Each test feeds the store result back through
 * platform.onActivityResult with request code 777, then checks the PaymentRecorder outcome, the
 * tracked af_purchase events, the purchases the binder still holds, and what the server recorded.
 */
package com.garnetix.engine.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.core.SdkCore;
import app.net.Logins;

import com.android.vending.billing.UnpaidBillingService;
import com.appsflyer.AppsFlyerLib;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.event.handler.PaymentRecorder;
import com.garnetix.manager.PaymentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePaymentManagerImplTest {

    /**
     * Path of the order update request. Tests count and inspect what the server received on it.
     */
    private static final String UPDATE_ORDER = "/api/pay/update_order";

    private Activity game;
    private GarnetixPlatform platform;
    private StubServer server;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestServer.get();
    }

    /** The SDK with billingModule Google, bound to store as the Play billing service. */
    private PaymentManager start(IBinder store) {
        // The bind intent must match the one the manager binds with, in both action and package,
        // for the shadow to hand over this binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(game);
        config.setExtraAttribute("billingModule", "Google");
        SdkCore.init(config);
        platform = new GarnetixPlatform(config, null);
        // Idling the main looper delivers the service connection, so the binder is connected
        // before the manager is returned.
        ShadowLooper.idleMainLooper();
        return platform.getPaymentManager();
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 50 ms, so about 10 s in all.
     * Work posted from network threads runs only while the test keeps idling the looper.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    /** Asks to pay for sku and waits for the store's buy screen; null when none opened. */
    private ShadowActivity.IntentSenderRequest buy(PaymentManager payments, String sku, PaymentRecorder handler)
            throws Exception {
        // The previous request is captured so the wait ends only on a newly started buy screen,
        // not on one left by an earlier buy in the same test.
        final ShadowActivity.IntentSenderRequest before = shadowOf(game).getLastIntentSenderRequest();
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId(sku);
        request.setProductName("Gold");
        request.setAmount(4.99f);
        request.setCurrency("usd");
        request.setServerId("7");
        payments.requestPay(game, request, handler);
        until(() -> shadowOf(game).getLastIntentSenderRequest() != before);
        return shadowOf(game).getLastIntentSenderRequest();
    }

    /** Verified purchases tracked: af_purchase with the revenue the server confirmed. */
    private static int purchasesTracked() {
        int n = 0;
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().getTrackedEvents()) {
            // Only af_purchase events carrying af_revenue count. Tests compare against a count
            // taken before the purchase rather than against zero.
            n += "af_purchase".equals(e.name) && e.values.containsKey("af_revenue") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServerTrackedAndConsumed() throws Exception {
        PaidBilling store = new PaidBilling();
        store.products.put("tank_gold_1", "inapp");
        server.setStoreKey(store.storeKey.getPublic());
        PaymentManager payments = start(store);
        Logins.guest();
        // Only tank_gold_1 is listed in the binder's products, as inapp, so tank_vip yields no
        // entry and the list has one element.
        assertEquals("[{\"productId\":\"tank_gold_1\",\"type\":\"inapp\",\"price\":\"$0.99\"}]",
                payments.getSkuDetails(new ArrayList<>(Arrays.asList("tank_gold_1", "tank_vip")), true).toString());

        PaymentRecorder handler = new PaymentRecorder();
        final int tracked = purchasesTracked();
        // 777 is the request code the manager starts the store screen with. onActivityResult must
        // pass the same code to reach the manager.
        assertEquals(777, buy(payments, "tank_gold_1", handler).requestCode);
        // The developer payload handed to getBuyIntent is the order id, which both the success
        // callback and the server record use.
        String orderId = new JSONObject(store.lastBuy).getString("developerPayload");
        platform.onActivityResult(777, Activity.RESULT_OK, store.paid(store.storeKey));

        assertEquals("success " + orderId + " tank_gold_1", handler.await());
        until(() -> purchasesTracked() == tracked + 1);
        AppsFlyerLib.Event verified = AppsFlyerLib.getInstance().getTrackedEvents().get(
                AppsFlyerLib.getInstance().getTrackedEvents().size() - 1);
        // The tracked revenue is the request amount of 4.99, not the store's $0.99 price.
        assertEquals(4.99, (Double) verified.values.get("af_revenue"), 0.001);
        // owned is empty only after consumePurchase ran with this purchase's token.
        assertTrue(store.owned.isEmpty());
        assertEquals("3", server.orderStatus(orderId));
    }

    @Test
    public void unpaidStoreRefusesThePurchaseAndKnowsNoProducts() throws Exception {
        // The binder comes from that service's onBind with a null intent and is bound in place of
        // PaidBilling.
        PaymentManager payments = start(new UnpaidBillingService().onBind(null));
        Logins.guest();
        PaymentRecorder handler = new PaymentRecorder();
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("tank_gold_1");
        payments.requestPay(game, request, handler);

        assertEquals("failed", handler.await());
        assertNull(shadowOf(game).getLastIntentSenderRequest());
        assertEquals("[]", payments.getSkuDetails(new ArrayList<>(Arrays.asList("tank_gold_1")), true).toString());
    }

    @Test
    public void storeScreenCancelAndErrorEndThePayment() throws Exception {
        PaidBilling store = new PaidBilling();
        PaymentManager payments = start(store);
        Logins.guest();

        // the store screen cannot be started: that payment fails, the next one still opens it
        shadowOf(game).setThrowIntentSenderException(true);
        PaymentRecorder unsent = new PaymentRecorder();
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("tank_gold_1");
        payments.requestPay(game, request, unsent);
        assertEquals("failed", unsent.await());
        // The throw is switched off before the next buy, which shows that a failed start leaves
        // the manager able to open the screen again.
        shadowOf(game).setThrowIntentSenderException(false);

        PaymentRecorder cancelled = new PaymentRecorder();
        buy(payments, "tank_gold_1", cancelled);
        // A cancelled store screen returns no data Intent at all, and the manager must accept the
        // null.
        platform.onActivityResult(777, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", cancelled.await());

        PaymentRecorder refused = new PaymentRecorder();
        buy(payments, "tank_gold_1", refused);
        // A RESPONSE_CODE of 1 inside an OK result is reported as cancel, while 6 in the next step
        // is reported as failed.
        platform.onActivityResult(777, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("cancel", refused.await());

        PaymentRecorder failed = new PaymentRecorder();
        buy(payments, "tank_gold_1", failed);
        platform.onActivityResult(777, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("failed", failed.await());
    }

    @Test
    public void withNoLoggedInUserTheTokenIsUnavailable() throws Exception {
        // No Logins call is made here, so nobody is logged in and the payment stops before any buy
        // intent is requested.
        PaymentManager payments = start(new PaidBilling());
        PaymentRecorder handler = new PaymentRecorder();
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("tank_gold_1");
        payments.requestPay(game, request, handler);

        assertEquals("token unavailable", handler.await());
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }

    @Test
    public void serverRefusesAReceiptItCannotVerifyAndThePurchaseIsConsumed() throws Exception {
        final PaidBilling store = new PaidBilling();
        server.setStoreKey(store.storeKey.getPublic());
        PaymentManager payments = start(store);
        Logins.guest();
        PaymentRecorder handler = new PaymentRecorder();
        int tracked = purchasesTracked();
        final int updates = server.received(UPDATE_ORDER).size();
        buy(payments, "tank_gold_1", handler);
        // The receipt is signed with a fresh key pair rather than the key registered with the
        // server, so its signature cannot verify.
        platform.onActivityResult(777, Activity.RESULT_OK, store.paid(new PaidBilling().storeKey));

        // success is reported to the game even though the server will refuse the receipt.
        assertTrue(handler.await().startsWith("success "));
        // The purchase is still consumed. The update is sent once, the order keeps status "0", and
        // no revenue event is tracked.
        until(() -> store.owned.isEmpty());
        assertEquals(updates + 1, server.received(UPDATE_ORDER).size());
        assertEquals("0", server.orderStatus(new JSONObject(store.lastBuy).getString("developerPayload")));
        assertEquals(tracked, purchasesTracked());
    }

    @Test
    public void updateOrderRetriesEveryFiveSecondsThenSwitchesToGet() throws Exception {
        PaidBilling store = new PaidBilling();
        server.setStoreKey(store.storeKey.getPublic());
        PaymentManager payments = start(store);
        Logins.guest();
        buy(payments, "tank_gold_1", new PaymentRecorder());
        final int tracked = purchasesTracked();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the update fail, so the manager keeps scheduling
        // retries.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        platform.onActivityResult(777, Activity.RESULT_OK, store.paid(store.storeKey));

        // Runs five rounds. Each waits until the next main looper task is more than 4 s away,
        // meaning a retry is scheduled, then advances the clock 5 s to fire it. In the fifth round
        // the network is restored first, so that retry gets through.
        for (int failed = 1; failed <= 5; failed++) {
            // a failed update is tried again five seconds later
            until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    > SystemClock.uptimeMillis() + 4000);
            if (failed == 5) {
                shadowOf(connectivity).setActiveNetworkInfo(network);
            }
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        until(() -> purchasesTracked() == tracked + 1);
        // The update that finally got through reached the server as GET.
        assertEquals("GET", server.lastMethod(UPDATE_ORDER));
        assertTrue(store.owned.isEmpty());
    }
}
