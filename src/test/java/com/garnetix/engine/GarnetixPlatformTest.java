/*
 * Robolectric tests of GarnetixPlatform that cover four things: asynchronous init from the shipped
 * config, lazy getInstance, the choice of payment manager by the billingModule extra, and delivery
 * of activity lifecycle events to registered handlers. Before each test, the platform's static
 * application field is cleared, a fresh activity is built, and the shared test server is started
 * through TestServer.get(). Tests that reach the platform through getInstance depend on this reset
 * to get a newly built platform.
 */
package com.garnetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import app.core.SdkCore;

import com.garnetix.engine.billing.GooglePaymentManagerImpl;
import com.garnetix.engine.manager.impl.AdditionalManagerImpl;
import com.garnetix.engine.manager.impl.GarnetixPaymentManagerImpl;
import com.garnetix.engine.manager.impl.UserManagerImpl;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GarnetixPlatformTest {

    private Activity game;

    @Before
    public void startGame() throws Exception {
        // GarnetixPlatform keeps the application of an earlier test in a static field.
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        // The field is reached by reflection. setAccessible lets the write succeed even if the
        // field is not public, and the null target works because the field is static.
        application.setAccessible(true);
        application.set(null, null);
        // setup() drives the activity through create, start and resume, so it can serve as the
        // Context and launcher the platform needs.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The call is made only so the server is running before any SDK request. Its result is not
        // kept.
        TestServer.get();
    }

    @Test
    public void initFromAssetBuildsManagersAndCallsBackSuccess() throws Exception {
        // The one-element array and the latch let the anonymous callback, which may run on another
        // thread, hand back its state. The await bounds the wait to 5 seconds.
        final int[] state = {99};
        final CountDownLatch done = new CountDownLatch(1);
        GarnetixPlatform.init(game, new GarnetixPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int initState) {
                state[0] = initState;
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS, state[0]);

        GarnetixPlatform platform = GarnetixPlatform.getInstance();
        assertTrue(platform.getUserManager() instanceof UserManagerImpl);
        assertTrue(platform.getPaymentManager() instanceof GarnetixPaymentManagerImpl);
        assertTrue(platform.getAdditionalManager() instanceof AdditionalManagerImpl);
        // The share manager is the SdkCore one itself, and the application cast shows the test
        // application holds that same SdkCore.
        assertSame(SdkCore.getInstance().getShareManager(), platform.getShareManager());
        assertSame(SdkCore.getInstance(), ((GarnetixApplication) game.getApplication()).getGarnetixControllerInstance());
        // the toolbar is not supported: its calls only log
        platform.getToolbarManager().show();
        platform.getToolbarManager().hide();
        platform.getToolbarManager().release();

        // release drops the SdkCore singleton, so getInstance on SdkCore returns null afterwards.
        GarnetixPlatform.release();
        assertNull(SdkCore.getInstance());
    }

    @Test
    public void getInstanceInitialisesLazily() {
        GarnetixPlatform platform = GarnetixPlatform.getInstance(game);
        assertNotNull(platform);
        assertSame(platform, GarnetixPlatform.getInstance());
        // getInstance(game) initialises from the shipped asset, whose appId is 1001.
        assertEquals("1001", SdkCore.getInstance().getAppId());
    }

    @Test
    public void billingModuleChoosesThePaymentManager() {
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(game);
        config.setExtraAttribute("billingModule", "Google");
        // SdkCore is initialised with the config before the constructor is called directly with no
        // callback. This tests the billing choice without the asynchronous init.
        SdkCore.init(config);
        assertTrue(new GarnetixPlatform(config, null).getPaymentManager() instanceof GooglePaymentManagerImpl);

        // The same config object is reused with only the extra changed. The constructor must
        // throw, and its message must carry the module name.
        config.setExtraAttribute("billingModule", "Nowhere");
        try {
            new GarnetixPlatform(config, null);
            fail("an unknown billing module must not start");
        } catch (RuntimeException expected) {
            assertEquals("Cannot init BillingModule : Nowhere", expected.getMessage());
        }
    }

    public static class Recorder implements EventHandler {
        final List<String> seen = new ArrayList<String>();

        @Handle(ActivityStartEvent.class)
        private void onStart(ActivityStartEvent e) {
            seen.add("start");
        }

        @Handle(ActivityStopEvent.class)
        private void onStop(ActivityStopEvent e) {
            seen.add("stop");
        }

        @Handle(ActivityResultEvent.class)
        private void onResult(ActivityResultEvent e) {
            seen.add("result " + e.getRequestCode() + " " + e.getResultCode());
        }
    }

    @Test
    public void lifecycleEventsReachRegisteredHandlersUntilUnregistered() {
        GarnetixPlatform platform = GarnetixPlatform.getInstance(game);
        Recorder recorder = new Recorder();
        platform.registerEventHandler(recorder);

        platform.onActivityStart();
        platform.onActivityStop();
        // Activity.RESULT_OK is -1, which is why the expected entry reads "result 7 -1".
        platform.onActivityResult(7, Activity.RESULT_OK, new Intent());
        platform.unRegisterEventHandler(recorder);
        // This start comes after unregistering and must not be recorded, so seen holds three
        // entries, not four.
        platform.onActivityStart();

        assertEquals("[start, stop, result 7 -1]", recorder.seen.toString());
    }
}
