/*
 * Drives the account screens end to end under Robolectric, with ApiStub answering every request.
 * After each action it checks three things: what the user sees (toasts, dialogs, the next
 * activity), what the server side recorded (ApiStub.user, mailedPassword, log), and what stays on
 * the device (shared preferences and ProfileSingleton). A typical test starts an activity, types
 * into fields and clicks a labelled button. It then calls idle so background requests and their
 * callbacks finish before the asserts. The private helpers at the end bundle the repeated
 * sequences: a full login, reaching the parental form, filling it, and seeding a profile with bank
 * details.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import apistub.ApiStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import models.Message;
import models.ProfileSingleton;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, log in, recover and change the password, log out, through the API stand-in. */
public class AccountAccessTest extends FairTimeTestBase {

	/**
	 * ProfileSingleton lives for the whole process, so without this reset a profile loaded by one
	 * test's login would still be there in the next and would hide the null checks after logout
	 * and the IntroSettings branch.
	 */
	@Before
	public void freshProfile() {
		ProfileSingleton.getInstance().reset();
	}

	@Test
	public void adultSignsUpAndLogsInWithTheMailedPassword() {
		// The path starts from the intro screen, so the test also covers its new-user button and
		// the hand-off to New_User.
		IntroLoginActivity intro = start(IntroLoginActivity.class);
		click(intro, R.string.lay_new_user);
		New_User signup = follow(intro);

		setText(signup, R.id.new_user_email, "nuevo@example.com");
		// The repeat differs from the first entry only in letter case and is still accepted, so
		// the match ignores case.
		setText(signup, R.id.new_user_email_rep, "Nuevo@example.com");
		click(signup, R.string.lay_new_user);
		// The terms dialog appears only after both emails pass the checks; switching age on makes
		// this an adult sign-up with no parental form.
		Dialog terms = ShadowDialog.getLatestDialog();
		((Switch) terms.findViewById(R.id.switch_age_terms)).setChecked(true);
		terms.findViewById(R.id.bt_acceptterms).performClick();
		// Lets the sign-up request and its callback run on the main looper before ApiStub is read.
		idle();

		int id = ApiStub.userId("nuevo@example.com");
		Map<String, Object> user = ApiStub.user(id);
		// The push token kept under "regid" is what the server receives as mobile_token, and an
		// adult record carries neither nif nor parental_authorization.
		assertEquals(prefs().getString("regid", null), user.get("mobile_token"));
		assertFalse(user.containsKey("nif") || user.containsKey("parental_authorization"));
		assertEquals(id, prefs().getInt("iduser", 0));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.user_created), shadowOf(done).getTitle().toString());
		// Confirming the created dialog is what moves on to Login_enter, which receives the new
		// email already filled in.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Login_enter login = follow(signup);

		assertEquals("nuevo@example.com", text(login, R.id.new_enter_email));
		// The password exists only in ApiStub's mail record, so this proves the server-generated
		// one is accepted.
		setText(login, R.id.new_enter_pass, ApiStub.mailedPassword("nuevo@example.com"));
		click(login, R.string.lay_login);
		idle();
		// A fresh user has no profile yet, so login diverts to IntroSettings with
		// profile_not_found instead of opening MyFairTime.
		assertEquals(IntroSettings.class.getName(), next(login));
		assertEquals(str(R.string.profile_not_found), toast());
	}

	@Test
	public void signupRejectsBadOrTakenEmails() {
		New_User signup = start(New_User.class);
		// With no dot after the domain the address is malformed, and it is refused locally before
		// any dialog opens.
		setText(signup, R.id.new_user_email, "nuevo@example");
		setText(signup, R.id.new_user_email_rep, "nuevo@example");
		click(signup, R.string.lay_new_user);
		assertEquals(str(R.string.email_incorrect), toast());

		setText(signup, R.id.new_user_email, "nuevo@example.com");
		setText(signup, R.id.new_user_email_rep, "otro@example.com");
		click(signup, R.string.lay_new_user);
		// A mismatch stops before the terms dialog, which is why no dialog exists afterwards.
		assertEquals(str(R.string.email_not_match), toast());
		assertNull(ShadowDialog.getLatestDialog());

		// This differs only in case from the already registered account of user 1, so the server
		// refuses it as taken.
		setText(signup, R.id.new_user_email, "ANA@example.com");
		setText(signup, R.id.new_user_email_rep, "ana@example.com");
		click(signup, R.string.lay_new_user);
		Dialog terms = ShadowDialog.getLatestDialog();
		((Switch) terms.findViewById(R.id.switch_age_terms)).setChecked(true);
		terms.findViewById(R.id.bt_acceptterms).performClick();
		idle();
		assertEquals(str(R.string.mail_already_registered), toast());
		// A refused sign-up shows only a toast: there is no created dialog, and iduser stays at
		// its default 0.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, prefs().getInt("iduser", 0));
	}

	@Test
	public void signupWithTheNetworkDownSaysSo() {
		// With ApiStub offline every request fails, and sign-up reports the generic connection
		// error without a created dialog.
		ApiStub.setOffline(true);
		New_User signup = start(New_User.class);
		setText(signup, R.id.new_user_email, "nuevo@example.com");
		setText(signup, R.id.new_user_email_rep, "nuevo@example.com");
		click(signup, R.string.lay_new_user);
		Dialog terms = ShadowDialog.getLatestDialog();
		((Switch) terms.findViewById(R.id.switch_age_terms)).setChecked(true);
		terms.findViewById(R.id.bt_acceptterms).performClick();
		idle();
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void minorSignsUpWithParentalAuthorisation() {
		// Reaching the form needs the age switch off; see minorForm.
		Dialog form = minorForm("menor@example.com");
		fillForm(form, "12345678Z", "00000000T", "5");
		// The letter is built from the form fields, so the minor's DNI and the phone typed by
		// fillForm must both appear in its text.
		form.findViewById(R.id.bt_view_auth).performClick();
		Dialog letter = ShadowDialog.getLatestDialog();
		String text = ((TextView) letter.findViewById(R.id.tv_letter_terms)).getText().toString();
		assertTrue(text.contains("00000000T") && text.contains("600123456"));
		// Sending the letter registers the user; the stored nif is the parent's DNI from
		// et_autho_3, and parental_authorization is the letter text exactly as displayed.
		letter.findViewById(R.id.bt_senautho).performClick();
		idle();

		Map<String, Object> user = ApiStub.user(ApiStub.userId("menor@example.com"));
		assertEquals("12345678Z", user.get("nif"));
		assertEquals(text, user.get("parental_authorization"));
		assertEquals(str(R.string.user_created), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void parentalFormRejectsBadDniOrDate() {
		Dialog form = minorForm("menor@example.com");
		// Only the final letter differs from the accepted parent DNI, and the form refuses it with
		// a literal message, not a string resource.
		fillForm(form, "12345678A", "00000000T", "5");
		form.findViewById(R.id.bt_view_auth).performClick();
		assertEquals("dni no valido", toast());

		// The minor's DNI here has seven digits, one short, and it is refused with the same
		// message.
		fillForm(form, "12345678Z", "0000000T", "5");
		form.findViewById(R.id.bt_view_auth).performClick();
		assertEquals("dni no valido", toast());

		// Day 31 with the month 2 and year 2010 set by fillForm is not a real date.
		fillForm(form, "12345678Z", "00000000T", "31");
		form.findViewById(R.id.bt_view_auth).performClick();
		assertEquals(str(R.string.error_date), toast());
		// After each refusal the form stays the latest dialog and no account exists, which
		// ApiStub.userId reports as -1.
		assertEquals(form, ShadowDialog.getLatestDialog());
		assertEquals(-1, ApiStub.userId("menor@example.com"));
	}

	@Test
	public void loginRunsTheWholeChainAndOpensTheMainScreen() throws Exception {
		// Seeding a profile first is what lets login go on to MyFairTime instead of IntroSettings.
		giveProfileAndAccount(1);
		IntroLoginActivity intro = start(IntroLoginActivity.class);
		click(intro, R.string.lay_login);
		Login_enter login = follow(intro);
		setText(login, R.id.new_enter_email, "ana@example.com");
		setText(login, R.id.new_enter_pass, "ana12345");
		click(login, R.string.lay_login);
		// The login, profile and account requests run in turn, and idle drains all of them before
		// the asserts.
		idle();

		assertEquals(MyFairTime.class.getName(), next(login));
		assertEquals("ana@example.com", prefs().getString("user", null));
		assertEquals(1, prefs().getInt("iduser", 0));
		// 30 is the daily limit the login stores, and new_messages is reset to 0.
		assertEquals(30f, prefs().getFloat("dailymaxmoney", 0), 0);
		assertEquals(0, prefs().getInt("new_messages", -1));
		// Login also stamps the user's last connection on the server.
		assertNotNull(ApiStub.user(1).get("last_connection"));
		ProfileSingleton p = ProfileSingleton.getInstance();
		// These are the values giveProfileAndAccount sent, read back into the singleton, with the
		// options mapped to labels from string resources.
		assertEquals("1990-03-07", p.getBirthday());
		assertEquals(str(R.string.nationalities_12), p.getNationality());
		assertEquals(Boolean.TRUE, p.getQuestionsyn().get(str(R.string.profileynq26)));
		assertEquals("ES9121000418450200051332", p.getIban());
	}

	@Test
	public void loginRejectsBadInputWrongPasswordUnknownAndLockedUsers() {
		// Both faults are reported in one toast, the email message first, joined by a space, and
		// no login request reaches the server.
		Login_enter login = login("ana@example", "");
		assertEquals(str(R.string.email_incorrect) + " " + str(R.string.pass_missing), toast());
		assertTrue(ApiStub.log().stream().noneMatch(l -> l.contains("appUser/login")));

		login = login("ana@example.com", "otra1234");
		assertEquals(str(R.string.pass_incorrect), toast());
		// A wrong password or an unknown user leaves the screen in place; next returns null when
		// no activity was started.
		assertNull(next(login));
		assertEquals(0, prefs().getInt("iduser", 0));

		login = login("nadie@example.com", "ana12345");
		assertEquals(str(R.string.user_not_exist), toast());
		assertNull(next(login));

		// A locked account is sent back to the intro screen, and the chain stops before the full
		// profile is fetched.
		login = login("bloqueado@example.com", "bloq1234");
		assertEquals(str(R.string.status_messages_02), toast());
		assertEquals(IntroLoginActivity.class.getName(), next(login));
		assertTrue(ApiStub.log().stream().noneMatch(l -> l.contains("fullProfile")));
	}

	@Test
	public void loginKeepsNoPasswordOnTheDevice() {
		login("ana@example.com", "ana12345");
		assertEquals(1, prefs().getInt("iduser", 0));
		// Checks every stored preference value, so the typed password is under no key at all.
		assertFalse(prefs().getAll().containsValue("ana12345"));
	}

	@Test
	public void loginRefusedWithoutAKnownReasonLogsNobodyIn() {
		// A 429 refusal ends in the generic connection error; contains shows that the iduser key
		// is never written, not even as 0.
		ApiStub.setFailStatus(429);
		Login_enter login = login("ana@example.com", "ana12345");
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(login));
		assertFalse(prefs().contains("iduser"));
	}

	@Test
	public void recoveredPasswordIsMailedAndReplacesTheOldOne() {
		Login_enter login = start(Login_enter.class);
		setText(login, R.id.new_enter_email, "ana@example.com");
		login.findViewById(R.id.btn_recov_pass).performClick();
		// The email typed on the login screen is carried over to the recovery screen.
		Recovery_Password recovery = follow(login);
		assertEquals("ana@example.com", text(recovery, R.id.email_rec_pass));
		click(recovery, R.string.lay_recovery_send);
		idle();

		// Recovery replaces the stored password with a newly mailed one, so the old one stops
		// working.
		String mailed = ApiStub.mailedPassword("ana@example.com");
		assertNotEquals("ana12345", mailed);
		assertEquals(mailed, ApiStub.user(1).get("password"));
		assertEquals(str(R.string.pass_recovery_completed), toast());
		Intent intent = shadowOf(recovery).getNextStartedActivity();
		assertEquals(IntroLoginActivity.class.getName(), intent.getComponent().getClassName());
		// NEW_TASK with CLEAR_TASK leaves the intro screen as the only activity, so Back cannot
		// return to recovery.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}

	@Test
	public void recoveryRejectsMalformedAndUnknownEmails() {
		// The "correo" extra is what fills the email field; here it holds nothing after the @.
		Recovery_Password recovery = start(Recovery_Password.class,
				new Intent(context(), Recovery_Password.class).putExtra("correo", "ana@"));
		click(recovery, R.string.lay_recovery_send);
		idle();
		assertEquals(str(R.string.email_incorrect), toast());
		// A malformed address is refused locally, before any resetPassword request.
		assertTrue(ApiStub.log().stream().noneMatch(l -> l.contains("resetPassword")));

		setText(recovery, R.id.email_rec_pass, "nadie@example.com");
		click(recovery, R.string.lay_recovery_send);
		idle();
		// An unknown address gets the same connection error as a network failure, not a message of
		// its own.
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(recovery));
	}

	@Test
	public void recoveryWithTheNetworkDownSaysSo() {
		ApiStub.setOffline(true);
		Recovery_Password recovery = start(Recovery_Password.class,
				new Intent(context(), Recovery_Password.class).putExtra("correo", "ana@example.com"));
		click(recovery, R.string.lay_recovery_send);
		idle();
		assertEquals(str(R.string.conexion_error), toast());
		assertNull(next(recovery));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() {
		// Logs in first so that iduser is set for the change request.
		login("ana@example.com", "ana12345");
		MySettings settings = start(MySettings.class);
		click(settings, R.string.lay_settings_change_pass);
		ChangePassword change = follow(settings);
		setText(change, R.id.pass_change_pass1, "ana12345");
		setText(change, R.id.new_pass_change_pass, "nueva987");
		setText(change, R.id.pass_change_pass2, "nueva987");
		click(change, R.string.lay_change_pass_send);
		idle();

		assertEquals(MySettings.class.getName(), next(change));
		assertEquals(str(R.string.pass_completed), toast());
		// Nothing is stored under "pass" after the change.
		assertFalse(prefs().contains("pass"));
		login("ana@example.com", "ana12345");
		assertEquals(str(R.string.pass_incorrect), toast());
		// The old password is now refused and the new one accepted; it reaches IntroSettings
		// because user 1 has no profile in this test.
		assertEquals(IntroSettings.class.getName(), next(login("ana@example.com", "nueva987")));
	}

	@Test
	public void changePasswordRejectsUnmatchedPasswords() {
		// Setting iduser directly is enough for ChangePassword, so no login is needed.
		prefs().edit().putInt("iduser", 1).commit();
		ChangePassword change = start(ChangePassword.class);
		// The current-password field stays empty, yet the mismatch of the two new entries is what
		// gets reported.
		setText(change, R.id.new_pass_change_pass, "nueva987");
		setText(change, R.id.pass_change_pass2, "nueva988");
		click(change, R.string.lay_change_pass_send);
		idle();
		assertEquals(str(R.string.pass_not_match), toast());
		// A refused change leaves the server password untouched.
		assertEquals("ana12345", ApiStub.user(1).get("password"));
		assertNull(next(change));
	}

	@Test
	public void changePasswordNeedsTheCurrentPassword() {
		prefs().edit().putInt("iduser", 1).commit();
		ChangePassword change = start(ChangePassword.class);
		// The new entries match but the current one is wrong, so the server keeps the old
		// password.
		setText(change, R.id.pass_change_pass1, "otra1234");
		setText(change, R.id.new_pass_change_pass, "nueva987");
		setText(change, R.id.pass_change_pass2, "nueva987");
		click(change, R.string.lay_change_pass_send);
		idle();
		assertEquals(str(R.string.pass_incorrect), toast());
		assertEquals("ana12345", ApiStub.user(1).get("password"));
		assertNull(next(change));
	}

	@Test
	public void logoutClearsTheSessionButKeepsTheDailyLimit() throws Exception {
		giveProfileAndAccount(1);
		login("ana@example.com", "ana12345");
		// Seeds the retargeting cache with one message so that logout's clearing of it can be
		// seen.
		File cache = new File(context().getCacheDir(), "retargeting.json");
		new ObjectMapper().writeValue(cache, Arrays.asList(new Message("m", "d", "u", "i", false, 1, "b")));
		MySettings settings = start(MySettings.class);
		assertEquals("ana@example.com", text(settings, R.id.user_email));

		click(settings, R.string.lay_settings_logout);
		// Logout removes every preference except these two keys and keeps the daily limit value of
		// 30.
		assertEquals(new HashSet<>(Arrays.asList("dailymaxmoney", "FirstTime")), prefs().getAll().keySet());
		assertEquals(30f, prefs().getFloat("dailymaxmoney", 0), 0);
		assertNull(ProfileSingleton.getInstance().getBirthday());
		assertNull(ProfileSingleton.getInstance().getQuestionsyn());
		assertNull(ProfileSingleton.getInstance().getIban());
		// The cache file is emptied to an empty JSON array, not deleted.
		assertEquals("[]", new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(IntroLoginActivity.class.getName(), intent.getComponent().getClassName());
		// The intro screen opens on a cleared task, as after recovery.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}

	// ---- helpers ---------------------------------------------------------------------------

	private Login_enter login(String email, String password) {
		// Starts a fresh Login_enter on each call and waits for the whole request chain, so the
		// caller can assert on the toast and next activity right away.
		Login_enter login = start(Login_enter.class);
		setText(login, R.id.new_enter_email, email);
		setText(login, R.id.new_enter_pass, password);
		click(login, R.string.lay_login);
		idle();
		return login;
	}

	/** Sign-up with the age switch off: returns the parental authorisation form. */
	private Dialog minorForm(String email) {
		New_User signup = start(New_User.class);
		setText(signup, R.id.new_user_email, email);
		setText(signup, R.id.new_user_email_rep, email);
		click(signup, R.string.lay_new_user);
		Dialog terms = ShadowDialog.getLatestDialog();
		((Switch) terms.findViewById(R.id.switch_age_terms)).setChecked(false);
		terms.findViewById(R.id.bt_acceptterms).performClick();
		// That form is now the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Month 2 and year 2010 are fixed, so the day alone decides whether the date is valid.
	 */
	private static void fillForm(Dialog form, String parentDni, String minorDni, String day) {
		// The nine free-text fields only need to be non-empty; the DNIs, phone and date carry the
		// values the tests check.
		int[] ids = {R.id.et_autho_1, R.id.et_autho_2, R.id.et_autho_4, R.id.et_autho_5, R.id.et_autho_6,
				R.id.et_autho_7, R.id.et_autho_8, R.id.et_autho_13, R.id.et_autho_14};
		for (int id : ids) {
			((TextView) form.findViewById(id)).setText("Texto");
		}
		((TextView) form.findViewById(R.id.et_autho_3)).setText(parentDni);
		((TextView) form.findViewById(R.id.et_autho_15)).setText(minorDni);
		((TextView) form.findViewById(R.id.et_autho_9)).setText("600123456");
		((TextView) form.findViewById(R.id.et_autho_10)).setText(day);
		((TextView) form.findViewById(R.id.et_autho_11)).setText("2");
		((TextView) form.findViewById(R.id.et_autho_12)).setText("2010");
	}

	/** Stores a small profile (as the profile steps send it) and bank details for the user. */
	private static void giveProfileAndAccount(int userId) throws Exception {
		// Each profile option is one option id with one chosen element id, filled in by
		// String.format.
		String option = "{\"profile_option_id\":%d,\"profile_option_element\":[{\"profile_option_element_id\":%d,\"name\":\"x\"}]}";
		String profile = "{\"address\":\"None\",\"phone\":\"666666666\",\"birthday\":\"1990-03-07\",\"app_user_id\":" + userId
				+ ",\"profile_id\":0,\"zip_code\":\"28001\",\"profile_option\":[" + String.format(option, 1, 12) + ","
				+ String.format(option, 4, 2) + "," + String.format(option, 17, 2) + "," + String.format(option, 42, 1) + "]}";
		// Both calls go straight to ApiStub through call and must answer 200; otherwise the test
		// fails before any screen starts.
		assertEquals(200, call("POST", "sendProfile", profile));
		assertEquals(200, call("PUT", "putPayment/" + userId, "{\"name\":\"Ana\",\"surname\":\"Ruiz\","
				+ "\"iban\":\"ES9121000418450200051332\",\"nif\":\"12345678Z\",\"app_user_id\":\"" + userId + "\"}"));
	}

}
