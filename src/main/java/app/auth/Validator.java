/*
 * Checks email, password and username input. Each validator returns a message from GarnetixString
 * on failure or null when the value passes. The class also supplies the key text that AesCipher
 * uses for AES.
 */
package app.auth;

import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.GarnetixString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	public static boolean isNotBlank(String str) {
		return str != null && !str.trim().equals("");
	}

	public static String validateEmail(String email) {
		if (email == null || email.trim().equals("")) {

			return GarnetixString.email_blank;
		} else {
			Pattern pattern = Pattern
					.compile("^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$");
			Matcher matcher = pattern.matcher(email);
			boolean result = matcher.matches();
			if (!result) {

				return GarnetixString.email_format_incorrect;
			}
		}

		return null;
	}

	public static String validatePassword(String password) {
		if (password == null || password.trim().equals("")) {

			return GarnetixString.password_blank;
		} else {
			// matches() checks the whole string, so it must be 5 to 32 ASCII letters or digits;
			// "abc_12" fails because of the underscore.
			Pattern pattern = Pattern.compile("[0-9a-zA-Z]{5,32}");
			Matcher matcher = pattern.matcher(password);
			boolean result = matcher.matches();
			if (!result) {

				return GarnetixString.password_format_incorrect;
			}
		}

		return null;
	}

	public static String validateUsername(String username) {
		if (username == null || username.trim().equals("")) {

			return GarnetixString.username_blank;
		} else {
			// Same rule as passwords but capped at 30 characters.
			Pattern pattern = Pattern.compile("[0-9a-zA-Z]{5,30}");
			Matcher matcher = pattern.matcher(username);
			boolean result = matcher.matches();
			if (!result) {

				return GarnetixString.username_format_incorrect;
			}
		}

		return null;
	}
	
	/**
	 * AesCipher uses the UTF-8 bytes of this text as the key, so their length must be a valid AES
	 * key size or cipher init throws.
	 */
	public static String getEncryptKey() {
		return EncryptUtil.encryptVertify("movgakey12321");
	}
}
