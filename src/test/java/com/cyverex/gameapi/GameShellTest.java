/*
 * Exercises the game shell under Robolectric. It covers the launch from SplashActivity through its
 * permission prompt to Tank, SDK init, the string answers of query actions sent through
 * GameAPI.apiCall, UI actions that open a browser or an in-app page, and the lifecycle events Tank
 * forwards to the SDK and the game. Other test classes reuse the static helpers newProcess,
 * startTank and awaitSdkInit. newProcess resets static state left by an earlier test, so it must
 * run before startTank, and startTank ends by waiting for init. GameView records the action number
 * of each event GameAPI queues to the game's GL surface, without running it.
 */
package com.cyverex.gameapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import app.core.SdkCore;

import com.cyverex.android.tank.AndroidmovgaService;
import com.cyverex.android.tank.SplashActivity;
import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.util.PermissionCheckListener;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TestServer;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /** Stands between GameAPI and the game: records what the game is sent on the GL thread. */
    static class GameView extends Cocos2dxGLSurfaceView {
        /**
         * A plain list of action numbers in queue order, read only on the test thread.
         */
        final List<Integer> received = new ArrayList<Integer>();

        GameView(Activity activity) {
            super(activity);
        }

        @Override
        public void queueEvent(Runnable event) {
            // super is not called, so the event never reaches a GL thread or the game.
            received.add(((GameAPI.RRunnable) event)._actionType);
        }
    }

    @Before
    public void start() throws Exception {
        newProcess();
    }

    /** One process has one application: forgets the one an earlier test left in the statics; starts the server. */
    public static void newProcess() throws Exception {
        // Robolectric builds a new application for each test. Without clearing
        // garnetixApplication, GarnetixPlatform would keep the previous test's application.
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        Field activity = PlatformService.class.getDeclaredField("currentAct");
        activity.setAccessible(true);
        activity.set(null, null);
        // The private static game-start flag is put back to false for the same reason.
        Field gameStart = AndroidmovgaService.class.getDeclaredField("ON_GAME_START");
        gameStart.setAccessible(true);
        gameStart.set(null, false);
        TestServer.get();
    }

    /** The launcher starts SplashActivity, its permission prompt is allowed, and Tank starts; its SDK init ends. */
    public static ActivityController<Tank> startTank() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent prompt = Shadows.shadowOf(splash).getNextStartedActivity();
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Shadows.shadowOf(splash.getApplication()).grantPermissions(names);
        // The zero-filled result array reports every permission in names as granted, since
        // PERMISSION_GRANTED is 0.
        splash.onRequestPermissionsResult(0, names, new int[names.length]);
        // 200 ms of main-looper time lets the splash start Tank and finish; the two asserts below
        // fail otherwise.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Tank.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Tank is built from the splash's own intent, so it sees whatever extras the splash put in
        // it.
        ActivityController<Tank> tank = Robolectric.buildActivity(Tank.class, next).setup();
        awaitSdkInit();
        // Returns the controller rather than the activity, so tests can drive pause, stop, restart
        // and resume.
        return tank;
    }

    /** Waits (at most 10 s) for the game service's SDK init to succeed, and runs what it wakes on the main looper. */
    public static void awaitSdkInit() throws Exception {
        Field done = AndroidmovgaService.class.getDeclaredField("initSuccessed");
        done.setAccessible(true);
        // Reads the private initSuccessed on whatever GameAPI.getPlatformService() returns at each
        // check. It sleeps up to 100 times for 100 ms and stops early once the flag is true.
        for (int i = 0; i < 100 && !done.getBoolean(GameAPI.getPlatformService()); i++) {
            Thread.sleep(100);
        }
        // Work posted to the main looper by init runs here, before the test goes on.
        ShadowLooper.idleMainLooper();
        // Fails the test when init has not succeeded within the 10 s.
        assertTrue(done.getBoolean(GameAPI.getPlatformService()));
    }

    @Test
    public void launchGrantsPermissionsThenTankSetsUpTheSdk() throws Exception {
        startTank();
        assertTrue(GameAPI.getPlatformService() instanceof AndroidmovgaService);
        assertNotNull(SdkCore.getInstance());
        assertNotNull(GarnetixPlatform.getInstance());
        assertEquals("1001", SdkCore.getInstance().getAppId());
    }

    @Test
    public void permissionCheckAnswersZeroWhenGrantedAndMinusOneWhenDenied() {
        final List<Integer> answers = new ArrayList<Integer>();
        PermissionCheckListener listener = new PermissionCheckListener() {
            @Override
            public void onChecked(int result) {
                answers.add(result);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without the permissions, this check waits for a permission result; the denied result
        // delivered next makes it answer -1.
        PermissionChecker.instance().checkPermission(activity, listener);
        PermissionChecker.instance().onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Once both permissions are granted in the shadow application, the second check answers 0
        // at once, with no result delivered.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionChecker.instance().checkPermission(activity, listener);
        assertEquals("[-1, 0]", answers.toString());
    }

    @Test
    public void queryActionsAnswerFromConfigDeviceAndManifest() throws Exception {
        Tank tank = startTank().get();
        // ANDROID_ID is set first so that action 9021 has a known value to answer.
        android.provider.Settings.Secure.putString(tank.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("googleplay", GameAPI.apiCall(9001, "", null));
        // 9002 answers language and country of the default locale joined by an underscore, e.g.
        // en_US.
        assertEquals(java.util.Locale.getDefault().getLanguage() + "_" + java.util.Locale.getDefault().getCountry(),
                GameAPI.apiCall(9002, "", null));
        // 9007 joins brand, model and Android release with ";!;". 9008 begins with brand and model
        // joined by "__", and the part after them is not checked.
        assertEquals(Build.BRAND + ";!;" + Build.MODEL + ";!;" + Build.VERSION.RELEASE, GameAPI.apiCall(9007, "", null));
        assertTrue(GameAPI.apiCall(9008, "", null).startsWith(Build.BRAND + "__" + Build.MODEL + "__"));
        // 9011 reads the key named in the request as a string; this key answers "Off".
        assertEquals("Off", GameAPI.apiCall(9011, "{\"key\":\"BDPushPower\",\"valuetype\":\"string\"}", null));
        assertEquals("en", GameAPI.apiCall(9014, "", null));
        java.util.Locale locale = java.util.Locale.getDefault();
        // 9014 keeps the script of a Chinese locale, so zh-Hant-TW answers zh-Hant. The finally
        // block restores the default locale even when the assert fails, so later tests do not see
        // the change.
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("zh-Hant-TW"));
        try {
            assertEquals("zh-Hant", GameAPI.apiCall(9014, "", null));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals("", GameAPI.apiCall(9019, "", null));
        assertEquals("a1b2", GameAPI.apiCall(9021, "", null));
        // 9023 answers the resource base URL for iftest 0, its test/ subfolder for 1, and an empty
        // string for 2.
        assertEquals("http://res.sdk.test/tank/", GameAPI.apiCall(9023, "{\"iftest\":0}", null));
        assertEquals("http://res.sdk.test/tank/test/", GameAPI.apiCall(9023, "{\"iftest\":1}", null));
        assertEquals("", GameAPI.apiCall(9023, "{\"iftest\":2}", null));
        assertEquals("1", GameAPI.apiCall(9025, "", null));
        assertEquals("0", GameAPI.apiCall(9030, "", null));
        // 9041 dispatches on parms.value: getDeviceType answers model_release, and an unknown
        // value answers an empty string.
        assertEquals(Build.MODEL + "_" + Build.VERSION.RELEASE,
                GameAPI.apiCall(9041, "{\"parms\":{\"value\":\"getDeviceType\"}}", null));
        assertEquals("", GameAPI.apiCall(9041, "{\"parms\":{\"value\":\"other\"}}", null));
        assertEquals("" + Build.VERSION.SDK_INT, GameAPI.apiCall(9079, "", null));
        assertEquals("ab", GameAPI.apiCall(9081, "{\"parms\":{\"value\":\"a\uFFFEb\"}}", null));
        assertEquals("plain", GameAPI.apiCall(9081, "{\"parms\":{\"value\":\"plain\"}}", null));
    }

    private static RWebView findWebView(View view) {
        if (view instanceof RWebView) {
            return (RWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void uiActionsOpenBrowserAndInAppPageAndExitGoesToTheGame() throws Exception {
        Tank tank = startTank().get();
        // Created after startTank, so only actions from here on reach game.received.
        GameView game = new GameView(tank);

        // 9009 starts an ACTION_VIEW intent carrying the URL.
        GameAPI.apiCall(9009, "{\"url\":\"http://res.sdk.test/news\"}", null);
        Intent browser = Shadows.shadowOf(tank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://res.sdk.test/news", browser.getDataString());

        // 9020 adds an RWebView to Tank's window once the posted work runs.
        GameAPI.apiCall(9020, "{\"url\":\"http://res.sdk.test/page\",\"showclose\":1}", null);
        ShadowLooper.idleMainLooper();
        RWebView page = findWebView(tank.getWindow().getDecorView());
        assertNotNull(page);
        GameAPI.apiCall(9018, "", null);
        GameAPI.apiCall(9997, "{}", null);

        GameAPI.apiCall(14, "", null);
        // Of everything sent since the view was created, only exit (14) reached the game, as a
        // single 9998; 9009, 9020, 9018 and 9997 sent it nothing.
        assertEquals("[9998]", game.received.toString());
        GameAPI.apiCall(9006, "", null);
        // 9006 leaves GameAPI.checkIfCanClickRet true.
        assertTrue(GameAPI.checkIfCanClickRet);
    }

    /**
     * Once registered with GarnetixPlatform, it records one word per event in delivery order. It
     * has no pause or resume handler, so those events leave no trace.
     */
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
            seen.add("result " + e.getRequestCode());
        }
    }

    @Test
    public void lifecycleReachesTheSdkAndTheGame() throws Exception {
        ActivityController<Tank> controller = startTank();
        Tank tank = controller.get();
        GameView game = new GameView(tank);
        Recorder recorder = new Recorder();
        GarnetixPlatform.getInstance().registerEventHandler(recorder);

        // Pause, stop, restart and resume in turn, of which the recorder notes only stop and
        // start.
        controller.pause().stop();
        controller.restart().resume();
        // Called directly with request code 5 and no data Intent.
        tank.onActivityResult(5, Activity.RESULT_OK, null);
        // Three seconds of looper time run the delayed work the lifecycle calls posted.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        game.layout(0, 0, 800, 480);

        assertEquals("[stop, start, result 5]", recorder.seen.toString());
        // Across the whole sequence the game was sent exactly two events, 9003 and then 9996.
        assertEquals("[9003, 9996]", game.received.toString());
        assertNull(SdkCore.getInstance().getLoginManager().getForegroundActivity());
    }
}
