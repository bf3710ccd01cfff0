/*
 * Contract that each reflectively built tracker implements to receive forwarded track events.
 */
package com.garnetix.engine.track;

import com.garnetix.manager.TrackManager;
import com.garnetix.utils.NotProguard;

public interface Tracker extends NotProguard {

    void trackEvent(TrackManager.TrackParams params);
}
