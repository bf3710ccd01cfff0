/*
 * Checks that GarnetixPlatform.init starts InstallReferrerService. Given a referrer by
 * InstallReferrerClient, that service sends it to the install_referrer pingback and stores it
 * under "Referrer" in the "PlayEclubReferrer" preferences.
 */
package com.garnetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.garnetix.engine.GarnetixPlatform;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    @Test
    public void platformInitStartsTheServiceWhichReportsThePlayReferrerAndKeepsIt() throws Exception {
        StubServer server = TestServer.get();
        // Clears the static garnetixApplication field through reflection, so init isn't affected
        // by a value left there by an earlier test in the same JVM.
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GarnetixPlatform.init(game, new GarnetixPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int initState) {
            }
        });
        // Robolectric only records a started service. The test reads the recorded intent and
        // builds the service from it itself.
        Intent started = Shadows.shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(InstallReferrerService.class.getName(), started.getComponent().getClassName());
        int before = server.received("/api/pingback/install_referrer").size();

        // The referrer is set statically on the client class, and the finally block clears it so
        // later tests never see it.
        InstallReferrerClient.setReferrer(new ReferrerDetails("utm_source=play&utm_campaign=winter", 1700000000L, 1700000100L));
        try {
            Robolectric.buildService(InstallReferrerService.class, started).create();
            // Reporting and storing happen asynchronously. The loop waits up to 10 s for the
            // stored value, idling the main looper each pass.
            long end = System.currentTimeMillis() + 10000;
            while (!"utm_source=play&utm_campaign=winter".equals(game.getSharedPreferences("PlayEclubReferrer",
                    Context.MODE_PRIVATE).getString("Referrer", null))) {
                if (System.currentTimeMillis() > end) {
                    fail("the referrer was not reported and kept in 10 s");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            InstallReferrerClient.setReferrer(null);
        }
        // Reads the first report received after the count noted before the service was built.
        assertEquals("utm_source=play&utm_campaign=winter",
                server.received("/api/pingback/install_referrer").get(before).get("referrer"));
    }
}
