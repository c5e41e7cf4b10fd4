package com.applovin.adview;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's rewarded video: preload makes it ready; showing it writes a log line,
 * calls the playback listener (began, then ended) and uses the ad up.
 */
public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        ad = new AppLovinAd();
        listener.adReceived(ad);
    }

    public void show(Context context, Object rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, Object displayListener) {
        if (ad == null) {
            return;
        }
        AppLovinAd shown = ad;
        ad = null;
        Log.i("Ads", "AppLovin video shown: " + sdk.getKey());
        playbackListener.videoPlaybackBegan(shown);
        // Ends at once, fully watched, without calling the reward listener, unlike AppLovin's real
        // video.
        playbackListener.videoPlaybackEnded(shown, 100, true);
    }

    public void dismiss() {
    }
}
