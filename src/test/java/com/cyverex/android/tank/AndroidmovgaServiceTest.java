/*
 * Plays the game's side of the SDK through GameAPI.apiCall action numbers, then checks the game's
 * answers, the login screens started and what the server records. Each test starts a new process
 * and the Tank activity. It then sets a GameView as the game, so responses are captured instead of
 * queued to a GL thread. saveGuest and saveAccountWithEmail log in through the SDK's requests,
 * then clear the current user, so the next login must use the saved record. awaitGame, countGame
 * and startedStage read the captured answers and the next started login screen.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.auth.ResourceUtil;
import app.core.SdkCore;
import app.net.Logins;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.GameShellTest;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformTest;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLogoutEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.sevenga.tankstorm.R;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidmovgaServiceTest {

    /** Stands for the game: records each response it is sent, as "action json". */
    static class GameView extends Cocos2dxGLSurfaceView {
        /**
         * A copy-on-write list, because answers are added from SDK threads while the test thread
         * iterates over them.
         */
        final List<String> received = new CopyOnWriteArrayList<String>();

        GameView(Activity activity) {
            super(activity);
        }

        @Override
        public void queueEvent(Runnable event) {
            // Every queued event is expected to be a GameAPI.RRunnable; its action type and JSON
            // are kept, not run.
            GameAPI.RRunnable r = (GameAPI.RRunnable) event;
            received.add(r._actionType + " " + r._dataJSON);
        }
    }

    /**
     * Registered with the platform to record each logout as its result code and user id, or null
     * when no user came with it.
     */
    public static class LogoutRecorder implements EventHandler {
        final List<String> seen = new CopyOnWriteArrayList<String>();

        @Handle(UserLogoutEvent.class)
        private void onLogout(UserLogoutEvent e) {
            seen.add(e.getResult() + " " + (e.getUser() == null ? null : e.getUser().getUserId()));
        }
    }

    private Tank tank;
    private GameView game;
    private StubServer server;

    @Before
    public void startGame() throws Exception {
        GameShellTest.newProcess();
        server = TestServer.get();
        tank = GameShellTest.startTank().get();
        game = new GameView(tank);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds, each running 100 ms of main-looper time and then sleeping 100 ms of
        // real time.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** What the game got for action (its first response), waiting for it. */
    private String awaitGame(final int action) throws Exception {
        final String[] got = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (String r : game.received) {
                    // Checking got[0] for null keeps the first match. The trailing space stops
                    // action 13 from matching 130.
                    if (got[0] == null && r.startsWith(action + " ")) {
                        got[0] = r.substring(r.indexOf(' ') + 1);
                    }
                }
                return got[0] != null;
            }
        });
        return got[0];
    }

    /** The game's responses of this action so far. */
    private int countGame(int action) {
        int n = 0;
        for (String r : game.received) {
            n += r.startsWith(action + " ") ? 1 : 0;
        }
        return n;
    }

    /** The stage of the login screen started last, or "none"; the started screen is given to screen[0]. */
    private String startedStage(Intent[] screen) {
        Intent next = Shadows.shadowOf(tank).getNextStartedActivity();
        if (next == null) {
            return "none";
        }
        // Any started activity must be the login screen. String.valueOf turns a missing stage
        // extra into the text "null".
        assertEquals(OriginalLoginActivity.class.getName(), next.getComponent().getClassName());
        if (screen != null) {
            screen[0] = next;
        }
        return String.valueOf(next.getStringExtra("IK_REQUEST_STAGE"));
    }

    private String startedStage() {
        return startedStage(null);
    }

    /** A guest logged in through the SDK's own request, as the login screens do; the next start has its record. */
    private String saveGuest() throws Exception {
        String userId = Logins.guest().getUserId();
        SdkCore.getInstance().getUserStore().setCurrentUser(null);
        return userId;
    }

    /** An account with an email, registered and logged in through the SDK's requests; the next start has its record. */
    private void saveAccountWithEmail(final String username) throws Exception {
        Logins.account(username, username);
        SdkCore.getInstance().getUserStore().setCurrentUser(null);
    }

    /** The game's fast login (action 13) with the saved record: the game gets 13 with code 0. */
    private JSONObject loginThroughGame() throws Exception {
        // Clears earlier answers, so awaitGame returns this login's answer.
        game.received.clear();
        GameAPI.apiCall(13, "", null);
        return new JSONObject(awaitGame(13));
    }

    @Test
    public void fastLoginWithTheSavedTokenShowsTheSwitchDialogAndAnswersTheGame() throws Exception {
        String userId = saveGuest();
        int tokenLogins = server.received("/api/usercenter/login_with_token").size();
        // With a saved record, action 13 first shows the loading dialog with its switch button
        // visible.
        GameAPI.apiCall(13, "", null);
        ShadowLooper.idleMainLooper();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        View switchButton = loading.findViewById(ResourceUtil.getViewId(tank, "garnetix_loginloading_switch_btn"));
        assertEquals(View.VISIBLE, switchButton.getVisibility());

        JSONObject answer = new JSONObject(awaitGame(13));
        assertEquals(0, answer.getInt("code"));
        // The answer carries the user id as pid with the SVG_ prefix, and exactly one token login
        // reaches the server.
        assertEquals(userId, answer.getJSONObject("data").getString("pid"));
        assertEquals("SVG_", answer.getJSONObject("data").getString("pidPre"));
        assertEquals(userId, GarnetixPlatform.getInstance().getUserManager().getActiveUser().getUserId());
        assertEquals(tokenLogins + 1, server.received("/api/usercenter/login_with_token").size());
        await(new Callable<Boolean>() { // the dialog closes on the main thread, perhaps after the game's answer
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    @Test
    public void loginWaitsForTheSdkInitThatAnUpdateOfferHolds() throws Exception {
        saveGuest();
        final int checks = server.received("/api/server/check_update").size();
        // The offer is in place before a new Tank starts, so that activity's init is held at the
        // offer.
        server.setLatestVersion(99, "9.9", "https://api.sdk.test/download/tank-9.9.apk", 1, "new");
        try {
            tank = Robolectric.buildActivity(Tank.class).setup().get();
            game = new GameView(tank);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return server.received("/api/server/check_update").size() > checks;
                }
            });
            // The login is sent while init is held. The wait ends on either a second version check
            // or any 13 answer, and the test then expects no answer.
            GameAPI.apiCall(13, "", null);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return server.received("/api/server/check_update").size() > checks + 1 || countGame(13) > 0;
                }
            });
        } finally {
            // Withdraws the offer even on failure, so later tests see no update.
            server.setLatestVersion(0, "", "", 0, "");
        }
        assertEquals(0, countGame(13));
    }

    @Test
    public void switchWithinTheOneSecondWindowStopsTheTokenLogin() throws Exception {
        saveGuest();
        int tokenLogins = server.received("/api/usercenter/login_with_token").size();
        // Action 30 opens the loading dialog, and the switch button is pressed at once, inside the
        // window before the token login is sent.
        GameAPI.apiCall(30, "", null);
        ShadowLooper.idleMainLooper();
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.findViewById(ResourceUtil.getViewId(tank, "garnetix_loginloading_switch_btn")).performClick();
        assertTrue(!loading.isShowing());
        assertEquals("SWITCH_ACTIVITY", startedStage());
        // Passes 1.5 s of looper and real time, beyond the one-second window, before checking that
        // no token login was sent.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(tokenLogins, server.received("/api/usercenter/login_with_token").size());
        assertEquals(0, countGame(13));
    }

    @Test
    public void failedTokenLoginFallsBackToTheLoginScreen() throws Exception {
        String userId = saveGuest();
        // Replaces the saved token, so the server rejects the token login.
        SdkCore.getInstance().getLoginSession().saveLoginInfo(userId, "guest", "wrong-token");
        GameAPI.apiCall(13, "", null);
        final Intent[] screen = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !"none".equals(startedStage(screen));
            }
        });
        // The fallback screen has no stage extra, the current user is cleared, and the game has no
        // answer yet.
        assertNull(screen[0].getStringExtra("IK_REQUEST_STAGE"));
        assertNull(SdkCore.getInstance().getUserStore().getCurrentUser());
        assertEquals(0, countGame(13));
        // closing the login screen answers the game's login with status 1
        Robolectric.buildActivity(OriginalLoginActivity.class, screen[0]).setup().get().onBackPressed();
        assertEquals(1, new JSONObject(awaitGame(13)).getInt("code"));
    }

    /** The first login (no record): the Play Games sign-in screen answers with account, or cancels with none. */
    private JSONObject firstLogin(GoogleSignInAccount account) throws Exception {
        // Sets the account the sign-in will answer with (null for none), and signs out first so
        // the sign-in flow must run.
        GoogleSignIn.setAccount(account);
        GoogleSignIn.getClient(tank, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        GameAPI.apiCall(13, "", null);
        ShadowLooper.idleMainLooper();
        ThirdPlatformTest.answerGoogleSignIn(tank);
        JSONObject answer = new JSONObject(awaitGame(13));
        Shadows.shadowOf(tank).getNextStartedActivity(); // the sign-in screen; no login screen follows
        assertEquals("none", startedStage());
        assertFalse(tank.isFinishing());
        return answer;
    }

    @Test
    public void firstLoginSignsInWithPlayGames() throws Exception {
        assertEquals(0, firstLogin(new GoogleSignInAccount("g-777", "g-777@mail.test", "Cy")).getInt("code"));
        User user = GarnetixPlatform.getInstance().getUserManager().getActiveUser();
        // A Play Games login yields a user of the Google type with the account's display name.
        assertEquals(User.USERTYPE_GOOGLE + " Cy", user.getUserType() + " " + user.getDisplayName());
        // a Play Games user with no account of the SDK's own binds an email through the guest form
        GarnetixPlatform.getInstance().getUserManager().bindEmail(tank, null);
        assertEquals("GUEST_2GARNETIX_STAGE", startedStage());
    }

    @Test
    public void firstLoginWithoutAPlayGamesAccountLogsInAsAGuest() throws Exception {
        assertEquals(0, firstLogin(null).getInt("code"));
        assertEquals(User.USERTYPE_GUEST, GarnetixPlatform.getInstance().getUserManager().getActiveUser().getUserType());
    }

    @Test
    public void logoutActionPostsTheUserThenNotLoggedIn() throws Exception {
        LogoutRecorder recorder = new LogoutRecorder();
        GarnetixPlatform.getInstance().registerEventHandler(recorder);
        String userId = saveGuest();
        loginThroughGame();
        // Action 27 logs out; the handler runs later, so the list is still empty right after the
        // call.
        GameAPI.apiCall(27, "", null);
        assertTrue(recorder.seen.isEmpty());
        await(new Callable<Boolean>() { // each logout runs on its own timer thread: one at a time
            public Boolean call() {
                return recorder.seen.size() == 1;
            }
        });
        // A second logout, with no user left, posts result 1 with a null user.
        GameAPI.apiCall(27, "", null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.seen.size() == 2;
            }
        });
        assertEquals("[0 " + userId + ", 1 null]", recorder.seen.toString());
        assertNull(GarnetixPlatform.getInstance().getUserManager().getActiveUser());
    }

    @Test
    public void aGuestIsAskedToUpgradeAtLevelThreeByContactGmAndBeforePaying() throws Exception {
        saveGuest();
        loginThroughGame();
        // Level 2 brings no prompt; level 3 shows the bind tips, and accepting opens the
        // guest-upgrade stage.
        GameAPI.apiCall(9026, "{\"userlv\":\"2\"}", null);
        ShadowLooper.idleMainLooper();
        // Fails with "a prompt" as its value only if the latest dialog is an AlertDialog.
        assertNull(ShadowDialog.getLatestDialog() instanceof AlertDialog ? "a prompt" : null);

        GameAPI.apiCall(9026, "{\"userlv\":\"3\"}", null);
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tank.getString(R.string.bind_tips), Shadows.shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("GUEST_UPGRADE_STAGE", startedStage());

        // Action 28 also starts the guest-upgrade stage for a guest.
        GameAPI.apiCall(28, "", null);
        assertEquals("GUEST_UPGRADE_STAGE", startedStage());

        // A guest's payment (action 11) shows the pay-bind prompt first, and accepting it opens
        // the upgrade stage.
        GameAPI.apiCall(11, "{\"productid\":\"tank_gold_1\",\"price\":0.99,\"zoneid\":\"1\",\"pid\":\"SVG_1\"}", null);
        ShadowLooper.idleMainLooper();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tank.getString(R.string.pay_bind_tips), Shadows.shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("GUEST_UPGRADE_STAGE", startedStage());
    }

    private String custom(String value) {
        // Sends a customAction with the given value under action 9041 and returns apiCall's direct
        // string result.
        return GameAPI.apiCall(9041, "{\"action\":\"customAction\",\"parms\":{\"value\":\"" + value + "\"}}", null);
    }

    @Test
    public void bindEmailActionsFollowTheLoggedInUser() throws Exception {
        saveGuest();
        loginThroughGame();
        // A guest answers 0 and bindEmail opens the guest-to-account stage. An account with an
        // email answers 1, and bindEmail returns an empty string and starts nothing.
        assertEquals("0", custom("isUserBindEmail"));
        custom("bindEmail");
        assertEquals("GUEST_2GARNETIX_STAGE", startedStage());

        saveAccountWithEmail("mail@mail.test");
        loginThroughGame();
        assertEquals("1", custom("isUserBindEmail"));
        assertEquals("", custom("bindEmail"));
        assertEquals("none", startedStage());
    }

    @Test
    public void gameLoginCallbackBindsTheGameUserThenCurrencyAndRegionComeFromTheServer() throws Exception {
        String userId = saveGuest();
        loginThroughGame();
        final int before = server.received("/api/usercenter/set_game_info").size();
        // Currency starts as EUR, the server's default additional info.
        assertEquals("EUR", custom("getCurrency"));
        server.setAdditionalInfo("JPY", "JP");
        try {
            // Action 9024 reports the game login. The wait needs both the new region and a
            // set_game_info request, after which the currency must be JPY as well.
            GameAPI.apiCall(9024, "{\"username\":\"Tom\",\"zoneid\":\"3\",\"gameid\":\"77\"}", null);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return "JP".equals(custom("getLocal")) && server.received("/api/usercenter/set_game_info").size() > before;
                }
            });
        } finally {
            // Restores the server's defaults even if the wait fails.
            server.setAdditionalInfo("EUR", "DE");
        }
        assertEquals("JPY", custom("getCurrency"));
        // The request binds the SDK user id to the game's gameid, 77.
        assertEquals(userId, server.received("/api/usercenter/set_game_info").get(before).get("user_id"));
        assertEquals("77", server.received("/api/usercenter/set_game_info").get(before).get("game_user_id"));
    }
}
