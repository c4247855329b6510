/*
 * Runs the earning flow against ApiStub. The main screen's time and interest choice builds the
 * offers intent. The offers list stores the picked offer in preferences and opens the video
 * screen. Finishing the video leads to the campaign poll or the landing page, and the polls lead
 * to payment. Screens are started through go so the After hook can cancel the Timer each timed
 * screen holds. Assertions read back preferences, JSON files in the activity cache directory, and
 * the engagements, payments and retargetings stored by the stub. Reflection feeds status names
 * straight into MyFairTime's inner status task.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import apistub.ApiStub;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import models.Message;
import models.PollJSON;
import models.ProfileSingleton;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.TimerListener;

/** Main screen, drawer, offers, ad video, polls and the social page. */
public class OffersTest extends FairTimeTestBase {

	/**
	 * Every activity started through go, kept so stopTimers can reach its timer.
	 */
	private final List<Activity> opened = new ArrayList<>();
	private String base;

	@Before
	public void clearProfile() {
		// The expected media and landing URLs are built from this property.
		base = System.getProperty("api.url");
		// The profile singleton outlives activities, so it is cleared before each test to stop
		// nationality and time leaking between tests.
		ProfileSingleton.getInstance().reset();
	}

	@After
	public void stopTimers() {
		for (Activity a : opened) {
			// Only the three timed screen types carry a timer; every other activity maps to null.
			Timer t = a instanceof VideoPrueba ? ((VideoPrueba) a).timer
					: a instanceof TestActivity ? ((TestActivity) a).timer
					: a instanceof TestFairtime ? ((TestFairtime) a).timer : null;
			if (t != null) {
				// Cancelling discards the countdown's scheduled tasks so they cannot run after the
				// test ends.
				t.cancel();
			}
		}
	}

	// ---- MyFairTime and the drawer ------------------------------------------------------

	@Test
	public void mainScreenOpensTheOffersForTheChosenTimeAndInterest() throws Exception {
		readyUser();
		MyFairTime fair = go(MyFairTime.class, new Intent(context(), MyFairTime.class));
		assertEquals(str(R.string.nationalities_1), ProfileSingleton.getInstance().getNationality());
		// A positive profile_id shows the screen loaded the profile that readyUser sent.
		assertTrue(prefs().getInt("profile_id", 0) > 0);
		assertTrue(fair.btwin.isEnabled());
		assertEquals(0, ShadowToast.shownToastCount());

		// With no time button chosen, win only toasts select_time and starts nothing.
		fair.btwin.performClick();
		assertEquals(str(R.string.select_time), toast());
		assertNull(next(fair));

		fair.findViewById(R.id.time_5m).performClick();
		fair.spininterest.setSelection(5);
		fair.btwin.performClick();
		// time_5m gives 300 seconds. The intent carries the spinner position 5 as interest_id, and
		// is_social is false for win.
		assertOffers(shadowOf(fair).getNextStartedActivity(), 5, false, 300);

		fair.findViewById(R.id.time_3m).performClick();
		fair.spininterest.setSelection(0);
		// btfeel sends is_social true; time_3m gives 180 seconds.
		fair.btfeel.performClick();
		assertOffers(shadowOf(fair).getNextStartedActivity(), 0, true, 180);

		fair.findViewById(R.id.time_10m).performClick();
		// Choosing 10 minutes deselects the 3-minute button. The spinner stays at 0 from the step
		// before, so the intent carries 0 and 600.
		assertFalse(fair.bt3min.isSelected());
		fair.btwin.performClick();
		assertOffers(shadowOf(fair).getNextStartedActivity(), 0, false, 600);

		// With a null view, openCustomDialog still shows an AlertDialog. Its positive button
		// dismisses it once the looper runs.
		fair.openCustomDialog(null);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(info.isShowing());
	}

