/*
 * Drives the SDK's login screen through Robolectric against the stub server and checks each path's
 * outcome: account login in both orientations, the simple login variant, registration, and the
 * links between stages. A path ends either in a successful login event reaching the core or in a
 * cancel. Before each test, Stages.startSdk restarts the SDK and registers a fresh event recorder.
 * Each test then opens OriginalLoginActivity at a requested stage, fills and clicks views found by
 * id name, and asserts on the shown fragment, the latest toast, view visibility and the recorded
 * events. Accounts are registered beforehand under unique names so runs sharing the server do not
 * collide.
 */
package app.login.stage;

import static app.login.stage.Stages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.net.ApiUtil;

import com.garnetix.R;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The account login page (both layouts), its simple variant, register and their navigation. */
@RunWith(RobolectricTestRunner.class)
public class LoginStageTest {

    /**
     * Runs before every test, replacing the static game activity and event recorder in Stages, so
     * no events or SDK state carry over between tests.
     */
    @Before
    public void start() throws Exception {
        startSdk();
    }

    /**
     * Tells the two login layouts apart by the orientation of the LinearLayout holding the
     * register link: horizontal counts as the landscape layout. The cast throws ClassCastException
     * if that parent is some other kind of view.
     */
    private static boolean landscape(OriginalLoginActivity activity) {
        return ((LinearLayout) view(activity, "login_to_register_btn").getParent()).getOrientation()
                == LinearLayout.HORIZONTAL;
    }

