/*
 * Keeps the running Application in a static field so other code can reach it, and lazily builds
 * one shared Google Analytics tracker with verbose logging and advertising-ID collection turned
 * on. getInstance works only after onCreate has run.
 */
package com.km.pranks.puppycall;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application {

	public static final String LOG_TAG = "KM";

	private static ApplicationController applicationController = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance throws IllegalStateException.
		applicationController = this;
	}

	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	private static void checkInstance() {
		if (applicationController == null)
			throw new IllegalStateException("Application not yet created !");
	}

	private Tracker tracker;

	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	/**
	 * Synchronized so that concurrent first calls build only one tracker; later calls return the
	 * cached one.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			tracker = analytics.newTracker(PROPERTY_ID);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}

}
