/*
 * Robolectric tests that drive the profile questionnaire screens as a user would. They pick
 * spinner values, tick dialog items and press buttons, then check which activity starts next, what
 * is stored in the shared ProfileSingleton, and what ApiStub logged or kept. The follow helper
 * takes the intent that one screen started and launches its target with it, so a test can walk the
 * chain: step one, the yes/no questions, hobbies, categories, brands, IntroAccount, then the
 * account or Finished screen. firstRun walks that whole chain once for tests that need a saved
 * profile. State carries between steps through the singleton, the SharedPreferences keys iduser,
 * first_form and comes_from_settings, and ApiStub's log and stored data.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apistub.ApiStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import models.ProfileSingleton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.DatePicker;
import utils.PropuseCustomAdapter;

/** The six profile steps, the bank account and the edits from MySettings. */
public class ProfileStepsTest extends FairTimeTestBase {

	/**
	 * Seeded as "user" before each test, typed into the login screen, and expected back in the
	 * settings email field.
	 */
	private static final String EMAIL = "ana@example.com";
	// ES91 2100 0418 45 0200051332 and ES79 2100 0813 61 0123456789: valid Spanish IBANs.
	private static final String[] IBAN1 = {"91", "2100", "0418", "45", "0200051332"};
	/**
	 * Each array holds five parts in the order fillAccount writes them: check digits, bank,
	 * branch, control digits, account number. fillAccount never sets the country field, so the
	 * "ES" at the start of the stored IBANs comes from the form itself.
	 */
	private static final String[] IBAN2 = {"79", "2100", "0813", "61", "0123456789"};

	/**
	 * Runs before each test. reset empties the singleton of answers left by the previous test, and
	 * the prefs are wiped and then given user 1's id and email. Screens therefore see a logged-in
	 * user with no profile yet. commit writes synchronously, so activities started later read
	 * these values.
	 */
	@Before
	public void loggedInUserWithoutProfile() {
		ProfileSingleton.getInstance().reset();
		prefs().edit().clear().putInt("iduser", 1).putString("user", EMAIL).commit();
	}

	@Test
	public void stepOneFilledOpensStepTwo() {
		IntroSettings intro = follow(login(), IntroSettings.class);
		// login() clears the prefs first, so this shows the login itself wrote iduser 1 back.
		assertEquals(1, prefs().getInt("iduser", 0));
		click(intro, R.string.lay_intro_settings_next);
		MyProfile_Form_Activity form = follow(intro, MyProfile_Form_Activity.class);
		fillStepOne(form);
		click(form, R.string.lay_next);
		assertEquals(MyProfile_Form_Second.class.getName(), next(form));
		ProfileSingleton p = ProfileSingleton.getInstance();
		assertEquals("1990-03-07", p.getBirthday());
		assertEquals(str(R.string.nationalities_3), p.getNationality());
		assertEquals(str(R.string.job_5), p.getJob());
		assertEquals("28001", p.getPostalcode());
		assertTrue(p.isGender());
		assertEquals(3, p.getPeople_home());
		assertTrue(p.isChildrens());
		assertEquals(2, p.getNchildens());
		assertEquals(Arrays.asList(str(R.string.languages_1), str(R.string.languages_5)), p.getLanguages());
		assertEquals(Arrays.asList("3-7"), p.getAge_childrens());
	}

