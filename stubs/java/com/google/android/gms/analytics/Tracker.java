/*
 * Stand-in for the Google Analytics SDK tracker (not available here):
 * each hit is merged with the tracker's own fields and logged under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	Tracker(String propertyId) {
		fields.put("&tid", propertyId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		fields.put("&ate", enabled ? "1" : "0");
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new LinkedHashMap<String, String>(fields);
		all.putAll(hit);
		Log.i("GAv4", all.toString());
	}
}
