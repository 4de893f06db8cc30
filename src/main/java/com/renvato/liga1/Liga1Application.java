/*
 * Holds the application instance for static access and creates analytics trackers lazily, one per
 * TrackerName.
 */
package com.renvato.liga1;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Liga1Application extends Application {
    /**
     * Set in onCreate, so getInstance() returns null before the application has been created.
     */
    private static Liga1Application instance;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public enum TrackerName {
        APP_TRACKER
    }

    public static Liga1Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Synchronized so that two callers asking at once don't each create a tracker for the same
     * name.
     */
    public synchronized Tracker getTracker(TrackerName name) {
        if (!trackers.containsKey(name)) {
            trackers.put(name, GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X"));
        }

        return trackers.get(name);
    }
}
