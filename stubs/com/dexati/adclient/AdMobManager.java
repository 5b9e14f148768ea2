package com.dexati.adclient;

import android.app.Application;

/**
 * Stand-in for the ad service's interstitial manager, which can't be had here: no interstitial is
 * ever ready, so isReady answers false and show shows nothing.
 */
public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
