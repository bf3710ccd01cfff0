/* Stand-in for AppsFlyer's AppsFlyerLib: records every tracked event (name and a copy of its
   values) in a list read with getTrackedEvents(); startTracking tells the conversion listener
   given to init that no attribution data is available, as the stand-in reaches no attribution
   server (stubs/, not the real library). */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Event> events = new ArrayList<Event>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
        AppsFlyerConversionListener listener;
        String key;
        synchronized (this) {
            listener = conversionListener;
            key = devKey;
        }
        if (listener != null) {
            listener.onConversionDataFail(key == null
                    ? "AppsFlyer dev key is not set" : "No attribution data in the stand-in");
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (events) {
            events.add(new Event(eventName, eventValues));
        }
    }

    public List<Event> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }
}
