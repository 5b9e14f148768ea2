/*
 * Shows a fake incoming-call screen that starts ringing with the device's default ringtone as soon
 * as it is created. Accept stops the ringing and opens AcceptCallHtcActivity; reject stops it and
 * closes the screen. The paid flag is read from the "IAP" preferences, and without it the layout
 * carries a banner ad.
 */
package com.km.pranks.puppycall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.pranks.puppycall.R;

public class CallerHtcActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "KM";
	private String contactName, number;
	private TextView txtContactName, txtContactNumber;
	private Ringtone ringtone;

	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to unpaid when no "purchase" value is stored.
		boolean paid = false;

		SharedPreferences settings = getSharedPreferences("IAP", MODE_PRIVATE);
		Log.v(TAG, "Settings :" + settings);
		if (settings != null) {
			paid = settings.getBoolean("purchase", paid);
			Log.v(TAG, "paid :" + paid);
		}

		if (paid == true) {

			setContentView(R.layout.activity_htc_callscreen_paid);
		} else {
			setContentView(R.layout.activity_htc_callscreen);
			// Get the AdView
			adView = findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
		// populate must come after initialize, since it writes into the text views found there.
		initialize();
		populate();

		playRingTone();
	}

	private void playRingTone() {
		Uri ringtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// The ringtone is kept in a field so that accept, reject and onDestroy can all stop it.
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
		ringtone.play();

	}

	/**
	 * Does nothing if no ringtone was stored. Accept and reject call it, and onDestroy calls it
	 * again.
	 */
	private void stopRingTone() {
		if (ringtone != null)
			ringtone.stop();
	}

	/**
	 * Initialize the views
	 */
	private void initialize() {
		txtContactName = findViewById(R.id.activityHtcCallScreenTextViewContactName);
		txtContactNumber = findViewById(R.id.activityHtcCallScreenTextViewContactNumber);
	}

	/**
	 * Populate the views with the contact values
	 */
	private void populate() {
		txtContactName.setText(contactName);
		txtContactNumber.setText(number);
	}

	/**
	 * Handle click events of different views on the activity
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activityHtcCallScreenButtonAccept:
			stopRingTone();
			// No extras are attached, so AcceptCallHtcActivity finds no ContactName or Number and
			// leaves its name and number views as laid out.
			startActivity(new Intent().setClass(this,
					AcceptCallHtcActivity.class));
			finish();
			break;
		case R.id.activityHtcCallScreenButtonReject:
			stopRingTone();
			finish();
			break;
		}
	}

	@Override
	public void onPause() {
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView != null){
			adView.resume();
		}
	}
	
	@Override
	public void onDestroy() {
		// Leaving with the back key, too, must stop the ringing.
		stopRingTone();
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}
}
