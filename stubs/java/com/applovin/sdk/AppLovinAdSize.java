package com.applovin.sdk;

/**
 * Stand-in for AppLovin's ad sizes: only the interstitial one is asked for.
 */
public enum AppLovinAdSize {
    INTERSTITIAL
}