	@Test
	public void stepOneAsksForBirthdayAgeAllFieldsAndSpanishPostalCode() {
		MyProfile_Form_Activity form = start(MyProfile_Form_Activity.class);
		click(form, R.string.lay_next);
		assertTrue(toasts().contains(str(R.string.fill_birthday)));
		assertEquals(str(R.string.fill_all_fields), toast());
		assertBackground(R.drawable.error_border, form.findViewById(R.id.spinner_language));
		assertNull(next(form));

		fillStepOne(form);
		// Day 1 of the current month, 11 years back, gives an age of 11, which the form rejects
		// with twelve_more.
		Calendar eleven = Calendar.getInstance();
		birthday(form, 1, eleven.get(Calendar.MONTH), eleven.get(Calendar.YEAR) - 11);
		click(form, R.string.lay_next);
		assertTrue(toasts().contains(str(R.string.twelve_more)));
		assertBackground(R.drawable.error_border, form.findViewById(R.id.datePicker1));
		assertNull(next(form));

		// January 1st, twelve years back, is always at least 12 full years ago, so the age check
		// passes whatever today's date is. The three-digit postal code then fails the length check
		// instead.
		birthday(form, 1, 0, eleven.get(Calendar.YEAR) - 12);
		setText(form, R.id.et_city, "280");
		click(form, R.string.lay_next);
		assertEquals(str(R.string.fill_all_fields), toast());
		assertBackground(R.drawable.error_border_ed, form.findViewById(R.id.et_city));
		assertNull(next(form));

		// Answering "no" to children makes the form reset the children count spinner to "0".
		pick(form, R.id.spinner_q_childrens, str(R.string.no));
		assertSelected(form, R.id.spinner_n_childrens, "0");
		// Choosing countries_2 disables and empties the postal code field. The form then stores
		// "99999" as the postal code, as the assertions below show.
		pick(form, R.id.spinner_residence_country, str(R.string.countries_2));
		assertFalse(form.findViewById(R.id.et_city).isEnabled());
		assertEquals("", text(form, R.id.et_city));
		click(form, R.string.lay_next);
		assertEquals(MyProfile_Form_Second.class.getName(), next(form));
		assertEquals("99999", ProfileSingleton.getInstance().getPostalcode());
		assertEquals(str(R.string.countries_2), ProfileSingleton.getInstance().getCountry());
		assertFalse(ProfileSingleton.getInstance().isChildrens());
		assertEquals(0, ProfileSingleton.getInstance().getNchildens());
	}

	@Test
	public void stepOneKeepsSavedLanguagesAndAgesWhenTheirDialogsStayClosed() {
		firstRun();
		MyProfile_Form_Activity form = start(MyProfile_Form_Activity.class);
		click(form, R.string.lay_next);
		assertEquals(MyProfile_Form_Second.class.getName(), next(form));
		assertEquals(Arrays.asList(str(R.string.languages_1), str(R.string.languages_5)), ProfileSingleton.getInstance().getLanguages());
		assertEquals(Arrays.asList("3-7"), ProfileSingleton.getInstance().getAge_childrens());
	}

	@Test
	public void stepTwoPartlyAnsweredStillShowsAllTwentySixQuestionsWhenReopened() {
		MyProfile_Form_Second second = start(MyProfile_Form_Second.class);
		// getView with a null convertView builds a fresh row. Clicking its agree button still
		// reaches the adapter's answer state, because the later footer toast depends on it.
		questions(second).getView(0, null, (ListView) second.findViewById(R.id.listViewPropuse)).findViewById(R.id.btn_agree).performClick();
		footer(second);
		assertEquals(str(R.string.answer_all_question), toast());
		// Reopening the screen after a partial submit must still list all 26 questions, not only
		// the unanswered ones.
		PropuseCustomAdapter rows = questions(start(MyProfile_Form_Second.class));
		assertEquals(26, rows.getCount());
		assertEquals(str(R.string.profileynq26), rows.getItem(25).getQuestion());
	}

	@Test
	public void stepTwoNeedsAllTwentySixAnswersThenOpensHobbies() {
		// The flag is set to false first, so the later assertTrue proves a full submit writes
		// first_form true.
		prefs().edit().putBoolean("first_form", false).commit();
		MyProfile_Form_Second second = start(MyProfile_Form_Second.class);
		ListView list = (ListView) second.findViewById(R.id.listViewPropuse);
		PropuseCustomAdapter rows = questions(second);
		assertEquals(26, rows.getCount());
		assertEquals(str(R.string.profileynq26), rows.getItem(25).getQuestion());
		answerAll(second);
		View last = rows.getView(25, null, list);
		assertTrue(last.findViewById(R.id.btn_disagree).isSelected());
		// Clicking the already selected disagree button clears the answer. That is why the submit
		// below is rejected and row 25 alone gets error_border_1.
		last.findViewById(R.id.btn_disagree).performClick();
		footer(second);
		assertEquals(str(R.string.answer_all_question), toast());
		assertBackground(R.drawable.error_border_1, rows.getView(25, null, list));
		assertBackground(R.drawable.noerror_border_0, rows.getView(24, null, list));
		assertNull(next(second));

		rows.getView(25, null, list).findViewById(R.id.btn_agree).performClick();
		footer(second);
		assertEquals(str(R.string.continue_message), toast());
		assertEquals(MyProfile_Form_Hobbies.class.getName(), next(second));
		assertTrue(prefs().getBoolean("first_form", false));
		Map<String, Boolean> answers = ProfileSingleton.getInstance().getQuestionsyn();
		assertEquals(26, answers.size());
		assertEquals(true, answers.get(str(R.string.profileynq1)));
		assertEquals(false, answers.get(str(R.string.profileynq2)));
		assertEquals(true, answers.get(str(R.string.profileynq26)));
		// Keys come out in question order, so the stored map keeps the order in which answers were
		// inserted.
		assertEquals(Arrays.asList(str(R.string.profileynq1), str(R.string.profileynq2)), new ArrayList<>(answers.keySet()).subList(0, 2));
	}

