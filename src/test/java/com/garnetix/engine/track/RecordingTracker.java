package com.garnetix.engine.track;

import com.appsflyer.AppsFlyerLib;
import com.garnetix.manager.TrackManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A tracker a test names in the run config's Tracker section: it keeps what TrackManager hands on. */
public class RecordingTracker implements Tracker {

    static final List<TrackManager.TrackParams> received = new ArrayList<TrackManager.TrackParams>();
    /** How many events AppsFlyer and Firebase had when each one reached this tracker. */
    static final List<String> seenBefore = new ArrayList<String>();

    public RecordingTracker(Map<String, String> params) {
    }

    @Override
    public void trackEvent(TrackManager.TrackParams params) {
        received.add(params);
        seenBefore.add(AppsFlyerLib.getInstance().getTrackedEvents().size() + "/"
                + FirebaseAnalytics.getInstance(null).getLoggedEvents().size());
    }

    static List<String> types() {
        List<String> types = new ArrayList<String>();
        for (TrackManager.TrackParams params : received) {
            types.add(params.getType());
        }
        return types;
    }
}
