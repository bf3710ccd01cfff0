/* Stand-in for AppsFlyer's AFInAppEventType: the event names the project sends (stubs/, not the
   real library). */
package com.appsflyer;

public final class AFInAppEventType {

    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
