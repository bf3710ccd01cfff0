/*
 * Checks that StatisticManager's pingback queue reaches the StubServer. Queued actions must arrive
 * at their endpoints with the run-config fields. A send that fails on every try must be dropped
 * without blocking later sends. Events left in the database cache at release must go out after the
 * next init. setUp starts SdkCore from the XML run config on a fresh Activity. await here only
 * sleeps and polls, because sending runs on the manager's own thread, not the main looper.
 */
package com.cyroza.engine.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import app.core.SdkConfig;
import app.core.SdkCore;

import com.cyroza.network.NetworkUtil;
import com.garnetix.engine.GarnetixRunConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticManagerTest {

    private Activity game;
    private StubServer server;

    @Before
    public void startSdk() throws Exception {
        server = TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.init(GarnetixRunConfig.initFromXML(game));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Counts live threads whose class name ends in StatisticManager$SendActionThread; release is
     * judged by this count dropping by one.
     */
    private static int sendThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().endsWith("StatisticManager$SendActionThread")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sendActionInfoIsDeliveredToThePingbackHostAndLeavesTheQueue() throws Exception {
        final List<Map<String, String>> logins = server.received("/api/pingback/login");
        final int events = server.received("/api/pingback/event").size();
        final StatisticManager statistics = SdkCore.getInstance().getStatisticManager();

        // Passes a mutable HashMap copy rather than the immutable singleton map.
        statistics.sendActionInfo(StatisticManager.LOGIN, new java.util.HashMap<>(Collections.singletonMap("user_id", "42")));
        statistics.sendActionInfo("level_up", "12");
        // After waiting on the event, sent second, the login must already be recorded, carrying
        // the given user_id and the channel and SDK version from the run config.
        await(() -> server.received("/api/pingback/event").size() > events);

        Map<String, String> login = server.received("/api/pingback/login").get(logins.size());
        assertEquals("42", login.get("user_id"));
        assertEquals("googleplay", login.get("channel_id"));
        assertEquals("1.0.18", login.get("sdk_version"));
        Map<String, String> event = server.received("/api/pingback/event").get(events);
        assertEquals("level_up", event.get("event_name"));
        assertEquals("12", event.get("event_value"));
        // A null poll means nothing is left queued.
        await(() -> statistics.getPingBackCache().pollEvent() == null);
    }

    @Test
    public void aSendThatFailsIsRetriedThenDroppedAndTheThreadGoesOn() throws Exception {
        final StatisticManager statistics = SdkCore.getInstance().getStatisticManager();
        final int logins = server.received("/api/pingback/login").size();
        final int registers = server.received("/api/pingback/register").size();
        String domain = SdkConfig.domain;
        SdkConfig.domain = "offline.test"; // a host that does not resolve: every try fails
        statistics.sendActionInfo(StatisticManager.LOGIN);
        // The failing login leaves the queue once its tries are used up.
        await(() -> statistics.getPingBackCache().pollEvent() == null);

        SdkConfig.domain = domain;
        // Clears the backup flag the failures may have set, so the next send goes to the main
        // address.
        SdkConfig.useBackupAddress = false;
        statistics.sendActionInfo(StatisticManager.REGISTER);
        await(() -> server.received("/api/pingback/register").size() > registers);
        // The register arrives while the login count is unchanged: the failed login was dropped,
        // not resent.
        assertEquals(logins, server.received("/api/pingback/login").size());
    }

    @Test
    public void releaseStopsTheThreadAndQueuedEventsGoOutAtTheNextStart() throws Exception {
        final int opens = server.received("/api/pingback/open").size();
        final int threads = sendThreads();
        // An open event built by hand from the statistic host address and the manager's
        // data-string encoding.
        PingBackEvent left = new PingBackEvent(NetworkUtil.getStatisticHostAddress() + "/api/pingback/open",
                NetworkUtil.makeDataString(new java.util.HashMap<>(Collections.singletonMap("left", "before stop"))));

        SdkCore.release();
        // Release must end the sender thread.
        await(() -> sendThreads() == threads - 1);
        new PingBackEventCacheDBImpl(game).offerEvent(left); // queued, not yet sent, when the app stopped

        // The new init must read the database cache and send the leftover event to the open
        // endpoint, then empty the cache.
        SdkCore.init(GarnetixRunConfig.initFromXML(game));
        await(() -> server.received("/api/pingback/open").size() > opens);
        assertEquals("before stop", server.received("/api/pingback/open").get(opens).get("left"));
        final PingBackEventCache cache = SdkCore.getInstance().getStatisticManager().getPingBackCache();
        await(() -> cache.pollEvent() == null);
    }
}
