package com.unityads.connected;

/**
 * Stand-in for the game's ads bridge: it keeps the listener that the game calls.
 */
public class ADS {
    private static AbsADS listener;

    public static void init(AbsADS absADS) {
        listener = absADS;
    }

    public static AbsADS getListener() {
        return listener;
    }
}
