/*
 * Decodes a Base64 string and decrypts it with AES in CBC mode with PKCS5 padding. The key is the
 * UTF-8 bytes of the text from Validator.getEncryptKey, and the IV is the UTF-8 bytes of the
 * static iv string.
 */
package app.auth;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	public static String iv = "garnetix_tag_vector";

	/**
	 * Returns an empty string for null input and null if decoding or decryption throws. The
	 * decrypted bytes become a String in the platform default charset.
	 */
	public static String decrypt(String strText) {
		try {
			if (strText == null) {
				Log.e("Error", "Error decrypt is null!");
				return "";
			}

			byte[] byteContent = AesCipher.decrypt(Base64.decode(strText, 112));
			return new String(byteContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static byte[] decrypt(byte[] content) throws Exception {
		SecretKeySpec skey = null;
		IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
		skey = new SecretKeySpec(Validator.getEncryptKey().getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
		return cipher.doFinal(content);
	}

}
