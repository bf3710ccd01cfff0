/* Stand-in for AppsFlyer's AFInAppEventParameterName: the event parameter names the project sends
   (stubs/, not the real library). */
package com.appsflyer;

public final class AFInAppEventParameterName {

    public static final String CURRENCY = "af_currency";
    public static final String REVENUE = "af_revenue";

    private AFInAppEventParameterName() {
    }
}
