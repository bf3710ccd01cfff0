/*
 * Exposes native encryption routines from the NativeEncrypt library; encryptString just forwards
 * to the private nativeEncrypt.
 */
package com.garnetix.utils;

public class EncryptUtil implements NotProguard {
    
    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("NativeEncrypt");
    }
    
    public static String encryptString(String param) {
       return  nativeEncrypt(param);
    }
    
    private static native String nativeEncrypt(String param);
    public static native String encryptVertify(String param);
    public static native byte[] nativeAES(String text);
}
