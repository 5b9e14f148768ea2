package com.km.pranks.puppycall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		assertFalse(StarterActivity.paid);

		activity.findViewById(R.id.buttonStart).performClick();

		assertEquals(CallTimeActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void readsPurchaseFlag() {
		RuntimeEnvironment.getApplication().getSharedPreferences("IAP", Context.MODE_PRIVATE)
				.edit().putBoolean("purchase", true).commit();
		Robolectric.setupActivity(StarterActivity.class);
		assertTrue(StarterActivity.paid);
	}
}
