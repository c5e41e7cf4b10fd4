package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK: one instance for a key, whose ad service loads interstitials.
 * The last ad it loaded waits in the SDK until an interstitial dialog of the same SDK shows it.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final String key;
    private AppLovinAd loadedAd;

    private AppLovinSdk(String key) {
        this.key = key;
    }

    public static AppLovinSdk getInstance(String key, Object settings, Context context) {
        if (instance == null || !instance.key.equals(key)) {
            instance = new AppLovinSdk(key);
        }
        return instance;
    }

    public void initializeSdk() {
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService();
    }

    public String getKey() {
        return key;
    }

    public AppLovinAd takeLoadedAd() {
        AppLovinAd ad = loadedAd;
        loadedAd = null;
        return ad;
    }

    public boolean hasLoadedAd() {
        return loadedAd != null;
    }

    public class AppLovinAdService {
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
            // Succeeds at once, unlike AppLovin, which loads over the network and can fail.
            loadedAd = new AppLovinAd();
            listener.adReceived(loadedAd);
        }
    }
}