	@Test
	public void userStatusShowsItsMessageAndBlocksWinningOrLogsOut() throws Exception {
		// No profile and no payment details yet: both reported; "win" disabled.
		prefs().edit().putInt("iduser", 1).putFloat("dailymaxmoney", 30f).commit();
		MyFairTime fair = go(MyFairTime.class, new Intent(context(), MyFairTime.class));
		// The first toast is profile_not_found. The latest is the payment-details message, with
		// the 30 limit formatted by %.2f in the default locale, e.g. 30.00.
		assertEquals(str(R.string.profile_not_found), toastText(0));
		assertEquals(str(R.string.status_messages_06) + " " + String.format("%.2f", 30f) + str(R.string.status_messages_06bis), toast());
		assertFalse(fair.btwin.isEnabled());
		assertTrue(fair.btfeel.isEnabled());

		readyUser();
		// With the stub's daily maximum set to 0, the screen shows status_messages_04 and keeps
		// win disabled.
		ApiStub.setMaxDailyMoney(0);
		fair = go(MyFairTime.class, new Intent(context(), MyFairTime.class));
		assertEquals(str(R.string.status_messages_04), toast());
		assertFalse(fair.btwin.isEnabled());

		// Statuses only the payment provider sets: fed to the screen's own status handling.
		Object[][] codes = {
			{"NOT_PAYMENT_DETAILS_AC04", R.string.status_messages_07}, {"NOT_PAYMENT_DETAILS_AC06", R.string.status_messages_08},
			{"NOT_PAYMENT_DETAILS_BE01", R.string.status_messages_09}, {"NOT_PAYMENT_DETAILS_BE06", R.string.status_messages_10},
			{"NOT_PAYMENT_DETAILS_BE07", R.string.status_messages_11}, {"NOT_PAYMENT_DETAILS_CNOR", R.string.status_messages_12},
			{"NOT_PAYMENT_DETAILS_MD07", R.string.status_messages_13}, {"NOT_PAYMENT_DETAILS_RC01", R.string.status_messages_14},
			{"NOT_PAYMENT_DETAILS_RR03", R.string.status_messages_15}, {"DAY_LIMIT_ENGAGEMENTS", R.string.status_messages_03},
			{"MONTH_LIMIT_MONEY", R.string.status_messages_05}};
		for (Object[] code : codes) {
			// Win is re-enabled before each status, so the disabled check proves that this status
			// disabled it. The status name is the assertion message, which points to the failing
			// row.
			fair.btwin.setEnabled(true);
			status(fair, (String) code[0]);
			assertEquals((String) code[0], str((Integer) code[1]), toast());
			assertFalse((String) code[0], fair.btwin.isEnabled());
		}

		// ApiStub.userId maps the seeded email to its id. That user's status sends the screen to
		// login and finishes it.
		prefs().edit().putInt("iduser", ApiStub.userId("bloqueado@example.com")).commit();
		fair = go(MyFairTime.class, new Intent(context(), MyFairTime.class));
		assertEquals(str(R.string.status_messages_02), toast());
		assertEquals(IntroLoginActivity.class.getName(), next(fair));
		assertTrue(fair.isFinishing());
	}

	@Test
	public void unreadableProfileIsReportedAndNotTakenAsTheUsers() throws Exception {
		readyUser();
		// Stored with a zip code the app cannot read back.
		assertEquals(200, call("POST", "sendProfile", "{\"app_user_id\":1,\"zip_code\":{\"code\":\"28001\"},\"profile_option\":[]}"));
		// This second sendProfile stores zip_code as an object where readyUser sent a string. The
		// screen then reports profile_not_found and leaves nationality null.
		go(MyFairTime.class, new Intent(context(), MyFairTime.class));
		assertEquals(str(R.string.profile_not_found), toast());
		assertNull(ProfileSingleton.getInstance().getNationality());
	}

	@Test
	public void drawerOpensEveryScreenAndMarksTheCurrentOne() throws Exception {
		readyUser();
		MyFairTime fair = go(MyFairTime.class, new Intent(context(), MyFairTime.class));
		ListView menu = fair.mDrawerList;
		// The list starts hidden. The action bar's drawer icon makes it visible with row 1, the
		// current screen, checked.
		assertEquals(View.GONE, menu.getVisibility());
		fair.getActionBar().getCustomView().findViewById(R.id.drawer_icon).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(menu.isItemChecked(1));

		// Choosing the current screen's row starts nothing and hides the list again.
		menu.performItemClick(null, 1, 1);
		assertNull(next(fair));
		assertEquals(View.GONE, menu.getVisibility());
		Class<?>[] screens = {MyPaids.class, MyMessages.class, ZappChannelsActivity.class, MySettings.class, InfoActivity.class};
		// Rows 2 to 6 map in order to screens[pos - 2], e.g. row 3 opens MyMessages. next removes
		// each intent, so every check sees only the latest start.
		for (int pos = 2; pos <= 6; pos++) {
			menu.performItemClick(null, pos, pos);
			assertEquals(screens[pos - 2].getName(), next(fair));
		}

		// Inside MyMessages, row 3 is checked and row 1 returns to MyFairTime.
		menu.performItemClick(null, 3, 3);
		MyMessages messages = go(MyMessages.class, shadowOf(fair).getNextStartedActivity());
		assertTrue(messages.mDrawerList.isItemChecked(3));
		messages.mDrawerList.performItemClick(null, 1, 1);
		assertEquals(MyFairTime.class.getName(), next(messages));
	}

