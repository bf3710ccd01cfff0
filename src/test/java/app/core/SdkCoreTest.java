/*
 * Runs SdkCore under Robolectric with a config read from a test activity's XML. It checks what
 * init loads, how a saved login lands in the user store, the login session and the user table, and
 * which login, upgrade and logout events reach the event bus. initSdk re-initializes the core
 * before every test. Each test registers its own Recorder, which keeps the events in arrival order
 * so they can be picked out by index.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import app.auth.UserDatabase;
import app.login.api.LoginSession;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserLogoutEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.utils.GarnetixString;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    private Activity game;

    public static class Recorder implements EventHandler {
        final List<Object> events = new ArrayList<Object>();

        @Handle(UserLoginEvent.class)
        private void onLogin(UserLoginEvent e) {
            events.add(e);
        }

        @Handle(UserUpgradeEvent.class)
        private void onUpgrade(UserUpgradeEvent e) {
            events.add(e);
        }

        @Handle(UserLogoutEvent.class)
        private void onLogout(UserLogoutEvent e) {
            events.add(e);
        }
    }

    @Before
    public void initSdk() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before every test and passes the new activity to init, which the first test expects
        // back as both the context and the current activity.
        SdkCore.init(GarnetixRunConfig.initFromXML(game));
    }

    @Test
    public void initTakesSettingsAndTextsFromConfigAndResources() {
        SdkCore core = SdkCore.getInstance();
        // The expected domain takes its port from the api.port system property, so the test run
        // must set that property.
        assertEquals("sdk.test:" + System.getProperty("api.port"), SdkConfig.domain);
        assertTrue(SdkCore.switchUserEnabled);
        assertEquals("1.0", SdkCore.sdkVersion);
        assertEquals("tank-app-secret", core.getAppSecret());
        assertEquals(GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE, core.getScreenOrientation());
        assertSame(game, core.getContext());
        assertSame(game, core.getActivityHelper().getCurrentActivity());
        assertEquals(game.getString(game.getResources().getIdentifier("email_blank", "string", game.getPackageName())),
                GarnetixString.email_blank);
        assertEquals(2, core.getThirdPlatformManager().getEnabledThirdPlatformNames().size());
    }

    @Test
    public void accountLoginSavesRecordAndPostsLoginEvent() {
        Recorder recorder = new Recorder();
        SdkCore core = SdkCore.getInstance();
        core.getEventBus().register(recorder);

        // Arguments in order: username, password, user id, display name, token, user type and a
        // JSON string. The assertions below show where each value lands.
        core.saveLoginInfo("player1", "secret1", "u42", "Player One", "tok42", "garnetix", "{}");

        User user = core.getUserStore().getCurrentUser();
        assertEquals("u42", user.getUserId());
        assertEquals("Player One", user.getDisplayName());
        assertEquals("tok42", core.getUserStore().getLoginToken());
        LoginSession record = core.getLoginSession();
        assertEquals("u42", record.getUserId());
        assertEquals("tok42", record.getLoginToken());
        assertEquals("player1", record.getUsername());
        assertEquals("garnetix", record.getUserType());
        // A non-guest login leaves the tourist user id as an empty string, not null.
        assertEquals("", record.getTouristUserId());
        // The login event is the first one recorded. It carries result 0 and the very User object
        // the store holds.
        UserLoginEvent event = (UserLoginEvent) recorder.events.get(0);
        assertEquals(0, event.getResult());
        assertSame(user, event.getUser());
    }

    @Test
    public void savingAStoredUserAgainKeepsTheNewSaveChoice() {
        UserDatabase table = SdkCore.getInstance().getUserDatabase();
        // The same username is saved twice, with a last argument of 1 and then 0. The row
        // afterwards reads 0 in issaved, so the second save's choice wins.
        table.saveUser("player1", "secret1", "u42", "Player One", "tok42", "garnetix", 1000L, 1);
        table.saveUser("player1", "secret1", "u42", "Player One", "tok43", "garnetix", 2000L, 0);
        Cursor row = SdkCore.getInstance().getDatabase().rawQuery(
                "select issaved from sevenga_user_table_100 where username = ?", new String[] {"player1"});
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(0));
        row.close();
    }

    @Test
    public void guestAndThirdPlatformResultsKeepTheirPositionsAndEvents() {
        Recorder recorder = new Recorder();
        SdkCore core = SdkCore.getInstance();
        core.getEventBus().register(recorder);

        // A guest login, with an empty username and password, stores its id and token in the
        // session's tourist fields.
        core.saveLoginInfo("", "", "g1", "Guest", "gtok", User.USERTYPE_GUEST, "{}");
        assertEquals("g1", core.getLoginSession().getTouristUserId());
        assertEquals("gtok", core.getLoginSession().getTouristLoginToken());

        // Event 0 is the guest login and event 1 is the upgrade from this bind. The upgrade
        // carries the store's current user, with the platform name, platform user id and type
        // passed here.
        core.completeBind("g1", "Guest", "gtok2", "Facebook", "fb7", "facebook", "{}");
        User bound = core.getUserStore().getCurrentUser();
        assertEquals("Facebook", bound.getThirdPlatformName());
        assertEquals("fb7", bound.getThirdPlatfromUserId());
        assertEquals("facebook", bound.getUserType());
        assertTrue(recorder.events.get(1) instanceof UserUpgradeEvent);
        assertSame(bound, ((UserUpgradeEvent) recorder.events.get(1)).getUser());
    }

    @Test
    public void logoutPostsUserThenNotLoggedIn() {
        Recorder recorder = new Recorder();
        SdkCore core = SdkCore.getInstance();
        core.getEventBus().register(recorder);
        // completeLogin also records a login event, which is why the logout events start at index
        // 1.
        core.completeLogin("u1", "One", "t1", null, null, "garnetix", "{}");
        User user = core.getUserStore().getCurrentUser();

        core.getUserStore().logout();
        // A second logout, with nobody logged in, still posts an event, with result 1 instead of
        // 0, and the current user stays null.
        core.getUserStore().logout();

        UserLogoutEvent first = (UserLogoutEvent) recorder.events.get(1);
        UserLogoutEvent second = (UserLogoutEvent) recorder.events.get(2);
        assertEquals(0, first.getResult());
        assertSame(user, first.getUser());
        assertEquals(1, second.getResult());
        assertNull(core.getUserStore().getCurrentUser());
    }
}
