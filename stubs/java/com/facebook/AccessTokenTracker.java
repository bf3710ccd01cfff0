/* Stand-in for the Facebook SDK's AccessTokenTracker: the project only holds one and stops it,
   so it has just the tracking flag that stopTracking clears (stubs/, not the real library). */
package com.facebook;

public class AccessTokenTracker {

    private boolean tracking = true;

    public void stopTracking() {
        tracking = false;
    }
}
