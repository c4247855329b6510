/*
 * Stand-in for the AppsFlyer SDK (not available here): events are logged under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyer", eventName + (eventValues == null ? "" : " " + eventValues));
	}
}
