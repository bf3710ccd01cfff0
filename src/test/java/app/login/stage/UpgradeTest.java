/*
 * Checks a guest's upgrade to an account on the login screen against the stub server. It covers
 * the direct upgrade form with its local and server refusals and its show-password box. It also
 * covers the choose-upgrade screen, which either opens that form or asks for confirmation before
 * binding a platform account. Each test restarts the SDK, logs a guest in through the chooser with
 * Stages.guest, which clears the recorded events, then opens OriginalLoginActivity at an upgrade
 * stage. Assertions cover fragments, toasts, drawables, recorded UserUpgradeEvents, the login
 * session and the requests the stub server received.
 */
package app.login.stage;

import static app.login.stage.Stages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import app.auth.UserDatabase;
import app.core.SdkCore;
import app.net.ApiUtil;

import com.garnetix.R;
import com.garnetix.entity.User;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.TestServer;

/** A guest's upgrade to an account, the choose-upgrade screen and its reminding confirmation. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void start() throws Exception {
        startSdk();
    }

    @Test
    public void guestUpgradeMakesTheGuestAnAccount() throws Exception {
        // Stages.guest clears the events of its own login, so the success found later can only
        // come from the upgrade.
        User guest = guest();
        String name = unique("tom"), email = name + "@cat.test";
        OriginalLoginActivity activity = open("GUEST_2GARNETIX_STAGE");
        // The email field's hint must be the app's own email hint string.
        assertEquals(activity.getString(R.string.garnetix_email_hint),
                ((EditText) view(activity, "guest_upgrade_email_edittext")).getHint().toString());
        type(activity, "guest_upgrade_username_edittext", name);
        type(activity, "guest_upgrade_password_edittext", "secret1");
        type(activity, "guest_upgrade_email_edittext", email);
        click(activity, "guest_upgrade_rules_layout");
        click(activity, "guest_upgrade_upgrade_btn");
        waitForFinish(activity);

        // The upgraded user must keep the guest's id and take the account user type.
        User user = assertReachedCore(UserUpgradeEvent.class, name);
        assertEquals(guest.getUserId(), user.getUserId());
        assertEquals(User.USERTYPE_GARNETIX, user.getUserType());
        UserDatabase table = SdkCore.getInstance().getUserDatabase();
        // guest() waited for "guest" plus the user id in this table, so the table holding exactly
        // the new name means that entry was replaced, not joined by a second one.
        assertEquals(Arrays.asList(name), Arrays.asList(table.getAllUsernames()));
    }

    @Test
    public void guestUpgradeChecksItsFieldsTheAgreementAndTheServer() throws Exception {
        guest();
        String taken = unique("tom");
        // account() clears the events again, so events.seen is empty until the upgrade itself
        // posts something.
        account(taken, "secret1", null);
        OriginalLoginActivity activity = open("GUEST_2GARNETIX_STAGE");
        type(activity, "guest_upgrade_username_edittext", taken);
        type(activity, "guest_upgrade_password_edittext", "secret1");
        type(activity, "guest_upgrade_email_edittext", taken + "@cat.test");
        assertEquals(R.drawable.garnetix_checkbox_normal, image(activity, "guest_upgrade_rules_checkbox"));
        click(activity, "guest_upgrade_upgrade_btn"); // the agreement not ticked
        assertEquals(GarnetixString.please_accept_agreement, toast());
        click(activity, "guest_upgrade_rules_layout");
        assertEquals(R.drawable.garnetix_checkbox_checked, image(activity, "guest_upgrade_rules_checkbox"));

        // A three-letter username fails the local format check, reported at once with its alert.
        type(activity, "guest_upgrade_username_edittext", "tom");
        click(activity, "guest_upgrade_upgrade_btn");
        assertEquals(GarnetixString.username_format_incorrect, toast());
        assertTrue(visible(activity, "guest_upgrade_username_alert"));
        type(activity, "guest_upgrade_username_edittext", taken);
        click(activity, "guest_upgrade_upgrade_btn");
        // The taken name passes the local checks and is refused by the server with the message for
        // -107; a refusal posts no upgrade event.
        waitForToast(ApiUtil.getErrorMessage(-107));
        assertTrue(events.seen.isEmpty());

        // the show-password box unmasks the password and masks it again
        EditText password = view(activity, "guest_upgrade_password_edittext");
        assertEquals(R.drawable.garnetix_checkbox_normal, image(activity, "guest_upgrade_show_password_checkbox"));
        // On this form a checkbox layout, not an eye icon, toggles masking, and a second click
        // masks the password again.
        click(activity, "guest_upgrade_show_password_layout");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.drawable.garnetix_checkbox_checked, image(activity, "guest_upgrade_show_password_checkbox"));
        click(activity, "guest_upgrade_show_password_layout");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // opened alone, the return button closes with a cancel
        click(activity, "guest_upgrade_return_btn");
        assertTrue(activity.isFinishing());
        assertTrue(events.cancelled(UserUpgradeEvent.class));
    }

    @Test
    public void chooseUpgradeLeadsToTheAccountFormAndAsksBeforeAPlatformBind() throws Exception {
        User guest = guest();
        OriginalLoginActivity activity = open("GUEST_UPGRADE_STAGE");
        // Of the four bind options only Twitter's is expected to be hidden.
        assertTrue(visible(activity, "garnetix_bind_garnetix"));
        assertTrue(visible(activity, "garnetix_bind_facebook"));
        assertTrue(visible(activity, "garnetix_bind_googlegame"));
        assertFalse(visible(activity, "garnetix_bind_twitter"));
        assertTrue(visible(activity, "garnetix_choose_upgrade"));

        // From the chooser, the account option opens the upgrade form, and its return button goes
        // back to the chooser rather than closing with a cancel as it does when the form is opened
        // alone.
        click(activity, "garnetix_bind_garnetix");
        assertTrue(shown(activity) instanceof GuestUpgradeFragment);
        click(activity, "guest_upgrade_return_btn");
        assertTrue(shown(activity) instanceof ChooseUpgradeFragment);

        // A platform option first shows a reminding confirmation, whose return button goes back
        // without binding.
        click(activity, "garnetix_bind_facebook");
        assertTrue(shown(activity) instanceof UpgradeRemindingFragment);
        click(activity, "upgrade_reminding_return");
        assertTrue(shown(activity) instanceof ChooseUpgradeFragment);
        click(activity, "garnetix_bind_facebook");
        click(activity, "upgrade_sure_btn"); // Facebook's bind, which no account answers: cancel
        waitForFinish(activity);
        assertTrue(events.cancelled(UserUpgradeEvent.class));

        activity = open("GUEST_UPGRADE_STAGE");
        // The chooser's own close button finishes the activity; no event is checked for it.
        click(activity, "choose_upgrade_stage_close_btn");
        assertTrue(activity.isFinishing());

        // Play Games' bind reaches the server for the guest
        GoogleSignIn.setAccount(new GoogleSignInAccount(unique("g"), null, "Gil"));
        activity = open("GUEST_UPGRADE_STAGE"); // its start signs the account in silently
        click(activity, "garnetix_bind_googlegame");
        click(activity, "upgrade_sure_btn");
        // The bind completes asynchronously; the guest counts as bound once the current user's
        // type is the Google type.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return User.USERTYPE_GOOGLE.equals(SdkCore.getInstance().getUserStore().getCurrentUser().getUserType());
            }
        });
        // The stub server records the parameters of each call by path. The last logintp call must
        // name googlegame and carry the guest's id, showing the bind was made for that guest.
        List<Map<String, String>> sent = TestServer.get().received("/api/usercenter/logintp");
        assertEquals("googlegame " + guest.getUserId(), sent.get(sent.size() - 1).get("tp_name") + " " + sent.get(sent.size() - 1).get("user_id"));
    }
}
