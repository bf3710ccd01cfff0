/*
 * Checks that Validator's email, password and username checks each return null for a valid value
 * and the matching GarnetixString message for a blank or malformed one.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnetix.utils.GarnetixString;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void rulesAnswerTheMatchingMessage() {
        // The messages are set to fixed text first, so the assertions can only pass if Validator
        // returns these static fields themselves.
        GarnetixString.email_blank = "email blank";
        GarnetixString.email_format_incorrect = "email format";
        GarnetixString.password_blank = "password blank";
        GarnetixString.password_format_incorrect = "password format";
        GarnetixString.username_blank = "username blank";
        GarnetixString.username_format_incorrect = "username format";

        assertNull(Validator.validateEmail("a.b-c@mail.example.com"));
        assertEquals("email blank", Validator.validateEmail("  "));
        assertEquals("email format", Validator.validateEmail("a@b"));

        assertNull(Validator.validatePassword("abc12"));
        // null counts as blank for the password, as whitespace-only input does for the email
        // above.
        assertEquals("password blank", Validator.validatePassword(null));
        assertEquals("password format", Validator.validatePassword("abcd"));
        assertEquals("password format", Validator.validatePassword("abc!12"));

        assertNull(Validator.validateUsername("player1"));
        assertEquals("username blank", Validator.validateUsername(""));
        assertEquals("username format", Validator.validateUsername("abcdefghijklmnopqrstuvwxyz12345"));
    }
}
