/*
 * Drives OriginalLoginActivity through the password-reset and email-binding screens against a stub
 * server. Local checks must show a toast and a field alert. A server refusal must toast ApiUtil's
 * message for its code. Success must show the address, and its confirm button must close the
 * activity. The helpers and the events recorder come statically from Stages. The last test holds
 * the stub server's monitor, so the bind's answer arrives only after the screen is destroyed, and
 * a default uncaught-exception handler catches any crash.
 */
package app.login.stage;

import static app.login.stage.Stages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.net.ApiUtil;

import com.garnetix.event.UserLoginEvent;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.TestServer;

/** Password reset and bind email (both forms) with their success screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

    @Before
    public void start() throws Exception {
        startSdk();
    }

    @Test
    public void passwordResetChecksTheAddressAndShowsItOnSuccess() throws Exception {
        String name = unique("tom"), email = name + "@cat.test";
        account(name, "secret1", email);
        OriginalLoginActivity activity = open(null);
        click(activity, "login_to_restorepassword_btn");
        type(activity, "restorepassword_username_edittext", name);
        click(activity, "restorepassword_sure_btn");
        // A bare username is rejected locally with the email-format toast, and the field alert
        // shows.
        assertEquals(GarnetixString.email_format_incorrect, toast());
        assertTrue(visible(activity, "restorepassword_username_alert"));

        // This address is well formed but is not the one the account was made with here, so it
        // reaches the server and the refusal is toasted.
        type(activity, "restorepassword_username_edittext", "x" + email);
        click(activity, "restorepassword_sure_btn");
        waitForToast(ApiUtil.getErrorMessage(-118));

        type(activity, "restorepassword_username_edittext", email);
        click(activity, "restorepassword_sure_btn");
        waitForStage(activity, RestorePasswordSuccessStage.class);
        assertEquals(email, text(activity, "restorepasswordsuccess_message"));
        click(activity, "restorepasswordsuccess_sure_btn");
        // A password reset logs nobody in: the activity closes and no event at all is recorded.
        assertTrue(activity.isFinishing());
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void bindEmailFormChecksItsFieldsAndThePasswordAndShowsTheAddress() throws Exception {
        String name = unique("tom"), email = name + "@cat.test";
        account(name, "secret1", null);
        OriginalLoginActivity activity = open(null);
        click(activity, "login_to_bindemail_btn");
        type(activity, "bindemail_username_edittext", name);
        // The cleared password trips the blank check, shown by the toast and the password alert.
        type(activity, "bindemail_password_edittext", "");
        click(activity, "bindemail_sure_btn");
        assertEquals(GarnetixString.password_blank, toast());
        assertTrue(visible(activity, "bindemail_password_alert"));

        type(activity, "bindemail_password_edittext", "wrong1");
        type(activity, "bindemail_email_edittext", email);
        click(activity, "bindemail_sure_btn");
        // With a wrong password and a valid address the form sends the request, and the server's
        // refusal is toasted.
        waitForToast(ApiUtil.getErrorMessage(-104));

        type(activity, "bindemail_password_edittext", "secret1");
        click(activity, "bindemail_sure_btn");
        waitForStage(activity, BindEmailSuccessFragment.class);
        assertEquals(email, text(activity, "bindemailsuccess_message"));
        click(activity, "bindemailsuccess_sure_btn");
        assertTrue(activity.isFinishing());
        // After the success screen closes, the login event recorded is a cancellation.
        assertTrue(events.cancelled(UserLoginEvent.class));
    }

    @Test
    public void bindEmailAloneBindsTheSignedInUsersAddress() throws Exception {
        guest();
        String email = unique("guest") + "@cat.test";
        OriginalLoginActivity activity = open("BINDEMAIL_SINGLE_ACTIVITY");
        type(activity, "bindemail_edittext", "guest@");
        click(activity, "bindemail_sure_btn");
        // "guest@" fails the format check locally, and the email alert shows.
        assertEquals(GarnetixString.email_format_incorrect, toast());
        assertTrue(visible(activity, "bindemail_email_alert"));

        type(activity, "bindemail_edittext", email);
        click(activity, "bindemail_sure_btn");
        waitForStage(activity, BindEmailSuccessFragment.class);
        assertEquals(email, text(activity, "bindemailsuccess_message"));
        // The back key on the success screen closes the activity instead of returning to the form.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // the same address again: the server's refusal shows
        activity = open("BINDEMAIL_SINGLE_ACTIVITY");
        type(activity, "bindemail_edittext", email);
        click(activity, "bindemail_sure_btn");
        // The second bind of the same address is refused by the server. The form stays open until
        // its return button is tapped.
        waitForToast(ApiUtil.getErrorMessage(-120));
        assertFalse(activity.isFinishing());
        click(activity, "bindemail_return_btn");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindEmailAloneLeftBeforeTheAnswerStillBindsWithoutACrash() throws Exception {
        guest();
        final String email = unique("guest") + "@cat.test";
        final Throwable[] crash = {null};
        // The default handler is swapped so that a crash on any thread is recorded rather than
        // lost. The finally block puts the old one back.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<OriginalLoginActivity> screen = Robolectric.buildActivity(OriginalLoginActivity.class,
                    new Intent(game, OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", "BINDEMAIL_SINGLE_ACTIVITY")).setup();
            type(screen.get(), "bindemail_edittext", email);
            synchronized (TestServer.get()) { // the answer waits until the screen is gone
                click(screen.get(), "bindemail_sure_btn");
                screen.get().onBackPressed();
                screen.pause().stop().destroy();
            }
            // Waits until either a crash was caught or the address appears in the
            // GARNETIX_USERINFO preferences, which shows the bind finished after the screen was
            // gone.
            waitFor(() -> crash[0] != null || email.equals(game.getSharedPreferences("GARNETIX_USERINFO", 0).getString("GARNETIX_EMAIL", "")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertNull(crash[0]);
    }
}
