// Stand-in for the Google Mobile Ads SDK setup.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    // Tests set it to make loads fail.
    public static boolean fail;
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
