package utils;

/**
 * Receives the once-a-second ticks of a CountDownTimerTask, on the main thread.
 */
public interface TimerListener {
	/**
	 * tick is a running count of the ticks delivered so far, starting at 1.
	 */
	void processTimer(long tick);
}
