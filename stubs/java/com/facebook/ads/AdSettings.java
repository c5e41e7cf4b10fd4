package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's settings: test devices make no difference here.
 */
public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
