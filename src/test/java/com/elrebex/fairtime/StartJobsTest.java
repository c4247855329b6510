/*
 * Drives the card-entry screen, the login-choice screen and the analytics hits through the helpers
 * of FairTimeTestBase, then checks what each action left behind: stored preferences, the next
 * started activity and the toast shown. Analytics hits are read back from the log tag GAv4, where
 * Tracker writes each hit as the string form of its parameter map. For that reason the assertions
 * look for substrings such as &t=screenview. Tests that read hits clear the log first, so that
 * only the hits from the step under test are counted.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The card screen, the login choice screen and the analytics hits. */
public class StartJobsTest extends FairTimeTestBase {

	@Test
	public void validCardIsStoredAndOpensLoginChoice() {
		// 12345674 is accepted, while 12345670 in the next test differs only in its last digit and
		// is refused, so that digit is what the check rejects.
		TarjetaRenfeActivity card = start(TarjetaRenfeActivity.class);
		setText(card, R.id.etTarjeta, "12345674");
		click(card, R.string.lay_card_accept);

		assertEquals(1, prefs().getInt("isRenfe", 0));
		assertEquals("12345674", prefs().getString("tarjetaRenfe", null));
		Intent next = shadowOf(card).getNextStartedActivity();
		assertEquals(IntroLoginActivity.class.getName(), next.getComponent().getClassName());
		// The comparison is exact, so the card screen sets these two flags and no others, which
		// leaves the login choice with an emptied back stack.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}

	@Test
	public void wrongCheckDigitAndWrongLengthShowTheirOwnToasts() {
		TarjetaRenfeActivity card = start(TarjetaRenfeActivity.class);
		setText(card, R.id.etTarjeta, "12345670");
		click(card, R.string.lay_card_accept);
		assertEquals(str(R.string.error_tarjeta_renfe2), toast());

		// A seven-digit number and an empty field both give the other message,
		// error_tarjeta_renfe, not the check-digit one.
		setText(card, R.id.etTarjeta, "1234567");
		click(card, R.string.lay_card_accept);
		assertEquals(str(R.string.error_tarjeta_renfe), toast());

		setText(card, R.id.etTarjeta, "");
		click(card, R.string.lay_card_accept);
		assertEquals(str(R.string.error_tarjeta_renfe), toast());

		// None of the three failed attempts started a screen or wrote either preference.
		assertNull(next(card));
		assertFalse(prefs().contains("isRenfe"));
		assertFalse(prefs().contains("tarjetaRenfe"));
	}

	@Test
	public void notAUserOpensLoginChoiceWithoutStoringACard() {
		TarjetaRenfeActivity card = start(TarjetaRenfeActivity.class);
		click(card, R.string.lay_card_not_user);
		assertEquals(IntroLoginActivity.class.getName(), next(card));
		assertFalse(prefs().contains("isRenfe"));
	}

	@Test
	public void loginChoiceStoresPushIdAndOpensLoginOrSignUp() {
		IntroLoginActivity intro = start(IntroLoginActivity.class);
		String regid = prefs().getString("regid", null);
		// The push id is the sender id, a colon, and at least one more character after it.
		assertTrue(regid, regid != null && regid.startsWith(str(R.string.sender_id_push) + ":")
				&& regid.length() > str(R.string.sender_id_push).length() + 1);

		click(intro, R.string.lay_login);
		assertEquals(Login_enter.class.getName(), next(intro));
		click(intro, R.string.lay_new_user);
		assertEquals(New_User.class.getName(), next(intro));
	}

	@Test
	public void screenOpeningLogsItsScreenView() {
		// The log is cleared first so that lastHit sees the screenview from this start and not one
		// from an earlier test.
		ShadowLog.clear();
		start(TarjetaRenfeActivity.class);
		String hit = lastHit();
		assertTrue(hit, hit.contains("&t=screenview"));
		assertTrue(hit, hit.contains("&cd=TarjetaRenfeActivity"));
		assertTrue(hit, hit.contains("&tid=" + str(R.string.ga_property_id)));
	}

	@Test
	public void exceptionAndEventHitsCarryTheirFields() {
		// The user id is stored before the screen starts, and it then appears as &uid=7 on every
		// later hit.
		prefs().edit().putInt("iduser", 7).commit();
		TarjetaRenfeActivity card = start(TarjetaRenfeActivity.class);
		// Clearing after start drops the card screen's own screenview, so the last hit is the one
		// the refused card produced.
		ShadowLog.clear();
		setText(card, R.id.etTarjeta, "123");
		click(card, R.string.lay_card_accept);
		String hit = lastHit();
		assertTrue(hit, hit.contains("&t=exception"));
		// The description must match exactly, including the tab between the location and the
		// message.
		assertTrue(hit, hit.contains("&exd=AND - TarjetaRenfeActivity.java:acceptCard\tTarjeta +Renfe incorrecta"));
		assertTrue(hit, hit.contains("&uid=7"));

		ShadowLog.clear();
		start(ZappChannelsActivity.class);
		List<String> hits = hits();
		// Starting the channels screen logs exactly two hits, and the second one is the event
		// checked below.
		assertEquals(hits.toString(), 2, hits.size());
		String event = hits.get(1);
		assertTrue(event, event.contains("&t=event"));
		assertTrue(event, event.contains("&ec=EVENT"));
		assertTrue(event, event.contains("&ea=ZAPP_CHANNELS"));
		// No label was set on this event, so the map prints its value as null.
		assertTrue(event, event.contains("&el=null"));
		assertTrue(event, event.contains("&uid=7"));
	}

	private List<String> hits() {
		List<String> hits = new ArrayList<>();
		// Messages are kept in the order they were logged, so the last element is the newest hit.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			hits.add(item.msg);
		}
		return hits;
	}

	private String lastHit() {
		List<String> hits = hits();
		// Fails with a clear message rather than an index error when nothing was logged.
		assertFalse("no GA hit logged", hits.isEmpty());
		return hits.get(hits.size() - 1);
	}

}
