// Stand-in for the Google Analytics hit builders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
    // Event hit builder.
    public static class b {
        private final Map<String, String> hit = new HashMap<>();

        public b a(String category) {
            hit.put("category", category);
            return this;
        }

        public b b(String action) {
            hit.put("action", action);
            return this;
        }

        public b c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
