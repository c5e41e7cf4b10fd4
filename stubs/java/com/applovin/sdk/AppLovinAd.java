package com.applovin.sdk;

/**
 * Stand-in for AppLovin's ad object: an ad handed out by the stand-in ad service.
 */
public class AppLovinAd {
}
