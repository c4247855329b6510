package utils;

/**
 * Thrown by GoogleAnalyticsLib when a hit cannot be sent, for example without a tracker id or a
 * context.
 */
public class GAException extends Exception {

	private static final long serialVersionUID = 1L;

	public GAException(String message) {
		super(message);
	}
}
