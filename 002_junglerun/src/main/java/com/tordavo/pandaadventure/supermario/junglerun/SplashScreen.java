/*
 * A splash activity that keeps StartSplashActivity's behaviour unchanged.
 */
package com.tordavo.pandaadventure.supermario.junglerun;

import com.core.libsdk12.StartSplashActivity;

public class SplashScreen extends StartSplashActivity {
	public SplashScreen() {
	}
}
