/* Stand-in for Play services' GamesClientStatusCodes: names the status codes the stand-ins
   produce, and describes any other as unknown (stubs/, not the real library). */
package com.google.android.gms.games;

public final class GamesClientStatusCodes {

    private GamesClientStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 0:
                return "SUCCESS";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 12501:
                return "SIGN_IN_CANCELLED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
