/*
 * Third profile step: shows a fixed multiple-choice list of 31 hobbies, pre-checks those already
 * in ProfileSingleton and writes the user's choice back there. Profile hobbies that match no list
 * entry are kept in hobbies_outside and appended on save, so they are not lost. next_hobbies then
 * branches on the comes_from_settings pref. Coming from settings, it encodes the profile, uploads
 * it with TaskSendProfile and returns to MySettings. Otherwise it opens the categories step.
 * TaskSendProfile works the same way as the one in MyProfile_Form_Finished.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import models.ProfileJSON;
import models.ProfileSingleton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.ProfileCastingUtilsEncode;

/**
 * Profile step 3 of 6: hobbies. Started by MyProfile_Form_Second (first run) and by MySettings
 * (with comes_from_settings=true). From settings it sends the profile and goes back to
 * MySettings; otherwise it continues to MyProfile_Form_Brands_Bis in "categories" mode.
 */
public class MyProfile_Form_Hobbies extends Activity {

	/**
	 * Row i of lView shows hobbies.get(i), and next_hobbies relies on that index match when it
	 * calls isItemChecked.
	 */
	ListView lView;
	ArrayAdapter<String> adapter;
	ArrayList<String> hobbies = new ArrayList<String>();
	/** Hobbies of the profile that are not in the list: kept as they are. */
	ArrayList<String> hobbies_outside = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_form_hobbies);

		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyProfile_Form_Hobbies", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		// Barra de progreso: paso 3 de 6
		LinearLayout progress_bar = (LinearLayout) findViewById(R.id.progressbar);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The integer division happens first: a width of 1000 gives 1000 / 6 = 166, times 3 = 498
		// px, so the bar is half the width minus rounding.
		progress_bar.setLayoutParams(new LinearLayout.LayoutParams(width / 6 * 3, LinearLayout.LayoutParams.MATCH_PARENT));

		// Lista de aficiones
		hobbies.add(getString(R.string.hobbies_1));
		// The stored hobbies are these resource texts, so the matching below compares exact
		// strings.
		hobbies.add(getString(R.string.hobbies_2));
		hobbies.add(getString(R.string.hobbies_3));
		hobbies.add(getString(R.string.hobbies_4));
		hobbies.add(getString(R.string.hobbies_5));
		hobbies.add(getString(R.string.hobbies_6));
		hobbies.add(getString(R.string.hobbies_7));
		hobbies.add(getString(R.string.hobbies_8));
		hobbies.add(getString(R.string.hobbies_9));
		hobbies.add(getString(R.string.hobbies_10));
		hobbies.add(getString(R.string.hobbies_11));
		hobbies.add(getString(R.string.hobbies_12));
		hobbies.add(getString(R.string.hobbies_13));
		hobbies.add(getString(R.string.hobbies_14));
		hobbies.add(getString(R.string.hobbies_15));
		hobbies.add(getString(R.string.hobbies_16));
		hobbies.add(getString(R.string.hobbies_17));
		hobbies.add(getString(R.string.hobbies_18));
		hobbies.add(getString(R.string.hobbies_19));
		hobbies.add(getString(R.string.hobbies_20));
		hobbies.add(getString(R.string.hobbies_21));
		hobbies.add(getString(R.string.hobbies_22));
		hobbies.add(getString(R.string.hobbies_23));
		hobbies.add(getString(R.string.hobbies_24));
		hobbies.add(getString(R.string.hobbies_25));
		hobbies.add(getString(R.string.hobbies_26));
		hobbies.add(getString(R.string.hobbies_27));
		hobbies.add(getString(R.string.hobbies_28));
		hobbies.add(getString(R.string.hobbies_29));
		hobbies.add(getString(R.string.hobbies_30));
		hobbies.add(getString(R.string.hobbies_31));

		lView = (ListView) findViewById(R.id.listViewHobbies);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, hobbies);
		lView.setAdapter(adapter);
		// Multiple-choice mode lets each row report its own checked state through isItemChecked.
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Marcamos las aficiones que ya tiene el perfil
		List<String> profile_list = ProfileSingleton.getInstance().getHobbies();
		if (profile_list != null) {
			for (int i = 0; i < profile_list.size(); i++) {
				// indexOf needs an exact text match, so any profile text that differs from every
				// entry, even only in case, goes to hobbies_outside. Null entries are dropped. A
				// duplicate entry just checks the same row again, while duplicates outside the
				// list are kept twice.
				int index = hobbies.indexOf(profile_list.get(i));
				if (index >= 0) {
					lView.setItemChecked(index, true);
				} else if (profile_list.get(i) != null) {
					hobbies_outside.add(profile_list.get(i));
				}
			}
		}
	}

	/**
	 * The new list holds the checked rows in list order, then the outside hobbies. For example,
	 * rows 2 and 5 checked plus an outside "X" gives [hobbies_3 text, hobbies_6 text, "X"].
	 */
	public void next_hobbies(View v) {

		ArrayList<String> final_hobbies = new ArrayList<String>();
		for (int i = 0; i < hobbies.size(); i++) {
			if (lView.isItemChecked(i))
				final_hobbies.add(hobbies.get(i));
		}
		final_hobbies.addAll(hobbies_outside);
		ProfileSingleton.getInstance().setHobbies(final_hobbies);

		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		// The pref defaults to false when absent, which selects the first-run path.
		boolean isfromsettings = shared.getBoolean("comes_from_settings", false);

		if (isfromsettings) {
			// Desde ajustes: enviamos el perfil y volvemos a ajustes
			ProfileCastingUtilsEncode pfencoder = new ProfileCastingUtilsEncode(getBaseContext());
			pfencoder.init_tables();
			// Encoding runs on the main thread, before the flag is cleared and the upload starts.
			ProfileJSON profile = pfencoder.convert();

			SharedPreferences.Editor editor = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
			// The flag is cleared before leaving, so a later visit that does not set it again
			// takes the first-run path.
			editor.putBoolean("comes_from_settings", false);
			editor.commit();

			TaskSendProfile sendtask = new TaskSendProfile();
			// The upload runs on its own while this activity finishes, so its toasts can appear
			// after MySettings has opened.
			sendtask.execute(profile);

			Intent myIntent = new Intent(this, MySettings.class);
			startActivity(myIntent);
			finish();
		} else {
			// Primera vez: siguiente paso, categorías
			Intent myIntent = new Intent(this, MyProfile_Form_Brands_Bis.class);
			myIntent.putExtra("modo", "categories");
			// This screen is not finished here, so back from the categories step returns to it
			// with the rows still checked as the user left them.
			startActivity(myIntent);
		}
	}

	/**
	 * Posts the profile as JSON to sendProfile, as the other profile steps do.
	 */
	public class TaskSendProfile extends AsyncTask<Object, Integer, Boolean> {
		private String URL = utils.Constants.URL;
		private String respStr;

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean resul = true;
			ProfileJSON profilejson = (ProfileJSON) params[0];

			SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			// When iduser is absent this falls back to 1234, while the error report in
			// onPostExecute falls back to 0.
			int iduser = prefs.getInt("iduser", 1234);
			profilejson.app_user_id = iduser;
			profilejson.zip_code = ProfileSingleton.getInstance().getPostalcode();
			profilejson.birthday = ProfileSingleton.getInstance().getBirthday();

			String metodo = "sendProfile";
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL + "/" + metodo);
			post.setHeader("content-type", "application/json;charset=UTF-8");

			try {
				ObjectMapper mapper = new ObjectMapper();
				String jsoncompleto = mapper.writeValueAsString(profilejson);
				Log.d("jsonperfilstring", jsoncompleto);
				post.setEntity(new ByteArrayEntity(jsoncompleto.getBytes("UTF8")));
				HttpResponse resp = httpClient.execute(post);
				// The body is read whatever the status code; only a thrown exception sets resul to
				// false.
				respStr = EntityUtils.toString(resp.getEntity());
			} catch (Exception ex) {
				ex.printStackTrace();
				resul = false;
			} finally {
				// The connection manager is shut down in finally, on success and on failure alike.
				httpClient.getConnectionManager().shutdown();
			}
			return resul;
		}

		@Override
		protected void onPostExecute(Boolean resul) {
			if (resul) {
				// A call that reaches the server can still return this text, which gets its own
				// toast; any other body shows nothing.
				if (respStr.contains("user does not exist")) {
					String resultado = "el usuario no existe";
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout));
					TextView texto = (TextView) layouttoast.findViewById(R.id.tv_toast);
					texto.setText(resultado);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				TextView texto = (TextView) layouttoast.findViewById(R.id.tv_toast);
				texto.setText(R.string.conexion_error);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
				try {
					SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
					int iduser = shared.getInt("iduser", 0);
					GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Hobbies.java", "TaskSendProfile",
							"Error al enviar el perfil", getApplicationContext(), iduser + "");
				} catch (GAException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
