/*
 * Robolectric tests for the recording screen, plus helpers that the call-screen tests share.
 * PlayedAudio shadows AudioTrack: each native write appends the samples to a static list and notes
 * the track's sample rate, and release sets a flag. This lets a test compare what was played with
 * what was written. writeRecording puts count samples into the recording file as big-endian 16-bit
 * values and clears PlayedAudio, so it has to run before the screen under test plays anything.
 * await polls a condition, because recording and playback finish on other threads.
 */
package com.km.pranks.puppycall.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.km.pranks.puppycall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderActivityTest.PlayedAudio.class)
public class RecorderActivityTest {

	/** Keeps what the app hands AudioTrack, with the track's sample rate. */
	@Implements(AudioTrack.class)
	public static class PlayedAudio extends ShadowAudioTrack {
		/**
		 * Static so the test can read the results outside any one track; rate and released are
		 * volatile because they may be written on a playback thread.
		 */
		static final List<Short> samples = new ArrayList<>();
		static volatile int rate;
		static volatile boolean released;

		@RealObject
		AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format,
				boolean blocking) {
			// Read on every write, so rate holds the rate of the last track that wrote.
			rate = track.getSampleRate();
			for (int i = 0; i < size; i++)
				samples.add(data[offset + i]);
			// Reports the whole chunk as written.
			return size;
		}

		@Implementation
		protected void native_release() {
			released = true;
		}

		static void reset() {
			samples.clear();
			rate = 0;
			released = false;
		}
	}

	static File recording() {
		// The test expects the app to keep its recording at this path under external storage, in
		// the sdcard/puppycall subfolder.
		return new File(Environment.getExternalStorageDirectory(), "sdcard/puppycall/puppycall.pcm");
	}

	/** Writes the samples as the recorder does and returns them as a list. */
	static List<Short> writeRecording(int count) throws Exception {
		List<Short> written = new ArrayList<>();
		// Creates the folders, because FileOutputStream fails when the parent directory is
		// missing.
		recording().getParentFile().mkdirs();
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(recording()))) {
			for (int i = 0; i < count; i++) {
				// The samples run -300, -293, -286 and so on; with 300 samples the last one is
				// 299*7-300 = 1793, which fits in a short.
				dos.writeShort(i * 7 - 300);
				written.add((short) (i * 7 - 300));
			}
		}
		// Reset after writing, so no samples or release flag from an earlier test remain.
		PlayedAudio.reset();
		return written;
	}

	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Makes at most 500 checks 10 ms apart, about five seconds in all, then a final check that
		// fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void recordsFedSamplesThenShowsPreview() throws Exception {
		// Includes both short extremes and values that use both bytes, so a byte-order or sign
		// error would show in the read-back.
		final short[] fed = { 1, -2, 300, -32768, 32767, 0, 12345 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			boolean given;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Hands the samples over once and then reports no data, so the file should end up
				// holding exactly these seven samples.
				if (given)
					return 0;
				given = true;
				System.arraycopy(fed, 0, data, offset, fed.length);
				return fed.length;
			}
		});
		RecorderActivity activity = Robolectric.setupActivity(RecorderActivity.class);
		View control = activity.findViewById(R.id.recordButton);
		recording().delete();

		activity.onRecord(control);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stoprecordButton).getVisibility());
		// Gives the recording thread time to read the fed samples before the second click stops
		// recording.
		Thread.sleep(200);
		activity.onRecord(control);
		assertEquals(View.GONE, activity.findViewById(R.id.buttonrecord).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsrecorded).getVisibility());

		// Seven shorts take 14 bytes; the file is then read back as big-endian shorts with
		// DataInputStream.
		await(() -> recording().length() == fed.length * 2);
		short[] read = new short[fed.length];
		try (DataInputStream dis = new DataInputStream(new FileInputStream(recording()))) {
			for (int i = 0; i < read.length; i++)
				read[i] = dis.readShort();
		}
		assertArrayEquals(fed, read);

		activity.onCancel(control);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonrecord).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.buttonsrecorded).getVisibility());
	}

	@Test
	public void previewPlaysEachSampleOnceAtDoubleRate() throws Exception {
		// 300 samples are one full chunk of 256 and a partial one.
		List<Short> written = writeRecording(300);
		RecorderActivity activity = Robolectric.setupActivity(RecorderActivity.class);

		activity.onPlay(null);
		await(() -> PlayedAudio.released);
		assertEquals(written, PlayedAudio.samples);
		assertEquals(22050, PlayedAudio.rate);
	}

	@Test
	public void doneSetsWakeUpAlarmForCallAfterChosenDelay() {
		AlarmManager alarms = (AlarmManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		String[] types = { "M", "S" };
		int[] times = { 2, 15 };
		// Unit M counts minutes and S counts seconds: 2 M is 2*60000 = 120000 ms, and 15 S is
		// 15*1000 = 15000 ms.
		long[] expected = { 120000, 15000 };
		for (int i = 0; i < types.length; i++) {
			RecorderActivity.time = times[i];
			RecorderActivity.type = types[i];
			RecorderActivity activity = Robolectric.setupActivity(RecorderActivity.class);
			long now = System.currentTimeMillis();

			activity.onDone(null);

			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			// The 2000 ms tolerance covers the time between reading now and the alarm being set.
			assertEquals(now + expected[i], alarm.triggerAtTime, 2000);
			assertEquals(CallerHtcActivity.class.getName(), shadowOf(alarm.operation)
					.getSavedIntent().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void backOpensDelayScreenAndEndsRecording() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Returns size without filling the buffer, which gives an endless source, so the
				// recording would keep growing unless back ends it.
				return size;
			}
		});
		ActivityController<RecorderActivity> screen = Robolectric
				.buildActivity(RecorderActivity.class).setup();
		RecorderActivity activity = screen.get();
		activity.onRecord(activity.findViewById(R.id.recordButton));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		StarterActivityTest.assertMovedTo(activity, CallTimeActivity.class);

		screen.pause().stop().destroy();
		Thread.sleep(100);
		// The file length is read twice, 200 ms apart, after destroy; an unchanged length shows
		// that writing has stopped.
		long length = recording().length();
		Thread.sleep(200);
		assertEquals(length, recording().length());
	}
}
