/*
 * Exercises the earnings, payment history, inbox and advertiser message screens against ApiStub.
 * Server state is built through its HTTP endpoints: completeOffer lists social offers and reports
 * a watched video so the user is paid, and sendViewRetargeting marks messages viewed. Screens are
 * reached through the drawer or started directly. Each is then checked through its views, the
 * intents it starts, the preferences, and ApiStub's records and request log, searched by logHas.
 * Images load on AQuery's background threads, so awaitImage polls until a drawable arrives.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import models.PaidContainerJSON;
import models.PaidJSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utils.PaidAdapter;

/** Earnings (MyPaids), history (MyPaymentsHistory), inbox (MyMessages) and AdvertiserMessageAct. */
public class EarningsTest extends FairTimeTestBase {

	/**
	 * The pattern has no fractional seconds, which is why created_at is cut to 19 characters
	 * before it is parsed.
	 */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Test
	public void myPaidsShowsLatestEarningSharesItAndOpensTheCampaignMessage() throws Exception {
		// Offer 21 pays 0.80 and offer 41 pays 0.45, as the history rows show, so after both the
		// balance is 1.25.
		completeOffer(1, 21, 2);
		completeOffer(1, 41, 4);
		// idcampaing chooses the campaign whose message the screen shows; new_messages starts at 2
		// so that the decrement on viewing can be seen.
		prefs().edit().putInt("iduser", 1).putInt("idcampaing", 4).putInt("new_messages", 2).commit();

		// Drawer item 2 opens MyPaids.
		Activity paids = viaDrawer(2);
		assertEquals(MyPaids.class, paids.getClass());
		// The price shows the latest earning, 0.45, and the total shows the running balance.
		assertEquals(String.format("%.2f", 0.45) + str(R.string.euro), text(paids, R.id.price_text));
		assertEquals(String.format("%.2f", 1.25) + str(R.string.euro), text(paids, R.id.total));
		awaitImage((ImageView) paids.findViewById(R.id.brandimage));
		assertEquals("Viajes Océano", text(paids, R.id.brandretargeting));
		assertEquals("Tu escapada con un 15 % menos", text(paids, R.id.textoretargeting));
		awaitImage((ImageView) paids.findViewById(R.id.imageretargeting));
		// Showing the unviewed message marks it VIEWED on the server and lowers new_messages from
		// 2 to 1, while the older message stays NOT_VIEWED.
		assertEquals(1, prefs().getInt("new_messages", -1));
		List<Map<String, Object>> messages = ApiStub.retargetings(1);
		assertEquals("VIEWED", messages.get(0).get("status"));
		assertEquals("NOT_VIEWED", messages.get(1).get("status"));

		click(paids, R.string.lay_share);
		Intent chooser = shadowOf(paids).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(str(R.string.share_with), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text starts with the amount and brand of the latest earning.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				"He ganado " + String.format("%.2f", 0.45) + " € gracias a Viajes Océano y a Fairtime. " + str(R.string.start_money)));

