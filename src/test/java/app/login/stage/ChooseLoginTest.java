/*
 * Drives OriginalLoginActivity's choose-login screen and guest account screen against a stub
 * server. It checks which stage is shown, which toasts appear, whether the activity finishes and
 * which login event reaches the core. choices reads the chooser's buttons in order. storedAccounts
 * saves two accounts on the device, so the guest screen has a last account to restore and another
 * to list. One test holds the stub server's monitor, so the guest login's answer waits while the
 * switch button is tapped.
 */
package app.login.stage;

import static app.login.stage.Stages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.UserDatabase;
import app.core.SdkCore;
import app.net.ApiUtil;

import com.garnetix.R;
import com.garnetix.entity.User;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.views.ChooseLoginButtonView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TestServer;

/** The choose-login screen with guest login, and the guest account screen. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLoginTest {

    @Before
    public void start() throws Exception {
        startSdk();
    }

    /** The texts of the chooser's buttons, top to bottom. */
    private static List<String> choices(OriginalLoginActivity activity, List<View> buttons) {
        List<String> texts = new ArrayList<String>();
        // The buttons are found as siblings of the chooser's return button, so they must share
        // that button's parent.
        ViewGroup list = (ViewGroup) view(activity, "register_return_btn").getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only ChooseLoginButtonView children count; the return button and any other sibling
            // are skipped.
            if (list.getChildAt(i) instanceof ChooseLoginButtonView) {
                ViewGroup button = (ViewGroup) list.getChildAt(i);
                // The label is read from the button's last child, which must be a TextView.
                texts.add(((TextView) button.getChildAt(button.getChildCount() - 1)).getText().toString());
                // buttons is filled in the same order as the returned texts, so an index means the
                // same button in both.
                buttons.add(button);
            }
        }
        return texts;
    }

    @Test
    public void chooserOffersAccountPlatformsAndGuestAndLogsInAsGuest() throws Exception {
        OriginalLoginActivity activity = open("CHOOSW_LOGIN_STATE");
        List<View> buttons = new ArrayList<View>();
        // The expected order is account login, Facebook, then guest; the indices used below depend
        // on it.
        assertEquals(Arrays.asList(activity.getString(R.string.garnetix_movgalogin_text),
                activity.getString(R.string.garnetix_facebooklogin_text),
                activity.getString(R.string.garnetix_guestlogin_text)), choices(activity, buttons));

        // The guest tap closes the chooser at once, and the user appears only once the request is
        // answered.
        buttons.get(2).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> SdkCore.getInstance().getUserStore().getCurrentUser() != null);
        User guest = SdkCore.getInstance().getUserStore().getCurrentUser();
        assertEquals(User.USERTYPE_GUEST, guest.getUserType());
        assertReachedCore(UserLoginEvent.class, "guest" + guest.getUserId());

        // the next time, the guest logs in again with the credentials kept in the login record
        events.seen.clear();
        // Second pass: the login event carries the same user id as the first guest, so no new
        // guest is made.
        activity = open("CHOOSW_LOGIN_STATE");
        buttons.clear();
        choices(activity, buttons);
        buttons.get(2).performClick();
        waitFor(() -> events.success(UserLoginEvent.class) != null);
        assertEquals(guest.getUserId(), assertReachedCore(UserLoginEvent.class, "guest" + guest.getUserId()).getUserId());
    }

    @Test
    public void chooserLeadsToTheAccountPageAndBackAndItsReturnCloses() throws Exception {
        String name = unique("tom");
        account(name, "secret1", null);
        OriginalLoginActivity activity = open("CHOOSW_LOGIN_STATE");
        List<View> buttons = new ArrayList<View>();
        choices(activity, buttons);
        buttons.get(0).performClick();
        assertTrue(shown(activity) instanceof LoginFragment);

        // the account page's return button and the back key each bring the chooser back, unanswered
        assertTrue(visible(activity, "login_stage_return_btn"));
        click(activity, "login_stage_return_btn");
        assertTrue(shown(activity) instanceof ChooseLoginFragment);
        buttons.clear();
        choices(activity, buttons);
        buttons.get(0).performClick();
        assertTrue(shown(activity) instanceof LoginFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof ChooseLoginFragment);
        assertFalse(activity.isFinishing());
        // Neither way back records any login event.
        assertTrue(events.seen.isEmpty());

        // a login from the page reached that way still logs in
        buttons.clear();
        choices(activity, buttons);
        buttons.get(0).performClick();
        assertTrue(shown(activity) instanceof LoginFragment);
        type(activity, "login_username_edittext", name);
        type(activity, "login_password_edittext", "secret1");
        click(activity, "login_login_btn");
        waitForFinish(activity);
        assertReachedCore(UserLoginEvent.class, name);

        // a platform's button starts its login: Facebook's, which no account answers, cancels
        activity = open("CHOOSW_LOGIN_STATE");
        buttons.clear();
        choices(activity, buttons);
        buttons.get(1).performClick();
        waitForFinish(activity);
        assertTrue(events.cancelled(UserLoginEvent.class));

        events.seen.clear();
        activity = open("CHOOSW_LOGIN_STATE");
        // The chooser's own return button closes the activity and reports the login as cancelled.
        click(activity, "register_return_btn");
        assertTrue(activity.isFinishing());
        assertTrue(events.cancelled(UserLoginEvent.class));
    }

    /** Two accounts stored on this device, older first; returns their names. */
    private static String[] storedAccounts(String lastPassword) throws Exception {
        String older = unique("ann"), last = unique("bob");
        account(older, "secret1", null);
        account(last, "secret1", null);
        UserDatabase table = SdkCore.getInstance().getUserDatabase();
        // Saved with times 1000 and 2000, so the second account is the newer one, and it is the
        // one the guest screen restores.
        table.saveUser(older, "secret1", "1", older, "t1", "garnetix", 1000L, 1);
        // lastPassword is what the device keeps for the newer account; passing a wrong one makes
        // that account's login fail.
        table.saveUser(last, lastPassword, "2", last, "t2", "garnetix", 2000L, 1);
        return new String[] {older, last};
    }

    @Test
    public void guestAccountScreenRestoresTheLastAccountListsAndDeletesOthersAndLogsIn() throws Exception {
        String[] names = storedAccounts("secret1");
        OriginalLoginActivity activity = open("SWITCH_ACTIVITY");
        // The newer stored name fills the field, and the clear control is visible.
        assertEquals(names[1], text(activity, "touris_login_username_edittext"));
        assertTrue(visible(activity, "tourist_login_username_clear"));

        TouristLoginStage stage = (TouristLoginStage) shown(activity);
        // Tapping the clear control opens the dropdown, which lists only the older account and not
        // the name already in the field.
        click(activity, "tourist_login_username_clear");
        assertTrue(stage.dropdownWindow.isShowing());
        ListView list = (ListView) stage.dropdownWindow.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(names[0], ((TextView) row.findViewById(R.id.dropdown_textview)).getText().toString());
        // Once the looper has run, deleting that row leaves only the newer name in the stage's
        // account store.
        row.findViewById(R.id.dropdown_delete).performClick();
        idle();
        assertEquals(Arrays.asList(names[1]), Arrays.asList(stage.accountStore.getAllUsernames()));

        click(activity, "garnetix_fragment_tourist_login");
        waitForFinish(activity);
        assertReachedCore(UserLoginEvent.class, names[1]);
    }

    @Test
    public void switchDuringTheKeptLoginDropsItForTheAccountChosenNext() throws Exception {
        String[] names = storedAccounts("secret1");
        guest();
        OriginalLoginActivity activity = open("CHOOSW_LOGIN_STATE");
        List<View> buttons = new ArrayList<View>();
        choices(activity, buttons);
        // Counts the login requests already received, so the wait below can tell when a new one
        // arrives.
        int sent = TestServer.get().received("/api/usercenter/login").size();
        synchronized (TestServer.get()) { // the kept login's answer waits until the switch is tapped
            buttons.get(2).performClick();
            idle();
            // The loading dialog's switch button is tapped while the guest's kept login is still
            // unanswered.
            ShadowDialog.getLatestDialog().findViewById(R.id.garnetix_loginloading_switch_btn).performClick();
        }
        waitFor(() -> TestServer.get().received("/api/usercenter/login").size() > sent);

        activity = open("SWITCH_ACTIVITY");
        type(activity, "touris_login_username_edittext", names[1]);
        click(activity, "garnetix_fragment_tourist_login");
        waitForFinish(activity);
        assertReachedCore(UserLoginEvent.class, names[1]);
        // Only one event is recorded, the chosen account's login, so the dropped guest login adds
        // none.
        assertEquals(1, events.seen.size());
    }

    @Test
    public void guestAccountScreenSendsNothingWithoutAPasswordAndGoesToTheAccountPageOnAWrongOne()
            throws Exception {
        storedAccounts("wrong1");
        OriginalLoginActivity activity = open("SWITCH_ACTIVITY");
        String last = text(activity, "touris_login_username_edittext");
        type(activity, "touris_login_username_edittext", "nobody1");
        click(activity, "garnetix_fragment_tourist_login");
        // An unknown name leaves the guest screen in place straight after the tap.
        assertTrue(shown(activity) instanceof TouristLoginStage);

        type(activity, "touris_login_username_edittext", last);
        click(activity, "garnetix_fragment_tourist_login");
        // The stored password is wrong here, so the server's refusal is toasted and the screen
        // stays for now.
        waitForToast(ApiUtil.getErrorMessage(-104));
        assertTrue(shown(activity) instanceof TouristLoginStage);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only after half a second of main-looper time does the account page replace it, and the
        // activity stays open.
        assertTrue(shown(activity) instanceof LoginFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guestAccountScreenWithNoAccountsTipsAndAsksBeforeAPlatformLogin() throws Exception {
        OriginalLoginActivity activity = open("SWITCH_ACTIVITY");
        // With no stored accounts the field starts empty, and toggling the dropdown only shows the
        // tip toast.
        assertEquals("", text(activity, "touris_login_username_edittext"));
        ((TouristLoginStage) shown(activity)).toggleDropdown();
        assertEquals(activity.getString(R.string.garnetix_login_clear_tip), toast());

        ViewGroup platforms = view(activity, "touristlogin_tplogin_layout");
        platforms.getChildAt(0).performClick();
        idle();
        // The first platform button leads to the reminding stage, and its return brings the guest
        // screen back.
        assertTrue(shown(activity) instanceof SwitchRemindingStage);
        click(activity, "swicht_reminding_return");
        assertTrue(shown(activity) instanceof TouristLoginStage);
        // The layout is looked up again after the guest screen is shown anew, instead of reusing
        // the earlier reference.
        platforms = view(activity, "touristlogin_tplogin_layout");
        platforms.getChildAt(0).performClick();
        idle();
        click(activity, "swicht_sure_btn"); // Facebook's login, which no account answers: cancel
        waitForFinish(activity);
        assertTrue(events.cancelled(UserLoginEvent.class));

        activity = open("SWITCH_ACTIVITY");
        // The account-login link opens LoginFragment. Its return leads back to the guest screen,
        // and that screen's own return closes the activity.
        click(activity, "touristlogin_garnetix_login");
        assertTrue(shown(activity) instanceof LoginFragment);
        click(activity, "login_stage_return_btn");
        assertTrue(shown(activity) instanceof TouristLoginStage);
        click(activity, "tourist_return_btn");
        assertTrue(activity.isFinishing());
    }
}
