/* Stand-in for Play services' GooglePlayServicesUtil: the stand-in services ship with the app, so
   they are always available (0, success) (stubs/, not the real library). */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
