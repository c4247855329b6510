package utils;

import android.app.NotificationManager;
import android.content.Context;

import com.elrebex.fairtime.SplashActivity;

/**
 * Clears what GcmIntentService posts: the notifications with ids 7 and 8, and the launcher badge
 * where the launcher supports one.
 */
public class NotificationUtils {

	/**
	 * Ids used by GcmIntentService: 7 for the message, 8 for the LED-only notification.
	 */
	private static final int NOTIFICATION_MESSAGE = 7;
	private static final int NOTIFICATION_LED = 8;

	public static void cancelNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFICATION_MESSAGE);
			nm.cancel(NOTIFICATION_LED);
		}
		// The badge row is the one GcmIntentService writes, keyed by package and launcher class.
		if (Badge.isBadgingSupported(context)) {
			Badge badge = new Badge();
			badge.mPackage = context.getPackageName();
			badge.mClass = SplashActivity.class.getName();
			badge.mBadgeCount = 0;
			badge.save(context);
		}
	}
}
