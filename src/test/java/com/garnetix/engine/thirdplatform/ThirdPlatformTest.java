/*
 * Tests the third-party platforms the SDK builds from its config, Facebook and GoogleGame, through
 * login, binding a guest, token retries, friend lists, share, invite, profile requests, event
 * tracking and the login screens. Before each test, startGame resets the platform's static
 * application field and the Facebook and Google sign-in state. It then registers a Recorder on the
 * SDK's event bus, so each event the SDK sends the game becomes one line in seen. Tests wait on
 * that list with waitFor, which keeps idling the main looper. The stub server counts requests per
 * path and can be made to refuse third-party tokens a given number of times, which drives the
 * retry cases.
 */
package com.garnetix.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStandInActivity;
import com.garnetix.ui.origin.OriginalLoginActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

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
        /**
         * Events may be added off the test thread while waitSeen polls, hence the synchronized
         * list and the volatile user.
         */
        final List<String> seen = java.util.Collections.synchronizedList(new ArrayList<String>());
        volatile User user;

        @Handle(UserLoginEvent.class)
        private void onLogin(UserLoginEvent e) {
            // A login event without a user keeps the last known one, so a failed login does not
            // wipe the user a test inspects.
            user = e.getUser() != null ? e.getUser() : user; // before seen: a waiting test reads it at once
            seen.add("login " + e.getResult());
        }

        @Handle(UserUpgradeEvent.class)
        private void onUpgrade(UserUpgradeEvent e) {
            seen.add("upgrade " + e.getResult());
        }

        @Handle(ThiredPlatFormEvent.class)
        private void onPlatform(ThiredPlatFormEvent e) {
            // Any data follows the result after one space; the friend-list test cuts the "platform
            // 0 " prefix to parse that data as JSON.
            seen.add("platform " + e.getResult() + (e.getData() == null ? "" : " " + e.getData()));
        }

        @Handle(InviteEvent.class)
        private void onInvite(InviteEvent e) {
            seen.add("invite " + e.getResult());
        }
    }

    /**
     * Returns the state shared across the JVM to a signed-out start: the platform's static
     * application, the Facebook login callbacks, session and account, and the Google account and
     * client sign-in.
     */
    public static void resetOutsideServices(Activity activity) throws Exception {
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        // The Facebook stand-in answers every callback registered in this JVM: forget earlier tests' ones.
        Field callbacks = LoginManager.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((Map<?, ?>) callbacks.get(LoginManager.getInstance())).clear();
        LoginManager.getInstance().logOut();
        // With no account set, a Facebook login made before signInFacebook has no account to sign
        // in with.
        LoginManager.setAccount(null, null);
        GoogleSignIn.setAccount(null);
        GoogleSignIn.getClient(activity, com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    /**
     * Polls the condition every 5 ms for up to 10 s and idles the main looper each round so posted
     * callbacks can run; the what argument is only printed in the timeout message.
     */
    public static void waitFor(Object what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One more idle after the condition holds lets main-thread work queued alongside the
        // awaited event run before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private Activity game;
    private StubServer server;
    private final Recorder recorder = new Recorder();

    @Before
    public void startGame() throws Exception {
        // The activity is built before the reset because the Google sign-in client is obtained for
        // it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        resetOutsideServices(game);
        server = TestServer.get();
        // The platform is created for this activity before the recorder is registered on SdkCore's
        // event bus.
        GarnetixPlatform.getInstance(game);
        SdkCore.getInstance().getEventBus().register(recorder);
    }

    /**
     * Waits for a total size of seen, not for new events, so callers pass the running count since
     * seen was last cleared.
     */
    private void waitSeen(final int count) throws Exception {
        waitFor(recorder.seen, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.seen.size() >= count;
            }
        });
    }

    private static Facebook facebook() {
        // The cast expects the config to have built a Facebook instance under this name, as the
        // first test's name list shows.
        return (Facebook) SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("Facebook");
    }

    private static void signInFacebook(String id) throws Exception {
        // Sets the account the Facebook library signs in with, with an empty friend list.
        LoginManager.setAccount(new JSONObject().put("id", id).put("name", "Fb " + id), new JSONArray());
    }

    @Test
    public void configBuildsFacebookAndGoogleAndFacebookLoginLogsIn() throws Exception {
        assertEquals("[Facebook, GoogleGame]", SdkCore.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames().toString());
        try {
            // A fresh manager asked to init a name with no class throws a RuntimeException naming
            // the platform rather than skipping it.
            new ThirdPlatformManager().initThirdPlatform(new ThirdPlatformConfig("Twitter", new java.util.HashMap<String, String>()));
            org.junit.Assert.fail("a platform with no class must not start");
        } catch (RuntimeException expected) {
            assertEquals("Cannot init this Platform : Twitter", expected.getMessage());
        }
        signInFacebook("fb1");
        facebook().requestLogin(null);
        waitSeen(1);
        assertEquals("[login 0]", recorder.seen.toString());
        // A Facebook login makes the event's user the store's current user, with type facebook.
        assertEquals("facebook", recorder.user.getUserType());
        assertEquals(recorder.user.getUserId(), SdkCore.getInstance().getUserStore().getCurrentUser().getUserId());
        // the server finds the player behind each new token: the same account, the Facebook user id as its tp uid
        String account = recorder.user.getUserId();
        assertEquals("fb1", recorder.user.getThirdPlatfromUserId());
        // A second login with the same Facebook id must map to the same SDK account and keep fb1
        // as its tp uid.
        facebook().requestLogin(null);
        waitSeen(2);
        assertEquals(account, recorder.user.getUserId());
        assertEquals("fb1", recorder.user.getThirdPlatfromUserId());
        // A new Facebook id (fb1b) must produce a different account.
        signInFacebook("fb1b");
        facebook().requestLogin(null);
        waitSeen(3);
        assertNotEquals(account, recorder.user.getUserId());
    }
    /**
     * Logs in as guest, waits for that login event, checks the type and clears seen, so callers
     * count their own events from zero.
     */
    private void loginAsGuest() throws Exception {
        SdkCore.getInstance().getLoginManager().loginAsGuest();
        waitSeen(1);
        assertEquals(User.USERTYPE_GUEST, recorder.user.getUserType());
        recorder.seen.clear();
    }

    @Test
    public void guestBindsFacebookAndCancelsAndFailuresAnswer() throws Exception {
        // No Facebook account is set yet, so this login reports 1 and the bind after it reports
        // upgrade 1.
        facebook().requestLogin(null);
        waitSeen(1);
        facebook().requestBind();
        waitSeen(2);
        // not signed in: the server refuses the bind
        signInFacebook("fb2");
        facebook().requestBind();
        waitSeen(3);
        assertEquals("[login 1, upgrade 1, upgrade 2]", recorder.seen.toString());

        // seen is cleared before loginAsGuest because that helper waits for a count of one.
        recorder.seen.clear();
        loginAsGuest();
        String guest = recorder.user.getUserId();
        // With fb2 still signed in, the guest's bind reports upgrade 0, and the current user keeps
        // the guest's id.
        facebook().requestBind();
        waitSeen(1);
        assertEquals("[upgrade 0]", recorder.seen.toString());
        assertEquals(guest, SdkCore.getInstance().getUserStore().getCurrentUser().getUserId());
        // Facebook answers a bind's authorization with an error
        Field callbacks = LoginManager.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((Map<?, com.facebook.FacebookCallback<?>>) callbacks.get(LoginManager.getInstance())).values().iterator().next()
                .onError(new com.facebook.FacebookException("denied"));
        assertEquals("[upgrade 0, upgrade 2]", recorder.seen.toString());
    }

    @Test
    public void rejectedFacebookTokenIsRetriedThreeTimesInAll() throws Exception {
        // Earlier tests also posted logintp requests, so counts here are compared with this
        // starting value.
        int before = server.received("/api/usercenter/logintp").size();
        signInFacebook("fb3");
        // With one refusal the first attempt fails and the retry succeeds, and only login 0
        // reaches the game.
        server.refuseThirdPartyTokens(1);
        facebook().requestLogin(null);
        waitSeen(1);
        // only the retry's answer is told
        assertEquals("[login 0]", recorder.seen.toString());

        recorder.seen.clear();
        // With four refusals this login never gets a token accepted and reports 2; the first login
        // made 2 requests (one refused, one retried), so before + 6 means this login made 4: one
        // try and three retries.
        server.refuseThirdPartyTokens(4);
        facebook().requestLogin(null);
        waitSeen(1);
        assertEquals("[login 2]", recorder.seen.toString());
        assertEquals(before + 6, server.received("/api/usercenter/logintp").size());
        // Running out of retries also shows an alert whose message is the tp_token_invalid text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(com.garnetix.utils.GarnetixString.tp_token_invalid,
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());

        // a later login has its own retries
        recorder.seen.clear();
        server.refuseThirdPartyTokens(1);
        facebook().requestLogin(null);
        waitSeen(1);
        assertEquals("[login 0]", recorder.seen.toString());
    }
    @Test
    public void friendListAsksFacebookForATokenThenTheServer() throws Exception {
        // An unknown platform name is answered at once with result 3, with no wait needed before
        // the assertion.
        GarnetixPlatform.getInstance().getUserManager().getPlatFormFriendList(game, "Twitter", 10, 0, null);
        assertEquals("[platform 3 ]", recorder.seen.toString());
        // seen already holds the platform 3 line, so the waits count it: 2 after the first
        // Facebook login and 3 after the second.
        signInFacebook("fb4");
        facebook().requestLogin(null);
        waitSeen(2);
        signInFacebook("fb5");
        facebook().requestLogin(null);
        waitSeen(3);
        recorder.seen.clear();
        GarnetixPlatform.getInstance().getUserManager().getPlatFormFriendList(game, "Facebook", 1, 0, null);
        waitSeen(1);
        // Cuts the prefix to parse the JSON data the friend-list event carried; limit 1 gives one
        // friend while total may be larger.
        JSONObject data = new JSONObject(recorder.seen.get(0).substring("platform 0 ".length()));
        assertEquals(1, data.getJSONArray("friends").length());
        assertTrue(data.getJSONArray("friends").getJSONObject(0).getString("tp_uid").startsWith("fb")); // the Facebook user id
        assertTrue(data.getInt("total") >= 1);

        // no current token: Facebook authorizes again for the token alone; the next login is the only one
        recorder.seen.clear();
        int logins = server.received("/api/usercenter/logintp").size();
        LoginManager.getInstance().logOut();
        GarnetixPlatform.getInstance().getUserManager().getPlatFormFriendList(game, "Facebook", 1, 0, null);
        waitSeen(1);
        assertTrue(recorder.seen.get(0).startsWith("platform 0 "));
        // Taken after the list was answered, so the login below can be shown not to ask for the
        // list again.
        int lists = server.received("/api/thirdpart/friend_list").size();
        signInFacebook("fb6");
        facebook().requestLogin(null);
        // Waits for the current user to carry the fb6 id, the sign that this login's event
        // arrived.
        waitFor(recorder.seen, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "fb6".equals(recorder.user.getThirdPlatfromUserId());
            }
        });
        assertEquals(logins + 1, server.received("/api/usercenter/logintp").size());
        assertEquals(lists, server.received("/api/thirdpart/friend_list").size()); // the served list is not asked again
    }
    /**
     * A share request with only a target link set, enough for both the disabled and the Facebook
     * paths.
     */
    private static ShareManager.ShareRequest share() {
        ShareManager.ShareRequest share = new ShareManager.ShareRequest();
        share.setTargetLink("http://res.sdk.test/tank/share");
        return share;
    }

    @Test
    public void shareAnswersDisabledOrPostsOnFacebook() throws Exception {
        ShareManager shares = GarnetixPlatform.getInstance().getShareManager();
        // Twitter is answered at once; the Facebook share then waits for a token, so waitSeen(2)
        // counts the Twitter line plus that share's answer.
        shares.requestShare(game, "Twitter", share(), null);
        signInFacebook("fb6");
        // no token yet: the share waits for the authorization
        shares.requestShare(game, "Facebook", share(), null);
        waitSeen(2);
        shares.requestShare(game, "Facebook", share(), null);
        waitSeen(3);
        // authorization cancelled: the waiting share is answered as cancelled
        LoginManager.getInstance().logOut();
        LoginManager.setAccount(null, null);
        shares.requestShare(game, "Facebook", share(), null);
        // Only the looper is idled here, so the cancelled answer must come from work already
        // posted to the main thread.
        ShadowLooper.idleMainLooper();
        // Expected order: 2 for Twitter, 0 for each of the two Facebook shares, and 4 once
        // authorization fails with no account.
        assertEquals("[platform 2, platform 0, platform 0, platform 4]", recorder.seen.toString());
    }

    @Test
    public void inviteSendsAFacebookGameRequest() throws Exception {
        InviteManager invites = SdkCore.getInstance().getInviteManager();
        InviteManager.InviteRequest invite = new InviteManager.InviteRequest();
        invite.setMessage("Join me");
        // Twitter is answered at once with 2; the Facebook invite with no account set then gives
        // the second line.
        invites.requestInvite(game, "Twitter", invite, null);
        // authorization cancelled: the waiting invite is answered as cancelled
        invites.requestInvite(game, "Facebook", invite, null);
        waitSeen(2);
        signInFacebook("fb7");
        // After signing in, two invites in a row both report 0.
        invites.requestInvite(game, "Facebook", invite, null);
        waitSeen(3);
        invites.requestInvite(game, "Facebook", invite, null);
        waitSeen(4);
        // the platform still holds a token, but nobody is signed in to send the request
        LoginManager.getInstance().logOut();
        invites.requestInvite(game, "Facebook", invite, null);
        waitSeen(5);
        // Expected order: 2 for Twitter, 1 with no account, 0 twice when signed in, and 1 after
        // logging out.
        assertEquals("[invite 2, invite 1, invite 0, invite 0, invite 1]", recorder.seen.toString());
    }

    @Test
    public void userInfoAndFriendsWaitForAuthorization() throws Exception {
        // Ann's account has one friend, Bob, on the Facebook side.
        LoginManager.setAccount(new JSONObject().put("id", "fb8").put("name", "Ann"),
                new JSONArray().put(new JSONObject().put("id", "fb9").put("name", "Bob")));
        final List<String> got = new ArrayList<String>();
        // Requested before any authorization; the listener is answered only once the library has
        // signed Ann in.
        facebook().requestFBUserInfo(new Facebook.FBUserInfoListener() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                got.add(object.optString("name"));
            }
        });
        Facebook.FBUserFriendListListener friends = new Facebook.FBUserFriendListListener() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                got.add("friends " + objects.length());
            }
        };
        waitFor(got, sizeIs(got, 1));
        facebook().requestFBUserFriendlist(friends);
        waitFor(got, sizeIs(got, 2));
        // After logging out, the friend-list request authorizes again and is still answered, again
        // with zero friends.
        LoginManager.getInstance().logOut();
        facebook().requestFBUserFriendlist(friends);
        waitFor(got, sizeIs(got, 3));
        // the authorization asks for public_profile and email only, so no friends are listed
        assertEquals("[Ann, friends 0, friends 0]", got.toString());
    }

    /**
     * Builds a condition for waitFor that holds once the list has at least size entries.
     */
    public static Callable<Boolean> sizeIs(final List<?> list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() >= size;
            }
        };
    }

    @Test
    public void tutorialAndLevelAreTrackedOnFacebook() {
        // The logger's event list keeps earlier tests' events, so the new ones are read from index
        // before on.
        int before = AppEventsLogger.getLoggedEvents().size();
        GarnetixPlatform.getInstance().trackCompletedTutorial(game);
        GarnetixPlatform.getInstance().trackLevelFinished(game, "12");
        List<AppEventsLogger.Event> events = AppEventsLogger.getLoggedEvents();
        assertEquals(before + 2, events.size());
        assertEquals("fb_mobile_tutorial_completion", events.get(before).name);
        // Tutorial completion is logged with fb_success 1, and the level is passed on unchanged as
        // the fb_level string.
        assertEquals(1, events.get(before).parameters.getInt("fb_success"));
        assertEquals("fb_mobile_level_achieved", events.get(before + 1).name);
        assertEquals("12", events.get(before + 1).parameters.getString("fb_level"));
    }
    /** The Google sign-in screen the game started answers; its result comes back to the game. */
    public static void answerGoogleSignIn(Activity game) {
        // Takes the activity the game started for a result, checks that it is the sign-in screen,
        // and passes its request code, result code and intent to
        // GarnetixPlatform.onActivityResult, as the game's own activity would.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleSignInStandInActivity.class.getName(), started.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<GoogleSignInStandInActivity> signIn =
                Robolectric.buildActivity(GoogleSignInStandInActivity.class, started.intent).setup();
        // The sign-in screen is run through pause, stop and destroy before its result code and
        // intent are read.
        signIn.pause().stop().destroy();
        GarnetixPlatform.getInstance().onActivityResult(started.requestCode, Shadows.shadowOf(signIn.get()).getResultCode(),
                Shadows.shadowOf(signIn.get()).getResultIntent());
    }

    private org.robolectric.android.controller.ActivityController<OriginalLoginActivity> loginScreen() {
        // LOGIN_SWITCH_ACTIVITY is the stage whose layout has the login_tplogin_layout icon row
        // used by clickGoogleIcon.
        Intent intent = new Intent(game, OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", "LOGIN_SWITCH_ACTIVITY");
        return Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup();
    }

    private static void clickGoogleIcon(Activity screen) {
        // The row id is looked up by name; exactly two icons are expected, and the second is
        // clicked as Google's.
        ViewGroup icons = (ViewGroup) screen.findViewById(screen.getResources().getIdentifier("login_tplogin_layout", "id", screen.getPackageName()));
        assertEquals(2, icons.getChildCount());
        icons.getChildAt(1).performClick();
    }

    private static GoogleGame google() {
        return (GoogleGame) SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
    }

    @Test
    public void googlePlayGamesLoginFromTheLoginScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<OriginalLoginActivity> screen = loginScreen();
        // The account is set, but the client is not yet signed in, so clicking the icon closes the
        // screen and a sign-in screen is started from the game.
        GoogleSignIn.setAccount(new GoogleSignInAccount("g1", "g1@mail.test", "Gina"));
        clickGoogleIcon(screen.get());
        // not signed in yet: the screen closes for the sign-in screen
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        answerGoogleSignIn(game);
        waitSeen(1);
        assertEquals("[login 0]", recorder.seen.toString());
        assertEquals(User.USERTYPE_GOOGLE, recorder.user.getUserType());
        assertEquals("Gina", recorder.user.getDisplayName());
        // The sign-in answer is handled by the platform without finishing the game activity.
        assertTrue(!game.isFinishing());
    }

    @Test
    public void googleSignInCancelledOrTokenRejected() throws Exception {
        // No Google account is set here, so the sign-in answer carries no account and the game
        // shows the signin_other_error alert.
        Activity screen = loginScreen().get();
        clickGoogleIcon(screen);
        assertTrue(screen.isFinishing());
        answerGoogleSignIn(game);
        ShadowLooper.idleMainLooper();
        assertEquals(game.getString(com.garnetix.R.string.signin_other_error),
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        int before = server.received("/api/usercenter/logintp").size();
        // One refusal makes the Google login retry once: two more logintp requests, one login 0
        // event and a single success callback.
        server.refuseThirdPartyTokens(1);
        GoogleSignIn.setAccount(new GoogleSignInAccount("g2", null, "Gus"));
        final List<String> told = java.util.Collections.synchronizedList(new ArrayList<String>());
        google().requestLogin(new ThirdPlatform.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                told.add("success");
            }

            @Override
            public void onLoginFailed() {
                told.add("failed");
            }
        });
        answerGoogleSignIn(game);
        waitFor(told, sizeIs(told, 1));
        assertEquals("[login 0]", recorder.seen.toString());
        assertEquals("[success]", told.toString());
        assertEquals(before + 2, server.received("/api/usercenter/logintp").size());
    }

    @Test
    public void guestBindsGooglePlayGames() throws Exception {
        loginAsGuest();
        String guest = recorder.user.getUserId();
        GoogleSignIn.setAccount(new GoogleSignInAccount("g3", null, "Gil"));
        // Once seen has been cleared, onActivityStart with a Google account set adds a login 0
        // line before the bind's upgrade 0, and the user id stays the guest's.
        GarnetixPlatform.getInstance().onActivityStart();
        server.refuseThirdPartyTokens(1); // the retry's answer alone is told
        google().requestBind();
        waitSeen(2);
        assertEquals("[login 0, upgrade 0]", recorder.seen.toString());
        assertEquals(guest, recorder.user.getUserId());
    }
    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly;
     * returns null if none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition stops at once for a view that is not a ViewGroup, so leaves are not
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity screen(String stage) {
        // Opens the login screen at the given request stage, fully set up.
        Intent intent = new Intent(game, OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", stage);
        return Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
    }

    @Test
    public void screensOfferThePlatformsAndChooseLoginLogsInWithFacebook() throws Exception {
        Activity tourist = screen("SWITCH_ACTIVITY");
        // The SWITCH_ACTIVITY stage shows two third-party icons in its own
        // touristlogin_tplogin_layout row.
        assertEquals(2, ((ViewGroup) tourist.findViewById(tourist.getResources().getIdentifier("touristlogin_tplogin_layout", "id",
                tourist.getPackageName()))).getChildCount());
        Activity choose = screen("CHOOSW_LOGIN_STATE");
        View decor = choose.getWindow().getDecorView();
        // The choose-login stage offers no GoogleGame entry, only the Facebook one.
        assertTrue(withText(decor, game.getString(com.garnetix.R.string.goolge_game_name)) == null);
        View button = withText(decor, game.getString(com.garnetix.R.string.garnetix_facebooklogin_text));
        // Climbs from the label to the nearest ancestor with a click listener, since the listener
        // is set on a containing view.
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        signInFacebook("fb10");
        button.performClick();
        waitSeen(1);
        assertEquals("[login 0]", recorder.seen.toString());
        assertEquals("facebook", recorder.user.getUserType());
    }
}