	// ---- MyOffers -----------------------------------------------------------------------

	@Test
	public void offersAreListedAndThePickedOneIsStoredForItsVideo() throws Exception {
		readyUser();
		MyOffers offers = go(MyOffers.class, offersIntent(5, false, 180));
		// ApiStub.log holds lines of the form "METHOD path -> status".
		assertTrue(ApiStub.log().contains("POST /api/1/advertisements -> 200"));
		assertEquals(1, offers.offersArray.size());
		View row = offers.offersList.getAdapter().getView(0, null, offers.offersList);
		assertEquals("Mira el anuncio de Zumos Alba y responde una encuesta", text(row, R.id.offer_description));
		// A prize of 0.5 is formatted to two decimals and followed by the euro string.
		assertEquals(String.format("%.2f", 0.5) + str(R.string.euro), text(row, R.id.offer_prize));
		ImageView brand = (ImageView) row.findViewById(R.id.image_brand);
		// The brand image arrives off the main looper. The loop sleeps and idles up to 100 times
		// at 50 ms, about five seconds, until a drawable is set.
		for (int i = 0; i < 100 && brand.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(brand.getDrawable() instanceof BitmapDrawable);

		// Clicking row 0 stores campaign 1, offer 11, bid 0.5 and the retargeting fields. It also
		// copies the intent's 180 seconds into the singleton.
		offers.offersList.performItemClick(row, 0, 0);
		assertEquals(1, prefs().getInt("idcampaing", 0));
		assertEquals(11, prefs().getInt("idoffer", 0));
		assertEquals(0.5f, prefs().getFloat("lastbid", 0), 0);
		assertEquals(1, prefs().getInt("retargeting_id", 0));
		assertEquals("Zumos Alba: sabor natural", prefs().getString("retargeting_name", null));
		assertEquals("Zumos Alba", prefs().getString("retargeting_brand", null));
		assertEquals("Un 20 % de descuento en tu próximo pack de zumos", prefs().getString("retargeting_description", null));
		assertEquals(base + "/landing/c1", prefs().getString("retargeting_url", null));
		assertEquals(base + "/img/ret1.png", prefs().getString("retargeting_filename", null));
		assertEquals(180, ProfileSingleton.getInstance().time);
		// The video intent carries the media URL, issocial false, haspoll true and the landing URL
		// under urllauncher.
		Intent video = shadowOf(offers).getNextStartedActivity();
		assertEquals(VideoPrueba.class.getName(), video.getComponent().getClassName());
		assertEquals(base + "/video/spot1.mp4", video.getStringExtra("url"));
		assertFalse(video.getBooleanExtra("issocial", true));
		assertTrue(video.getBooleanExtra("haspoll", false));
		assertEquals(base + "/landing/c1", video.getStringExtra("urllauncher"));

		MyOffers social = go(MyOffers.class, offersIntent(0, true, 180));
		row = social.offersList.getAdapter().getView(0, null, social.offersList);
		// In a social list the prize view is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.offer_prize).getVisibility());

		// Interest 45 with 600 seconds yields no offers here, so the empty view replaces the list.
		MyOffers none = go(MyOffers.class, offersIntent(45, false, 600));
		assertEquals(View.VISIBLE, none.noOffers.getVisibility());
		assertEquals(View.GONE, none.offersList.getVisibility());

		// With the unknown user 99 the offers request fails and conexion_error is shown.
		prefs().edit().putInt("iduser", 99).commit();
		go(MyOffers.class, offersIntent(5, false, 180));
		assertEquals(str(R.string.conexion_error), toast());
	}

	// ---- VideoPrueba --------------------------------------------------------------------

	@Test
	public void offerVideoCountsDownCachesThePollsAndReportsTheViewing() throws Exception {
		readyUser();
		VideoPrueba video = go(VideoPrueba.class, pickOffer(5, false, 180, 11));
		// The VideoView is pointed at the URL from the intent.
		assertEquals(base + "/video/spot1.mp4", shadowOf(videoView(video)).getVideoURIString());
		ObjectMapper mapper = new ObjectMapper();
		// On start the screen writes poll.json with 4 questions and pollf.json with 5 into its
		// cache directory.
		assertEquals(4, mapper.readValue(new File(video.getCacheDir(), "poll.json"), PollJSON.class).questions.size());
		assertEquals(5, mapper.readValue(new File(video.getCacheDir(), "pollf.json"), PollJSON.class).questions.size());

		// The countdown runs on the Timer's own thread. The loop waits up to about five seconds
		// for the singleton time to drop below 180.
		for (int i = 0; i < 100 && ProfileSingleton.getInstance().time == 180; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(ProfileSingleton.getInstance().time < 180);

		// Completion opens the campaign poll and finishes. The stub's engagement for offer 11 is
		// then viewed but not yet paid.
		complete(video);
		assertEquals(TestActivity.class.getName(), next(video));
		assertTrue(video.isFinishing());
		Map<String, Object> engagement = engagement(11);
		assertEquals(true, engagement.get("viewed"));
		assertEquals(false, engagement.get("paid"));
	}

	@Test
	public void videoThatFailsToPlayOrIsNotAcceptedGoesNoFurther() throws Exception {
		readyUser();
		Intent pick = pickOffer(5, false, 180, 11);
		VideoPrueba video = go(VideoPrueba.class, pick);
		// Calls the registered error listener by hand. The screen toasts video_not_complete and
		// returns to MyFairTime.
		shadowOf(videoView(video)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(str(R.string.video_not_complete), toast());
		assertEquals(MyFairTime.class.getName(), next(video));
		assertTrue(video.isFinishing());

		// With idcampaing changed to 2, the viewing report fails: conexion_error, no next screen,
		// and the engagement stays not viewed.
		prefs().edit().putInt("idcampaing", 2).commit();
		video = go(VideoPrueba.class, pick);
		complete(video);
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(video));
		assertEquals(false, engagement(11).get("viewed"));

		// No network when the finished video is reported: told so too.
		ShadowToast.reset();
		// The earlier toasts are cleared before this, so the message checked next can only come
		// from the offline attempt.
		ApiStub.setOffline(true);
		complete(video);
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(video));
	}

	@Test
	public void socialVideoWithoutPollPaysOnceAndOpensTheLandingPage() throws Exception {
		readyUser();
		Intent pick = pickOffer(12, true, 180, 22);
		VideoPrueba video = go(VideoPrueba.class, pick);
		// A social offer without a poll schedules no timer.
		assertNull(video.timer);
		complete(video);
		// Completion goes straight to WebActivity with the c2 landing URL.
		Intent web = shadowOf(video).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(base + "/landing/c2", web.getStringExtra("urllauncher"));
		// The balance goes from 0 to 0.25 and one new message is counted. The message is read back
		// from retargeting.json in the cache.
		assertEquals(0.25f, prefs().getFloat("total_balance", 0), 0.001);
		assertEquals(1, prefs().getInt("new_messages", 0));
		List<Message> messages = messages(video);
		assertEquals(1, messages.size());
		assertEquals("Coches Brío", messages.get(0).getBrand_name());
		assertEquals("Pide tu prueba de conducción gratis", messages.get(0).getDescription());

		// Reported again (replayed): the stand-in pays each offer once.
		complete(go(VideoPrueba.class, pick));
		// Even after the replay, user 1 has one ENGAGEMENT payment of 0.25 and one retargeting.
		assertEquals(1, ApiStub.payments(1).size());
		assertEquals(0.25, ApiStub.payments(1).get(0).get("money"));
		assertEquals("ENGAGEMENT", ApiStub.payments(1).get(0).get("type"));
		assertEquals(1, ApiStub.retargetings(1).size());

		// The page loads the landing URL, and back leads to MyPaids.
		WebActivity page = go(WebActivity.class, web);
		assertEquals(base + "/landing/c2", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.onBackPressed();
		assertEquals(MyPaids.class.getName(), next(page));

		// MyPaids shows the 0.25 balance and the retargeting text, and MyMessages lists the single
		// message.
		MyPaids paids = go(MyPaids.class, new Intent(context(), MyPaids.class));
		assertEquals(String.format("%.2f", 0.25) + str(R.string.euro), text(paids, R.id.price_text));
		assertEquals("Pide tu prueba de conducción gratis", text(paids, R.id.textoretargeting));
		MyMessages inbox = go(MyMessages.class, new Intent(context(), MyMessages.class));
		assertEquals(1, inbox.messagesArray.size());
		assertEquals("Coches Brío", inbox.messagesArray.get(0).getBrand());
	}

	// ---- TestActivity -------------------------------------------------------------------

	@Test
	public void campaignPollIsSentAndTheOfferPaidOnce() throws Exception {
		readyUser();
		VideoPrueba video = go(VideoPrueba.class, pickOffer(5, false, 180, 11));
		complete(video);
		TestActivity test = go(TestActivity.class, shadowOf(video).getNextStartedActivity());
		answerCampaignPoll(test, "Más corto");
		// The stored answer lists each question id with its chosen option names.
		assertEquals("101:Sí 102:Cada semana 103:Piña 104:Más corto", answers(engagement(11), 0));
		// Sending pays 0.5 once and leaves the retargeting NOT_VIEWED.
		assertEquals(1, ApiStub.payments(1).size());
		assertEquals(0.5, ApiStub.payments(1).get(0).get("money"));
		assertEquals("NOT_VIEWED", ApiStub.retargetings(1).get(0).get("status"));

		// One time in ten the app's own poll comes first; otherwise afterPoll closes the offer.
		String after = next(test);
		// Both branches are accepted. Only the MyPaids branch closes the engagement, credits 0.5
		// and finishes the screen.
		if (MyPaids.class.getName().equals(after)) {
			assertEquals(true, engagement(11).get("closed"));
			assertEquals(0.5f, prefs().getFloat("total_balance", 0), 0);
			assertTrue(test.isFinishing());
		} else {
			assertEquals(TestFairtime.class.getName(), after);
		}
		// Whichever branch ran, there is still exactly one payment.
		assertEquals(1, ApiStub.payments(1).size());

		// Opening MyPaids shows the brand and turns the retargeting to VIEWED.
		MyPaids paids = go(MyPaids.class, new Intent(context(), MyPaids.class));
		assertEquals(String.format("%.2f", 0.5) + str(R.string.euro), text(paids, R.id.price_text));
		assertEquals("Zumos Alba", text(paids, R.id.brandretargeting));
		assertEquals("VIEWED", ApiStub.retargetings(1).get(0).get("status"));
	}

	@Test
	public void campaignPollWantsEveryAnswerAndUnlocksAfterARefusedSend() throws Exception {
		readyUser();
		complete(go(VideoPrueba.class, pickOffer(5, false, 180, 11)));
		TestActivity test = go(TestActivity.class, new Intent(context(), TestActivity.class));
		// Only the radio and text questions are answered, so send is refused with
		// test_not_complete.
		test.findViewById(1001).performClick();
		((EditText) test.findViewById(104)).setText("Bien");
		test.findViewById(R.id.bt_test_send).performClick();
		assertEquals(str(R.string.test_not_complete), toast());
		// After the refusal, every question in pollaux holds zero chosen options.
		for (int i = 0; i < test.pollaux.questions.size(); i++) {
			assertEquals(0, test.pollaux.questions.get(i).question_options.size());
		}
		assertFalse(ApiStub.log().contains("POST /api/1/sendPoll -> 200"));

		// Choosing 1008 while clearing the text still leaves the poll incomplete.
		test.findViewById(1008).performClick();
		((EditText) test.findViewById(104)).setText("");
		test.findViewById(R.id.bt_test_send).performClick();
		assertEquals(str(R.string.test_not_complete), toast());

		// Offer 999 makes the send fail. conexion_error shows, lock_button drops back to false so
		// a retry is possible, and nothing is paid.
		prefs().edit().putInt("idoffer", 999).commit();
		((EditText) test.findViewById(104)).setText("Bien");
		test.findViewById(R.id.bt_test_send).performClick();
		idle();
		assertEquals(str(R.string.conexion_error), toast());
		assertFalse(test.lock_button);
		assertEquals(0, ApiStub.payments(1).size());

		// No network: told so and unlocked; then sent with each answer once.
		ShadowToast.reset();
		ApiStub.setOffline(true);
		test.findViewById(R.id.bt_test_send).performClick();
		idle();
		assertEquals(str(R.string.conexion_error), toast());
		assertFalse(test.lock_button);
		ApiStub.setOffline(false);
		// With offer 11 restored the send succeeds. Each question appears once, e.g. 102:Cada día,
		// so the failed attempts did not pile up options.
		prefs().edit().putInt("idoffer", 11).commit();
		test.findViewById(R.id.bt_test_send).performClick();
		idle();
		assertEquals("101:Sí 102:Cada día 103:Manzana 104:Bien", answers(engagement(11), 0));
	}

	@Test
	public void socialPollPaysAndOpensTheLandingPage() throws Exception {
		readyUser();
		// Social offer 12 has a poll, so it goes to TestActivity marked issocial. That screen
		// schedules no timer.
		VideoPrueba video = go(VideoPrueba.class, pickOffer(5, true, 180, 12));
		complete(video);
		Intent poll = shadowOf(video).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), poll.getComponent().getClassName());
		assertTrue(poll.getBooleanExtra("issocial", false));
		TestActivity test = go(TestActivity.class, poll);
		assertNull(test.timer);
		answerCampaignPoll(test, "Bien");
		// After sending, the landing page opens and 0.35 is credited, paid and cached as a
		// retargeting message.
		Intent web = shadowOf(test).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(base + "/landing/c1", web.getStringExtra("urllauncher"));
		assertEquals(0.35f, prefs().getFloat("total_balance", 0), 0.001);
		assertEquals("Zumos Alba: sabor natural", messages(test).get(0).getName());
		assertEquals(0.35, ApiStub.payments(1).get(0).get("money"));
	}

