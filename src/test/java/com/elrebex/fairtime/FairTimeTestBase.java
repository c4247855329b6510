/*
 * Gives the Robolectric tests in this package a shared setup and helpers for driving screens.
 * Before each test the ApiStub server is started and reset, and AsyncTask background work is made
 * to run inline. Subclasses then start activities and idle the main looper to run posted work.
 * They read and set view text, swipe, click by label, follow started intents and read toasts. They
 * can also send raw HTTP calls to the stub to seed the state a user would have built on earlier
 * screens.
 */
package com.elrebex.fairtime;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiStub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up: the API stand-in, AsyncTasks run in line, and small helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class FairTimeTestBase {

	@Before
	public void startStandIn() {
		// The reset follows start so that data left by an earlier test is cleared. Runnable::run
		// makes each AsyncTask's background part run on the calling thread instead of a pool.
		ApiStub.start();
		ApiStub.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		// Tests seed and check keys such as iduser and total_balance in this private preferences
		// file.
		return context().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
	}

	protected String str(int id) {
		return context().getString(id);
	}

	protected void idle() {
		// Runs the tasks that are due on the paused main looper without moving the clock forward,
		// so delayed posts stay queued.
		shadowOf(getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(context(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the lifecycle up to a visible, resumed activity, and idle then runs
		// whatever those callbacks posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The class name of the next activity started from this one, or null. */
	protected String next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so a second call after a single
		// start gives null. An intent without a component also yields null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	/** The text of the latest app toast (the custom toast_layout view). */
	protected String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		// With no toast, or a toast without a custom view, this falls back to plain toast text;
		// otherwise it reads tv_toast inside the view.
		View view = ShadowToast.getLatestToast().getView();
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.tv_toast)).getText().toString();
	}

	protected void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Both events share one down time, and the up event comes 50 ms later at toX. A fromX
		// above toX is a leftward fling.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	protected void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the given one started last, with its intent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		try {
			// A ClassNotFoundException becomes an AssertionError, so the test fails without
			// declaring a checked exception.
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the shown view with exactly that text (or its nearest clickable ancestor), then idles. */
	protected void click(Activity activity, int textId) {
		// The search starts at the decor view, so action bar views are found too. The first
		// depth-first match wins.
		View view = shown(activity.getWindow().getDecorView(), str(textId));
		assertNotNull("no view showing " + str(textId), view);
		// Climbs to the nearest clickable ancestor and stops at the root. performClick returns
		// true only when a click listener ran.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		assertTrue(view.performClick());
		idle();
	}

	private static View shown(View view, String text) {
		// A matching TextView that is not shown (itself or an ancestor not visible) is passed over
		// and the search continues.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Calls the API stand-in directly (setting up a user as earlier screens would); the status code. */
	protected static int call(String method, String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(ApiStub.start() + "/" + path).openConnection();
		c.setRequestMethod(method);
		// Only a non-null body turns on output and sets the JSON content type. The UTF-8 bytes are
		// sent and the stream closed before the status is read.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Error statuses come back as numbers rather than exceptions, so callers assert on the
		// code. The response body is never read.
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}
}