	@Test
	public void stepThreeHobbiesArePreCheckedAndStoredThenCategoriesOpen() {
		// "Vela" is not one of the 31 list items, so only hobbies_3 (position 2) is pre-checked
		// and the checked count is 1.
		ProfileSingleton.getInstance().setHobbies(new ArrayList<>(Arrays.asList(str(R.string.hobbies_3), "Vela")));
		MyProfile_Form_Hobbies hobbies = start(MyProfile_Form_Hobbies.class);
		ListView list = (ListView) hobbies.findViewById(R.id.listViewHobbies);
		assertEquals(31, list.getCount());
		assertEquals(str(R.string.hobbies_31), list.getItemAtPosition(30));
		assertTrue(list.isItemChecked(2));
		assertEquals(1, list.getCheckedItemCount());
		list.performItemClick(null, 4, 4);
		click(hobbies, R.string.hobbies_form_next);
		// Checked list items come first in list order, hobbies_3 then the newly clicked hobbies_5
		// at position 4. The free-text "Vela" is kept at the end.
		assertEquals(Arrays.asList(str(R.string.hobbies_3), str(R.string.hobbies_5), "Vela"),
				ProfileSingleton.getInstance().getHobbies());
		Intent intent = shadowOf(hobbies).getNextStartedActivity();
		assertEquals(MyProfile_Form_Brands_Bis.class.getName(), intent.getComponent().getClassName());
		// The hobbies step passes modo "categories" so that Brands_Bis shows interests rather than
		// brands.
		assertEquals("categories", intent.getStringExtra("modo"));
	}

	@Test
	public void stepsFourAndFiveStoreCategoriesThenBrandsThenOpenIntroAccount() {
		MyProfile_Form_Brands_Bis bis = start(MyProfile_Form_Brands_Bis.class,
				new Intent(context(), MyProfile_Form_Brands_Bis.class).putExtra("modo", "categories"));
		// inList looks through the header, rows and footer, because these controls sit inside
		// listViewBrands.
		assertEquals(str(R.string.intro_categories_form), ((TextView) inList(bis, R.id.tv_intro_brands_form)).getText().toString());
		inList(bis, R.id.btn_show_brands).performClick();
		// Dialog items 0 and 12 come back as interest_1 and interest_23. The text typed and added
		// with btn_hobbies is appended after them.
		tickAndOk(0, 12);
		((TextView) inList(bis, R.id.et_brands)).setText("Viajes en tren");
		inList(bis, R.id.btn_hobbies).performClick();
		inList(bis, R.id.btn_next_step).performClick();
		assertEquals(Arrays.asList(str(R.string.interest_1), str(R.string.interest_23), "Viajes en tren"),
				ProfileSingleton.getInstance().getInterest_fields());
		MyProfile_Form_Brands brands = follow(bis, MyProfile_Form_Brands.class);
		assertEquals("brands", brands.getIntent().getStringExtra("modo"));

		inList(brands, R.id.btn_show_brands).performClick();
		// Brand dialog positions are one below the resource numbers: item 1 is brand_2 and item 99
		// is brand_100.
		tickAndOk(1, 99);
		inList(brands, R.id.btn_next_step).performClick();
		assertEquals(Arrays.asList(str(R.string.brand_2), str(R.string.brand_100)), ProfileSingleton.getInstance().getBrands());
		assertEquals(IntroAccount.class.getName(), next(brands));
		// No profile is sent during steps one to five. The only send happens when Finished opens,
		// as firstRun checks.
		assertTrue(ApiStub.log().stream().noneMatch(l -> l.contains("sendProfile")));
	}

	@Test
	public void brandsStepKeepsATypedBrandThroughTheDialogAndStoresEachBrandOnceOnASecondNext() {
		MyProfile_Form_Brands brands = start(MyProfile_Form_Brands.class,
				new Intent(context(), MyProfile_Form_Brands.class).putExtra("modo", "brands"));
		((TextView) inList(brands, R.id.et_brands)).setText("Marca libre");
		inList(brands, R.id.btn_hobbies).performClick();
		inList(brands, R.id.btn_show_brands).performClick();
		tickAndOk(1);
		inList(brands, R.id.btn_next_step).performClick();
		assertEquals(IntroAccount.class.getName(), next(brands));
		inList(brands, R.id.btn_next_step).performClick();
		assertEquals(Arrays.asList(str(R.string.brand_2), "Marca libre"), ProfileSingleton.getInstance().getBrands());
	}

