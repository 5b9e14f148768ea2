/*
 * Robolectric tests for the incoming-call screen, the answered-call screen and the closing apps
 * screen. Before each test a 3000 ms default ringtone is registered with ShadowMediaPlayer and the
 * ring stream is set to volume 5. Calling pay stores the purchase flag before an activity is
 * built, and those tests expect no banner. Playback of the recording is captured by the
 * PlayedAudio shadow from RecorderActivityTest. Where a test must control when playback runs, it
 * replaces the AsyncTask executor with a list that collects the submitted runnables.
 */
package com.km.pranks.puppycall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import com.km.pranks.puppycall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderActivityTest.PlayedAudio.class)
public class CallScreensTest {

	private Context context;

	@Before
	public void registerRingtone() {
		context = RuntimeEnvironment.getApplication();
		// Gives the shadow player a length for the default ringtone URI, here 3000 ms with no
		// preparation delay, so the ringtone can be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The ringer is turned up, as on a phone that rings.
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	@After
	public void stopCallTimer() {
		// The answer screen's timer is a static field, so without this a timer from one test would
		// keep running into the next; the null check covers tests that never answer a call.
		if (AcceptCallHtcActivity.updateTimer != null)
			AcceptCallHtcActivity.updateTimer.cancel();
	}

	private void pay() {
		// commit writes synchronously, so the flag is in place before the activity built next
		// reads it.
		context.getSharedPreferences("IAP", Context.MODE_PRIVATE).edit()
				.putBoolean("purchase", true).commit();
	}

	@Test
	public void incomingCallRingsUntilAccepted() {
		CallerHtcActivity activity = Robolectric.setupActivity(CallerHtcActivity.class);
		assertNotNull(activity.findViewById(R.id.adView));
		// The ringtone field is private, so it is read by reflection, and this ties the test to
		// the field name ringtone.
		Ringtone ringtone = ReflectionHelpers.getField(activity, "ringtone");
		assertTrue(ringtone.isPlaying());

		activity.findViewById(R.id.activityHtcCallScreenButtonAccept).performClick();
		assertFalse(ringtone.isPlaying());
		StarterActivityTest.assertMovedTo(activity, AcceptCallHtcActivity.class);
	}

	@Test
	public void rejectStopsRingingAndCloses() {
		pay();
		CallerHtcActivity activity = Robolectric.setupActivity(CallerHtcActivity.class);
		assertNull(activity.findViewById(R.id.adView));
		Ringtone ringtone = ReflectionHelpers.getField(activity, "ringtone");

		activity.findViewById(R.id.activityHtcCallScreenButtonReject).performClick();
		assertFalse(ringtone.isPlaying());
		// Rejecting starts no other screen; the activity only finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backStopsRinging() {
		ActivityController<CallerHtcActivity> call = Robolectric.buildActivity(CallerHtcActivity.class)
				.setup();
		Ringtone ringtone = ReflectionHelpers.getField(call.get(), "ringtone");
		call.get().onBackPressed();
		// The lifecycle is driven all the way to destroy, so the ringtone must be stopped
		// whichever of these steps stops it.
		call.pause().stop().destroy();
		assertFalse(ringtone.isPlaying());
	}

	private ActivityController<AcceptCallHtcActivity> answer(Intent intent) {
		return Robolectric.buildActivity(AcceptCallHtcActivity.class, intent).setup();
	}

	@Test
	public void answeredCallPlaysRecordingThenOpensAppsScreen() throws Exception {
		List<Short> written = RecorderActivityTest.writeRecording(300);
		Intent intent = new Intent(context, AcceptCallHtcActivity.class)
				.putExtra("ContactName", "Rex").putExtra("Number", "555 0100");
		List<Runnable> playback = new ArrayList<>();
		// Submitted tasks are kept in playback instead of being run, so the test decides when the
		// recording plays.
		ShadowPausedAsyncTask.overrideExecutor(playback::add);
		ActivityController<AcceptCallHtcActivity> call = answer(intent);
		// The notification shade opens and closes during the call: the clip still plays once.
		call.pause().resume();
		// Pausing and resuming must not submit a second playback task.
		assertEquals(1, playback.size());
		AcceptCallHtcActivity activity = call.get();

		assertEquals("Rex", text(activity, R.id.activityHtcAcceptCallTimerTextViewContactName));
		assertEquals("555 0100", text(activity, R.id.activityHtcAcceptCallTimerTextViewNumber));
		assertTrue(((AnimationDrawable) activity.findViewById(R.id.calledScreen).getBackground())
				.isRunning());

		// Running the one collected task plays the 300 samples, which must arrive unchanged and at
		// 22050 Hz.
		playback.get(0).run();
		assertEquals(written, RecorderActivityTest.PlayedAudio.samples);
		assertEquals(22050, RecorderActivityTest.PlayedAudio.rate);

		// Runs the work waiting on the main thread, after which the screen must have moved on to
		// AppsScreen.
		shadowOf(Looper.getMainLooper()).idle();
		StarterActivityTest.assertMovedTo(activity, AppsScreen.class);
	}

	@Test
	public void paidCallEndsWithoutAppsScreen() throws Exception {
		pay();
		RecorderActivityTest.writeRecording(10);
		AcceptCallHtcActivity activity = answer(new Intent()).get();
		assertNull(activity.findViewById(R.id.adView));

		// The executor is not replaced here, so the test polls for up to about five seconds for
		// the track's release before idling the main looper.
		RecorderActivityTest.await(() -> RecorderActivityTest.PlayedAudio.released);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void endCallOpensAppsScreenForUnpaid() throws Exception {
		RecorderActivityTest.writeRecording(10);
		List<Runnable> playback = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(playback::add);
		AcceptCallHtcActivity activity = answer(new Intent()).get();
		// Ending the call moves to the apps screen at once, before any playback has run.
		activity.findViewById(R.id.activityHtcAcceptCallTimerButtonEndCall).performClick();
		StarterActivityTest.assertMovedTo(activity, AppsScreen.class);

		// The clip stops with the call, and opens no second apps screen.
		playback.get(0).run();
		// Running the held playback after the call ended must play no samples and start no further
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RecorderActivityTest.PlayedAudio.samples.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void callTimerShowsHoursPastAnHour() throws Exception {
		RecorderActivityTest.writeRecording(0);
		AcceptCallHtcActivity activity = answer(new Intent()).get();
		// Setting mStart 3605000 ms back gives an elapsed time of 1 h 0 min 5 s.
		ReflectionHelpers.setField(activity, "mStart", System.currentTimeMillis() - 3605000);
		// UpdateTask is a private inner class, so it is built by reflection through its
		// constructor that takes the outer activity, then run once by hand.
		Constructor<?> task = Class.forName(AcceptCallHtcActivity.class.getName() + "$UpdateTask")
				.getDeclaredConstructor(AcceptCallHtcActivity.class);
		task.setAccessible(true);
		((TimerTask) task.newInstance(activity)).run();
		// The expected text 1:0:5 shows hours, minutes and seconds without zero padding.
		assertEquals("1:0:5", text(activity, R.id.activityHtcAcceptCallTimer));
	}

	@Test
	public void appsScreenShowsBanner() {
		AppsScreen activity = Robolectric.setupActivity(AppsScreen.class);
		assertNotNull(activity.findViewById(R.id.adView));
	}

	private static String text(AcceptCallHtcActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
