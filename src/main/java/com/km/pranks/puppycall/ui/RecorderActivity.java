/*
 * Records a clip from the microphone into a raw 16-bit mono PCM file on external storage, lets the
 * user play it back, then schedules the fake incoming call with AlarmManager. The Recorder task
 * records until the volatile recording flag is cleared, either by a second tap or by onDestroy.
 * RecordPlayer here and AcceptCallHtcActivity during the call both read the same file. onDone
 * turns the static time and type set by CallTimeActivity into seconds and sets a wake-up alarm
 * that launches CallerHtcActivity.
 */
package com.km.pranks.puppycall.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.common.AudioClip;
import com.km.pranks.puppycall.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Timer;

public class RecorderActivity extends Activity {

	private static final String TAG = "KM";

	Bitmap loadingImg, normal;
	ImageButton recordButton, recordStopButton;
	RelativeLayout record;
	LinearLayout  preview;
	/**
	 * Volatile because the UI thread clears it while the Recorder task's background loop reads it
	 * on each pass.
	 */
	volatile boolean recording;

	File recordingFile;

	int frequency = 11025;
	/**
	 * Playback runs at 22050 Hz, twice the 11025 Hz capture rate, so the clip plays at double
	 * speed and higher pitch.
	 */
	int outfrequency = frequency * 2;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	Timer soundPoller;
	Handler handler = null;
	/**
	 * The defaults of 15 and "S" hold until CallTimeActivity sets these. onDone reads type "M" as
	 * minutes and any other value as seconds.
	 */
	public static int time = 15;
	public static String type = "S";

	AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (StarterActivity.paid) {
			setContentView(R.layout.recorder_paid);
		} else {
			setContentView(R.layout.recorder);

			// Get the AdView
			adView = findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			if (AdMobManager.isReady(this.getApplication())) {
				AdMobManager.show();
			}
		}

		record = findViewById(R.id.buttonrecord);
		preview = findViewById(R.id.buttonsrecorded);

		// Same directory and file name as AcceptCallHtcActivity uses, so the call screen plays
		// what is recorded here.
		File path = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/sdcard/puppycall/");
		path.mkdirs();
		try {
			// Creates the record file.
			recordingFile = new File(path, "puppycall.pcm");
		} catch (Exception e) {
			throw new RuntimeException("Couldn't create file on SD card", e);
		}

		recordButton = findViewById(R.id.recordButton);
		recordStopButton = findViewById(R.id.stoprecordButton);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, CallTimeActivity.class));
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected AudioClip getAudioClip(int rawId) {
		return new AudioClip(this, rawId);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Toggles. The first tap starts a Recorder task. The second clears recording so that task's
	 * loop ends, then swaps to the preview buttons for play, cancel or done.
	 */
	public void onRecord(final View v) {
		if (recording) {
			recording = false;
			recordStopButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			record.setVisibility(View.GONE);
			preview.setVisibility(View.VISIBLE);
			Log.e(TAG, "Stopped Recording");
		} else {
			recording = true;
			recordButton.setVisibility(View.GONE);
			recordStopButton.setVisibility(View.VISIBLE);
			Recorder recordTask = new Recorder();
			recordTask.execute();
			Log.e(TAG, "Started Recording");
		}
	}

	/**
	 * Returns to the record button. The file is left as is until the next recording truncates and
	 * rewrites it.
	 */
	public void onCancel(final View v) {
		record.setVisibility(View.VISIBLE);
		preview.setVisibility(View.GONE);
	}

	public void onDone(final View v) {
		Intent callerIntent = new Intent();
		callerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callerIntent.setClass(this, CallerHtcActivity.class);

		// Uses request code 0 and no flags, so a later onDone gets a matching PendingIntent and
		// its alarm replaces the earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				callerIntent, 0);

		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// For example, time 2 with type "M" gives 120 s, so the call fires two minutes from now;
		// time 30 with type "S" gives 30 s.
		int timeInSeconds = time;
		if (type != null && type.equalsIgnoreCase("M"))
			timeInSeconds = timeInSeconds * 60;

		Calendar startTime = Calendar.getInstance();
		startTime.add(Calendar.SECOND, timeInSeconds);

		alarm.set(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(),
				pendingIntent);
		finish();
	}

	public void onPlay(final View v) {
		RecordPlayer playTask = new RecordPlayer();
		playTask.execute();
		Log.e(TAG, "Started Playing");
	}

	private class Recorder extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				DataOutputStream dos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								recordingFile)));
				int bufferSize = AudioRecord.getMinBufferSize(frequency,
						channelConfiguration, audioEncoding);
				AudioRecord audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC, frequency,
						channelConfiguration, audioEncoding, bufferSize);

				// Each read fills up to bufferSize samples, and only the count actually read is
				// written, big-endian, by writeShort.
				short[] buffer = new short[bufferSize];
				audioRecord.startRecording();

				// The flag is checked only between reads, so recording stops once the current read
				// returns; the file is closed after the loop.
				while (recording) {
					int bufferReadResult = audioRecord.read(buffer, 0,
							bufferSize);

					for (int i = 0; i < bufferReadResult; i++) {
						dos.writeShort(buffer[i]);
					}

				}
				audioRecord.stop();
				audioRecord.release();
				dos.close();
			} catch (Throwable t) {
				Log.e(TAG, "Recording Failed:", t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	private class RecordPlayer extends AsyncTask<Void, Integer, Void> {
		protected Void doInBackground(Void... params) {

			int bufferSize = AudioTrack.getMinBufferSize(outfrequency,
					channelConfiguration, audioEncoding);

			// Samples are gathered into chunks, and each chunk goes to the track once it is full
			// or the file runs out.
			short[] audiodata = new short[bufferSize / 4];

			try {
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(
								recordingFile)));

				AudioTrack audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC, outfrequency,
						channelConfiguration, audioEncoding, bufferSize,
						AudioTrack.MODE_STREAM);

				audioTrack.play();
				// available counts the bytes left in the buffered file stream; readShort takes two
				// at a time, in the big-endian order Recorder wrote.
				while (dis.available() > 0) {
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

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// Leaving while recording ends the Recorder task, which releases the mic and closes the file.
		recording = false;
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
