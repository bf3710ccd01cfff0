/*
 * Sends the install-referrer broadcast to the application after SdkCore is initialised. It then
 * checks the referrer the server receives on the install_referrer pingback. A URL-encoded referrer
 * arrives decoded, so %3D becomes "=" and %26 becomes "&". One whose last escape is cut short
 * arrives exactly as sent.
 */
package com.garnetix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import app.core.SdkCore;

import com.garnetix.engine.GarnetixRunConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GarnetixReferrerReceiverTest {

    @Test
    public void installReferrerBroadcastReportsTheReferrer() throws Exception {
        StubServer server = TestServer.get();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.init(GarnetixRunConfig.initFromXML(game));

        assertEquals("utm_source=news&utm_medium=banner", broadcastAndAwaitReport(server, "utm_source%3Dnews%26utm_medium%3Dbanner"));
        // a broken escape: the referrer is reported as it came
        assertEquals("utm_source%3Dnews%2", broadcastAndAwaitReport(server, "utm_source%3Dnews%2"));
    }

    /**
     * Notes how many reports the server already holds, then broadcasts. It polls for up to 10 s,
     * idling the main looper, until one more report arrives. It returns the referrer parameter of
     * the report at index "before", so earlier reports don't interfere.
     */
    private static String broadcastAndAwaitReport(StubServer server, String referrer) throws Exception {
        int before = server.received("/api/pingback/install_referrer").size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", referrer));
        long end = System.currentTimeMillis() + 10000;
        while (server.received("/api/pingback/install_referrer").size() == before) {
            if (System.currentTimeMillis() > end) {
                fail("no install referrer report in 10 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return server.received("/api/pingback/install_referrer").get(before).get("referrer");
    }
}