	// ---- TestFairtime -------------------------------------------------------------------

	@Test
	public void ownPollTakesYesNoAnswersAndTextThenOpensPayments() throws Exception {
		readyUser();
		VideoPrueba video = go(VideoPrueba.class, pickOffer(5, false, 180, 11));
		complete(video);
		answerCampaignPoll(go(TestActivity.class, shadowOf(video).getNextStartedActivity()), "Bien");
		// This is the balance after the campaign poll; the own poll must add 0.5 on top of it.
		float balance = prefs().getFloat("total_balance", 0);

		TestFairtime own = go(TestFairtime.class, new Intent(context(), TestFairtime.class));
		assertEquals(4, own.propuseArray.size());
		View first = row(own, 0);
		// The chosen answer's id lands in duration, e.g. 9011 for yes on row 0. A second yes
		// clears it to 0, and no then yes ends on yes.
		first.findViewById(R.id.btn_yes_bis).performClick();
		assertEquals(9011, own.propuseArray.get(0).duration);
		// A fresh row view from the adapter shows the stored selection.
		assertTrue(row(own, 0).findViewById(R.id.btn_yes_bis).isSelected());
		first.findViewById(R.id.btn_yes_bis).performClick();
		assertEquals(0, own.propuseArray.get(0).duration);
		first.findViewById(R.id.btn_no_bis).performClick();
		first.findViewById(R.id.btn_yes_bis).performClick();
		row(own, 1).findViewById(R.id.btn_no_bis).performClick();
		row(own, 2).findViewById(R.id.btn_yes_bis).performClick();
		// No on row 1 stores 9022.
		assertEquals(9022, own.propuseArray.get(1).duration);

		// The send button is the container's last child.
		View send = own.container.getChildAt(own.container.getChildCount() - 1);
		send.performClick();
		// Row 3 and the text field are unanswered, so send is refused and lock_button stays false.
		assertEquals(str(R.string.test_not_complete), toast());
		assertFalse(own.lock_button);

		// Answering row 3 and filling the text field, id 0 inside container, completes the poll.
		row(own, 3).findViewById(R.id.btn_no_bis).performClick();
		((EditText) own.container.findViewById(0)).setText("Más deporte");
		// Refused once, then sent again.
		prefs().edit().putInt("idoffer", 999).commit();
		send.performClick();
		idle();
		assertEquals(str(R.string.conexion_error), toast());
		prefs().edit().putInt("idoffer", 11).commit();
		send.performClick();
		idle();
		// Success opens MyPaids and adds 0.5 to the saved balance.
		assertEquals(MyPaids.class.getName(), next(own));
		assertEquals(balance + 0.5f, prefs().getFloat("total_balance", 0), 0.001);
		List<?> sent = (List<?>) engagement(11).get("answers");
		// The last stored poll for offer 11, at index size - 1, follows the campaign poll. The
		// stub still lists a single payment.
		assertEquals("901:Sí 902:No 903:Sí 904:No 905:Más deporte", answers(engagement(11), sent.size() - 1));
		assertEquals(1, ApiStub.payments(1).size());
	}

