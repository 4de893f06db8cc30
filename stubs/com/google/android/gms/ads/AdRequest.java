// Stand-in for the Google Mobile Ads request.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String a_4 = "TEST_DEVICE";

    public static class Builder {
        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
