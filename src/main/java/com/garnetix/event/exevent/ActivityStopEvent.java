/*
 * Empty marker event; only its class distinguishes it from other events.
 */
package com.garnetix.event.exevent;

import com.garnetix.event.Event;

public class ActivityStopEvent implements Event {
}
