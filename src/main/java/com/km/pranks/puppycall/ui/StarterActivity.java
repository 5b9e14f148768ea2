package com.km.pranks.puppycall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.km.pranks.puppycall.R;

/**
 * Launcher screen: reads the purchase flag that the other screens check through paid, and starts
 * the prank with the delay screen.
 */
public class StarterActivity extends Activity {

	private static final String TAG = "KM";

	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("IAP", MODE_PRIVATE);
		if (settings != null) {
			paid = settings.getBoolean("purchase", false);
			Log.v(TAG, "paid :" + paid);
		}
		setContentView(R.layout.starter);
	}

	public void onStartClick(final View v) {
		startActivity(new Intent(this, CallTimeActivity.class));
		finish();
	}
}
