/*
 * Drives the Facebook actions of GameAPI end to end under Robolectric. Each test launches
 * SplashActivity, answers its permission prompt, starts Tank and waits for SDK init, then sends
 * action numbers through GameAPI.apiCall. GameView captures each answer without running it. Before
 * each test LoginManager is given a signed-in account with one friend, and the tests cover login,
 * logout, bind, feed posts, friend lists, own info, invites and the social web view. call() pairs
 * each request with the next captured answer. The static FBHelper.needStop is reset after each
 * test because it carries over into the next one.
 */
package com.cyverex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyverex.android.tank.SplashActivity;
import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.GameShellTest;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.module.RWebView;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.garnetix.engine.thirdplatform.ThirdPlatformTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FBHelperTest {

    /** Stands for the game: records each response it is sent, as "action data". */
    static class GameView extends Cocos2dxGLSurfaceView {
        /**
         * One string per answer, in arrival order. The list is synchronized because call() polls
         * its size while answers may be added from another thread.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        GameView(Activity activity) {
            super(activity);
        }

        @Override
        public void queueEvent(Runnable event) {
            // The cast throws ClassCastException for any queued event that is not a
            // GameAPI.RRunnable. The event is never run and super is not called, so only its type
            // and JSON reach the test.
            GameAPI.RRunnable r = (GameAPI.RRunnable) event;
            received.add(r._actionType + " " + r._dataJSON);
        }
    }

    private Tank tank;
    private GameView game;

    @Before
    public void startTank() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ThirdPlatformTest.resetOutsideServices(splash);
        // Clears PlatformService's private static current activity through reflection, so the SDK
        // does not act on an activity left by an earlier test.
        Field activity = PlatformService.class.getDeclaredField("currentAct");
        activity.setAccessible(true);
        activity.set(null, null);
        TestServer.get();
        Intent prompt = Shadows.shadowOf(splash).getNextStartedActivity();
        // The permissions the splash asked for are read from the request intent that Robolectric
        // recorded. They are granted in the shadow application, and the zero-filled result array
        // reports each one as PERMISSION_GRANTED, which is 0.
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Shadows.shadowOf(splash.getApplication()).grantPermissions(names);
        splash.onRequestPermissionsResult(0, names, new int[names.length]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // After 200 ms of looper time the splash has started Tank, and Tank is built from that
        // started intent.
        tank = Robolectric.buildActivity(Tank.class, Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        GameShellTest.awaitSdkInit();
        // Constructed only after SDK init, so its list starts empty and each test's counts cover
        // only that test's own actions.
        game = new GameView(tank);
        LoginManager.setAccount(new JSONObject().put("id", "fb21").put("name", "Ann").put("email", "ann@mail.test")
                        .put("picture", picture("https://img.test/ann.png")),
                new JSONArray().put(new JSONObject().put("id", "fb22").put("name", "Bob").put("picture", picture("https://img.test/bob.png"))));
    }

    @After
    public void forgetLoginResult() {
        // A real Facebook login ends in an activity result that clears needStop; the stand-in's
        // login has none, so the flag would swallow the next test's first activity result.
        FBHelper.needStop = false;
    }

    /**
     * Builds the nested {"data":{"url":...}} picture shape; the answers flatten it to a plain URL
     * string, as the friends test shows.
     */
    private static JSONObject picture(String url) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("url", url));
    }

    /** Sends the game's action and waits for the game's next response. */
    private JSONObject call(int action, String data) throws Exception {
        // The list only grows, so the answer to this request is the first entry added after
        // apiCall, at index before.
        int before = game.received.size();
        GameAPI.apiCall(action, data, null);
        ThirdPlatformTest.waitFor(game.received, ThirdPlatformTest.sizeIs(game.received, before + 1));
        String answer = game.received.get(before);
        // The answer's action number equals the request's, except that login 20 answers on 13 and
        // invite 2005 answers on 9017. On a mismatch the whole answer is the failure message.
        assertEquals(answer, String.valueOf(action == 20 ? 13 : action == 2005 ? 9017 : action), answer.split(" ")[0]);
        // Drops the "action " prefix and parses the rest. An array answer is wrapped, so "26
        // [{...}]" becomes {"list":[{...}]}, with the closing brace added because the answer
        // contains " [".
        return new JSONObject(answer.substring(answer.indexOf(' ') + 1).replaceFirst("^\\[", "{\"list\":[") + (answer.contains(" [") ? "}" : ""));
    }

    @Test
    public void loginAnswersLoginDataAndLogoutSignsOut() throws Exception {
        JSONObject login = call(20, "");
        assertEquals(0, login.getInt("code"));
        // The answer's token must be the SDK's current access token at that moment.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), login.getJSONObject("data").getString("token"));
        assertEquals("fb21", login.getJSONObject("data").getString("pid"));
        assertEquals("ann@mail.test", login.getJSONObject("data").getString("ext2"));
        // signed in with email: the token is used as it is
        assertEquals("fb21", call(20, "").getJSONObject("data").getString("pid"));
        // Sent with apiCall rather than call(), since the test waits for no answer to logout.
        GameAPI.apiCall(21, "", null);
        assertNull(AccessToken.getCurrentAccessToken());

        // nobody to sign in: the game hears that the login failed
        LoginManager.setAccount(null, null);
        // A failed login answers only code 1, with no data object.
        assertEquals("{\"code\":1}", call(20, "").toString());
    }

    @Test
    public void bindAndPostFeedAnswerWithTheGamesHandler() throws Exception {
        String post = "{\"name\":\"n\",\"caption\":\"c\",\"description\":\"d\",\"link\":\"http://res.sdk.test/tank\","
                + "\"picture\":\"http://res.sdk.test/tank.png\",\"callbackHandler\":5}";
        // nobody signed in: the feed dialog is cancelled and the game hears nothing
        GameAPI.apiCall(23, post, null);
        // Runs everything posted for the feed before checking that no answer came.
        ShadowLooper.idleMainLooper();
        assertEquals(0, game.received.size());
        // After this bind the account is signed in. The bind answers the user id with the game's
        // callbackHandler echoed back, and the same feed then succeeds.
        JSONObject bind = call(22, "{\"callbackHandler\":7}");
        assertEquals("{\"userid\":\"fb21\",\"callbackHandler\":7}", bind.toString());
        // A second bind echoes its own handler, not the first one's.
        assertEquals(8, call(22, "{\"callbackHandler\":8}").getInt("callbackHandler"));
        JSONObject feed = call(23, post);
        assertEquals("{\"success\":1,\"callbackHandler\":5}", feed.toString());
        // memoriki posts through its platform alone
        Field config = GameAPI.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Document) config.get(null)).getElementsByTagName("platform").item(0).setTextContent("memoriki");
        GameAPI.apiCall(23, post, null);
        ShadowLooper.idleMainLooper();
        // Still three answers (two binds and one feed), so the feed under memoriki sends the game
        // nothing here.
        assertEquals(3, game.received.size());
    }

    @Test
    public void friendsAndMyInfoAskForTheirPermissionsFirst() throws Exception {
        // Friends (26) answers a JSON array, which call() wraps under "list". Only the friend
        // appears, with the picture flattened from data.url.
        JSONArray friends = call(26, "{\"fields\":\"id,name,picture\"}").getJSONArray("list");
        assertEquals("[{\"name\":\"Bob\",\"id\":\"fb22\",\"picture\":\"http:\\/\\/img.test\\/bob.png\"}]", friends.toString());
        // Asking for friends added user_friends to the current token's permissions.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        assertEquals("{\"name\":\"Ann\",\"id\":\"fb21\",\"picture\":\"http:\\/\\/img.test\\/ann.png\"}",
                call(29, "{\"fields\":\"id,name,picture\"}").toString());
        // without user_friends the info waits for a new login
        GameAPI.apiCall(21, "", null);
        assertEquals("Ann", call(29, "{\"fields\":\"id,name,picture\"}").getString("name"));
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        // fields the answer needs left out: the game gets an empty object
        assertEquals("{}", call(29, "{\"fields\":\"id\"}").toString());
        // a player with no picture of their own gets Facebook's default one
        LoginManager.setAccount(new JSONObject().put("id", "fb23").put("name", "Cy"), new JSONArray());
        // Logout followed by login makes the new account's token the current one.
        GameAPI.apiCall(21, "", null);
        call(20, "");
        JSONObject info = call(29, "{\"fields\":\"id,name,picture\"}");
        assertEquals("Cy fb23", info.getString("name") + " " + info.getString("id"));
        assertTrue(info.getString("picture").startsWith("http://"));
    }

    /**
     * Depth-first search of the view tree. Returns the first RWebView met in child order, or null
     * when there is none.
     */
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
    public void inviteSendsAGameRequestAndSocialViewOpensAfterLogin() throws Exception {
        // nobody signed in: the request is cancelled and the game hears nothing
        GameAPI.apiCall(2005, "", null);
        // Runs everything posted for the invite before checking that no answer came.
        ShadowLooper.idleMainLooper();
        assertEquals(0, game.received.size());
        call(20, "");
        // With an account signed in, the invite answers with result "0" and an empty uid list.
        assertEquals("{\"code\":0,\"data\":{\"result\":\"0\",\"uid\":[]}}", call(2005, "").toString());

        // Signed out, so the social view has to log in before it opens.
        LoginManager.getInstance().logOut();
        // Called on the platform service directly with a url and a param object. The test then
        // waits for an RWebView to appear in Tank's window.
        GameAPI.getPlatformService().inviteFriend("", "", "", "", new JSONObject("{\"url\":\"http://res.sdk.test/social\","
                + "\"param\":{\"zone\":\"3\"}}"));
        // Polls because the web view is attached only after the login the call starts.
        ThirdPlatformTest.waitFor("social view", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findWebView(tank.getWindow().getDecorView()) != null;
            }
        });
        RWebView view = findWebView(tank.getWindow().getDecorView());
        // The view opened only after a login, so a token now exists.
        assertNotNull(AccessToken.getCurrentAccessToken());
        int before = game.received.size();
        // Hands a URL load to the page's WebViewClient. The client answers the game on 9016 with
        // that URL under data.url.
        Shadows.shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading(view, "http://res.sdk.test/social/sent");
        assertEquals("9016 {\"code\":0,\"data\":{\"url\":\"http:\\/\\/res.sdk.test\\/social\\/sent\"}}", game.received.get(before));
    }
}
