/*
 * Robolectric tests for the delay screen. Choosing a button marks it as selected and reveals the
 * next step, and pressing next stores the chosen delay in RecorderActivity's static time and type.
 * The result of the back key depends on StarterActivity.paid. The After method resets that static
 * flag, because a static field would otherwise carry from one test into the next.
 */
package com.km.pranks.puppycall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.km.pranks.puppycall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTimeActivityTest {

	/**
	 * The six delay buttons in layout order; index 3, the fourth button, is the two-minute choice
	 * that the first test clicks.
	 */
	private static final int[] BUTTONS = { R.id.activityCallTimerButton1,
			R.id.activityCallTimerButton2, R.id.activityCallTimerButton3,
			R.id.activityCallTimerButton4, R.id.activityCallTimerButton5,
			R.id.activityCallTimerButton6 };

	@After
	public void unpay() {
		StarterActivity.paid = false;
	}

	@Test
	public void choosingTwoMinutesThenNextOpensRecorder() {
		CallTimeActivity activity = Robolectric.setupActivity(CallTimeActivity.class);
		assertNotNull(activity.findViewById(R.id.adView));

		activity.findViewById(R.id.activityCallTimerButton4).performClick();
		for (int i = 0; i < BUTTONS.length; i++) {
			// getCreatedFromResId gives the drawable resource that a background was loaded from,
			// so the loop checks that only the chosen button shows bg_min_selected.
			int res = shadowOf(activity.findViewById(BUTTONS[i]).getBackground())
					.getCreatedFromResId();
			assertEquals(i == 3 ? R.drawable.bg_min_selected : R.drawable.bg_min, res);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step2buttons).getVisibility());

		activity.findViewById(R.id.buttonNextStep2).performClick();
		// The fourth button stands for 2 with unit M, which the recorder tests treat as 120000 ms.
		assertEquals(2, RecorderActivity.time);
		assertEquals("M", RecorderActivity.type);
		StarterActivityTest.assertMovedTo(activity, RecorderActivity.class);
	}

	@Test
	public void nextWithoutChoiceToastsAndStays() {
		CallTimeActivity activity = Robolectric.setupActivity(CallTimeActivity.class);
		activity.findViewById(R.id.buttonNextStep2).performClick();
		assertEquals("Please choose time", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void paidHasNoBannerAndBackStays() {
		StarterActivity.paid = true;
		CallTimeActivity activity = Robolectric.setupActivity(CallTimeActivity.class);
		assertNull(activity.findViewById(R.id.adView));
		// Back is sent straight to onKeyDown; for a paid user it starts no screen, while the
		// unpaid case below opens StarterActivity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backUnpaidOpensStarter() {
		CallTimeActivity activity = Robolectric.setupActivity(CallTimeActivity.class);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		StarterActivityTest.assertMovedTo(activity, StarterActivity.class);
	}
}
