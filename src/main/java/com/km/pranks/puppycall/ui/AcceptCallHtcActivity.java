package com.km.pranks.puppycall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.pranks.puppycall.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * In-call screen shown after accepting: it plays the recorded clip, counts call time and closes
 * itself when playback ends.
 */
public class AcceptCallHtcActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "KM";

	private String contactName, number;
	private TextView mtxtName, mtxtPhoneNumber, mtxtTimer;
	private long mStart;
	protected static Timer updateTimer;
	private AnimationDrawable animation;
	private RecordPlayer playTask;
	private Timer timer;
	File recordingFile;

	/**
	 * Playback runs at twice the recording rate: samples captured at 11025 Hz are played at 22050
	 * Hz, so the clip sounds twice as fast and an octave higher.
	 */
	int frequency = 11025;
	int outfrequency = frequency * 2;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Static and public, and overwritten from the "IAP" preferences on every onCreate().
	 */
	public static boolean paid = false;
	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("IAP", MODE_PRIVATE);
		Log.v(TAG, "Settings :" + settings);
		if (settings != null) {
			paid = settings.getBoolean("purchase", false);
			Log.v(TAG, "paid :" + paid);
		}

		// Paid users get the layout without the ad view, so adView stays null and every later use
		// checks for null.
		if (paid) {
			setContentView(R.layout.activity_htc_accept_callscreen_paid);
		} else {
			setContentView(R.layout.activity_htc_accept_callscreen);
			// Get the AdView
			adView = findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

		// initialize() must run before populate() and startTimer(), because those write to the
		// TextViews it looks up.
		initialize();
		populate();
		startTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback starts on the first resume only, so a pause mid-call does not play the clip twice.
		if (playTask == null) {
			playTask = new RecordPlayer();
			playTask.execute();
		}

		// The animation runs only while the screen is in the foreground; onPause() stops it.
		animation.start();

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		animation.stop();
		if (adView != null) {
			adView.pause();
		}
	}

	/**
	 * Populate the views with received values
	 */
	private void populate() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contactName = extras.getString("ContactName");
			number = extras.getString("Number");

			mtxtName.setText(contactName);
			mtxtPhoneNumber.setText(number);
		}
	}

	/**
	 * Initialize the views
	 */
	private void initialize() {
		mtxtName = findViewById(R.id.activityHtcAcceptCallTimerTextViewContactName);
		mtxtPhoneNumber = findViewById(R.id.activityHtcAcceptCallTimerTextViewNumber);
		mtxtTimer = findViewById(R.id.activityHtcAcceptCallTimer);

		// The calledScreen background must be an AnimationDrawable, or this cast throws.
		animation = (AnimationDrawable) findViewById(R.id.calledScreen).getBackground();

		// Must match the directory and file name used by RecorderActivity, or playback finds
		// nothing to read.
		File path = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/sdcard/puppycall/");
		path.mkdirs();
		try {
			// Creates the record file.
			recordingFile = new File(path, "puppycall.pcm");
			Log.v(TAG,
					"record file available=" + recordingFile.isFile());
		} catch (Exception e) {
			throw new RuntimeException("Couldn't create file on SD card", e);
		}
	}

	/**
	 * Start the timer to count time since the call was connected
	 */
	private void startTimer() {
		Log.e("service", "Timer started");
		mStart = System.currentTimeMillis();
		// The timer is static, so any timer left from an earlier instance is cancelled first and
		// only one keeps ticking.
		if (updateTimer == null) {
			updateTimer = new Timer();
			updateTimer.schedule(new UpdateTask(), 0, 1000);
		} else {
			updateTimer.cancel();
			updateTimer = new Timer();
			updateTimer.schedule(new UpdateTask(), 0, 1000);
		}
		timer = updateTimer;
	}

	/**
	 * Class to count time since the call was connected
	 */
	private class UpdateTask extends TimerTask {
		public void run() {
			updateTime();
		}

		/**
		 * For example, 75 s elapsed gives min 1 and sec 15, so the text is "1:15"; hours appear
		 * only once min reaches 60, and then the minutes wrap: 3605 s gives "1:0:5".
		 */
		private void updateTime() {
			long elapsedSec = (System.currentTimeMillis() - mStart) / 1000;
			long min = elapsedSec / 60;
			long hh = 0;
			long sec = elapsedSec % 60;
			if (min > 0)
				hh = min / 60;

			final String time;
			if (hh > 0)
				time = hh + ":" + min % 60 + ":" + sec;
			else
				time = min + ":" + sec;

			// TimerTask runs on the Timer's own thread, so the TextView update is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mtxtTimer.setText(time);
				}
			});
		}
	}

	/**
	 * Class to play the prerecorded sound
	 */
	private class RecordPlayer extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			int bufferSize = AudioTrack.getMinBufferSize(outfrequency,
					channelConfiguration, audioEncoding);

			// bufferSize is in bytes and each short is 2 bytes, so this uses half the minimum
			// buffer; for example, 4096 bytes gives 1024 shorts.
			short[] audiodata = new short[bufferSize / 4];

			Log.e(TAG, "Playback Starting");
			try {
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(
								recordingFile)));

				AudioTrack audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC, outfrequency,
						channelConfiguration, audioEncoding, bufferSize,
						AudioTrack.MODE_STREAM);

				audioTrack.play();
				// Reads big-endian shorts, matching the DataOutputStream.writeShort format the
				// recorder writes.
				while (dis.available() > 0 && !isCancelled()) {
					int i = 0;
					while (dis.available() > 0 && i < audiodata.length) {
						audiodata[i] = dis.readShort();
						i++;
					}
					audioTrack.write(audiodata, 0, i);

				}

				try {
					audioTrack.stop();
					audioTrack.release();
				} catch (Throwable t) {
					// nothing to release if there was an exception
				}
				dis.close();

			} catch (Throwable t) {
				Log.e(TAG, "Playback Failed");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.e(TAG, "completed playing");

			// start app screen activity if no purchase done
			if (paid == false) {
				startActivity(new Intent(AcceptCallHtcActivity.this,
						AppsScreen.class));
			}
			// Close the current activity
			finish();
		}

	}

	/**
	 * Handle click events of different views on the activity
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activityHtcAcceptCallTimerButtonEndCall:
			// start app screen activity if no purchase done
			if (paid == false) {
				startActivity(new Intent(this, AppsScreen.class));
			}
			// The clip stops with the call, and its end then opens nothing.
			playTask.cancel(false);
			// Close the current activity
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the shared static timer so it stops updating this screen's TextView after the
		// screen is destroyed, unless a newer screen has replaced it with its own.
		if (updateTimer != null && updateTimer == timer)
			updateTimer.cancel();
		if(adView != null)
		{
			adView.destroy();
		}
	}

}