	// ---- The countdown on the timed screens ---------------------------------------------

	@Test
	public void timedScreensWarnAtTwoMinutesAndEndAtZero() throws Exception {
		readyUser();
		VideoPrueba video = go(VideoPrueba.class, pickOffer(5, false, 180, 11));
		TestActivity test = go(TestActivity.class, new Intent(context(), TestActivity.class));
		TestFairtime own = go(TestFairtime.class, new Intent(context(), TestFairtime.class));
		// The three screens share the singleton time, so it is set before each call. 121 seconds
		// left gives hurry_up; 1 second gives time_out and a return to MyFairTime.
		for (TimerListener screen : new TimerListener[] {video, test, own}) {
			Activity activity = (Activity) screen;
			ProfileSingleton.getInstance().time = 121;
			screen.processTimer(1);
			assertEquals(str(R.string.hurry_up), toast());
			assertNull(next(activity));
			ProfileSingleton.getInstance().time = 1;
			screen.processTimer(2);
			assertEquals(str(R.string.time_out), toast());
			assertEquals(MyFairTime.class.getName(), next(activity));
		}
		assertTrue(video.isFinishing());
		assertTrue(own.isFinishing());
	}

	// ---- helpers ------------------------------------------------------------------------

	private <T extends Activity> T go(Class<T> type, Intent intent) {
		T activity = start(type, intent);
		// Recorded so stopTimers can cancel the activity's timer afterwards.
		opened.add(activity);
		return activity;
	}

