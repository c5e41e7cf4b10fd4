package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's interstitial.
 */
public class InterstitialAd extends FullScreenAd {
    public InterstitialAd(Context context, String placementId) {
        super("interstitial", placementId);
    }
}
