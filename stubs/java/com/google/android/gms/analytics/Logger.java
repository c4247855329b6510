/*
 * Stand-in for the Google Analytics SDK logger (not available here).
 */
package com.google.android.gms.analytics;

public class Logger {

	public static final class LogLevel {
		public static final int VERBOSE = 0;
	}

	private int logLevel;

	public void setLogLevel(int level) {
		logLevel = level;
	}
}