	/** User 1 logged in, with a profile and payment details sent to the stand-in. */
	private void readyUser() throws IOException {
		// The daily max of 30 matches the limit shown in the status test. The profile and payment
		// posts must both return 200.
		prefs().edit().putInt("iduser", 1).putFloat("dailymaxmoney", 30f).commit();
		assertEquals(200, call("POST", "sendProfile", "{\"address\":\"None\",\"phone\":\"666666666\",\"birthday\":\"1990-03-07\","
				+ "\"app_user_id\":1,\"profile_id\":0,\"zip_code\":\"28001\",\"profile_option\":[{\"profile_option_id\":1,"
				+ "\"profile_option_element\":[{\"profile_option_element_id\":1,\"name\":\"Española\"}]}]}"));
		assertEquals(200, call("POST", "sendPayment", "{\"name\":\"Ana\",\"surname\":\"Gil\",\"iban\":\"ES9121000418450200051332\","
				+ "\"nif\":\"12345678Z\",\"app_user_id\":\"1\"}"));
	}

	private Intent offersIntent(int interest, boolean social, int time) {
		// These are the three extras that assertOffers checks on MyFairTime's MyOffers intent.
		return new Intent(context(), MyOffers.class).putExtra("interest_id", interest).putExtra("is_social", social).putExtra("time", time);
	}

