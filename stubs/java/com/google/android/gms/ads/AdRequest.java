package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request: test devices make no difference here.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Ignored here, unlike AdMob.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
