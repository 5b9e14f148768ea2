/*
 * Shows the apps_screen layout and ties its AdView banner to the activity lifecycle: onCreate
 * finds the view and requests an ad, and pause, resume and destroy are passed on to the banner.
 */
package com.km.pranks.puppycall.ui;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.pranks.puppycall.R;

/**
 * Closing screen that unpaid users see after the call, with the ad banner.
 */
public class AppsScreen extends Activity {

	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_screen);

		adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onPause() {
		// The banner is paused before the superclass call and resumed after it, so it runs only
		// while the screen is in the foreground.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
