/* Stand-in for the Facebook SDK's LoggingBehavior: the logging categories the project turns on
   (stubs/, not the real library). */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
