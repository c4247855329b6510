/*
 * Lets a logged-in user change their password. send_pass checks the two new-password fields
 * locally, copies the values into the pass and oldpass fields and starts TaskPutPass. That task
 * sends them as JSON in an HTTP PUT for the stored user id. On a 2xx reply the saved "pass"
 * preference is removed, the task restarts at MySettings and a success toast appears. Otherwise a
 * toast tells a wrong current password apart from a connection error.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class ChangePassword extends Activity {
	/**
	 * et_pass1 holds the current password, and et_new_pass and et_new_pass2 hold the new one and
	 * its confirmation.
	 */
	EditText et_new_pass, et_new_pass2, et_pass1;
	/**
	 * Written on the UI thread in send_pass before the task starts and read in doInBackground, so
	 * the background thread never touches the EditTexts.
	 */
	String pass= "";
	String oldpass= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		
		//google analytics
				try {
					GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited(
							"FAIRTIME", "ChangePassword", this);
				} catch (GAException e) {
					e.printStackTrace();
				}
		
		et_pass1 = (EditText) findViewById(R.id.pass_change_pass1);
		et_new_pass2 = (EditText) findViewById(R.id.pass_change_pass2);
		et_new_pass = (EditText) findViewById(R.id.new_pass_change_pass);

	}
	// Endpoint change password
		public void send_pass(View v) {

			// The new password must be non-empty and equal to the confirmation; the current
			// password is not checked here and may be empty, leaving that to the server.
			if (!et_new_pass.getText().toString().equals("") && et_new_pass.getText().toString().equals(et_new_pass2.getText().toString())) { // Si no está vacía y son iguales entra si  no cae en el else

				pass= et_new_pass.getText().toString();
				oldpass= et_pass1.getText().toString();

				TaskPutPass taskputpass = new TaskPutPass();
				taskputpass.execute();

			} else {
				
				try {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					int iduser = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib.getInstance(
							getResources().getString(R.string.ga_property_id))
							.sendException(
									"FAIRTIME",
									"ChangePassword.java",
									"send_pass",
									getResources().getString(
											R.string.pass_not_match),
									getApplicationContext(), "" + iduser);
				} catch (GAException e) {
					e.printStackTrace();
				}

				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));

				TextView text = (TextView) layouttoast
						.findViewById(R.id.tv_toast);

				// An empty new password gives pass_missing, and a non-empty one that differs from
				// the confirmation gives pass_not_match.
				text.setText(et_new_pass.getText().toString().equals("") ? R.string.pass_missing : R.string.pass_not_match);

				Toast mytoast = new Toast(getBaseContext());

				mytoast.setView(layouttoast);

				mytoast.setDuration(Toast.LENGTH_LONG);

				mytoast.show();

			}

		}

		/*******************************************************************************************/
		
		public class TaskPutPass extends AsyncTask<String, Integer, Boolean> {
			private String URL = utils.Constants.URL;
			private HttpResponse resp;
			/**
			 * Each tap creates a new task, so this starts null and is only filled once a reply
			 * body is read; the failure branch relies on that.
			 */
			private String respStr;

			@Override
			protected Boolean doInBackground(String... params) {

				boolean resul = true;

				// metodo contains a slash, so the path has two segments: for user id 42 the
				// non-auth URL is URL + "/appUser/password/42", and a missing iduser gives 0.
				String metodo = "appUser/password";
				String esseguro = "false";// login false

				SharedPreferences sharedPreferences = getSharedPreferences(
						"MY_SHARED_PREF", Context.MODE_PRIVATE);
				int user_id = sharedPreferences.getInt("iduser", 0);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPut put;

				if (esseguro.equals("true")) {

					put = new HttpPut(URL + "/auth/" + metodo + "/" + user_id);
					put.setHeader("content-type", "application/json");

				} else {
					put = new HttpPut(URL + "/" + metodo + "/" + user_id);
					put.setHeader("content-type", "application/json");

				}

				try {

					// The body is {"old_password": oldpass, "password": pass}; building the JSON,
					// the entity and the request share one catch, so any of them failing sets
					// resul false.
					JSONObject dato = new JSONObject();
					dato.put("old_password", oldpass);
					dato.put("password", pass);
					StringEntity entity = new StringEntity(dato.toString());
					put.setEntity(entity);

					resp = httpClient.execute(put);
					respStr = EntityUtils.toString(resp.getEntity());

				} catch (Exception ex) {
					resul = false;
				}

				return resul;
			}

			@Override
			protected void onPostExecute(Boolean resul) {
				// Only a 2xx status counts as success; error replies still fill respStr, which the
				// else branch inspects.
				if (resul && resp.getStatusLine().getStatusCode() >= 200
							&& resp.getStatusLine().getStatusCode() < 300) {
						
						AppsFlyerLib.trackEvent(getApplicationContext(),
								"CHANGE_PASSWORD", null);
						
						try {
							SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
							int iduser = sharedPreferences.getInt("iduser", 0);
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME", "EVENT", "CHANGE_PASSWORD", null, getApplicationContext(), "" + iduser);
						} catch (GAException e) {
							e.printStackTrace();
						}
						
						// Drops the stored password so the old one is not kept after the change;
						// commit writes synchronously before the next screen starts.
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
						Editor editor =  sharedPreferences.edit();
						editor.remove("pass");
						
						editor.commit();

						Intent intent = new Intent(ChangePassword.this, MySettings.class);
						// NEW_TASK with CLEAR_TASK finishes every activity in the task, including
						// this one, so Back from MySettings does not return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);


						// The toast is shown after MySettings is started; toasts are not tied to
						// an activity window, so it appears over the new screen.
						LayoutInflater inflater = getLayoutInflater();
						View layouttoast = inflater.inflate(
								R.layout.toast_layout,
								(ViewGroup) findViewById(R.id.toast_layout));

						TextView text = (TextView) layouttoast
								.findViewById(R.id.tv_toast);

						text.setText(R.string.pass_completed);

						Toast mytoast = new Toast(getBaseContext());

						mytoast.setView(layouttoast);

						mytoast.setDuration(Toast.LENGTH_LONG);

						mytoast.show();

					} else {
						try {
							SharedPreferences sharedPreferences = getSharedPreferences(
									"MY_SHARED_PREF", Context.MODE_PRIVATE);
							int iduser = sharedPreferences.getInt("iduser", 0);
							GoogleAnalyticsLib.getInstance(
									getResources().getString(
											R.string.ga_property_id))
									.sendException(
											"FAIRTIME",
											"ChangePassword.java",
											"TaskPutPass",
											getResources().getString(
													R.string.conexion_error),
											getApplicationContext(),
											"" + iduser);
						} catch (GAException e) {
							e.printStackTrace();
						}
						// / si no entra en la condiciòn muestro la conexiòn a
						// internet (o la contraseña actual incorrecta)

						LayoutInflater inflater = getLayoutInflater();
						View layouttoast = inflater.inflate(
								R.layout.toast_layout,
								(ViewGroup) findViewById(R.id.toast_layout));

						TextView text = (TextView) layouttoast
								.findViewById(R.id.tv_toast);

						// The reply text decides the message: a body containing "Wrong password"
						// shows pass_incorrect, while a null body (request failed) or any other
						// reply shows conexion_error.
						text.setText(getString(respStr != null && respStr.contains("Wrong password") ? R.string.pass_incorrect : R.string.conexion_error));

						Toast mytoast = new Toast(getBaseContext());

						mytoast.setView(layouttoast);

						mytoast.setDuration(Toast.LENGTH_LONG);

						mytoast.show();
					}
			}

		}
		
		

}
