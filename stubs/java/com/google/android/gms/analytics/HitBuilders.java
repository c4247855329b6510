/*
 * Stand-in for the Google Analytics SDK hit builders (not available here):
 * each builder makes the parameter map of one hit.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	/**
	 * Unlike the Analytics SDK builders, which also offer custom dimension, metric, campaign and
	 * product setters, these set only &t and the fields below.
	 */
	private static class HitBuilder {
		protected final Map<String, String> params = new LinkedHashMap<String, String>();

		HitBuilder(String type) {
			params.put("&t", type);
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			params.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("&el", label);
			return this;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class ExceptionBuilder extends HitBuilder {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			params.put("&exd", description);
			return this;
		}
	}
}
