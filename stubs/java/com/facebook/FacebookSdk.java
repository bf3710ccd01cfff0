/* Stand-in for the Facebook SDK's FacebookSdk: keeps the application id, debug flag, logging
   behaviors and application context it is given (stubs/, not the real library). */
package com.facebook;

import android.content.Context;

import java.util.EnumSet;

public final class FacebookSdk {

    private static String applicationId;
    private static boolean debugEnabled;
    private static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
