/*
 * Stand-in for the Google Analytics SDK (not available here). It hands out
 * trackers that build each hit and log it instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setDryRun(boolean dryRun) {
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
