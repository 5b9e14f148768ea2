/*
 * Lets the user pick how long to wait before the fake call from six buttons, and hands that choice
 * to RecorderActivity through its static time and type fields. Each choice highlights its button
 * and reveals the next-step buttons. The next step opens RecorderActivity only after some choice
 * was made. When StarterActivity's static paid flag is unset, the screen uses the ad layout and
 * the back key returns to StarterActivity. Each create reports a screen view to the shared
 * analytics tracker.
 */
package com.km.pranks.puppycall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.pranks.puppycall.ApplicationController;
import com.km.pranks.puppycall.R;

public class CallTimeActivity extends Activity implements View.OnClickListener {

	private Button btn1, btn2, btn3, btn4, btn5, btn6;
	private LinearLayout buttons;
	/**
	 * Any of the six time buttons sets this. buttonNextStep2 refuses to continue while it is
	 * false, and nothing sets it back to false.
	 */
	private boolean mIsTimeClicked;

	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (StarterActivity.paid) {
			setContentView(R.layout.activity_call_time_paid);
		} else {
			setContentView(R.layout.activity_call_time);
			// Get the AdView
			adView = findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			// The extra ad is shown only when isReady is true for this application; otherwise none
			// is shown.
			if (AdMobManager.isReady(this.getApplication())) {
				AdMobManager.show();
			}
		}

		// Get tracker.
		Tracker tracker = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		tracker.setScreenName("CallTimeActivity");

		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());

		btn1 = findViewById(R.id.activityCallTimerButton1);
		btn2 = findViewById(R.id.activityCallTimerButton2);
		btn3 = findViewById(R.id.activityCallTimerButton3);
		btn4 = findViewById(R.id.activityCallTimerButton4);
		btn5 = findViewById(R.id.activityCallTimerButton5);
		btn6 = findViewById(R.id.activityCallTimerButton6);

		buttons = findViewById(R.id.step2buttons);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// On the unpaid path, the back key goes to StarterActivity and closes this screen. With
		// paid set, the key falls through to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && StarterActivity.paid == false) {
			startActivity(new Intent(this, StarterActivity.class));
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activityCallTimerButton1:
			mIsTimeClicked = true;
			// RecorderActivity.onDone reads time together with type. "S" keeps time as seconds and
			// "M" multiplies it by 60, so button 3 gives 1 minute, or 60 s.
			RecorderActivity.time = 15;
			RecorderActivity.type = "S";
			adjustUi(1);
			break;
		case R.id.activityCallTimerButton2:
			mIsTimeClicked = true;
			RecorderActivity.time = 30;
			RecorderActivity.type = "S";
			adjustUi(2);
			break;
		case R.id.activityCallTimerButton3:
			mIsTimeClicked = true;
			RecorderActivity.time = 1;
			RecorderActivity.type = "M";
			adjustUi(3);
			break;
		case R.id.activityCallTimerButton4:
			mIsTimeClicked = true;
			RecorderActivity.time = 2;
			RecorderActivity.type = "M";
			adjustUi(4);
			break;
		case R.id.activityCallTimerButton5:
			mIsTimeClicked = true;
			RecorderActivity.time = 3;
			RecorderActivity.type = "M";
			adjustUi(5);
			break;
		case R.id.activityCallTimerButton6:
			mIsTimeClicked = true;
			RecorderActivity.time = 5;
			RecorderActivity.type = "M";
			adjustUi(6);
			break;
		case R.id.buttonNextStep2:
			if (mIsTimeClicked) {
				startActivity(new Intent(this, RecorderActivity.class));
				finish();
			} else {
				Toast.makeText(getBaseContext(), "Please choose time",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Gives the selected button (1 to 6) the selected background and every other button the plain
	 * one, then shows the next-step buttons. An index outside 1 to 6 clears all six highlights but
	 * still shows those buttons.
	 */
	private void adjustUi(int curInd) {
		if (curInd == 1) {
			btn1.setBackgroundResource(R.drawable.bg_min_selected);
		} else {
			btn1.setBackgroundResource(R.drawable.bg_min);
		}
		if (curInd == 2) {
			btn2.setBackgroundResource(R.drawable.bg_min_selected);
		} else {
			btn2.setBackgroundResource(R.drawable.bg_min);
		}
		if (curInd == 3) {
			btn3.setBackgroundResource(R.drawable.bg_min_selected);
		} else {
			btn3.setBackgroundResource(R.drawable.bg_min);
		}
		if (curInd == 4) {
			btn4.setBackgroundResource(R.drawable.bg_min_selected);
		} else {
			btn4.setBackgroundResource(R.drawable.bg_min);
		}
		if (curInd == 5) {
			btn5.setBackgroundResource(R.drawable.bg_min_selected);
		} else {
			btn5.setBackgroundResource(R.drawable.bg_min);
		}
		if (curInd == 6) {
			btn6.setBackgroundResource(R.drawable.bg_min_selected);
		} else {
			btn6.setBackgroundResource(R.drawable.bg_min);
		}
		buttons.setVisibility(View.VISIBLE);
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
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}

}
