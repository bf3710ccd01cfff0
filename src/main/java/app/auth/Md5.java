/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or returns an
 * empty string if the algorithm or charset is unavailable.
 */
package app.auth;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public final class Md5 {
	public static String md5(final String input) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		byte[] md5Bytes = null;
		try {
			md5Bytes = md.digest(input.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return "";
		}

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Pads bytes below 16 so each byte takes two characters: 0x0a becomes "0a", not "a".
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

}