    @Test
    public void accountLoginInLandscapeReachesTheCore() throws Exception {
        // A unique name keeps the account new on the shared server; account() registers it and
        // then clears whatever events that setup produced.
        String name = unique("tom");
        account(name, "secret1", null);
        // Forces the landscape layout through the screen_orientation extra instead of the
        // automatic default used by open(stage).
        OriginalLoginActivity activity = open(null, GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(shown(activity) instanceof LoginFragment);
        assertTrue(landscape(activity));
        type(activity, "login_username_edittext", name);
        type(activity, "login_password_edittext", "secret1");
        click(activity, "login_login_btn");
        // The login reply arrives off the main thread, so waitForFinish keeps idling the looper
        // until the activity is finishing, for up to 10 s.
        waitForFinish(activity);
        // assertReachedCore waits until the name is in the local account table, then checks that
        // the success event, current user and login session agree; an account login is expected to
        // carry the user type garnetix.
        assertEquals("garnetix", assertReachedCore(UserLoginEvent.class, name).getUserType());
    }

    @Test
    public void accountLoginRefusesBadFieldsAndAWrongPassword() throws Exception {
        String name = unique("tom");
        account(name, "secret1", null);
        OriginalLoginActivity activity = open(null, GarnetixRunConfig.SCREEN_ORIENTATION_PORTRAIT);
        assertFalse(landscape(activity));
        // With both fields empty, the blank username is what gets reported, together with its
        // alert.
        click(activity, "login_login_btn");
        assertEquals(GarnetixString.username_blank, toast());
        assertTrue(visible(activity, "login_username_alert"));

        type(activity, "login_username_edittext", name);
        // toast() only idles the looper and does not wait, so this format message for a
        // three-character password must appear without any server reply.
        type(activity, "login_password_edittext", "no!");
        click(activity, "login_login_btn");
        assertEquals(GarnetixString.password_format_incorrect, toast());
        assertTrue(visible(activity, "login_password_alert"));

        // A well-formed password that differs from the registered one passes local checks. The
        // server's refusal is shown as the message ApiUtil maps -104 to, and waitForToast polls
        // for it because the reply comes from another thread.
        type(activity, "login_password_edittext", "wrong1");
        click(activity, "login_login_btn");
        waitForToast(ApiUtil.getErrorMessage(-104));
        // A failed login keeps the screen open and posts no login event, so the recorder is still
        // empty.
        assertFalse(activity.isFinishing());
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void simpleLoginReachesTheCoreBackClosesAndReturnOpensTheChooser() throws Exception {
        String name = unique("tom");
        account(name, "secret1", null);
        // LOGIN_SWITCH_ACTIVITY as the requested stage opens the simple login fragment rather than
        // the full login page.
        OriginalLoginActivity activity = open("LOGIN_SWITCH_ACTIVITY");
        assertTrue(shown(activity) instanceof SimpleLoginFragment);
        type(activity, "login_username_edittext", name);
        type(activity, "login_password_edittext", "wrong1");
        click(activity, "login_login_btn");
        // A refused attempt leaves the fragment usable for a second try with the right password.
        waitForToast(ApiUtil.getErrorMessage(-104));
        type(activity, "login_password_edittext", "secret1");
        click(activity, "login_login_btn");
        waitForFinish(activity);
        assertReachedCore(UserLoginEvent.class, name);

        // Each open builds a new activity on the same SDK, so the earlier success stays recorded.
        // cancelled() searches only for result 1, so that success does not hide the cancel.
        activity = open("LOGIN_SWITCH_ACTIVITY");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(events.cancelled(UserLoginEvent.class));

        // its return button opens the chooser
        activity = open("LOGIN_SWITCH_ACTIVITY");
        // In this variant the close button is hidden, and the return button leads to the login
        // chooser instead.
        assertFalse(visible(activity, "login_stage_close_btn"));
        click(activity, "login_stage_return_btn");
        assertTrue(shown(activity) instanceof ChooseLoginFragment);
    }

    @Test
    public void loginPageLeadsToItsStagesAndBack() throws Exception {
        OriginalLoginActivity activity = open(null);
        // Kept so each sub-stage's exit can be checked by identity to hand back this same fragment
        // instance, not a newly built login page.
        LoginFragment login = (LoginFragment) shown(activity);
        click(activity, "login_to_register_btn");
        assertTrue(shown(activity) instanceof RegisterFragment);
        click(activity, "register_return_btn");
        assertTrue(shown(activity) == login);
        click(activity, "login_to_restorepassword_btn");
        // Here the system back press, not a return button, pops the restore-password stage.
        assertTrue(shown(activity) instanceof RestorePasswordStage);
        activity.onBackPressed();
        assertTrue(shown(activity) == login);
        click(activity, "login_to_bindemail_btn");
        assertTrue(shown(activity) instanceof BindEmailFragment);
        click(activity, "bindemail_return_btn");
        assertTrue(shown(activity) == login);

        // opened alone, the page has no return button: close ends with a cancel
        assertFalse(visible(activity, "login_stage_return_btn"));
        click(activity, "login_stage_close_btn");
        assertTrue(activity.isFinishing());
        assertTrue(events.cancelled(UserLoginEvent.class));
    }

    @Test
    public void registerThenLoginFromTheSuccessScreen() throws Exception {
        // The email is built from the unique name so the success message can be checked to contain
        // both.
        String name = unique("tom"), email = name + "@cat.test";
        OriginalLoginActivity activity = open("GARNETIX_REGISTER_STAGE");
        type(activity, "register_username_edittext", name);
        type(activity, "register_password_edittext", "secret1");
        type(activity, "register_email_edittext", email);
        // Clicking the rules layout ticks the agreement box, which the register button insists on
        // (see the agreement toast in the next test).
        click(activity, "guest_register_rules_layout");
        click(activity, "register_register_btn");
        // The server answers asynchronously; the success stage replaces the form only after the
        // register request succeeds.
        waitForStage(activity, RegisterSuccessStage.class);
        assertTrue(text(activity, "registersuccess_message").contains(name));
        assertTrue(text(activity, "registersuccess_message").contains(email));
        // Login now uses the details just registered, so no fields are typed and the login must
        // end in a success event for that name.
        click(activity, "registersuccess_loginnow_btn");
        waitForFinish(activity);
        assertReachedCore(UserLoginEvent.class, name);
    }

    @Test
    public void registerChecksItsFieldsTheAgreementAndTheServer() throws Exception {
        String name = unique("tom"), email = name + "@cat.test";
        // name is registered beforehand so submitting it later draws the server's refusal; the
        // form is first filled with a different unique name.
        account(name, "secret1", null);
        OriginalLoginActivity activity = open("GARNETIX_REGISTER_STAGE");
        type(activity, "register_username_edittext", unique("tom"));
        type(activity, "register_password_edittext", "secret1");
        type(activity, "register_email_edittext", email);
        // image() compares the resource id the drawable was created from, so the box's ticked
        // state is read from which drawable it shows.
        assertEquals(R.drawable.garnetix_checkbox_normal, image(activity, "guest_register_rules_checkbox"));
        click(activity, "register_register_btn"); // the agreement not ticked
        assertEquals(GarnetixString.please_accept_agreement, toast());
        click(activity, "guest_register_rules_layout");
        assertEquals(R.drawable.garnetix_checkbox_checked, image(activity, "guest_register_rules_checkbox"));

        // With the agreement now ticked, an address with no @ sign is reported by the local email
        // check together with its alert.
        type(activity, "register_email_edittext", "tom.cat.test");
        click(activity, "register_register_btn");
        assertEquals(GarnetixString.email_format_incorrect, toast());
        assertTrue(visible(activity, "register_email_alert"));

        type(activity, "register_email_edittext", email);

        // Switching to the already registered name with otherwise valid fields sends the request.
        // The refusal shows the message for -107, and the form stays on screen.
        type(activity, "register_username_edittext", name);
        click(activity, "register_register_btn");
        waitForToast(ApiUtil.getErrorMessage(-107));
        assertTrue(shown(activity) instanceof RegisterFragment);

        // the rules text opens the agreement over the form; its close button returns to it
        click(activity, "guest_register_rules_tv");
        assertTrue(shown(activity) instanceof PrivacyPolicyFragment);
        click(activity, "popwindow_close_btn");
        assertTrue(shown(activity) instanceof RegisterFragment);
    }

    @Test
    public void fieldsToggleThePasswordClearAndShowTimedWarnings() throws Exception {
        OriginalLoginActivity activity = open(null);
        EditText password = view(activity, "login_password_edittext");
        // While masked the eye icon shows hide_pass; each click flips both the input type and the
        // icon.
        assertEquals(R.drawable.hide_pass, image(activity, "login_password_visible"));
        click(activity, "login_password_visible");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.drawable.show_pass, image(activity, "login_password_visible"));
        click(activity, "login_password_visible");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals(R.drawable.hide_pass, image(activity, "login_password_visible"));

        EditText username = view(activity, "login_username_edittext");
        // The field is focused before typing, the state in which entering text is expected to show
        // its clear button.
        username.requestFocus();
        type(activity, "login_username_edittext", "to");
        assertTrue(visible(activity, "login_username_clear"));
        // Two characters fail the username check, and the alert takes the place of the clear
        // button.
        click(activity, "login_login_btn");
        assertTrue(visible(activity, "login_username_alert"));
        assertFalse(visible(activity, "login_username_clear"));
        // Advancing the main looper's clock by 3 s runs the delayed work that hides the alert and
        // brings the clear button back.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(visible(activity, "login_username_alert"));
        assertTrue(visible(activity, "login_username_clear"));
        // Clearing empties the field, and an empty field hides the clear button again.
        click(activity, "login_username_clear");
        assertEquals("", username.getText().toString());
        assertFalse(visible(activity, "login_username_clear"));
    }
}
