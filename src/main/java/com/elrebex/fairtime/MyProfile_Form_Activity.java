/*
 * Runs the first page of a user-profile form. onCreate loads the values saved in ProfileSingleton
 * into a birthday picker, a postal-code field, a set of spinners and two multi-choice dialogs, and
 * preselects each stored value by matching its display text against the adapter's entries.
 * onDateChanged keeps the singleton's birthday and the calendar_age field in step with the picker.
 * The languages dialog and the children's-ages dialog share the type_dialog field, which decides
 * both how a dialog is built and where its OK button saves the ticks. send_profile_1 checks the
 * fields, writes the filled ones back to the singleton, and opens MyProfile_Form_Second only when
 * none is missing.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import models.ProfileSingleton;

import utils.CountryUtils;
import utils.DatePicker;
import utils.GAException;
import utils.GoogleAnalyticsLib;

public class MyProfile_Form_Activity extends Activity implements DatePicker.DateWatcher{

	Spinner nationalities;
	Spinner spinlanguages;
	Spinner spincountry;
	Spinner spinedu;
	Spinner spinage;
	Spinner spingender;
	Spinner spinmarital;
	Spinner spinhomepeople;
	Spinner spinrolhome;
	Spinner spinnchild;
	Spinner spinjob;
	Spinner spinsalary;
	/**
	 * The picker's last reported date. It is assigned only in onDateChanged and read by
	 * calculate_age, so it stays null until the picker has reported a date through the listener.
	 */
	Calendar calendar_age;
	/**
	 * Set in onCreate to the same list object as languageshard. Changes made through either name,
	 * such as the blank entry inserted at index 0, also show up in the native-language spinner
	 * that wraps that list.
	 */
	List<String> languages;
	/**
	 * Read from the FirstTime preference, which defaults to true when the key has never been
	 * written.
	 */
	boolean firsttime;
	/**
	 * Declared for language ticks but not assigned in the code shown; the dialog state lives in
	 * _options and _selections instead.
	 */
	List<Boolean> multipleselectionlanguages;
	/**
	 * Null until the language dialog's OK, so a saved selection is kept when the dialog stays closed.
	 */
	List<String> selectedlanguages;
	/**
	 * _options and _selections are parallel arrays for the languages dialog. onCreate replaces
	 * both with arrays sized to the language list before the blank entry is inserted, so the
	 * dialog never offers a blank choice. The dialog flips entries of _selections in place as the
	 * user ticks, and saveSelectedLanguages reads them back.
	 */
	protected CharSequence[] _options = {};
	protected boolean[] _selections = new boolean[_options.length];
	/**
	 * The fixed choices for the children's-ages dialog. _selections_ages has the same length, so
	 * index i of one always matches index i of the other. onCreate ticks the entries whose text
	 * equals a saved age.
	 */
	protected CharSequence[] _options_ages =  {"<3", "3-7", "8-14", "15-18", "+18"};
	protected boolean[] _selections_ages = new boolean[_options_ages.length];
	Button multiplelanguages;
	Button multipleages;
	DatePicker datepicker;
	EditText edittextcity;
	/**
	 * 1 means the languages dialog and any other value means the ages dialog. ButtonClickHandler
	 * sets it just before calling showDialog, and both onCreateDialog and DialogButtonClickHandler
	 * read it to decide which arrays and lists they use.
	 */
	int type_dialog;
	Spinner spinqchild;
	/**
	 * Null until the ages dialog's OK, so saved ages are kept when the dialog stays closed.
	 */
	List<String> selectedages;
	String birthday = "";

	
	/**
	 * Builds the whole form in a fixed order: it reads preferences, reports the page view, wires
	 * the picker, builds the option lists from string resources, then gives each spinner an
	 * adapter and preselects the saved value. Listeners for the children question, the postal-code
	 * field, the country and the two dialog buttons are attached last, after the saved selections
	 * have been applied.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_form);
		// Recuperamos preferencia para saber si ya ha navegado previamente por estas ventanas
		SharedPreferences myprefs = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
		
		// Analytics
		try {
			// A GAException from analytics is only printed, so the form still opens when tracking
			// fails.
			GoogleAnalyticsLib myGA = GoogleAnalyticsLib.getInstance(getResources().getString(
					R.string.ga_property_id));
			myGA.sendPageVisited("FAIRTIME", "MyProfile_Form_Activity", this);
		} catch (GAException e2) {
			e2.printStackTrace();
		}
		
		
		firsttime = myprefs.getBoolean("FirstTime", true);
		//Recuperamos los spinners para rellenar la información
		nationalities = (Spinner) findViewById(R.id.spinner_nationality);
		spinlanguages = (Spinner) findViewById(R.id.spinner_language);
		spincountry = (Spinner) findViewById(R.id.spinner_residence_country);
		spinedu = (Spinner) findViewById(R.id.spinner_education);
		spinage = (Spinner) findViewById(R.id.spinner_age);
		spingender = (Spinner) findViewById(R.id.spinner_gender);
		spinmarital = (Spinner) findViewById(R.id.spinner_marital);
		spinhomepeople = (Spinner) findViewById(R.id.spinner_people_home);
		spinrolhome = (Spinner) findViewById(R.id.spinner_rol_home);
		spinqchild = (Spinner) findViewById(R.id.spinner_q_childrens);
		spinnchild= (Spinner) findViewById(R.id.spinner_n_childrens);
		spinjob = (Spinner) findViewById(R.id.spinner_job);
		spinsalary = (Spinner) findViewById(R.id.spinner_salary);
		edittextcity = (EditText) findViewById(R.id.et_city);
		//Recuperamos el datepicker
		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		// With this activity registered, every date the picker reports goes through onDateChanged,
		// which writes the formatted birthday into the singleton and sets calendar_age.
		datepicker.setDateChangedListener(this);
		// The birthday is stored as year-month-day text joined by '-', the same format
		// onDateChanged builds. The split therefore expects three numeric parts, in that order.
		if (ProfileSingleton.getInstance().getBirthday() != null
				&& !ProfileSingleton.getInstance().getBirthday().equals("")) {
			String fecha = ProfileSingleton.getInstance().getBirthday();

			String[] parts = fecha.split("-");
			String part1 = parts[0]; // año
			String part2 = parts[1]; // mes
			String part3 = parts[2]; // día

			Log.e("La fecha es", "dia:" + part3 + " mes:" + part2 + " año:"
					+ part1);

			// Arguments go as day, month minus one, year. Calendar months count from zero, so a
			// stored month part "03" becomes 2 here, the inverse of the +1 that onDateChanged
			// applies when it writes the text.
			datepicker.initData(Integer.parseInt(part3),
					Integer.parseInt(part2) -1, Integer.parseInt(part1));
		}
		// Keeps the soft keyboard hidden when the window gains focus, so the postal-code field
		// does not raise it as soon as the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The option lists come from string resources in a fixed order. Spinner positions and
		// every getPosition lookup below depend on these texts matching exactly what the singleton
		// has stored, so changing a resource string makes saved profiles stop preselecting that
		// value.
		List<String> languageshard = new ArrayList<String>(); 
		languageshard.add(getString(R.string.languages_1));
		languageshard.add(getString(R.string.languages_2));
		languageshard.add(getString(R.string.languages_3));
		languageshard.add(getString(R.string.languages_4));
		languageshard.add(getString(R.string.languages_5));
		languageshard.add(getString(R.string.languages_6));
		languageshard.add(getString(R.string.languages_7));
		languageshard.add(getString(R.string.languages_8));
		languageshard.add(getString(R.string.languages_9));
		languageshard.add(getString(R.string.languages_10));
		languageshard.add(getString(R.string.languages_11));
		languageshard.add(getString(R.string.languages_12));
		languageshard.add(getString(R.string.languages_13));
		languageshard.add(getString(R.string.languages_14));
		languageshard.add(getString(R.string.languages_15));
		languageshard.add(getString(R.string.languages_16));
		languageshard.add(getString(R.string.languages_17));
		languageshard.add(getString(R.string.languages_18));
		languageshard.add(getString(R.string.languages_19));
		languageshard.add(getString(R.string.languages_20));
		languageshard.add(getString(R.string.languages_21));
		languageshard.add(getString(R.string.languages_22));
		languageshard.add(getString(R.string.languages_23));
		languageshard.add(getString(R.string.languages_24));
		languageshard.add(getString(R.string.languages_25));
		languageshard.add(getString(R.string.languages_26));
		languageshard.add(getString(R.string.languages_27));
		languageshard.add(getString(R.string.languages_28));
		languageshard.add(getString(R.string.languages_29));
		languageshard.add(getString(R.string.languages_30));
		languageshard.add(getString(R.string.languages_31));
		languageshard.add(getString(R.string.languages_32));
		languageshard.add(getString(R.string.languages_33));
		languageshard.add(getString(R.string.languages_34));
		languageshard.add(getString(R.string.languages_35));
		languageshard.add(getString(R.string.languages_36));
		languageshard.add(getString(R.string.languages_37));
		languageshard.add(getString(R.string.languages_38));
		languageshard.add(getString(R.string.languages_39));
		languageshard.add(getString(R.string.languages_40));
		languageshard.add(getString(R.string.languages_41));

		List<String> citieshard = new ArrayList<String>(); 
		citieshard.add(getString(R.string.cities_1));
		citieshard.add(getString(R.string.cities_2));
		citieshard.add(getString(R.string.cities_3));
		citieshard.add(getString(R.string.cities_4));
		citieshard.add(getString(R.string.cities_5));
		citieshard.add(getString(R.string.cities_6));
		citieshard.add(getString(R.string.cities_7));
		citieshard.add(getString(R.string.cities_8));
		citieshard.add(getString(R.string.cities_9));
		citieshard.add(getString(R.string.cities_10));
		citieshard.add(getString(R.string.cities_11));
		citieshard.add(getString(R.string.cities_12));
		citieshard.add(getString(R.string.cities_13));
		citieshard.add(getString(R.string.cities_14));
		citieshard.add(getString(R.string.cities_15));
		citieshard.add(getString(R.string.cities_16));
		citieshard.add(getString(R.string.cities_17));
		citieshard.add(getString(R.string.cities_18));
		citieshard.add(getString(R.string.cities_19));
		citieshard.add(getString(R.string.cities_20));
		citieshard.add(getString(R.string.cities_21));
		citieshard.add(getString(R.string.cities_22));
		citieshard.add(getString(R.string.cities_23));
		citieshard.add(getString(R.string.cities_24));
		citieshard.add(getString(R.string.cities_25));
		citieshard.add(getString(R.string.cities_26));
		citieshard.add(getString(R.string.cities_27));
		citieshard.add(getString(R.string.cities_28));
		citieshard.add(getString(R.string.cities_29));
		citieshard.add(getString(R.string.cities_30));
		citieshard.add(getString(R.string.cities_31));
		citieshard.add(getString(R.string.cities_32));
		citieshard.add(getString(R.string.cities_33));
		citieshard.add(getString(R.string.cities_34));
		citieshard.add(getString(R.string.cities_35));
		citieshard.add(getString(R.string.cities_36));
		citieshard.add(getString(R.string.cities_37));
		citieshard.add(getString(R.string.cities_38));
		citieshard.add(getString(R.string.cities_39));
		citieshard.add(getString(R.string.cities_40));
		citieshard.add(getString(R.string.cities_41));
		citieshard.add(getString(R.string.cities_42));
		citieshard.add(getString(R.string.cities_43));
		citieshard.add(getString(R.string.cities_44));
		citieshard.add(getString(R.string.cities_45));
		citieshard.add(getString(R.string.cities_46));
		citieshard.add(getString(R.string.cities_47));
		citieshard.add(getString(R.string.cities_48));
		citieshard.add(getString(R.string.cities_49));
		citieshard.add(getString(R.string.cities_50));
		citieshard.add(getString(R.string.cities_51));
		citieshard.add(getString(R.string.cities_52));
		citieshard.add(getString(R.string.only_spain));

		List<String> countrieshard = new ArrayList<String>(); 
		countrieshard.add(getString(R.string.countries_1));
		countrieshard.add(getString(R.string.countries_2));
		countrieshard.add(getString(R.string.countries_3));
		countrieshard.add(getString(R.string.countries_4));
		countrieshard.add(getString(R.string.countries_5));
		countrieshard.add(getString(R.string.countries_6));
		countrieshard.add(getString(R.string.countries_7));
		countrieshard.add(getString(R.string.countries_8));
		countrieshard.add(getString(R.string.countries_9));
		countrieshard.add(getString(R.string.countries_10));
		countrieshard.add(getString(R.string.countries_11));
		countrieshard.add(getString(R.string.countries_12));
		countrieshard.add(getString(R.string.countries_13));
		countrieshard.add(getString(R.string.countries_14));
		countrieshard.add(getString(R.string.countries_15));
		countrieshard.add(getString(R.string.countries_16));
		countrieshard.add(getString(R.string.countries_17));
		countrieshard.add(getString(R.string.countries_18));
		countrieshard.add(getString(R.string.countries_19));
		countrieshard.add(getString(R.string.countries_20));
		countrieshard.add(getString(R.string.countries_21));
		countrieshard.add(getString(R.string.countries_22));
		countrieshard.add(getString(R.string.countries_23));
		countrieshard.add(getString(R.string.countries_24));
		countrieshard.add(getString(R.string.countries_25));
		countrieshard.add(getString(R.string.countries_26));
		countrieshard.add(getString(R.string.countries_27));
		countrieshard.add(getString(R.string.countries_28));
		countrieshard.add(getString(R.string.countries_29));
		countrieshard.add(getString(R.string.countries_30));
		countrieshard.add(getString(R.string.countries_31));
		countrieshard.add(getString(R.string.countries_32));
		countrieshard.add(getString(R.string.countries_33));
		countrieshard.add(getString(R.string.countries_34));
		countrieshard.add(getString(R.string.countries_35));
		countrieshard.add(getString(R.string.countries_36));
		countrieshard.add(getString(R.string.countries_37));
		countrieshard.add(getString(R.string.countries_38));
		countrieshard.add(getString(R.string.countries_39));
		countrieshard.add(getString(R.string.countries_40));
		countrieshard.add(getString(R.string.countries_41));
		countrieshard.add(getString(R.string.countries_42));
		countrieshard.add(getString(R.string.countries_43));
		countrieshard.add(getString(R.string.countries_44));
		countrieshard.add(getString(R.string.countries_45));
		countrieshard.add(getString(R.string.countries_46));
		countrieshard.add(getString(R.string.countries_47));
		countrieshard.add(getString(R.string.countries_48));
		countrieshard.add(getString(R.string.countries_49));
		countrieshard.add(getString(R.string.countries_50));
		countrieshard.add(getString(R.string.countries_51));
		countrieshard.add(getString(R.string.countries_52));
		countrieshard.add(getString(R.string.countries_53));
		countrieshard.add(getString(R.string.countries_54));
		countrieshard.add(getString(R.string.countries_55));
		countrieshard.add(getString(R.string.countries_56));
		countrieshard.add(getString(R.string.countries_57));
		countrieshard.add(getString(R.string.countries_58));
		countrieshard.add(getString(R.string.countries_59));
		countrieshard.add(getString(R.string.countries_60));
		countrieshard.add(getString(R.string.countries_61));
		countrieshard.add(getString(R.string.countries_62));
		countrieshard.add(getString(R.string.countries_63));
		countrieshard.add(getString(R.string.countries_64));
		countrieshard.add(getString(R.string.countries_65));
		countrieshard.add(getString(R.string.countries_66));
		countrieshard.add(getString(R.string.countries_67));
		countrieshard.add(getString(R.string.countries_68));
		countrieshard.add(getString(R.string.countries_69));
		countrieshard.add(getString(R.string.countries_70));
		countrieshard.add(getString(R.string.countries_71));

		List<String> nationalitieshard = new ArrayList<String>(); 
		nationalitieshard.add(getString(R.string.nationalities_1));
		nationalitieshard.add(getString(R.string.nationalities_2));
		nationalitieshard.add(getString(R.string.nationalities_3));
		nationalitieshard.add(getString(R.string.nationalities_4));
		nationalitieshard.add(getString(R.string.nationalities_5));
		nationalitieshard.add(getString(R.string.nationalities_6));
		nationalitieshard.add(getString(R.string.nationalities_7));
		nationalitieshard.add(getString(R.string.nationalities_8));
		nationalitieshard.add(getString(R.string.nationalities_9));
		nationalitieshard.add(getString(R.string.nationalities_10));
		nationalitieshard.add(getString(R.string.nationalities_11));
		nationalitieshard.add(getString(R.string.nationalities_12));
		nationalitieshard.add(getString(R.string.nationalities_13));
		nationalitieshard.add(getString(R.string.nationalities_14));
		nationalitieshard.add(getString(R.string.nationalities_15));
		nationalitieshard.add(getString(R.string.nationalities_16));
		nationalitieshard.add(getString(R.string.nationalities_17));
		nationalitieshard.add(getString(R.string.nationalities_18));
		nationalitieshard.add(getString(R.string.nationalities_19));
		nationalitieshard.add(getString(R.string.nationalities_20));
		nationalitieshard.add(getString(R.string.nationalities_21));
		nationalitieshard.add(getString(R.string.nationalities_22));
		nationalitieshard.add(getString(R.string.nationalities_23));
		nationalitieshard.add(getString(R.string.nationalities_24));
		nationalitieshard.add(getString(R.string.nationalities_25));
		nationalitieshard.add(getString(R.string.nationalities_26));
		nationalitieshard.add(getString(R.string.nationalities_27));
		nationalitieshard.add(getString(R.string.nationalities_28));
		nationalitieshard.add(getString(R.string.nationalities_29));
		nationalitieshard.add(getString(R.string.nationalities_30));
		nationalitieshard.add(getString(R.string.nationalities_31));
		nationalitieshard.add(getString(R.string.nationalities_32));
		nationalitieshard.add(getString(R.string.nationalities_33));
		nationalitieshard.add(getString(R.string.nationalities_34));
		nationalitieshard.add(getString(R.string.nationalities_35));
		nationalitieshard.add(getString(R.string.nationalities_36));
		nationalitieshard.add(getString(R.string.nationalities_37));
		nationalitieshard.add(getString(R.string.nationalities_38));
		nationalitieshard.add(getString(R.string.nationalities_39));
		nationalitieshard.add(getString(R.string.nationalities_40));
		nationalitieshard.add(getString(R.string.nationalities_41));
		nationalitieshard.add(getString(R.string.nationalities_42));
		nationalitieshard.add(getString(R.string.nationalities_43));
		nationalitieshard.add(getString(R.string.nationalities_44));
		nationalitieshard.add(getString(R.string.nationalities_45));
		nationalitieshard.add(getString(R.string.nationalities_46));
		nationalitieshard.add(getString(R.string.nationalities_47));
		nationalitieshard.add(getString(R.string.nationalities_48));
		nationalitieshard.add(getString(R.string.nationalities_49));
		nationalitieshard.add(getString(R.string.nationalities_50));
		nationalitieshard.add(getString(R.string.nationalities_51));
		nationalitieshard.add(getString(R.string.nationalities_52));
		nationalitieshard.add(getString(R.string.nationalities_53));
		nationalitieshard.add(getString(R.string.nationalities_54));
		nationalitieshard.add(getString(R.string.nationalities_55));
		nationalitieshard.add(getString(R.string.nationalities_56));
		nationalitieshard.add(getString(R.string.nationalities_57));
		nationalitieshard.add(getString(R.string.nationalities_58));
		nationalitieshard.add(getString(R.string.nationalities_59));
		nationalitieshard.add(getString(R.string.nationalities_60));
		nationalitieshard.add(getString(R.string.nationalities_61));
		nationalitieshard.add(getString(R.string.nationalities_62));
		nationalitieshard.add(getString(R.string.nationalities_63));
		nationalitieshard.add(getString(R.string.nationalities_64));
		nationalitieshard.add(getString(R.string.nationalities_65));
		nationalitieshard.add(getString(R.string.nationalities_66));
		nationalitieshard.add(getString(R.string.nationalities_67));
		nationalitieshard.add(getString(R.string.nationalities_68));
		nationalitieshard.add(getString(R.string.nationalities_69));
		nationalitieshard.add(getString(R.string.nationalities_70));
		nationalitieshard.add(getString(R.string.nationalities_71));
		nationalitieshard.add(getString(R.string.nationalities_72));
		nationalitieshard.add(getString(R.string.nationalities_73));
		nationalitieshard.add(getString(R.string.nationalities_74));
		nationalitieshard.add(getString(R.string.nationalities_75));
		nationalitieshard.add(getString(R.string.nationalities_76));
		nationalitieshard.add(getString(R.string.nationalities_77));
		nationalitieshard.add(getString(R.string.nationalities_78));
		nationalitieshard.add(getString(R.string.nationalities_79));
		nationalitieshard.add(getString(R.string.nationalities_80));
		nationalitieshard.add(getString(R.string.nationalities_81));
		nationalitieshard.add(getString(R.string.nationalities_82));
		nationalitieshard.add(getString(R.string.nationalities_83));
		nationalitieshard.add(getString(R.string.nationalities_84));
		nationalitieshard.add(getString(R.string.nationalities_85));
		nationalitieshard.add(getString(R.string.nationalities_86));
		nationalitieshard.add(getString(R.string.nationalities_87));
		nationalitieshard.add(getString(R.string.nationalities_88));
		nationalitieshard.add(getString(R.string.nationalities_89));
		nationalitieshard.add(getString(R.string.nationalities_90));
		nationalitieshard.add(getString(R.string.nationalities_91));
		nationalitieshard.add(getString(R.string.nationalities_92));
		nationalitieshard.add(getString(R.string.nationalities_93));
		nationalitieshard.add(getString(R.string.nationalities_94));
		nationalitieshard.add(getString(R.string.nationalities_95));
		nationalitieshard.add(getString(R.string.nationalities_96));
		
		// Progressbar
		LinearLayout progress_bar = (LinearLayout) findViewById(R.id.progressbar);
		// The progress bar is sized to one sixth of the display width and fills its parent's
		// height. For example, a 720 px wide display gives a bar 120 px wide.
		Display display = this.getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 6, LinearLayout.LayoutParams.FILL_PARENT);
		progress_bar.setLayoutParams(lp);
		
		// Actionbar titulo
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		// Button de multiple selection
		multiplelanguages = (Button) findViewById(R.id.button_dialog_multiple);
		multipleages =  (Button) findViewById(R.id.btn_age_childrens);
		
		
		//Creamos el objetoUtil de los paises
		  CountryUtils cn = new CountryUtils(getResources().getConfiguration().locale);
	        List<String> countries = cn.getCountries();
	        
			// languages and languageshard are now the same list. _options copies its entries at
			// this point, before the blank is inserted further down, which is why the dialog list
			// and the spinner list differ by that first blank item.
			languages = languageshard;
			_options = new CharSequence[languages.size()];
			_selections = new boolean[languages.size()];
			List<String> pro_languages = ProfileSingleton.getInstance()
					.getLanguages();
			List<String> pro_ages = ProfileSingleton.getInstance()
					.getAge_childrens();

			for (int i = 0; i < languages.size(); i++) {
				_options[i] = languages.get(i);
				_selections[i] = false;
			}
			// Ticks each option whose text equals a saved language. A saved name that is no longer
			// among the resources ticks nothing and is dropped, a duplicate only ticks the same
			// box again, and a null list leaves every box unticked.
			if (pro_languages != null) {
				for (int i = 0; i < pro_languages.size(); i++) {
					for (int j = 0; j < _options.length; j++)
						if (_options[j].equals(pro_languages.get(i))) {
							_selections[j] = true;
						}
				}

			}
			// Does the same for the saved children's ages against the fixed age ranges. For
			// example, a saved list holding "3-7" ticks index 1 of _selections_ages.
			if (pro_ages != null) {
				for (int i = 0; i < pro_ages.size(); i++) {
					for (int j = 0; j < _options_ages.length; j++)
						if (_options_ages[j].equals(pro_ages.get(i))) {
							_selections_ages[j] = true;
						}
				}

			}
			
				List<String> cities = new ArrayList<String>();
				String auxstring = ProfileSingleton.getInstance().getNationality();
				cities.add("Madrid");
				// Inserts the blank at the front of the shared list. This has to come after the
				// _options loop above so that the dialog does not offer a blank language, while
				// the native-language spinner built from the same list does start with one.
				languages.add(0, "");
				// Creating adapter for nationality
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, nationalitieshard);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The nationality blank is appended at the end rather than the front, so it is the
				// last position. An adapter built from a List adds to that same list.
				dataAdapter.add("");
				// getPosition returns the index of the first equal entry, or -1 when the saved
				// nationality is not in the list, which includes the case where it is null.
				int auxpos = dataAdapter.getPosition(auxstring);
				// Attaching data adapter to spinner
				nationalities.setAdapter(dataAdapter);
				nationalities.setSelection(auxpos);

				auxstring = ProfileSingleton.getInstance().getNative_language();

				// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, languageshard);
				// Drop down layout style - list view with radio button
				dataAdapter2
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinlanguages.setAdapter(dataAdapter2);
				auxpos = dataAdapter2.getPosition(auxstring);
				spinlanguages.setSelection(auxpos);
				
				countries.add(0,"");
		
				
				
				// Creating adapter for residence country
				ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, countrieshard);
				// Drop down layout style - list view with radio button
				dataAdapter3
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spincountry.setAdapter(dataAdapter3);
				
				// Seleccionamos el valor por defecto
				auxstring = ProfileSingleton.getInstance().getCountry();
				auxpos = dataAdapter3.getPosition(auxstring);
				spincountry.setSelection(auxpos);
				// "99999" is the marker the country listener stores when the country is not the
				// first one. Only a real stored code is shown in the field, and a null code is
				// skipped as well.
				if (!"99999".equals(ProfileSingleton.getInstance().getPostalcode()) && ProfileSingleton.getInstance().getPostalcode()!=null)
					{
						edittextcity.setText(""+ProfileSingleton.getInstance().getPostalcode());
					}
				
				
				// Creating adapter for education
					ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, new String[]{"", getString(R.string.education1), getString(R.string.education2), getString(R.string.education3),
							getString(R.string.education4), getString(R.string.education5), getString(R.string.education6),
							getString(R.string.education7), getString(R.string.education8), getString(R.string.education9),
							getString(R.string.education10)});
					// Drop down layout style - list view with radio button
					dataAdapter5
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Attaching data adapter to spinner
					spinedu.setAdapter(dataAdapter5);
					// Preselects the saved education level by its text. The blank at position 0 is
					// what send_profile_1 treats as unanswered.
					auxstring = ProfileSingleton.getInstance().getEducation();
					auxpos = dataAdapter5.getPosition(auxstring);
					spinedu.setSelection(auxpos);
				

				// Creating adapter for age
				ArrayAdapter<String> dataAdapterage = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", "12-14", "15-17", "18-26", "27-35", "36-46", "47-54", "55-65", "+65"});
				// Drop down layout style - list view with radio button
				dataAdapterage
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinage.setAdapter(dataAdapterage);
				auxstring = ProfileSingleton.getInstance().getAge();
				auxpos = dataAdapterage.getPosition(auxstring);
				spinage.setSelection(auxpos);

				// Creating adapter for gender
				ArrayAdapter<String> dataAdaptergender = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, new String[]{"", getString(R.string.male), getString(R.string.female)});
				// Drop down layout style - list view with radio button
				dataAdaptergender
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spingender.setAdapter(dataAdaptergender);

				// The gender flag has only two states, so this always preselects male or female
				// and never the blank entry. true maps to the male string.
				if(ProfileSingleton.getInstance().isGender())
					auxstring = getString(R.string.male);
				else
					auxstring = getString(R.string.female);
				
				auxpos = dataAdaptergender.getPosition(auxstring);
				spingender.setSelection(auxpos);

				// Creating adapter for marital
				ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", getString(R.string.marital_status_1),
						getString(R.string.marital_status_2), getString(R.string.marital_status_3),
						getString(R.string.marital_status_4), getString(R.string.marital_status_5)});
				// Drop down layout style - list view with radio button
				dataAdapter7
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinmarital.setAdapter(dataAdapter7);
				// Selects the saved marital status by text. The next three lines repeat the same
				// lookup through auxstring, so the final selection is the same.
				spinmarital.setSelection(dataAdapter7.getPosition(ProfileSingleton
						.getInstance().getMarital_status()));
				auxstring = ProfileSingleton.getInstance().getMarital_status();
				auxpos = dataAdapter7.getPosition(auxstring);
				spinmarital.setSelection(auxpos);

				// Creating adapter for home people
				ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "+10"});
				// Drop down layout style - list view with radio button
				dataAdapter8
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinhomepeople.setAdapter(dataAdapter8);
				// 11 is the stored code for the "+10" entry. For example, 11 maps to "+10" at
				// position 12, and 3 maps to "3" at position 4, because the blank occupies
				// position 0.
				int auxint = ProfileSingleton.getInstance().getPeople_home();
				if (auxint == 11)
					auxstring = "+10";
				else
					auxstring = String.valueOf(auxint);

				auxpos = dataAdapter8.getPosition(auxstring);
				spinhomepeople.setSelection(auxpos);

				// creating adapter for rol home
				ArrayAdapter<String> dataAdapter9 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", getString(R.string.family_rol_1), getString(R.string.family_rol_2), 
						getString(R.string.family_rol_3), getString(R.string.family_rol_4), getString(R.string.family_rol_5)});
				// Drop down layout style - list view with radio button
				dataAdapter9
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinrolhome.setAdapter(dataAdapter9);

				auxstring = ProfileSingleton.getInstance().getRol_home();
				auxpos = dataAdapter9.getPosition(auxstring);
				spinrolhome.setSelection(auxpos);

				// Creating adapter for question child
				ArrayAdapter<String> dataAdapter10 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", getString(R.string.no), getString(R.string.yes)});
				// Drop down layout style - list view with radio button
				dataAdapter10
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinqchild.setAdapter(dataAdapter10);
				// As with gender, the boolean only allows yes or no to be preselected, never the
				// blank entry. true maps to the yes string.
				if(ProfileSingleton.getInstance().isChildrens())
					auxstring = getString(R.string.yes);
				else
					auxstring = getString(R.string.no);
				
				auxpos = dataAdapter10.getPosition(auxstring);
				spinqchild.setSelection(auxpos);
				

			
				
				// Creating adapter for number childs
				ArrayAdapter<String> dataAdapter11 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "+10"});
				// Drop down layout style - list view with radio button
				dataAdapter11
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinnchild.setAdapter(dataAdapter11);
				// Uses the same 11-for-"+10" coding as the home-people spinner, so a stored 0
				// selects position 1.
				auxint = ProfileSingleton.getInstance().getNchildens();
				if (auxint == 11)
					auxstring = "+10";
				else
					auxstring = String.valueOf(auxint);

				auxpos = dataAdapter11.getPosition(auxstring);
				spinnchild.setSelection(auxpos);

				// Creating adapter for job
				ArrayAdapter<String> dataAdapter13 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{ "", getString(R.string.job_14),
						getString(R.string.job_6), getString(R.string.job_15), getString(R.string.job_16), getString(R.string.job_17),
						getString(R.string.job_18), getString(R.string.job_19), getString(R.string.job_20), getString(R.string.job_21),
						getString(R.string.job_22), getString(R.string.job_23), getString(R.string.job_24), getString(R.string.job_4),
						getString(R.string.job_25), getString(R.string.job_1), getString(R.string.job_26), getString(R.string.job_27),
						getString(R.string.job_28), getString(R.string.job_29), getString(R.string.job_30), getString(R.string.job_31), 
						getString(R.string.job_32), getString(R.string.job_11), getString(R.string.job_33), getString(R.string.job_9),
						getString(R.string.job_34), getString(R.string.job_35), getString(R.string.job_36), getString(R.string.job_5), 
						getString(R.string.job_3), getString(R.string.job_37), getString(R.string.job_38), getString(R.string.job_39),
						getString(R.string.job_40), getString(R.string.job_41), getString(R.string.job_8), getString(R.string.job_42),
						getString(R.string.job_43), getString(R.string.job_7), getString(R.string.job_44), getString(R.string.job_45),
						getString(R.string.job_46), getString(R.string.job_47), getString(R.string.job_2), getString(R.string.job_48),
						getString(R.string.job_49), getString(R.string.job_50), getString(R.string.job_10), getString(R.string.job_51),
						getString(R.string.job_52), getString(R.string.job_53), getString(R.string.job_54), getString(R.string.job_55),
						getString(R.string.job_12), getString(R.string.job_13)});
				// Drop down layout style - list view with radio button
				dataAdapter13
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinjob.setAdapter(dataAdapter13);
				auxstring = ProfileSingleton.getInstance().getJob();
				auxpos = dataAdapter13.getPosition(auxstring);
				spinjob.setSelection(auxpos);

				// Creating adapter for salary
				ArrayAdapter<String> dataAdapter14 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, new String[]{"", getString(R.string.salary_1), getString(R.string.salary_2),
						getString(R.string.salary_3), getString(R.string.salary_4), getString(R.string.salary_5), 
						getString(R.string.salary_6)});
				// Drop down layout style - list view with radio button
				dataAdapter14
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Attaching data adapter to spinner
				spinsalary.setAdapter(dataAdapter14);
				auxstring = ProfileSingleton.getInstance().getSalary();
				auxpos = dataAdapter14.getPosition(auxstring);
				spinsalary.setSelection(auxpos);
				
				// Answering no forces the number of children to position 1, which is the "0"
				// entry, and makes both that spinner and the ages button unclickable. Any other
				// choice, including the blank, makes both clickable again. send_profile_1 then
				// stores 0 children for a no answer.
				spinqchild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

						if(parentView.getItemAtPosition(position).equals(getString(R.string.no)))
						{
							spinnchild.setSelection(1);
							spinnchild.setClickable(false);
							multipleages.setClickable(false);
						}
						else{
							spinnchild.setClickable(true);
							multipleages.setClickable(true);
						}
		            }
									
					
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
		               

				}
			});
								
				// Only afterTextChanged does any work. Once the field holds exactly five
				// characters, focus moves to the root container, which ends the editing at the
				// length that send_profile_1 accepts.
				edittextcity.addTextChangedListener(new TextWatcher(){

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						String aux = edittextcity.getText().toString();
						if (aux.length()==5)
							{
								RelativeLayout root = (RelativeLayout)findViewById(R.id.supercontainer);
								root.requestFocus();
							}
						
					}
					
				});
							
					
					// Picking any country other than countries_1 immediately stores "99999" as the
					// postal code, disables the field, blocks typing and clears it. The cleared
					// text has length 0, so send_profile_1 will not overwrite that marker. Picking
					// countries_1 re-enables numeric entry.
					spincountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
				        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

							if(!parentView.getItemAtPosition(position).equals(getString(R.string.countries_1)))
							{
								ProfileSingleton.getInstance().setPostalcode("99999");
								edittextcity.setEnabled(false);
								edittextcity.setInputType(InputType.TYPE_NULL);
								edittextcity.setText("");
							}
							else
							{
								edittextcity.setEnabled(true);
								edittextcity.setInputType(InputType.TYPE_CLASS_NUMBER);
							}
			                
			            }
		                        
						
						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
			               

					}
				});
					
					
					// Both buttons get the same handler type, which tells them apart by view id.
					multipleages.setOnClickListener(new ButtonClickHandler());
			        multiplelanguages.setOnClickListener(new ButtonClickHandler());
		        
		       
		     	}

	
	 /**
	  * Pads month and day to two digits so the stored text always has the year-month-day shape
	  * that onCreate splits. For example, Calendar.MONTH 2 and day 5 give "03" and "05", so the
	  * stored text ends in "-03-05". calendar_age is kept as well for calculate_age.
	  */
	 @Override
	public void onDateChanged(Calendar c) {
		calendar_age=c;
		Log.e("ONDATECHANGE", c.get(Calendar.MONTH)+" "+c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.YEAR));
		String month = "";
		if (c.get(Calendar.MONTH)+1 < 10)
			month = "0" +(c.get(Calendar.MONTH)+1);
		else
			month = ""+ (c.get(Calendar.MONTH)+1);
		String day = "";
		if (c.get(Calendar.DAY_OF_MONTH) < 10)
			day = "0" + c.get(Calendar.DAY_OF_MONTH);
		else
			day = "" + c.get(Calendar.DAY_OF_MONTH);
		
		ProfileSingleton.getInstance().setBirthday(c.get(Calendar.YEAR) + "-" + month+ "-" + day);
		Log.e("Paso por el ondateChanged", " el valor es :" + ProfileSingleton.getInstance().getBirthday());
	}

	/**
	 * The id argument is not used; type_dialog chooses the dialog. With managed dialogs, Activity
	 * calls onCreateDialog only the first time a given id is shown and reuses the result
	 * afterward, so ids 0 and 1 are each built once. builder.show() displays the dialog here, and
	 * the lines that follow restyle the title divider, the OK button and the title.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog d;
		if(type_dialog==1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // _selections is passed as the checked-items array. AlertDialog writes each toggle
	        // back into it, which is how saveSelectedLanguages later sees the user's ticks.
	        builder.setTitle(R.string.languages)
	               .setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
	               .setPositiveButton("OK", new DialogButtonClickHandler());
			Dialog d1 = builder.show();
			// getIdentifier returns 0 when the framework has no view with that name, and the
			// divider is then not found. The null check leaves such dialogs without the colored
			// divider.
			int dividerId = d1.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = d1.findViewById(dividerId);
			if (divider != null)
			divider.setBackgroundColor(getResources().getColor(R.color.fair));
	        
			// The OK button gets the positive-button selector as its background when the dialog
			// exposes one.
			Button b = ((AlertDialog)d1).getButton(DialogInterface.BUTTON_POSITIVE);
	        if(b != null) {
	            b.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_positive_button));
	        }
	        // Centers the title and sets its color. The title view is looked up by its framework
	        // id name in the same way as the divider.
	        int textViewId = d1.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
	        TextView tv = (TextView) d1.findViewById(textViewId);
	        tv.setTextColor(getResources().getColor(R.color.fairblack));
	        tv.setGravity(Gravity.CENTER);

	        d = (AlertDialog)d1;
	        
		}else{
			// Builds the ages dialog the same way, from _options_ages and _selections_ages, with
			// the same restyling afterward.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.ages)
	               .setMultiChoiceItems(_options_ages, _selections_ages, new DialogSelectionClickHandler())
	               .setPositiveButton("OK", new DialogButtonClickHandler());
	        Dialog d1 = builder.show();
			
			int dividerId = d1.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = d1.findViewById(dividerId);
			if (divider != null)
			divider.setBackgroundColor(getResources().getColor(R.color.fair));

			Button b = ((AlertDialog)d1).getButton(DialogInterface.BUTTON_POSITIVE);
	        if(b != null) {
	            b.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_positive_button));
	            
	        }
	         
	        int textViewId = d1.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
	        TextView tv = (TextView) d1.findViewById(textViewId);
	        tv.setTextColor(getResources().getColor(R.color.fairblack));
	        tv.setGravity(Gravity.CENTER);
	        d = (AlertDialog)d1;
		}
		return d;
	}
	/**
	 * Replaces any earlier list with the options currently ticked, in option order. For example,
	 * ticks at indexes 0 and 3 give a two-element list of those texts. When nothing is ticked the
	 * result is an empty list, not null.
	 */
	protected void saveSelectedLanguages() {
		selectedlanguages = new ArrayList<String>();
        for (int i = 0; i < _options.length; i++) {
            if (_selections[i] == true){
                selectedlanguages.add(_options[i].toString());
            }
            Log.i("ME", _options[i] + " selected: " + _selections[i]);
        }
        for (int i =0; i< selectedlanguages.size(); i++)
        	{

        	}    	
    }
	/**
	 * Builds a fresh list of the ticked age ranges in the same way. For example, ticks on "<3" and
	 * "+18" give those two texts in that order.
	 */
	protected void saveSelectedAges() {
		selectedages = new ArrayList<String>();
        for (int i = 0; i < _options_ages.length; i++) {
            if (_selections_ages[i] == true){
                selectedages.add(_options_ages[i].toString());
            }
            Log.i("ME", _options[i] + " selected: " + _selections[i]);
        }
        for (int i =0; i< selectedages.size(); i++)
        	{

        	}
    }
	/**
	 * Only the positive button acts. type_dialog, set when the dialog was opened, decides whether
	 * the languages or the ages are saved. Dismissing the dialog any other way leaves the previous
	 * saved list as it was.
	 */
	public class DialogButtonClickHandler implements DialogInterface.OnClickListener  {
        public void onClick( DialogInterface dialog, int clicked )
        {
            switch( clicked )
            {
                case DialogInterface.BUTTON_POSITIVE:
                	if(type_dialog==1)
                		saveSelectedLanguages();
                	else
                		saveSelectedAges();
                	
                    break;
            }
        }
    }

	/**
	 * Only logs the toggle; the tick itself is recorded by the dialog in the checked-items array
	 * passed to setMultiChoiceItems.
	 */
	public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener  {
        public void onClick( DialogInterface dialog, int clicked, boolean selected )
        {
            Log.i("ME", _options[clicked] + " selected: " + selected);
        }
    	
    }

	/**
	 * The languages button opens dialog id 0 with type 1, and any other view opens id 1 with type
	 * 2. type_dialog is set before showDialog because onCreateDialog reads it.
	 */
	public class ButtonClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			if(view.getId() == (R.id.button_dialog_multiple) )
			{
				type_dialog=1;
				showDialog(0);
			}
			else{
				type_dialog=2;
				showDialog(1);
			}
		}

	}
	/**
	 * Returns whole years from calendar_age to now, taking one off when this year's birthday has
	 * not come yet. For example, with the years 30 apart, a birth month equal to the current month
	 * and a birth day 10 days later than today, diffMonth is 0 and diffDay is -10, so the result
	 * is 29. calendar_age must already have been set by onDateChanged.
	 */
	public int calculate_age() 
	{     
	    Calendar today = Calendar.getInstance(); 
	     
	    int diffYear = today.get(Calendar.YEAR) - calendar_age.get(Calendar.YEAR); 
	    int diffMonth = today.get(Calendar.MONTH) - calendar_age.get(Calendar.MONTH); 
	    int diffDay = today.get(Calendar.DAY_OF_MONTH) - calendar_age.get(Calendar.DAY_OF_MONTH);     
	    // Si está en ese año pero todavía no los ha cumplido
	    if (diffMonth < 0 || (diffMonth == 0 && diffDay < 0)) 
	    	{
	          diffYear = diffYear - 1; //no había cumplido los años todavía
	      }
	   
	    return diffYear; 
	}    	
	
	
	
 /**
  * Checks every field in turn without stopping at the first gap, so each missing one gets its
  * error border in a single pass. Valid values are written to the singleton as they are checked,
  * so they are kept even when the form is incomplete and the user stays on the page.
  */
 public void send_profile_1(View v)
 {
	 boolean notcomplete = false;
	 // The blank entry is the unanswered state. Every adapter holds Strings, so the cast to String
	 // matches what the spinners return.
	 if(!((String)nationalities.getSelectedItem()).equals(""))
		 {
		 		nationalities.setBackgroundResource(R.drawable.noerror_border);
		 		ProfileSingleton.getInstance().setNationality((String)nationalities.getSelectedItem());
		 }
		 else
		 {
			 notcomplete=true;
			 nationalities.setBackgroundResource(R.drawable.error_border);		
		 }
	 if(!((String)spinlanguages.getSelectedItem()).equals(""))
		 {
		 spinlanguages.setBackgroundResource(R.drawable.noerror_border);
		 ProfileSingleton.getInstance().setNative_language((String)spinlanguages.getSelectedItem());
		 }
	 else
	 	{
		 	notcomplete=true;
		 	spinlanguages.setBackgroundResource(R.drawable.error_border);
	 	}
	 if(!((String)spincountry.getSelectedItem()).equals(""))
		 {
		 	spincountry.setBackgroundResource(R.drawable.noerror_border);
		 	ProfileSingleton.getInstance().setCountry((String)spincountry.getSelectedItem());
		 }
	 else
	 	{
		 	spincountry.setBackgroundResource(R.drawable.error_border);
		 	notcomplete=true;
	 	} 
	 // Only text of exactly five characters is written to the singleton. Any other length leaves
	 // the stored code unchanged, such as the "99999" the country listener may have set.
	 String aux = edittextcity.getText().toString();
	 // A code of exactly five characters is always accepted and stored. A shorter or longer one
	 // counts as missing only when the selected country is the first one (countries_1, Spain).
	 if (aux.length()==5)
	 	{
		 edittextcity.setBackgroundResource(R.drawable.noerror_border_ed);
		 ProfileSingleton.getInstance().setPostalcode(aux);
	 	}
	 else
	 	{
		 String aux1 = (String)spincountry.getSelectedItem();
		 if(aux1.equals(getString(R.string.countries_1))){
			 edittextcity.setBackgroundResource(R.drawable.error_border_ed);
			 notcomplete=true;
		 	}
	 	}
		 if(!((String)spinedu.getSelectedItem()).equals(""))
			 {
			 	spinedu.setBackgroundResource(R.drawable.noerror_border);
			 	ProfileSingleton.getInstance().setEducation((String)spinedu.getSelectedItem());
			 }
		 else
		 	{
			 	spinedu.setBackgroundResource(R.drawable.error_border);
			 	notcomplete=true;
		 	}
		 
	// Only a null birthday counts as missing here. Otherwise the minimum-age check runs on
	// calendar_age.
	if(ProfileSingleton.getInstance().getBirthday()==null)
	 {
		datepicker.setBackgroundResource(R.drawable.error_border);
		notcomplete = true;
		LayoutInflater inflater = getLayoutInflater();
		View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));

		TextView toasttext = (TextView) layouttoast.findViewById(R.id.tv_toast);
		toasttext.setText(R.string.fill_birthday);
		Toast mytoast = new Toast(getBaseContext());
		mytoast.setView(layouttoast);
		mytoast.setDuration(Toast.LENGTH_LONG);
		mytoast.show();
	}
	 	else if (calculate_age()<12)
	 		{
	 			try {
					SharedPreferences myprefs = this.getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
					// The user id defaults to 0 when it was never stored, and is sent as text with
					// the analytics exception.
					int iduser = myprefs.getInt("iduser", 0);
					GoogleAnalyticsLib myGA = GoogleAnalyticsLib.getInstance(getResources()
							.getString(R.string.ga_property_id));
					myGA.sendException("FAIRTIME", "MyProfile_Form_Activity.java", "send_profile_1", "La edad es inferior a 12 años", getApplicationContext(), ""+iduser);
				} catch (GAException e1) {
					e1.printStackTrace();
				}	 			
	 			datepicker.setBackgroundResource(R.drawable.error_border);
	 			Log.e("La edad es :", calculate_age()+"");
	 			notcomplete = true;
	 			LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));

				TextView toasttext = (TextView) layouttoast.findViewById(R.id.tv_toast);
				toasttext.setText(R.string.twelve_more);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
		 	}
	 
	 if(!((String)spingender.getSelectedItem()).equals(""))
		 {
		 	spingender.setBackgroundResource(R.drawable.noerror_border);
		 	// Stores true only for the male string, and false for the other non-blank choice.
		 	String gender = ((String)spingender.getSelectedItem());
		 	if (gender.equals(getString(R.string.male)))
		 		ProfileSingleton.getInstance().setGender(true);
		 	else
		 		ProfileSingleton.getInstance().setGender(false);
		 }
	 else
	 	{
		 spingender.setBackgroundResource(R.drawable.error_border);
		 notcomplete=true;
	 	}
		 if(!((String)spinmarital.getSelectedItem()).equals(""))
			 {
			 	spinmarital.setBackgroundResource(R.drawable.noerror_border);
			 	ProfileSingleton.getInstance().setMarital_status((String)spinmarital.getSelectedItem());
			 }
		 else
		 	{
			 	spinmarital.setBackgroundResource(R.drawable.error_border);
			 	notcomplete=true;
		 	}
		 
	 if(!((String)spinhomepeople.getSelectedItem()).equals(""))
		 {
		 spinhomepeople.setBackgroundResource(R.drawable.noerror_border);
		 String people = ((String)spinhomepeople.getSelectedItem());
		 // Inverse of the onCreate mapping: "+10" is stored as 11, and "0" through "10" are parsed
		 // as numbers.
		 if(people.equals("+10"))
			 ProfileSingleton.getInstance().setPeople_home(11);
		 else{
			 		int peopleint = Integer.parseInt(people);
			 		ProfileSingleton.getInstance().setPeople_home(peopleint);
		 		}
		 	}
	 else
	 	{
		 	spinhomepeople.setBackgroundResource(R.drawable.error_border);
		 	notcomplete=true;
	 	}
	 
	 if(!((String)spinrolhome.getSelectedItem()).equals(""))
		 {
		 	spinrolhome.setBackgroundResource(R.drawable.noerror_border);
		 	ProfileSingleton.getInstance().setRol_home((String)spinrolhome.getSelectedItem());
		 }
	 else
	 	{
		 spinrolhome.setBackgroundResource(R.drawable.error_border);
		 notcomplete=true;
	 	}
	 
	 
	 if(!((String)spinnchild.getSelectedItem()).equals(""))
		 {
		 spinnchild.setBackgroundResource(R.drawable.noerror_border);
		 // Uses the same "+10" to 11 coding as the home-people count, so a no answer to the
		 // children question stores 0 here.
		 String nchild = ((String)spinnchild.getSelectedItem());
		 if(nchild.equals("+10"))
			 ProfileSingleton.getInstance().setNchildens(11);
		 else
		 {
	 		int nchildint = Integer.parseInt(nchild);
	 		ProfileSingleton.getInstance().setNchildens(nchildint);
	 	}
	 }
	 else
	 	{
		 spinnchild.setBackgroundResource(R.drawable.error_border);
		 notcomplete=true;
	 	}
	 
	 		if(!((String)spinqchild.getSelectedItem()).equals(""))
			 {
			 	spinqchild.setBackgroundResource(R.drawable.noerror_border);
			 	String haschildren = (String)spinqchild.getSelectedItem();
			 	// Stores true only for the yes string, and false for the no string.
			 	if (haschildren.equals(getString(R.string.yes)))
			 		ProfileSingleton.getInstance().setChildrens(true);
			 	else
			 		ProfileSingleton.getInstance().setChildrens(false);
			 }
			 else
			 {
				 spinqchild.setBackgroundResource(R.drawable.error_border);
				 notcomplete=true;
			 }
	 
	 
	 
	 if(!((String)spinjob.getSelectedItem()).equals(""))
		 {
		 	spinjob.setBackgroundResource(R.drawable.noerror_border);
		 	ProfileSingleton.getInstance().setJob((String)spinjob.getSelectedItem());
		 }
	 else
	 	{
		 spinjob.setBackgroundResource(R.drawable.error_border);
		 notcomplete=true;
	 	}


	  if(!((String)spinsalary.getSelectedItem()).equals(""))
		 {
		  	spinsalary.setBackgroundResource(R.drawable.noerror_border);
		  	ProfileSingleton.getInstance().setSalary((String)spinsalary.getSelectedItem());
		 }
	  else
	  	{
		  	spinsalary.setBackgroundResource(R.drawable.error_border);
		  	notcomplete=true;
	  	}
	 // Each list is written once its dialog's OK has set it, even when empty, so clearing every
	 // tick also clears the stored selection.
	 if (selectedlanguages!=null)
	 	ProfileSingleton.getInstance().setLanguages(selectedlanguages);
	 if (selectedages!=null)
		 ProfileSingleton.getInstance().setAge_childrens(selectedages);
		
	 // Opens the second page only when no check above flagged a gap. Otherwise the gap is reported
	 // to analytics and a custom toast asks for all fields.
	 if (notcomplete==false)
	 {
		Intent myIntent = new Intent(this, MyProfile_Form_Second.class);
        startActivity(myIntent);
	 }
	 else{
		//Mostrar explicación
		 	try {
				SharedPreferences myprefs = this.getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				int iduser = myprefs.getInt("iduser", 0);
				GoogleAnalyticsLib myGA = GoogleAnalyticsLib.getInstance(getResources()
						.getString(R.string.ga_property_id));
				myGA.sendException("FAIRTIME", "MyProfile_Form_Activity.java", "send_profile_1", "Hay campos sin rellenar", getApplicationContext(), ""+iduser);
			} catch (GAException e1) {
				e1.printStackTrace();
		 	}
		 	//Toast
		LayoutInflater inflater = getLayoutInflater();
		View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));

		TextView toasttext = (TextView) layouttoast.findViewById(R.id.tv_toast);
		toasttext.setText(R.string.fill_all_fields);
		Toast mytoast = new Toast(getBaseContext());
		mytoast.setView(layouttoast);
		mytoast.setDuration(Toast.LENGTH_LONG);
		mytoast.show();
	 }
	 
	 
 }
}
