/*
 * Tests the game's purchase action 11 against the SDK and TestServer. A plain purchase creates an
 * order and opens PaymentActivity, and a guest is first shown a bind prompt. A gate2play purchase
 * opens an in-app RWebView pay page when the platform gives a payment URL. payPage() polls for the
 * PaymentActivity start. gate2playPage() sends the gate2play purchase and returns the page, or
 * null when none opened. The last test installs PagedPlatform through GameAPI.setup to record the
 * purchase results the platform is told.
 */
package com.cyverex.gameapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.net.Logins;

import com.cyverex.android.tank.AndroidmovgaService;
import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.util.ActionListener;
import com.garnetix.ui.payment.PaymentActivity;
import com.sevenga.tankstorm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TestServer;

/** The game's purchase action (11) and the exit check (14) while a gate2play page is open. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActionTest {

    /**
     * Left without its closing brace so each use can append "}" or more fields; GATE2PLAY_ITEM
     * adds paymenttype gate2play.
     */
    private static final String ITEM = "{\"productid\":\"tank_gold_3\",\"productname\":\"Gold\",\"price\":4.99,"
            + "\"gameid\":\"g1\",\"zoneid\":\"z2\",\"userlv\":\"10\",\"viplv\":\"3\",\"servertimestamp\":\"77\",\"pid\":\"SVG_123\"";
    private static final String GATE2PLAY_ITEM = ITEM + ",\"paymenttype\":\"gate2play\"}";

    private Tank tank;

    @Before
    public void startGame() throws Exception {
        GameShellTest.newProcess();
        // Tank is built directly, without SplashActivity, so no permission prompt is answered
        // here.
        tank = Robolectric.buildActivity(Tank.class).setup().get();
        GameShellTest.awaitSdkInit();
    }

    /** The SDK's pay page that the game's purchase opened, within 10 s; fails when none opens. */
    private Intent payPage() throws InterruptedException {
        // Up to 200 rounds of idling then sleeping 50 ms, about 10 s. Returns the first
        // PaymentActivity intent; other started activities are consumed and skipped.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(tank).getNextStartedActivity();
            // the game's login action may have its login screen opening too
            if (started != null && started.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
                return started;
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached.
        fail("no pay page opened");
        return null;
    }

    private static RWebView findPage(View view) {
        if (view instanceof RWebView) {
            return (RWebView) view;
        }
        // The loop condition also holds the ViewGroup check, so a view without children falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RWebView found = findPage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private RWebView gate2playPage() {
        GameAPI.apiCall(11, GATE2PLAY_ITEM, null);
        ShadowLooper.idleMainLooper();
        return findPage(tank.getWindow().getDecorView());
    }

    @Test
    public void purchaseActionPaysThroughTheSdkWithTheGamesExtra() throws Exception {
        Logins.guest();
        GameAPI.apiCall(11, ITEM + "}", null);
        String orderId = payPage().getStringExtra("order_id");

        // The last create_order request the server received belongs to this purchase.
        List<Map<String, String>> orders = TestServer.get().received("/api/pay/create_order");
        Map<String, String> order = orders.get(orders.size() - 1);
        assertEquals("tank_gold_3 4.99 usd z2", order.get("product_id") + " " + order.get("amount") + " "
                + order.get("currency") + " " + order.get("server_id"));
        // game_extra joins these parts with underscores: gameid, zoneid, android, userlv, viplv, a
        // run of digits, the pid without its SVG_ prefix, and 3.
        assertTrue(order.get("game_extra"), order.get("game_extra").matches("g1_z2_android_10_3_\\d+_123_3"));
        assertNotNull(orderId);
    }

    @Test
    public void guestIsAskedToBindFirstAndNoGoesOnToPay() throws Exception {
        // Login action 13 runs before the guest sign-in.
        GameAPI.apiCall(13, "{}", null);
        ShadowLooper.idleMainLooper();
        Logins.guest();
        ShadowLooper.idleMainLooper();

        GameAPI.apiCall(11, ITEM + "}", null);
        // The purchase shows a dialog with the pay_bind_tips text. Its negative button goes on to
        // the pay page.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tank.getString(R.string.pay_bind_tips), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        payPage();
    }

    @Test
    public void gate2playWithoutAPayPageGoesOnToTheSdkPurchase() throws Exception {
        Logins.guest();
        // The default platform gives no gate2play page, so null is expected and the SDK pay page
        // opens instead.
        assertNull(gate2playPage());
        payPage();
        // With no page open, onExit answers false.
        assertFalse(PaymentManager.instance().onExit());
    }

    /** The game's platform with a gate2play pay page; records what the game is told of purchases. */
    static class PagedPlatform extends AndroidmovgaService {
        /**
         * Result codes in the order purchaseCallback is called; returning an empty string sends
         * nothing further.
         */
        final List<Integer> results = new ArrayList<Integer>();

        @Override
        public String getPaymentURL() {
            return "http://pay.sdk.test/gate2play";
        }

        @Override
        public String purchaseCallback(int code, JSONObject obj) {
            results.add(code);
            return "";
        }
    }

    @Test
    public void gate2playPageReportsItsResultsAndHoldsTheExitWhileOpen() throws Exception {
        PagedPlatform platform = new PagedPlatform();
        // Replaces the platform GameAPI uses for the rest of this test.
        GameAPI.setup(tank, platform, null);
        Logins.guest();

        RWebView page = gate2playPage();
        // The page URL carries an empty uid, the productid, and a custominfo made of gameid,
        // zoneid, and, userlv, viplv, servertimestamp, the full pid, 3, 0 and the price, followed
        // by a part not checked.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "http://pay.sdk.test/gate2play?uid=&productid=tank_gold_3&custominfo=g1_z2_and_10_3_77_SVG_123_3_0_4.99_"));
        final List<String> exits = new ArrayList<String>();
        // Exit (14) with the page open answers the listener with code 201 and removes the page.
        GameAPI.apiCall(14, "", new ActionListener() {
            @Override
            public void callback(int action, JSONObject data) {
                exits.add(action + " " + data);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("[14 {\"code\":201}]", exits.toString());
        assertNull(findPage(tank.getWindow().getDecorView()));

        page = gate2playPage();
        // Loading the gate2play_success result URL removes the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay.sdk.test/result/gate2play_success");
        ShadowLooper.idleMainLooper();
        assertNull(findPage(tank.getWindow().getDecorView()));

        page = gate2playPage();
        ((ViewGroup) page.getParent()).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // By now the platform has been told three results, 0, 1 and 0, in that order.
        assertEquals("[0, 1, 0]", platform.results.toString());

        page = gate2playPage();
        // The gate2play_next URL hands the purchase on to the SDK pay page, and no further result
        // reaches the platform.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay.sdk.test/result/gate2play_next");
        payPage();
        assertEquals("[0, 1, 0]", platform.results.toString());
        assertFalse(PaymentManager.instance().onExit());
    }
}
