package com.garnetix.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import app.core.SdkCore;

import com.facebook.login.LoginManager;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.handler.EventHandler;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest {

    /** What the SDK tells the game, one line an event. */
    public static class Recorder implements EventHandler {
        final List<String> seen = java.util.Collections.synchronizedList(new ArrayList<String>());
        User user;

        @Handle(UserLoginEvent.class)
        private void onLogin(UserLoginEvent e) {
            seen.add("login " + e.getResult());
            user = e.getUser() != null ? e.getUser() : user;
        }

        @Handle(UserUpgradeEvent.class)
        private void onUpgrade(UserUpgradeEvent e) {
            seen.add("upgrade " + e.getResult());
        }

        @Handle(ThiredPlatFormEvent.class)
        private void onPlatform(ThiredPlatFormEvent e) {
            seen.add("platform " + e.getResult() + (e.getData() == null ? "" : " " + e.getData()));
        }

        @Handle(InviteEvent.class)
        private void onInvite(InviteEvent e) {
            seen.add("invite " + e.getResult());
        }
    }

    static void resetOutsideServices(Activity activity) throws Exception {
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        // The Facebook stand-in answers every callback registered in this JVM: forget earlier tests' ones.
        Field callbacks = LoginManager.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((Map<?, ?>) callbacks.get(LoginManager.getInstance())).clear();
        LoginManager.getInstance().logOut();
        LoginManager.setAccount(null, null);
        GoogleSignIn.setAccount(null);
        GoogleSignIn.getClient(activity, com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    static void waitFor(Object what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }

    private Activity game;
    private StubServer server;
    private final Recorder recorder = new Recorder();

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        resetOutsideServices(game);
        server = TestServer.get();
        GarnetixPlatform.getInstance(game);
        SdkCore.getInstance().getEventBus().register(recorder);
    }

    private void waitSeen(final int count) throws Exception {
        waitFor(recorder.seen, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.seen.size() >= count;
            }
        });
    }

    private static Facebook facebook() {
        return (Facebook) SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("Facebook");
    }

    private static void signInFacebook(String id) throws Exception {
        LoginManager.setAccount(new JSONObject().put("id", id).put("name", "Fb " + id), new JSONArray());
    }

    @Test
    public void configBuildsFacebookAndGoogleAndFacebookLoginLogsIn() throws Exception {
        assertEquals("[Facebook, Google]", SdkCore.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames().toString());
        signInFacebook("fb1");
        facebook().requestLogin(null);
        waitSeen(1);
        assertEquals("[login 0]", recorder.seen.toString());
        assertEquals("facebook", recorder.user.getUserType());
        assertEquals(recorder.user.getUserId(), SdkCore.getInstance().getUserStore().getCurrentUser().getUserId());
    }
    private void loginAsGuest() throws Exception {
        SdkCore.getInstance().getLoginManager().loginAsGuest();
        waitSeen(1);
        assertEquals(User.USERTYPE_GUEST, recorder.user.getUserType());
        recorder.seen.clear();
    }

    @Test
    public void guestBindsFacebookAndCancelsAndFailuresAnswer() throws Exception {
        facebook().requestLogin(null);
        waitSeen(1);
        facebook().requestBind();
        waitSeen(2);
        // not signed in: the server refuses the bind
        signInFacebook("fb2");
        facebook().requestBind();
        waitSeen(3);
        assertEquals("[login 1, upgrade 1, login 2]", recorder.seen.toString());

        recorder.seen.clear();
        loginAsGuest();
        String guest = recorder.user.getUserId();
        facebook().requestBind();
        waitSeen(1);
        assertEquals("[upgrade 0]", recorder.seen.toString());
        assertEquals(guest, SdkCore.getInstance().getUserStore().getCurrentUser().getUserId());
    }

    @Test
    public void rejectedFacebookTokenIsRetriedThreeTimesInAll() throws Exception {
        int before = server.received("/api/usercenter/logintp").size();
        signInFacebook("fb3");
        server.refuseThirdPartyTokens(1);
        facebook().requestLogin(null);
        waitSeen(2);
        // the failure is told before the retry's answer
        assertEquals("[login 2, login 0]", recorder.seen.toString());

        recorder.seen.clear();
        server.refuseThirdPartyTokens(3);
        facebook().requestLogin(null);
        waitSeen(3);
        assertEquals("[login 2, login 2, login 2]", recorder.seen.toString());
        assertEquals(before + 5, server.received("/api/usercenter/logintp").size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(com.garnetix.utils.GarnetixString.tp_token_invalid,
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
