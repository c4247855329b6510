package utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * A TimerTask that hands each tick to its TimerListener on the main thread, because the listeners
 * touch views, show toasts and start activities. Schedule it with a java.util.Timer, for example
 * timer.schedule(task, 1000, 1000).
 *
 * Once the task is cancelled, or its listener is an Activity that is finishing or destroyed, no
 * further tick is delivered, including ticks already posted to the main thread.
 */
public class CountDownTimerTask extends TimerTask {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile TimerListener listener;
	private volatile boolean cancelled = false;
	private long tick = 0;

	public CountDownTimerTask() {
	}

	public void setListener(TimerListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (cancelled)
			return;
		final long current = ++tick;
		handler.post(new Runnable() {
			@Override
			public void run() {
				TimerListener l = listener;
				if (cancelled || l == null)
					return;
				if (l instanceof Activity) {
					Activity activity = (Activity) l;
					if (activity.isFinishing() || activity.isDestroyed()) {
						// The screen is gone, so the timer has no one left to tell.
						cancel();
						return;
					}
				}
				l.processTimer(current);
			}
		});
	}

	@Override
	public boolean cancel() {
		cancelled = true;
		return super.cancel();
	}
}
