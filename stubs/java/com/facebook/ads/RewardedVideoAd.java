package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's rewarded video.
 */
public class RewardedVideoAd extends FullScreenAd {
    public RewardedVideoAd(Context context, String placementId) {
        super("video", placementId);
    }
}
