/*
 * Sends the first-run profile, built from ProfileSingleton, to the server's sendProfile method
 * once, and lets the user move on to MyFairTime. onCreate calls sendProfile only on a fresh start.
 * sendProfile encodes the profile and starts TaskSendProfile, whose background step adds the user
 * id, postal code and birthday before posting the JSON. The outcome shows only as toasts, so
 * go_fairtime works whatever the upload did.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
 * End of the first-run profile steps. Started with NEW_TASK|CLEAR_TASK by IntroAccount.go_later
 * and by MyProfile_Form_Account (payment saved). It sends the profile collected in
 * ProfileSingleton to sendProfile; its button opens MyFairTime.
 */
public class MyProfile_Form_Finished extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_form_finished);

		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyProfile_Form_Finished", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		// El perfil se envía una sola vez (no al recrear la actividad)
		if (savedInstanceState == null) {
			sendProfile();
		}
	}

	private void sendProfile() {
		ProfileJSON profile;
		try {
			// init_tables is called before convert, in the same order as in
			// MyProfile_Form_Hobbies. Any RuntimeException from encoding is logged and reported to
			// GA with the stored user id (0 if absent), and no request is made.
			ProfileCastingUtilsEncode pfencoder = new ProfileCastingUtilsEncode(getBaseContext());
			pfencoder.init_tables();
			profile = pfencoder.convert();
		} catch (RuntimeException e) {
			// Perfil incompleto en el singleton: no se puede codificar
			Log.e("MyProfile_Form_Finished", "Perfil incompleto", e);
			try {
				SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
				int iduser = shared.getInt("iduser", 0);
				GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Finished.java", "sendProfile",
						"Perfil incompleto", getApplicationContext(), iduser + "");
			} catch (GAException gae) {
				gae.printStackTrace();
			}
			return;
		}

		TaskSendProfile sendtask = new TaskSendProfile();
		sendtask.execute(profile);
	}

	public void go_fairtime(View v) {
		Intent myIntent = new Intent(this, MyFairTime.class);
		// NEW_TASK together with CLEAR_TASK drops the whole profile flow from the back stack, so
		// back from MyFairTime does not return to these steps.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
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
			// zip_code and birthday are copied from the singleton after encoding, replacing
			// whatever convert put in those fields.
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
				// The connection manager is shut down in finally, so its connections are released
				// on success and on failure alike.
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
				// On failure a conexion_error toast is shown and the error is reported to GA with
				// the stored user id.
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
					GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Finished.java", "TaskSendProfile",
							"Error al enviar el perfil", getApplicationContext(), iduser + "");
				} catch (GAException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
