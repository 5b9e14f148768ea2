/*
 * Robolectric tests for the launcher screen. The start button must open CallTimeActivity and
 * finish, and a purchase flag stored in the IAP preferences must end up in StarterActivity.paid.
 * assertMovedTo is shared by the other screen tests.
 */
package com.km.pranks.puppycall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.km.pranks.puppycall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

	@Test
	public void startButtonOpensDelayScreen() {
		StarterActivity activity = Robolectric.setupActivity(StarterActivity.class);
		// onCreate overwrites paid from the preferences, so it reads false here even if another
		// test left it true.
		assertFalse(StarterActivity.paid);

		activity.findViewById(R.id.buttonStart).performClick();
		assertMovedTo(activity, CallTimeActivity.class);
	}

	/** The screen opened next, and closed itself, as each screen does when it moves on. */
	static void assertMovedTo(Activity from, Class<?> next) {
		// getNextStartedActivity removes the intent it returns, so each started screen is seen
		// only once.
		assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(from.isFinishing());
	}

	@Test
	public void readsPurchaseFlag() {
		// commit stores the flag synchronously, before the activity's onCreate reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("IAP", Context.MODE_PRIVATE)
				.edit().putBoolean("purchase", true).commit();
		Robolectric.setupActivity(StarterActivity.class);
		assertTrue(StarterActivity.paid);
	}
}