	@Test
	public void brandsStepInCategoriesModeStoresTheInterestsAndKeepsTheBrands() {
		ProfileSingleton.getInstance().setBrands(new ArrayList<>(Arrays.asList(str(R.string.brand_2))));
		MyProfile_Form_Brands brands = start(MyProfile_Form_Brands.class,
				new Intent(context(), MyProfile_Form_Brands.class).putExtra("modo", "categories"));
		inList(brands, R.id.btn_show_brands).performClick();
		tickAndOk(2);
		inList(brands, R.id.btn_next_step).performClick();
		assertEquals(Arrays.asList(str(R.string.interest_3)), ProfileSingleton.getInstance().getInterest_fields());
		assertEquals(Arrays.asList(str(R.string.brand_2)), ProfileSingleton.getInstance().getBrands());
	}

	@Test
	public void accountSavedWithAShorterForeignIbanOpensAgainWithItsParts() {
		MyProfile_Form_Account account = start(MyProfile_Form_Account.class);
		// DE89 3704 0044 0532 0130 00: a valid German IBAN of 22 characters.
		setText(account, R.id.account_country, "DE");
		fillAccount(account, "Ana", "García", "12345678Z", "89", "3704", "0044", "05", "32013000");
		// The stored IBAN is the country code followed by the five parts joined: 2 + 2 + 4 + 4 + 2
		// + 8 = 22 characters.
		assertEquals("DE89370400440532013000", ApiStub.paymentDetails(1).get("iban"));
		account = start(MyProfile_Form_Account.class);
		// Reopening splits the saved 22-character IBAN back into its parts, so the account number
		// field gets the last 8 digits rather than a fixed-width slice.
		assertEquals("32013000", text(account, R.id.et_accountnumber));
	}

	@Test
	public void stepSixSendsTheAccountFirstByPostThenByPutAndOpensFinished() {
		IntroAccount intro = start(IntroAccount.class);
		// Setup cleared the prefs, so a missing key would read as the default true. Reading false
		// shows that IntroAccount itself wrote first_form false.
		assertFalse(prefs().getBoolean("first_form", true));
		click(intro, R.string.lay_intro_account_now);
		MyProfile_Form_Account account = follow(intro, MyProfile_Form_Account.class);
		fillAccount(account, "Ana", "García", "12345678z", IBAN1);
		assertEquals(str(R.string.first_time_account), toast());
		Intent finished = shadowOf(account).getNextStartedActivity();
		assertEquals(MyProfile_Form_Finished.class.getName(), finished.getComponent().getClassName());
		// Finished starts as a new task with the old one cleared, so back cannot return to the
		// form.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, finished.getFlags());
		assertTrue(ApiStub.log().contains("POST /api/1/sendPayment -> 200"));
		Map<String, Object> details = ApiStub.paymentDetails(1);
		assertEquals("ES9121000418450200051332", details.get("iban"));
		// The NIF is stored exactly as typed, with its lowercase letter.
		assertEquals("12345678z", details.get("nif"));
		assertEquals("García", details.get("surname"));

		// With payment details saved, the form opens pre-filled, and the next save must use PUT
		// instead of POST.
		account = start(MyProfile_Form_Account.class);
		assertEquals("0200051332", text(account, R.id.et_accountnumber));
		assertEquals("Ana", text(account, R.id.et_name));
		fillAccount(account, "Ana María", "García", "12345678Z", IBAN2);
		assertTrue(ApiStub.log().contains("PUT /api/1/putPayment/1 -> 200"));
		assertEquals("ES7921000813610123456789", ApiStub.paymentDetails(1).get("iban"));
		assertEquals("Ana María", ProfileSingleton.getInstance().getName());
		assertEquals(MyProfile_Form_Finished.class.getName(), next(account));

		intro = start(IntroAccount.class);
		click(intro, R.string.lay_intro_account_later);
		MyProfile_Form_Finished done = follow(intro, MyProfile_Form_Finished.class);
		click(done, R.string.finished_form_button);
		assertEquals(MyFairTime.class.getName(), next(done));
	}