	/** Lists the offers as MyFairTime asks for them and picks one: the VideoPrueba intent. */
	private Intent pickOffer(int interest, boolean social, int time, int offerId) {
		MyOffers offers = go(MyOffers.class, offersIntent(interest, social, time));
		// Clicks each row whose offer_id matches. If none matches, no intent is started and the
		// next step fails.
		for (int i = 0; i < offers.offersArray.size(); i++) {
			if (offers.offersArray.get(i).offer_id == offerId) {
				offers.offersList.performItemClick(null, i, i);
			}
		}
		Intent video = shadowOf(offers).getNextStartedActivity();
		assertEquals(VideoPrueba.class.getName(), video.getComponent().getClassName());
		return video;
	}

	private static VideoView videoView(VideoPrueba video) {
		return (VideoView) video.findViewById(R.id.videoView);
	}

	private void complete(VideoPrueba video) {
		// Invokes the screen's registered completion listener as if playback had ended, then runs
		// what it posted.
		shadowOf(videoView(video)).getOnCompletionListener().onCompletion(null);
		idle();
	}

	/** Answers the seed's campaign-1 poll (radio, spinner, check box, text) and sends it. */
	private void answerCampaignPoll(TestActivity test, String text) {
		test.findViewById(1001).performClick();
		((Spinner) test.findViewById(102)).setSelection(1);
		test.findViewById(1009).performClick();
		((EditText) test.findViewById(104)).setText(text);
		test.findViewById(R.id.bt_test_send).performClick();
		idle();
	}