		click(paids, R.string.lay_go_site);
		Intent browser = shadowOf(paids).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ApiStub.start() + "/landing/c4", browser.getDataString());
		// Going to the site records one click on the shown message before the browser intent is
		// sent.
		assertEquals(1, ApiStub.retargetings(1).get(0).get("clicks"));

		click(paids, R.string.lay_paids_history);
		assertEquals(MyPaymentsHistory.class.getName(), next(paids));
		// Opening the history finishes MyPaids.
		assertTrue(paids.isFinishing());
	}

	@Test
	public void myPaidsWithoutEarningsMessageOrServerShowsWhatItCan() throws Exception {
		// User 99 is unknown to ApiStub, so the request is refused; the literal toast appears and
		// the empty-state box stays hidden.
		prefs().edit().putInt("iduser", 99).commit();
		MyPaids paids = start(MyPaids.class);
		assertEquals("Error de conexion", toast());
		assertEquals(View.GONE, paids.findViewById(R.id.no_advs_container).getVisibility());

		prefs().edit().putInt("iduser", 1).putInt("idcampaing", 2).commit();
		paids = start(MyPaids.class);
		// With no earnings the empty state is shown, the balance is hidden, and no message lookup
		// is made.
		assertEquals(View.VISIBLE, paids.findViewById(R.id.no_advs_container).getVisibility());
		assertEquals(View.GONE, paids.findViewById(R.id.balance).getVisibility());
		assertFalse(logHas("lastIdRetargeting"));
		// An earning dated without fractional seconds is shown too.
		PaidContainerJSON dated = new PaidContainerJSON();
		// This date lacks the ".0" the server appends, and paintlist still shows the row; the
		// total is the helper's fixed balance of 100.
		dated.getList().add(paid("ENGAGEMENT", 0.5, "2015-03-10 00:30:00"));
		paids.paintlist(dated);
		assertEquals(String.format("%.2f", 100.0) + str(R.string.euro), text(paids, R.id.total));

		// An earning, but its campaign has no message: nothing shown or marked; "see" is refused.
		completeOffer(1, 21, 2);
		// Campaign 3 has no message, so lastIdRetargeting answers 404, and nothing is shown or
		// marked, with no toast.
		prefs().edit().putInt("idcampaing", 3).putInt("new_messages", 5).commit();
		ShadowToast.reset();
		paids = start(MyPaids.class);
		assertEquals(View.VISIBLE, paids.findViewById(R.id.balance).getVisibility());
		assertTrue(logHas("GET /api/1/lastIdRetargeting/3 -> 404"));
		assertEquals("", text(paids, R.id.brandretargeting));
		assertFalse(logHas("sendViewRetargeting"));
		assertNull(ShadowToast.getLatestToast());
		click(paids, R.string.lay_go_site);
		// With no message loaded, the click goes out for retargeting id 0 and is refused, which
		// ends in a connection error and no browser.
		assertTrue(logHas("POST /api/1/sendRetargetingURL/0/1 -> 404"));
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(paids));

		// A message already viewed is shown again without lowering new_messages.
		assertEquals(200, call("PUT", "sendViewRetargeting/1/1", null));
		// The message was marked viewed just before, so showing it again leaves new_messages at 5
		// and raises no toast.
		prefs().edit().putInt("idcampaing", 2).commit();
		ShadowToast.reset();
		paids = start(MyPaids.class);
		assertEquals("Coches Brío", text(paids, R.id.brandretargeting));
		assertEquals(5, prefs().getInt("new_messages", -1));
		assertNull(ShadowToast.getLatestToast());

		// The campaign's newest message is another user's: the server refuses to mark it.
		completeOffer(2, 21, 2);
		// After user 2's offer the campaign's newest message belongs to user 2, so marking it for
		// user 1 gets a 404 and a connection error, and it stays NOT_VIEWED.
		paids = start(MyPaids.class);
		assertTrue(logHas("PUT /api/1/sendViewRetargeting/2/1 -> 404"));
		assertEquals(str(R.string.conexion_error), toast());
		assertEquals("NOT_VIEWED", ApiStub.retargetings(2).get(0).get("status"));
	}

	@Test
	public void historyListsEveryEarningInOrderWithLocalTimeAndLabel() throws Exception {
		completeOffer(1, 21, 2);
		completeOffer(1, 41, 4);
		prefs().edit().putInt("iduser", 1).putInt("idcampaing", 4).commit();
		Activity paids = viaDrawer(2);
		click(paids, R.string.lay_paids_history);
		Activity history = follow(paids);
		assertEquals(MyPaymentsHistory.class, history.getClass());

		ListView list = (ListView) history.findViewById(R.id.listmypaids);
		// The list has one header view, so its rows come from the wrapped adapter.
		assertEquals(1, list.getHeaderViewsCount());
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Map<String, Object>> payments = ApiStub.payments(1);
		assertEquals(2, rows.getCount());
		// Rows come newest first: 0.45 with balance 1.25, then 0.80 with balance 0.80.
		double[] money = {0.45, 0.80};
		double[] balance = {1.25, 0.80};
		for (int i = 0; i < 2; i++) {
			View row = rows.getView(i, null, list);
			assertEquals(String.format("%.2f", money[i]) + "€", rowText(row, R.id.price_text));
			assertEquals(String.format("%.2f", balance[i]) + "€", rowText(row, R.id.price_balance));
			assertEquals(str(R.string.have_paid), rowText(row, R.id.text_paid));
			String created = (String) payments.get(i).get("created_at");
			// The expected date takes the server's wall time as +01:00 and shifts it to the device
			// zone.
			assertEquals(LocalDateTime.parse(created.substring(0, 19), STAMP).atOffset(ZoneOffset.ofHours(1))
					.atZoneSameInstant(ZoneId.systemDefault()).format(STAMP), rowText(row, R.id.date_text));
			awaitImage((ImageView) row.findViewById(R.id.brandimage));
		}
	}

	@Test
	public void historyEmptyRefusedAndEachPaymentTypeLabel() {
		prefs().edit().putInt("iduser", 1).commit();
		// User 1 without earnings gets the empty state, with the list hidden.
		MyPaymentsHistory history = start(MyPaymentsHistory.class);
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_advs_container).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.listcontainer).getVisibility());

		prefs().edit().putInt("iduser", 99).commit();
		start(MyPaymentsHistory.class);
		assertEquals("Error de conexion", toast());

		// Rows convert the server's GMT+01:00 wall time to the device zone and label each type.
		TimeZone zone = TimeZone.getDefault();
		// UTC makes the shift exact: 00:30 at +01:00 becomes 23:30 the day before, and 12:00:05.0
		// becomes 11:00:05 with the fraction dropped; the July row shows the offset stays +01:00
		// in summer too.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			ArrayList<PaidJSON> data = new ArrayList<>();
			// A PAYMENT row is labelled have_ingresed and shows its negative amount as is, while
			// TRANSFERENCIA_FALLIDA is labelled fail_transfer.
			data.add(paid("PAYMENT", -20, "2015-03-10 00:30:00"));
			data.add(paid("TRANSFERENCIA_FALLIDA", 20, "2015-07-01 12:00:05.0"));
			PaidAdapter adapter = new PaidAdapter(history, R.layout.paidrow, data);
			ListView parent = (ListView) history.findViewById(R.id.listmypaids);
			View row = adapter.getView(0, null, parent);
			assertEquals(str(R.string.have_ingresed), rowText(row, R.id.text_paid));
			assertEquals("2015-03-09 23:30:00", rowText(row, R.id.date_text));
			assertEquals(String.format("%.2f", -20.0) + "€", rowText(row, R.id.price_text));
			row = adapter.getView(1, null, parent);
			assertEquals(str(R.string.fail_transfer), rowText(row, R.id.text_paid));
			assertEquals("2015-07-01 11:00:05", rowText(row, R.id.date_text));
		} finally {
			// Restores the device zone so that later tests are unaffected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void inboxShowsNewAndOpenedMessagesAndOpensOne() throws Exception {
		completeOffer(1, 21, 2);
		completeOffer(1, 41, 4);
		// Marks the first offer's message viewed, which leaves only the campaign 4 message new.
		assertEquals(200, call("PUT", "sendViewRetargeting/1/1", null));
		prefs().edit().putInt("iduser", 1).putInt("new_messages", 1).commit();

		Activity inbox = viaDrawer(3);
		assertEquals(MyMessages.class, inbox.getClass());
		ListView list = (ListView) inbox.findViewById(R.id.listmymessages);
		assertEquals(View.GONE, inbox.findViewById(R.id.no_advs_container).getVisibility());
		// Both messages are listed newest first, and the resource behind the envelope icon tells a
		// new message from an opened one.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Viajes Océano", rowText(first, R.id.brand_name));
		assertEquals("Tu escapada con un 15 % menos", rowText(first, R.id.message_content));
		assertEquals(R.drawable.ic_mymessages_new, envelope(first));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Coches Brío", rowText(second, R.id.brand_name));
		assertEquals(R.drawable.ic_mymessages_open, envelope(second));

		// Opening the new message marks it viewed, drops new_messages from 1 to 0 and redraws its
		// envelope as opened.
		list.performItemClick(first, 0, 0);
		idle();
		assertEquals(0, prefs().getInt("new_messages", -1));
		assertEquals("VIEWED", ApiStub.retargetings(1).get(0).get("status"));
		assertEquals(R.drawable.ic_mymessages_open, envelope(list.getAdapter().getView(0, null, list)));
		Intent open = shadowOf(inbox).getNextStartedActivity();
		assertEquals(AdvertiserMessageAct.class.getName(), open.getComponent().getClassName());
		assertEquals("Viajes Océano", open.getStringExtra("brand"));
		assertEquals("Tu escapada con un 15 % menos", open.getStringExtra("description"));
		assertEquals(ApiStub.start() + "/img/ret4.png", open.getStringExtra("image"));
		assertEquals(ApiStub.start() + "/landing/c4", open.getStringExtra("url"));
		// The extras carry the message, and retargeting_id 2 is the second message created.
		assertEquals(2, open.getIntExtra("retargeting_id", 0));
	}

	@Test
	public void inboxEmptyAlreadyViewedAndRefusedMessage() throws Exception {
		prefs().edit().putInt("iduser", 1).putInt("new_messages", 4).commit();
		MyMessages inbox = start(MyMessages.class);
		// With no messages the empty state is visible and the list hidden.
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_advs_container).getVisibility());
		assertEquals(View.GONE, inbox.findViewById(R.id.listmymessages).getVisibility());

		completeOffer(1, 21, 2);
		assertEquals(200, call("PUT", "sendViewRetargeting/1/1", null));
		inbox = start(MyMessages.class);
		ListView list = (ListView) inbox.findViewById(R.id.listmymessages);
		// The only message is already viewed, so opening it keeps new_messages at 4 and still
		// starts AdvertiserMessageAct.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals(4, prefs().getInt("new_messages", -1));
		assertEquals(AdvertiserMessageAct.class.getName(), next(inbox));

		ApiStub.reset(); // the server no longer knows the message
		// After the reset the same click ends in a connection error and starts no activity.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(inbox));
	}

	@Test
	public void advertiserMessageShowsItAndGoToSiteRecordsTheClick() throws Exception {
		completeOffer(1, 21, 2);
		prefs().edit().putInt("iduser", 1).commit();
		// Drawer item 3 opens MyMessages, and clicking its first row opens the message.
		Activity inbox = viaDrawer(3);
		((ListView) inbox.findViewById(R.id.listmymessages)).performItemClick(null, 0, 0);
		idle();
		Activity message = follow(inbox);
		assertEquals(AdvertiserMessageAct.class, message.getClass());
		assertEquals("Coches Brío", text(message, R.id.mytextactionbar));
		assertEquals("Pide tu prueba de conducción gratis", text(message, R.id.mytextmessage));
		awaitImage((ImageView) message.findViewById(R.id.myimagemessage));

		click(message, R.string.lay_go_site);
		// The click is recorded before the browser intent goes out.
		assertEquals(1, ApiStub.retargetings(1).get(0).get("clicks"));
		Intent browser = shadowOf(message).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ApiStub.start() + "/landing/c2", browser.getDataString());
	}

	@Test
	public void advertiserMessageRotatedStillShowsImageAndGoesToSite() throws Exception {
		completeOffer(1, 21, 2);
		prefs().edit().putInt("iduser", 1).commit();
		Intent open = new Intent(context(), AdvertiserMessageAct.class).putExtra("brand", "Coches Brío")
				.putExtra("image", ApiStub.start() + "/img/ret2.png").putExtra("url", ApiStub.start() + "/landing/c2")
				.putExtra("retargeting_id", 1);
		// recreate destroys and rebuilds the activity as a rotation does, so the image and the
		// button must work again from the intent.
		Activity message = Robolectric.buildActivity(AdvertiserMessageAct.class, open).setup().recreate().get();
		idle();
		awaitImage((ImageView) message.findViewById(R.id.myimagemessage));
		click(message, R.string.lay_go_site);
		assertEquals(1, ApiStub.retargetings(1).get(0).get("clicks"));
		assertEquals(ApiStub.start() + "/landing/c2", shadowOf(message).getNextStartedActivity().getDataString());
	}

	@Test
	public void advertiserMessageRefusedClickOrMissingAddress() throws Exception {
		completeOffer(1, 21, 2);
		prefs().edit().putInt("iduser", 1).commit();
		Intent noId = new Intent(context(), AdvertiserMessageAct.class)
				.putExtra("brand", "Coches Brío").putExtra("url", ApiStub.start() + "/landing/c2");
		// Without retargeting_id the click is sent for id 0 and refused.
		AdvertiserMessageAct message = start(AdvertiserMessageAct.class, noId);
		click(message, R.string.lay_go_site);
		assertTrue(logHas("POST /api/1/sendRetargetingURL/0/1 -> 404"));
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(message));

		// With an id but no url the click is still recorded, then page_not_found shows and no
		// browser starts.
		message = start(AdvertiserMessageAct.class, new Intent(context(), AdvertiserMessageAct.class).putExtra("retargeting_id", 1));
		click(message, R.string.lay_go_site);
		assertEquals(1, ApiStub.retargetings(1).get(0).get("clicks"));
		assertEquals(str(R.string.page_not_found), toast());
		assertNull(next(message));
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** Lists the social offers as that user, then reports the video of an offer of a campaign without a poll: the stand-in pays it. */
	private void completeOffer(int user, int offer, int campaign) throws IOException {
		// Offers are listed as the user first; the video report for that offer and campaign then
		// pays it.
		assertEquals(200, call("POST", "advertisements",
				"{\"InterestField_id\":0,\"app_user_id\":" + user + ",\"is_social\":true,\"time\":600}"));
		assertEquals(200, call("PUT", "putVideo/" + offer + "/" + campaign, null));
	}

	/** Opens the main screen, its drawer from the bar icon, and the screen of that item. */
	private Activity viaDrawer(int item) {
		MyFairTime main = start(MyFairTime.class);
		// The drawer opens from the icon in the action bar's custom view.
		main.getActionBar().getCustomView().findViewById(R.id.drawer_icon).performClick();
		ListView drawer = (ListView) main.findViewById(R.id.base_drawer_list);
		// The position and the id are both the item index.
		drawer.performItemClick(null, item, item);
		return follow(main);
	}

	/** Waits for AQuery to load the image from the stand-in. */
	private void awaitImage(ImageView view) throws InterruptedException {
		// Up to 200 tries of 50 ms, about 10 seconds in all; idle runs the main-thread callback
		// that sets the drawable.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(view.getDrawable());
	}

	private boolean logHas(String part) {
		// Scans ApiStub's request log, whose lines read like "GET /api/1/lastIdRetargeting/3 ->
		// 404".
		for (String line : ApiStub.log()) {
			if (line.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int envelope(View row) {
		// Robolectric records the resource id a drawable was made from, which tells the new
		// envelope from the open one.
		return shadowOf(((ImageView) row.findViewById(R.id.envelope)).getDrawable()).getCreatedFromResId();
	}

	private static PaidJSON paid(String type, double money, String createdAt) {
		PaidJSON p = new PaidJSON();
		p.type = type;
		p.money = money;
		// The balance is fixed at 100 for every row built here; the tests vary created_at to check
		// date parsing.
		p.balance = 100;
		p.brand = "Fairtime";
		p.created_at = createdAt;
		return p;
	}
}