	@Test
	public void accountShowsEachInputErrorAndAnIbanHeldByAnotherUser() {
		MyProfile_Form_Account account = start(MyProfile_Form_Account.class);
		fillAccount(account, "Ana", "García", "12345678Z", "92", "2100", "0418", "45", "0200051332");
		assertEquals(str(R.string.tit_error_account), toast());
		fillAccount(account, "Ana", "García", "12345678A", IBAN1);
		assertEquals("El nif es incorrecto", toast());
		fillAccount(account, "", "García", "12345678Z", IBAN1);
		assertEquals("Introduzca un nombre", toast());
		fillAccount(account, "Ana", "", "12345678Z", IBAN1);
		assertEquals("Introduzca sus apellidos", toast());
		assertNull(next(account));
		assertNull(ApiStub.paymentDetails(1));

		// User 2 saves IBAN1 first, so the same IBAN is later refused for user 1 with
		// iban_duplicated.
		prefs().edit().putInt("iduser", 2).commit();
		account = start(MyProfile_Form_Account.class);
		fillAccount(account, "Otro", "Usuario", "00000000T", IBAN1);
		assertEquals(MyProfile_Form_Finished.class.getName(), next(account));
		// The singleton still holds user 2's name and account, so it is cleared before user 1's
		// form opens.
		ProfileSingleton.getInstance().reset();
		prefs().edit().putInt("iduser", 1).commit();
		account = start(MyProfile_Form_Account.class);
		fillAccount(account, "Ana", "García", "12345678Z", IBAN1);
		assertEquals(str(R.string.iban_duplicated), toast());
		assertNull(next(account));
		assertNull(ApiStub.paymentDetails(1));
	}

	@Test
	public void profileSentAtTheEndOfTheFirstRunComesBackOnTheNextLogin() {
		firstRun();
		Map<String, Object> sent = ApiStub.profile(1);
		assertEquals("1990-03-07", sent.get("birthday"));
		assertEquals("28001", sent.get("zip_code"));
		// The test expects 44 profile_option entries in the sent profile.
		assertEquals(44, ((List<?>) sent.get("profile_option")).size());

		ProfileSingleton.getInstance().reset();
		// Once a profile exists on the server, login skips the intro screens and opens MyFairTime
		// directly.
		assertEquals(MyFairTime.class.getName(), next(login()));

		MyProfile_Form_Activity form = start(MyProfile_Form_Activity.class);
		assertSelected(form, R.id.spinner_nationality, str(R.string.nationalities_3));
		assertSelected(form, R.id.spinner_language, str(R.string.languages_2));
		assertSelected(form, R.id.spinner_residence_country, str(R.string.countries_1));
		assertSelected(form, R.id.spinner_education, str(R.string.education3));
		assertSelected(form, R.id.spinner_gender, str(R.string.male));
		assertSelected(form, R.id.spinner_people_home, "3");
		assertSelected(form, R.id.spinner_q_childrens, str(R.string.yes));
		assertSelected(form, R.id.spinner_n_childrens, "2");
		assertSelected(form, R.id.spinner_job, str(R.string.job_5));
		assertSelected(form, R.id.spinner_salary, str(R.string.salary_2));
		assertEquals("28001", text(form, R.id.et_city));
		DatePicker picker = (DatePicker) form.findViewById(R.id.datePicker1);
		// Positions follow the birthday helper: day 7 is position 6, March is month index 2, and
		// 1990 minus 1900 is 90.
		assertEquals(6, ((Spinner) picker.findViewWithTag("day")).getSelectedItemPosition());
		assertEquals(2, ((Spinner) picker.findViewWithTag("month")).getSelectedItemPosition());
		assertEquals(90, ((Spinner) picker.findViewWithTag("year")).getSelectedItemPosition());
		form.findViewById(R.id.button_dialog_multiple).performClick();
		idle();
		// The language dialog reopens with item 4 (languages_5) still checked, loaded from the
		// server copy.
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().isItemChecked(4));

