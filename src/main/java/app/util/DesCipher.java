/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and renders the bytes as lowercase hex.
 * encryptToHex URL-encodes the input as UTF-8, passes it through encrypt and then toHex, and
 * returns null if any step throws.
 */
package app.util;

import java.net.URLEncoder;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
	public  static   String   toHex   (byte [] buf)   throws   Exception    
	{   
		StringBuffer   strbuf   =   new   StringBuffer();   
		for   (int   i=0;   i<buf.length;   i++)   
		{   
			// Masking with 0xFF turns a signed byte into 0 to 255; -1 gives "ff", and 10 gives
			// "a", which the next step pads to "0a".
			String hex = Integer.toHexString(buf[i] & 0xFF);
		    if (hex.length() < 2) {
		        hex = 0 + hex;
		    }
		    strbuf.append(hex);
		}
		return   strbuf.toString();
	}
	

	/** 
	 * 加密
	 *  
	 * @param src 
	 *            数据源
	 * @param key 
	 *            密钥，同时用作IV，长度必须是8
	 * @return 返回加密后的数据
	 * @throws Exception 
	 */
	public static byte[] encrypt(String src, String key) throws Exception {
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(key.getBytes("UTF-8") );
		// 获得一个DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		// 得到一个SecretKeyFactory对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 将DESKeySpec对象转换成一个SecretKey对象
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 给Cipher对象初始化为加密模式和加密密钥
		cipher.init(Cipher.ENCRYPT_MODE, securekey, paramSpec );
		// 执行加密操作
		return cipher.doFinal(src.getBytes("UTF-8"));
	}
	
	public static String encryptToHex(String name, String key){
		
		String hex = null;
		try {
			// URL-encoding first means only ASCII text is encrypted; a space, for example, becomes
			// "+".
			String encoderStr = URLEncoder.encode(name, "utf-8");
			byte []ens= encrypt(encoderStr, key);
			hex = toHex(ens);
			
		} catch (Exception e) {
		} 
		
		// hex stays null when encoding or encryption fails, for example when the key gives fewer
		// than 8 bytes, so callers must handle null.
		return hex;
		
	}
}
