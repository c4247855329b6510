package utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The unread count shown on the launcher icon, on launchers that offer the badge provider at
 * content://com.sec.badge/apps. Rows are keyed by package and activity class.
 */
public class Badge {

	private static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");

	String mPackage;
	String mClass;
	int mBadgeCount;

	public Badge() {
	}

	/**
	 * True only when the badge provider answers a query, that is when it returns a cursor.
	 */
	public static boolean isBadgingSupported(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
			return c != null;
		} catch (Exception e) {
			// No such provider, or no permission to read it.
			return false;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Writes the count: updates the row for this package and class, or inserts one when there is
	 * none. Returns false when the provider refuses.
	 */
	public boolean save(Context context) {
		ContentValues values = new ContentValues();
		values.put(BadgeColumns.PACKAGE, mPackage);
		values.put(BadgeColumns.CLASS, mClass);
		values.put(BadgeColumns.BADGE_COUNT, mBadgeCount);
		try {
			ContentResolver cr = context.getContentResolver();
			int updated = cr.update(CONTENT_URI, values,
					BadgeColumns.PACKAGE + "=? AND " + BadgeColumns.CLASS + "=?",
					new String[] { mPackage, mClass });
			if (updated > 0)
				return true;
			return cr.insert(CONTENT_URI, values) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