		PropuseCustomAdapter rows = questions(start(MyProfile_Form_Second.class));
		for (int i = 0; i < 26; i++) {
			assertEquals(question(i + 1), rows.getItem(i).getQuestion());
			// Even indexes were answered yes (1) and odd indexes no (0), matching answerAll.
			assertEquals(i % 2 == 0 ? 1 : 0, rows.getItem(i).getAnswer());
		}
		ListView hobbies = (ListView) start(MyProfile_Form_Hobbies.class).findViewById(R.id.listViewHobbies);
		assertTrue(hobbies.isItemChecked(0) && hobbies.isItemChecked(30));
		assertEquals(2, hobbies.getCheckedItemCount());
		assertEquals(Arrays.asList(str(R.string.interest_1), str(R.string.interest_23), "Viajes en tren"),
				checkedRows(start(MyProfile_Form_Brands_Bis.class,
						new Intent(context(), MyProfile_Form_Brands_Bis.class).putExtra("modo", "categories"))));
		assertEquals(Arrays.asList(str(R.string.brand_2), "Marca libre"), checkedRows(start(MyProfile_Form_Brands.class,
				new Intent(context(), MyProfile_Form_Brands.class).putExtra("modo", "brands"))));
	}

	@Test
	public void settingsShowTheUserAndEachEditSendsTheProfileAndReturns() {
		firstRun();
		MySettings settings = start(MySettings.class);
		assertEquals(EMAIL, text(settings, R.id.user_email));

		click(settings, R.string.lay_settings_profile);
		// The settings menu marks the flow with comes_from_settings, so each edit screen returns
		// to MySettings instead of moving on.
		assertTrue(prefs().getBoolean("comes_from_settings", false));
		MyProfile_Form_Activity form = follow(settings, MyProfile_Form_Activity.class);
		pick(form, R.id.spinner_salary, str(R.string.salary_4));
		click(form, R.string.lay_next);
		MyProfile_Form_Second second = follow(form, MyProfile_Form_Second.class);
		footer(second);
		assertSentAndBack(second, 2);
		assertTrue(ApiStub.profile(1).toString().contains(str(R.string.salary_4)));

		click(settings, R.string.lay_settings_hobbies);
		MyProfile_Form_Hobbies hobbies = follow(settings, MyProfile_Form_Hobbies.class);
		((ListView) hobbies.findViewById(R.id.listViewHobbies)).performItemClick(null, 9, 9);
		click(hobbies, R.string.hobbies_form_next);
		assertSentAndBack(hobbies, 3);
		assertTrue(ApiStub.profile(1).toString().contains(str(R.string.hobbies_10)));

		click(settings, R.string.lay_settings_preferences);
		MyProfile_Form_Brands_Bis bis = follow(settings, MyProfile_Form_Brands_Bis.class);
		inList(bis, R.id.btn_next_step).performClick();
		// Brands_Bis sends the profile and then moves on to Brands rather than returning. Brands
		// returns after the fifth send.
		assertEquals(4, sends());
		MyProfile_Form_Brands brands = follow(bis, MyProfile_Form_Brands.class);
		inList(brands, R.id.btn_next_step).performClick();
		assertSentAndBack(brands, 5);

		click(settings, R.string.lay_settings_account);
		MyProfile_Form_Account account = follow(settings, MyProfile_Form_Account.class);
		fillAccount(account, "Ana", "García", "12345678Z", IBAN1);
		assertEquals(MySettings.class.getName(), next(account));
		assertEquals("ES9121000418450200051332", ApiStub.paymentDetails(1).get("iban"));
		// Saving the account from settings also clears the flag and returns to MySettings.
		assertFalse(prefs().getBoolean("comes_from_settings", true));

		click(settings, R.string.lay_settings_change_pass);
		assertEquals(ChangePassword.class.getName(), next(settings));

		// User 99 is unknown to the stub, so saving hobbies shows the server's error text. The
		// user 1 counter stays at 5.
		prefs().edit().putInt("iduser", 99).commit();
		click(settings, R.string.lay_settings_hobbies);
		click(follow(settings, MyProfile_Form_Hobbies.class), R.string.hobbies_form_next);
		assertEquals("el usuario no existe", toast());
		assertEquals(5, sends());
	}

	@Test
	public void savingTheProfileOrTheAccountWithTheNetworkDownTellsTheUser() {
		firstRun();
		ApiStub.setOffline(true);
		// The flag is set again before each screen so that each one, on failure, goes back to
		// MySettings.
		prefs().edit().putBoolean("comes_from_settings", true).commit();
		MyProfile_Form_Second second = start(MyProfile_Form_Second.class);
		footer(second);
		assertEquals(str(R.string.conexion_error), toast());
		assertEquals(MySettings.class.getName(), next(second));

		ShadowToast.reset();
		prefs().edit().putBoolean("comes_from_settings", true).commit();
		MyProfile_Form_Hobbies hobbies = start(MyProfile_Form_Hobbies.class);
		click(hobbies, R.string.hobbies_form_next);
		assertEquals(str(R.string.conexion_error), toast());
		assertEquals(MySettings.class.getName(), next(hobbies));

		ShadowToast.reset();
		MyProfile_Form_Account account = start(MyProfile_Form_Account.class);
		fillAccount(account, "Ana", "García", "12345678Z", IBAN1);
		assertEquals(str(R.string.conexion_error), toast());
		// An account save that fails on the network opens no next screen.
		assertNull(next(account));
	}

	// ---- helpers -------------------------------------------------------------------------

	/** Steps 1 to 5, then "later" on IntroAccount: MyProfile_Form_Finished sends the profile. */
	private void firstRun() {
		// Uses no login, since setup already seeded user 1.
		MyProfile_Form_Activity form = start(MyProfile_Form_Activity.class);
		fillStepOne(form);
		click(form, R.string.lay_next);
		MyProfile_Form_Second second = follow(form, MyProfile_Form_Second.class);
		answerAll(second);
		footer(second);
		MyProfile_Form_Hobbies hobbies = follow(second, MyProfile_Form_Hobbies.class);
		ListView hobbyList = (ListView) hobbies.findViewById(R.id.listViewHobbies);
		hobbyList.performItemClick(null, 0, 0);
		hobbyList.performItemClick(null, 30, 30);
		click(hobbies, R.string.hobbies_form_next);
		MyProfile_Form_Brands_Bis bis = follow(hobbies, MyProfile_Form_Brands_Bis.class);
		inList(bis, R.id.btn_show_brands).performClick();
		tickAndOk(0, 12);
		((TextView) inList(bis, R.id.et_brands)).setText("Viajes en tren");
		inList(bis, R.id.btn_hobbies).performClick();
		inList(bis, R.id.btn_next_step).performClick();
		MyProfile_Form_Brands brands = follow(bis, MyProfile_Form_Brands.class);
		inList(brands, R.id.btn_show_brands).performClick();
		tickAndOk(1);
		((TextView) inList(brands, R.id.et_brands)).setText("Marca libre");
		inList(brands, R.id.btn_hobbies).performClick();
		inList(brands, R.id.btn_next_step).performClick();
		IntroAccount intro = follow(brands, IntroAccount.class);
		// Up to IntroAccount nothing has been sent. Choosing "later" starts Finished, and that
		// screen makes the single send.
		assertEquals(0, sends());
		click(intro, R.string.lay_intro_account_later);
		follow(intro, MyProfile_Form_Finished.class);
		assertEquals(1, sends());
	}

	/**
	 * The values are chosen so that step one passes every check: a Spanish residence with a
	 * five-digit code, children yes with a count of 2, and an adult birthday.
	 */
	private void fillStepOne(MyProfile_Form_Activity form) {
		pick(form, R.id.spinner_nationality, str(R.string.nationalities_3));
		pick(form, R.id.spinner_language, str(R.string.languages_2));
		pick(form, R.id.spinner_residence_country, str(R.string.countries_1));
		setText(form, R.id.et_city, "28001");
		pick(form, R.id.spinner_education, str(R.string.education3));
		pick(form, R.id.spinner_gender, str(R.string.male));
		pick(form, R.id.spinner_marital, str(R.string.marital_status_2));
		pick(form, R.id.spinner_people_home, "3");
		pick(form, R.id.spinner_rol_home, str(R.string.family_rol_1));
		pick(form, R.id.spinner_q_childrens, str(R.string.yes));
		pick(form, R.id.spinner_n_childrens, "2");
		pick(form, R.id.spinner_job, str(R.string.job_5));
		pick(form, R.id.spinner_salary, str(R.string.salary_2));
		// Language dialog items 0 and 4; the age ranges dialog item 1; then a birthday with month
		// index 2, which is March.
		form.findViewById(R.id.button_dialog_multiple).performClick();
		tickAndOk(0, 4);
		form.findViewById(R.id.btn_age_childrens).performClick();
		tickAndOk(1);
		birthday(form, 7, 2, 1990);
	}

	/**
	 * iban needs at least five entries, written in field order. The country field is left as the
	 * form set it, and the save runs the validation and the request.
	 */
	private void fillAccount(MyProfile_Form_Account account, String name, String surname, String dni, String... iban) {
		setText(account, R.id.et_name, name);
		setText(account, R.id.et_surname, surname);
		setText(account, R.id.et_dni, dni);
		int[] ids = {R.id.iban, R.id.et_entidad, R.id.et_oficina, R.id.et_dc, R.id.et_accountnumber};
		for (int i = 0; i < ids.length; i++) {
			setText(account, ids[i], iban[i]);
		}
		click(account, R.string.lay_account_save);
	}

	/** Logs seed user 1 in through Login_enter. */
	private Login_enter login() {
		// Prefs are cleared so that any user id found afterwards must have been written by the
		// login.
		prefs().edit().clear().commit();
		Login_enter login = start(Login_enter.class);
		setText(login, R.id.new_enter_email, EMAIL);
		setText(login, R.id.new_enter_pass, "ana12345");
		click(login, R.string.lay_login);
		return login;
	}

	/** The next started activity must be of this type: starts it with that intent. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls see later
		// starts. Relaunching with that same intent keeps extras such as modo.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * sends is the total expected since the test began, not just this edit. The edit screen must
	 * also be finishing and must have cleared comes_from_settings.
	 */
	private void assertSentAndBack(Activity edit, int sends) {
		assertEquals(sends, sends());
		assertEquals(MySettings.class.getName(), next(edit));
		assertTrue(edit.isFinishing());
		assertFalse(prefs().getBoolean("comes_from_settings", true));
	}

	private long sends() {
		// Counts only ApiStub log lines for profile sends of user 1. Sends for other ids are not
		// counted.
		return ApiStub.log().stream().filter(l -> l.startsWith("PROFILE user 1 ")).count();
	}

	/** A view in a list's header, rows or footer. */
	private View inList(Activity a, int id) {
		// getAdapter here is the wrapping adapter, so the loop covers header and footer positions
		// too. Each getView builds a fresh view, and the first one holding the id wins.
		ListView list = (ListView) a.findViewById(R.id.listViewBrands);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View found = list.getAdapter().getView(i, null, list).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("not in the list: " + id);
	}

	private List<String> checkedRows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewBrands);
		List<String> out = new ArrayList<>();
		// The list has one header, so wrapped row i sits at list position i + 1 for isItemChecked.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (list.isItemChecked(i + 1)) {
				out.add((String) rows.getItem(i));
			}
		}
		return out;
	}

	private PropuseCustomAdapter questions(MyProfile_Form_Second second) {
		ListView list = (ListView) second.findViewById(R.id.listViewPropuse);
		// The list's adapter wraps header and footer, so it is unwrapped to reach the question
		// rows.
		return (PropuseCustomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Yes to the odd-numbered questions, no to the even ones. */
	private void answerAll(MyProfile_Form_Second second) {
		ListView list = (ListView) second.findViewById(R.id.listViewPropuse);
		for (int i = 0; i < 26; i++) {
			// Even index means agree, so odd-numbered questions (1, 3, ...) get yes.
			questions(second).getView(i, null, list).findViewById(i % 2 == 0 ? R.id.btn_agree : R.id.btn_disagree).performClick();
		}
	}

	private void footer(MyProfile_Form_Second second) {
		ListView list = (ListView) second.findViewById(R.id.listViewPropuse);
		// The footer is the last adapter position, and its button submits the answers. idle then
		// runs the work the click posted.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_footer).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private void pick(Activity a, int spinnerId, String text) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		// getPosition returns -1 for a missing text. The assertion names that text so a wrong
		// label is easy to spot.
		int pos = ((ArrayAdapter<String>) s.getAdapter()).getPosition(text);
		assertTrue(text, pos >= 0);
		s.setSelection(pos);
		idle();
	}

	private void assertSelected(Activity a, int spinnerId, String text) {
		assertEquals(text, ((Spinner) a.findViewById(spinnerId)).getSelectedItem());
	}

	/**
	 * month0 is zero-based, and the year spinner starts at 1900, so 1990 selects position 90.
	 */
	private void birthday(Activity a, int day, int month0, int year) {
		DatePicker picker = (DatePicker) a.findViewById(R.id.datePicker1);
		((Spinner) picker.findViewWithTag("day")).setSelection(day - 1);
		((Spinner) picker.findViewWithTag("month")).setSelection(month0);
		((Spinner) picker.findViewWithTag("year")).setSelection(year - 1900);
		idle();
	}

	private void tickAndOk(int... items) {
		// The latest dialog is the one opened by the click just before this call.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int item : items) {
			// clickOnItem toggles each listed multi-choice item in turn.
			shadowOf(dialog).clickOnItem(item);
		}
		// The positive button applies the ticked items. idle lets the listener's posted work
		// finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private List<String> toasts() {
		List<String> out = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Toasts use a custom layout, so their text is read from its tv_toast view.
			out.add(((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString());
		}
		return out;
	}

	private void assertBackground(int drawableId, View view) {
		Drawable expected = context().getDrawable(drawableId);
		// getDrawable returns a new instance each call. Comparing constant states tells whether
		// both come from the same resource.
		assertEquals(expected.getConstantState(), view.getBackground().getConstantState());
	}

	private String question(int n) {
		// Looks up profileynqN by name, so question(1) resolves profileynq1.
		return str(context().getResources().getIdentifier("profileynq" + n, "string", context().getPackageName()));
	}
}