	private View row(TestFairtime own, int position) {
		ListView list = (ListView) own.findViewById(R.id.listViewPollFair);
		// getView with a null convertView builds a new row bound to the item's current state.
		return list.getAdapter().getView(position, null, list);
	}

	private Map<String, Object> engagement(int offerId) {
		Map<String, Object> found = null;
		// Scans user 1's engagements. The last one with that offer_id wins, and the result is null
		// if none matches.
		for (Map<String, Object> e : ApiStub.engagements(1)) {
			if (((Number) e.get("offer_id")).intValue() == offerId) {
				found = e;
			}
		}
		return found;
	}

	/** "questionId:chosen option names" of the index-th poll the stand-in stored for the engagement. */
	@SuppressWarnings("unchecked")
	private static String answers(Map<String, Object> engagement, int index) {
		Map<String, Object> poll = ((List<Map<String, Object>>) engagement.get("answers")).get(index);
		StringBuilder out = new StringBuilder();
		for (Map<String, Object> q : (List<Map<String, Object>>) poll.get("questions")) {
			// Questions are separated by spaces. Each is its id, a colon and its option names
			// joined with no separator, e.g. "101:Sí 102:Cada día".
			out.append(out.length() == 0 ? "" : " ").append(q.get("question_id")).append(':');
			for (Map<String, Object> o : (List<Map<String, Object>>) q.get("question_options")) {
				out.append(o.get("name"));
			}
		}
		return out.toString();
	}

	private static List<Message> messages(Activity activity) throws IOException {
		// Reads the retargeting.json that the activity wrote in its cache directory as a list of
		// Message.
		return new ObjectMapper().readValue(new File(activity.getCacheDir(), "retargeting.json"), new TypeReference<List<Message>>() { });
	}

	private String toastText(int index) {
		// Index 0 is the first toast shown since the last reset, read from its custom tv_toast
		// view.
		View view = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(index).getView();
		return text(view, R.id.tv_toast);
	}

	private static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	private void assertOffers(Intent intent, int interest, boolean social, int time) {
		assertEquals(MyOffers.class.getName(), intent.getComponent().getClassName());
		// The defaults, -1 or the opposite of social, differ from any expected value, so a missing
		// extra fails.
		assertEquals(interest, intent.getIntExtra("interest_id", -1));
		assertEquals(social, intent.getBooleanExtra("is_social", !social));
		assertEquals(time, intent.getIntExtra("time", -1));
	}

	/** Runs MyFairTime's status handling on a 200 answer carrying that status name. */
	private static void status(MyFairTime fair, String name) throws Exception {
		// Builds the inner TaskGetStatus with the outer MyFairTime, sets resp to 200 OK and
		// respStr to the status name, then calls onPostExecute(true) with no network call. The
		// field and method names must match the class exactly.
		Class<?> type = Class.forName(MyFairTime.class.getName() + "$TaskGetStatus");
		Constructor<?> make = type.getDeclaredConstructor(MyFairTime.class);
		make.setAccessible(true);
		Object task = make.newInstance(fair);
		set(type, task, "resp", new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK"));
		set(type, task, "respStr", name);
		Method post = type.getDeclaredMethod("onPostExecute", Boolean.class);
		post.setAccessible(true);
		post.invoke(task, true);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class, not inherited ones.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
