// Stand-in for the Google Mobile Ads request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final String a_4 = "TEST_DEVICE";
    public final List<String> testDevices = new ArrayList<>();

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder b(String testDevice) {
            request.testDevices.add(testDevice);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
