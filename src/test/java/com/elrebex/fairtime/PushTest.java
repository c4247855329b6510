/*
 * Robolectric tests that feed push messages through the GCM receive broadcast and the
 * IntentService it starts. They then inspect the posted notifications, the activity a tap opens,
 * the wake lock, and writes to a launcher badge provider. push turns key/value pairs into extras,
 * sends the ordered broadcast, checks which service was started, and runs that service with the
 * same intent. It then drains the service's worker looper so all handling ends before any
 * assertion. BadgeProvider is registered only in the badge test, giving the app a provider under
 * that authority to query and write.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import utils.GcmIntentService;

/** Push messages through the GCM receiver and service: notifications, badge, cancel. */
public class PushTest extends FairTimeTestBase {

	/**
	 * The type value for which a tap opens MyMessages.
	 */
	private static final String RETARGETING = "newRetargetingNotification";

	@Test
	public void messagePostsDecodedNotificationAndLedWhoseTapOpensMessages() {
		prefs().edit().putString("user", "ana@example.com").putInt("iduser", 1).commit();
		push("title", "Nuevo+mensaje%21", "subtitle", "Tienes%20un%20mensaje%20de%20Marca%20%C3%91", "type", RETARGETING);

		Notification message = notifications().getNotification(7);
		assertEquals("Nuevo mensaje!", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tienes un mensaje de Marca Ñ", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((message.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MyMessages.class.getName(), tapTarget(message));

		Notification led = notifications().getNotification(8);
		assertEquals(Notification.FLAG_SHOW_LIGHTS, led.flags);
		assertEquals(300, led.ledOnMS);
		assertEquals(3000, led.ledOffMS);
		assertEquals(2, notifications().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void tapOpensMainScreenForOtherTypesAndLoginWithNoUser() {
		prefs().edit().putString("user", "ana@example.com").commit();
		push("title", "Hola", "subtitle", "Nuevas+ofertas", "type", "newOffers");
		assertEquals(MyFairTime.class.getName(), tapTarget(notifications().getNotification(7)));

		prefs().edit().clear().commit();
		push("title", "Hola", "subtitle", "Nuevos+mensajes", "type", RETARGETING);
		assertEquals(Login_enter.class.getName(), tapTarget(notifications().getNotification(7)));
	}

	@Test
	public void messageMissingAFieldPostsNothing() {
		push("subtitle", "s", "type", RETARGETING);
		push("title", "t", "type", RETARGETING);
		push("title", "t", "subtitle", "s");
		assertEquals(0, notifications().size());
	}

	@Test
	public void sendErrorAndDeletedMessagesPostTheirText() {
		push("message_type", "send_error", "error", "SERVICE_NOT_AVAILABLE");
		String title = notifications().getNotification(7).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		assertTrue(title, title.startsWith("Send error: ") && title.contains("SERVICE_NOT_AVAILABLE"));

		push("message_type", "deleted_messages", "total_deleted", "3");
		title = notifications().getNotification(7).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		assertTrue(title, title.startsWith("Deleted messages on server: ") && title.contains("total_deleted=3"));
		assertEquals(Login_enter.class.getName(), tapTarget(notifications().getNotification(7)));
	}

	@Test
	public void badgeIsWrittenWhereTheLauncherProviderExists() {
		// The first push inserts the row. The second updates the count of that same row instead of
		// adding a new one, and opening Login_enter sets it back to 0.
		BadgeProvider provider = Robolectric.setupContentProvider(BadgeProvider.class, "com.sec.badge");
		push("title", "t", "subtitle", "s", "type", RETARGETING);
		push("title", "t", "subtitle", "s", "type", RETARGETING);
		assertEquals(1, provider.rows.size());
		ContentValues row = provider.rows.get(0);
		assertEquals(context().getPackageName(), row.getAsString("package"));
		assertEquals(SplashActivity.class.getName(), row.getAsString("class"));
		assertEquals(Integer.valueOf(1), row.getAsInteger("badgecount"));

		start(Login_enter.class);
		assertEquals(Integer.valueOf(0), provider.rows.get(0).getAsInteger("badgecount"));
	}

	@Test
	public void noBadgeIsWrittenWithoutTheLauncherProvider() {
		// Without the provider the app writes nothing, but the lights notification is still
		// posted.
		push("title", "t", "subtitle", "s", "type", RETARGETING);
		ShadowContentResolver resolver = shadowOf(context().getContentResolver());
		assertTrue(resolver.getInsertStatements().isEmpty());
		assertTrue(resolver.getUpdateStatements().isEmpty());
		assertNotNull(notifications().getNotification(8));
	}

	@Test
	public void loginAndMainScreenCancelTheNotifications() {
		push("title", "t", "subtitle", "s", "type", RETARGETING);
		assertEquals(2, notifications().size());
		start(Login_enter.class);
		assertEquals(0, notifications().size());

		prefs().edit().putString("user", "ana@example.com").putInt("iduser", 1).commit();
		push("title", "t", "subtitle", "s", "type", RETARGETING);
		assertEquals(2, notifications().size());
		start(MyFairTime.class);
		assertEquals(0, notifications().size());
	}

	/** Delivers a push message as the platform does: the ordered broadcast, then the service it starts. */
	private void push(String... extras) {
		// The category is the app's package, as on GCM receive broadcasts.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context().getPackageName());
		// extras holds alternating keys and values, so an odd count throws on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		context().sendOrderedBroadcast(intent, null);
		idle();
		Intent started = shadowOf((Application) context()).getNextStartedService();
		assertNotNull("the receiver started no service", started);
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// startCommand hands the intent to the IntentService, which does the work on its own
		// worker looper rather than the main one.
		Service service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
		// Draining that looper runs onHandleIntent to completion.
		shadowOf(serviceLooper(service)).idle();
	}

	private static Looper serviceLooper(Service service) {
		try {
			// mServiceLooper is a private field of IntentService, read by reflection because no
			// accessor returns it.
			Field field = android.app.IntentService.class.getDeclaredField("mServiceLooper");
			field.setAccessible(true);
			return (Looper) field.get(service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String tapTarget(Notification notification) {
		// The tap target is the component of the intent saved inside the notification's
		// PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** A launcher badge provider: rows of package, class and count. */
	public static class BadgeProvider extends ContentProvider {
		/**
		 * Rows are kept in insertion order, and the test reads them directly to check inserts and
		 * updates.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Column names match the ContentValues keys that insert stored.
			MatrixCursor cursor = new MatrixCursor(new String[] { "package", "class", "badgecount" });
			for (ContentValues row : rows) {
				cursor.addRow(new Object[] { row.get("package"), row.get("class"), row.get("badgecount") });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new ContentValues(values));
			// The returned id is the new row count, 1 for the first row.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int count = 0;
			for (ContentValues row : rows) {
				// args[0] is matched against package and args[1] against class. Matching rows are
				// changed in place, and the number changed is returned.
				if (args[0].equals(row.getAsString("package")) && args[1].equals(row.getAsString("class"))) {
					row.putAll(values);
					count++;
				}
			}
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes nothing and reports zero rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
