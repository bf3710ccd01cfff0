package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.core.SdkCore;
import app.net.GuestLoginRequest;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.garnetix.engine.GarnetixPlatform;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidmovgaServiceTest {

    /** Stands for the game: records each response it is sent, as "action json". */
    static class GameView extends Cocos2dxGLSurfaceView {
        final List<String> received = new CopyOnWriteArrayList<String>();

        GameView(Activity activity) {
            super(activity);
        }

        @Override
        public void queueEvent(Runnable event) {
            GameAPI.RRunnable r = (GameAPI.RRunnable) event;
            received.add(r._actionType + " " + r._dataJSON);
        }
    }

    private Tank tank;
    private GameView game;

    @Before
    public void startGame() throws Exception {
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        Field activity = PlatformService.class.getDeclaredField("currentAct");
        activity.setAccessible(true);
        activity.set(null, null);
        TestServer.get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent prompt = Shadows.shadowOf(splash).getNextStartedActivity();
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Shadows.shadowOf(splash.getApplication()).grantPermissions(names);
        splash.onRequestPermissionsResult(0, names, new int[names.length]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        tank = Robolectric.buildActivity(Tank.class, Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        game = new GameView(tank);
    }

    /** Idles the main looper until the game got a response of this action (at most 10 s). */
    private String awaitGame(int action) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (String r : game.received) {
                if (r.startsWith(action + " ")) {
                    return r.substring(r.indexOf(' ') + 1);
                }
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        throw new AssertionError("the game got no " + action + ": " + game.received);
    }

    /** A guest logged in through the SDK's own request, as the login screens do. */
    private void loginGuest() {
        final boolean[] done = {false};
        new GuestLoginRequest() {
            @Override
            public void onGuestLoginSuccess(String userName, String password, String userId, String displayName,
                    String loginToken, String userType, String extraData) {
                SdkCore.getInstance().saveLoginInfo(userName, password, userId, displayName, loginToken, userType, extraData);
                done[0] = true;
            }

            @Override
            public void onGuestLoginFailed(int resultCode, String errorMsg) {
            }
        }.connect();
        for (int i = 0; i < 200 && !done[0]; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        assertTrue(done[0]);
    }

    @Test
    public void fastLoginWithSavedTokenAnswersThirteen() {
        loginGuest();
        SdkCore.getInstance().getUserStore().setCurrentUser(null);
        GameAPI.apiCall(13, "", null);
        String json = awaitGame(13);
        System.out.println("GOT " + json);
    }
}
