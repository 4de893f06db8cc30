// Stand-in for the Google Mobile Ads request.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "TEST_DEVICE";

    public static class Builder {
        /**
         * Ignored here; the real builder records it.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
