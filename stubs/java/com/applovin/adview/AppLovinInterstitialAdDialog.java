package com.applovin.adview;

import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's interstitial dialog: ready once the SDK's ad service has loaded an ad;
 * showing it writes a log line and uses the ad up.
 */
public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public boolean isAdReadyToDisplay() {
        return sdk.hasLoadedAd();
    }

    public void showAndRender(AppLovinAd ad) {
        if (ad != null && sdk.takeLoadedAd() != null) {
            Log.i("Ads", "AppLovin interstitial shown: " + sdk.getKey());
        }
    }
}
