// Stand-in for the Google Analytics tracker.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();

    // Sends a hit.
    public void a(Map<String, String> hit) {
        hits.add(hit);
    }
}
