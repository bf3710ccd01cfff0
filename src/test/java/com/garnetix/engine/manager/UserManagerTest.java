/*
 * Exercises UserManager through a platform built from the shipped config against the stub server.
 * It covers pre-login lookup, fast login with auto login off, switching users, binding game info,
 * share URLs and email binding. Setup clears the platform's static application, starts the server,
 * builds the activity, and takes the manager from getInstance. Callbacks arriving on network
 * threads append to seen, and await idles the main looper until a condition holds. startedStage
 * reports which login screen stage the activity launched.
 */
package com.garnetix.engine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.auth.Md5;
import app.core.SdkCore;
import app.login.impl.UserInfoCache;
import app.net.Logins;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.thirdplatform.CppSupport;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.PreLoginHandler;
import com.garnetix.interfac.ShareUrlListener;
import com.garnetix.manager.UserManager;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private Activity game;
    private UserManager users;
    private StubServer server;
    private final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<String>(); // posted from network threads

    @Before
    public void startGame() throws Exception {
        // This is the same static reset as in GarnetixPlatformTest, so getInstance(game) builds a
        // fresh platform for each test.
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        server = TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        users = GarnetixPlatform.getInstance(game).getUserManager();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Each of the 100 rounds advances the main looper 100 ms and then sleeps 100 ms, so
            // delayed main-thread tasks run as well as posted ones.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    private Callable<Boolean> seenSize(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Uses >= so that extra entries do not stall the wait, and the test then checks
                // the exact entry.
                return seen.size() >= n;
            }
        };
    }

    private Callable<Boolean> received(final String path, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return server.received(path).size() >= n;
            }
        };
    }

    /** The stage of the login screen the game's activity started last, or "none". */
    private String startedStage() {
        // getNextStartedActivity removes the intent it returns, so each launch is reported once
        // and a later "none" means nothing new was started.
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        if (next == null) {
            return "none";
        }
        assertEquals(OriginalLoginActivity.class.getName(), next.getComponent().getClassName());
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(next.getStringExtra("IK_REQUEST_STAGE"));
    }

    /** Registers an account and logs it in through the SDK's own requests, as the login screens do. */
    private void login(String username, String email) throws Exception {
        // With email null the account has no bound email, which bindEmailFollowsTheUserType relies
        // on.
        Logins.account(username, email);
    }

    private PreLoginHandler preLoginRecorder() {
        return new PreLoginHandler() {
            public void onSuccess(String data) {
                seen.add("success " + data);
            }

            public void onCancel() {
                seen.add("cancel");
            }

            public void onFailed() {
                seen.add("failed");
            }
        };
    }

    @Test
    public void preLoginAnswersTheServersDataAndFailsForAnUnknownType() throws Exception {
        login("pre@mail.test", null);
        String userId = users.getActiveUser().getUserId();
        users.preLogin(game, "username", "pre@mail.test", preLoginRecorder());
        await(seenSize(1));
        // The JSON must begin with the active user's id, which shows the lookup found the account
        // just registered.
        assertTrue(seen.get(0), seen.get(0).startsWith("success {\"user_id\":\"" + userId + "\""));

        users.preLogin(game, "no_such_type", "pre@mail.test", preLoginRecorder());
        await(seenSize(2));
        assertEquals("failed", seen.get(1));
    }

    @Test
    public void fastLoginWithAutoLoginOffGoesToTheSwitchLogin() throws Exception {
        login("auto@mail.test", null);
        // Clearing the current user leaves the account stored but nobody logged in. With auto
        // login off, the fast request must then show the switch-login screen instead of logging
        // in.
        SdkCore.getInstance().getUserStore().setCurrentUser(null);
        users.enableAutoLogin(false);
        users.requestFast(game, null);
        ShadowLooper.idleMainLooper();
        assertEquals("LOGIN_SWITCH_ACTIVITY", startedStage());
        assertNull(users.getActiveUser());
    }

    @Test
    public void switchUserOpensTheSwitchScreenUnlessALoginIsInProgress() {
        users.requestSwitchUser(game, null, true);
        // peek leaves the intent in place, so startedStage can still read and remove it.
        Intent next = Shadows.shadowOf(game).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", false));
        assertEquals("SWITCH_ACTIVITY", startedStage());

        SdkCore.getInstance().getLoginManager().showLoginPage(game);
        // The login page's intent is turned into a running OriginalLoginActivity, so a login
        // counts as in progress when CppSupport asks to switch user.
        Robolectric.buildActivity(OriginalLoginActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup();
        new CppSupport().requestSwitchUser(game);
        assertEquals("none", startedStage());
    }

    @Test
    public void gameUserInfoNeedsALoggedInUser() throws Exception {
        int before = server.received("/api/usercenter/set_game_info").size();
        UserManager.GameUserInfo info = new UserManager.GameUserInfo().setServerId("s1").setUsername("Tom").setUserId("r7");
        // This call is made before any login and must not reach the server, so the count grows by
        // exactly one after the second call.
        users.bindGameUserInfo(info);
        login("info@mail.test", null);
        users.bindGameUserInfo(info);
        await(received("/api/usercenter/set_game_info", before + 1));
        List<Map<String, String>> sent = server.received("/api/usercenter/set_game_info");
        assertEquals(before + 1, sent.size());
        assertEquals(users.getActiveUser().getUserId(), sent.get(before).get("user_id"));
        assertEquals("Tom", sent.get(before).get("game_user_name"));
    }

    @Test
    public void shareUrlIsTheMd5LinkUploadedOncePerToken() throws Exception {
        login("share@mail.test", null);
        int before = server.received("/api/share/put_token_info").size();
        ShareUrlListener listener = new ShareUrlListener() {
            public void callBack(String result) {
                seen.add(result);
            }
        };
        // The token is the MD5 of appId, channel, user id, server id and game user id joined by
        // underscores, here "1001_googleplay_<userId>_s1_r7".
        final String token = Md5.md5("1001_googleplay_" + users.getActiveUser().getUserId() + "_s1_r7");
        UserManager.GameUserInfo info = new UserManager.GameUserInfo().setServerId("s1").setUserId("r7");
        users.getShareUrl(game, info, listener);
        // Waiting until the token is cached lets the second request for the same info find it and
        // skip the upload. The r8 request has a new token and is uploaded, giving two uploads in
        // all.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(new UserInfoCache(game).getShareTokenSelf(game));
            }
        });
        users.getShareUrl(game, info, listener);
        users.getShareUrl(game, new UserManager.GameUserInfo().setServerId("s1").setUserId("r8"), listener);
        await(received("/api/share/put_token_info", before + 2));
        assertEquals(before + 2, server.received("/api/share/put_token_info").size());
        // The URL is the tracker link labelled with the token, and the repeated request gets the
        // same URL.
        assertEquals("https://app.adjust.com/YOUR_TRACKER_TOKEN?label=" + token, seen.get(0));
        assertEquals(seen.get(0), seen.get(1));
        assertEquals(token, server.received("/api/share/put_token_info").get(before).get("share_token"));
    }

    private BindEmailHandler bindRecorder() {
        return new BindEmailHandler() {
            public void onSuccess(String data) {
                seen.add("bound");
            }

            public void onCancel() {
            }

            public void onFailed() {
            }
        };
    }

    @Test
    public void bindEmailFollowsTheUserType() throws Exception {
        // With nobody logged in, bindEmail opens no screen.
        users.bindEmail(game, null);
        assertEquals("none", startedStage());

        login("plain@mail.test", null);
        users.bindEmail(game, null);
        assertEquals("BINDEMAIL_SINGLE_ACTIVITY", startedStage());

        // An account registered with an email is already bound, so no screen opens and onSuccess
        // runs before bindEmail returns, since seen is checked without waiting.
        login("bound@mail.test", "bound@mail.test");
        users.bindEmail(game, bindRecorder());
        assertEquals("none", startedStage());
        assertEquals("[bound]", seen.toString());
    }
}
