/*
 * Builds the configured trackers by reflection and fans every track event out to them. init must
 * run before trackEvent, since the list starts empty and is only filled there.
 */
package com.garnetix.engine.track;

import app.auth.Logger;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.manager.TrackManager;
import app.user.model.TrackerConfig;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {
    private List<Tracker> trackerList;

    public TrackManagerImpl() {
        trackerList = new ArrayList<>();
    }

    @Override
    public void init(GarnetixRunConfig garnetixRunConfig) {
        // 初始化各个Track
        List<TrackerConfig> trackerConfigs = garnetixRunConfig.getTrackerList();
        for (TrackerConfig trackerConfig : trackerConfigs) {
            initTracker(trackerConfig);
        }
    }

    public void initTracker(TrackerConfig config) {
        // A config name of Firebase resolves to com.garnetix.engine.track.FirebaseTracker. That
        // class must exist in this package and declare a constructor taking a Map.
        String trackerClassName = "com.garnetix.engine.track." + config.getName()
                + "Tracker";
        // 按名称反射加载 Tracker 实现类
        try {
            Class trackerClass = Class.forName(
                    trackerClassName);
            Constructor constructor = trackerClass.getDeclaredConstructor
                    (Map.class);
            Tracker tracker = (Tracker) constructor.newInstance(
                    config.getParams());
            trackerList.add(tracker);
        } catch (Exception e) {
            Logger.logException(e);
            // Any lookup or construction failure is logged and rethrown, which stops init's loop.
            // Trackers added before the failure stay registered.
            throw new RuntimeException(
                    "Cannot init this Tracker : " + config.getName());
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void trackEvent(TrackManager.TrackParams params) {
        // Trackers receive each event in configuration order.
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(params);
        }
    }
}
