/*
 * Runs the sign-up screen: it checks the typed email and its repeat, then walks the user through
 * terms, an age switch and, when the switch is off, a parental-authorization form whose fields
 * become a letter. Either path ends in TaskNewUser, which posts a JSON signup request on a
 * background thread. When the server reply is recognised as a success, it stores the returned user
 * id and the credentials in the MY_SHARED_PREF preferences and shows a dialog that moves to
 * Login_enter. The fields mail, pass, dnifather and autho_letter are shared state: click handlers
 * set them, and TaskNewUser reads or overwrites them when it builds the request and saves the
 * result. Validation failures and server error phrases are reported through GoogleAnalyticsLib and
 * shown in a custom toast. TaskSendProfile is a separate background task that posts a ProfileJSON
 * for the stored user id.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aeat.valida.Validador;
import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import models.ProfileJSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GAException;
import utils.GoogleAnalyticsLib;

/**
 * Activity holding the sign-up form; its inner AsyncTask classes are non-static, so they read the
 * activity's fields and call getSharedPreferences and getLayoutInflater directly.
 */
public class New_User extends Activity {

	/**
	 * Email being registered; set from the first email field in send_New_User and again from
	 * params[0] inside TaskNewUser, then saved under the "user" preference key on success.
	 */
	String mail;
	/**
	 * Parental-authorization letter built from the authorization form; reset to null on the
	 * age-switch path so TaskNewUser leaves parental_authorization out of the request.
	 */
	String autho_letter;
	String repeatMail;
	/**
	 * Saved under the "pass" key after signup; its only assignment here is from params[1] of
	 * TaskNewUser, which is "no_pass" on the authorization path.
	 */
	String pass;
	/**
	 * Parent's DNI taken from the authorization form and sent as the nif field; null on the
	 * age-switch path.
	 */
	String dnifather;
	EditText et_mail;
	EditText et_repeat_mail;
	EditText et_password;
	EditText et_repeat_password;
	/**
	 * Settings.Secure.ANDROID_ID, read on each submit tap and sent as device_id.
	 */
	String android_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new__user);
		ActionBar actionBar = getActionBar();
		// Shows only the custom view, so the bar displays the centered layout in place of the
		// default title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.layout_actionbar_center);
		et_mail = (EditText) findViewById(R.id.new_user_email);
		et_repeat_mail = (EditText) findViewById(R.id.new_user_email_rep);

		//Google ANALYTICS
		try {
			// A page-visit tracking failure only prints a stack trace; the screen still opens.
			GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
			lib.sendPageVisited("FAIRTIME", "IntroAccount", this);			
		} catch (GAException e) {
			e.printStackTrace();		
		}

	}

	/**
	 * Returns true only when the string has exactly 9 characters and Validador.checkNif returns a
	 * positive code; every other case is reported to analytics and returns false. For example,
	 * "1234567" fails on length before checkNif is called, while any 9-character string is left to
	 * checkNif to judge. Callers pass the text uppercased.
	 */
	public boolean validatedni(String dni) {

		Boolean result = false;

		if (dni.length() != 9) {
			try{
				SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				// iduser falls back to 0 when no user has been stored, as in each analytics report
				// in this activity.
				int userid = sharedPreferences.getInt("iduser", 0);
				GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
				lib.sendException("FAIRTIME", "New_User.java", "validatedni", "El DNI debe tener 9 caracteres", getApplicationContext(), "" + userid);
			} catch (GAException e) {
				e.printStackTrace();		
			}

		} else {
			char letradni = dni.charAt(8);

			Character.toUpperCase(letradni);

			Validador validador = new Validador();
			// A code above zero is the only success case; zero or a negative code falls to the
			// else branch.
			int e = validador.checkNif(dni);
			if (e > 0) {
				System.out.println("OK");
				result = true;
			} else {

				try{
					SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
					int userid = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
					lib.sendException("FAIRTIME", "New_User.java", "validatedni", "DNI incorrecto", getApplicationContext(), "" + userid);
				} catch (GAException e1) {
					e1.printStackTrace();		
				}

				System.out.println("MAL");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Starts a fresh TaskNewUser for the authorization path, since an AsyncTask instance can run
	 * only once. The password argument is the literal "no_pass"; mail and android_id hold what the
	 * last send_New_User call read, and dnifather and autho_letter reach the request through the
	 * shared fields.
	 */
	public void send_user_auth() {
		TaskNewUser newusertask = new TaskNewUser();
		newusertask.execute(mail, "no_pass", android_id, "android");
	}

	/**
	 * Handler for the submit button: validates the two emails and, if they pass, builds and chains
	 * the dialogs below instead of sending anything directly.
	 */
	public void send_New_User(View v) {

		String error_message = "";
		Boolean error = false;

		// Read on every tap so the value is ready for both send paths.
		android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// Created once per tap and captured by the accept listener; the age-switch path executes
		// this instance, while the letter path creates its own in send_user_auth.
		final TaskNewUser newusertask = new TaskNewUser();

		mail = et_mail.getText().toString();
		repeatMail = et_repeat_mail.getText().toString();

		// Both addresses must match the platform email pattern first; only then is the equality
		// test reached, so at most one of the two messages is added.
		if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches() || !Patterns.EMAIL_ADDRESS.matcher(repeatMail).matches()) {
			
			try{
				SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				int userid = sharedPreferences.getInt("iduser", 0);
				GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
				lib.sendException("FAIRTIME", "New_User.java", "send_New_User", "Formato de email incorrecto", getApplicationContext(), "" + userid);
			}catch(GAException ex){
				ex.printStackTrace();
			}

			error = true;
			error_message += getString(R.string.email_incorrect);
		} else {
			if (!mail.equalsIgnoreCase(repeatMail)) {
				try{
					SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
					int userid = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
					lib.sendException("FAIRTIME", "New_User.java", "send_New_User", "Los emails no coinciden", getApplicationContext(), userid + "");
				}catch(GAException ex){
					ex.printStackTrace();
				}

				error = true;
				error_message += getString(R.string.email_not_match);
			}
		}

		// Either error shows its message in the custom toast layout and stops; no dialog is built.
		if (error) {
			LayoutInflater inflater = getLayoutInflater();
			View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
			TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
			text.setText(error_message);
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();
		} else {
			final Dialog dialog = new Dialog(New_User.this);
			dialog.setContentView(R.layout.dialog_terms);
			dialog.setTitle("CONDICIONES DE USO");

			// Age switch: when it is checked the user skips the authorization form entirely.
			final Switch old_switch = (Switch) dialog.findViewById(R.id.switch_age_terms);

			// Three more dialogs are created up front but shown only on demand: the full terms
			// text, the authorization form and the generated letter.
			final Dialog pageTermsDialog = new Dialog(New_User.this);
			pageTermsDialog.setContentView(R.layout.dialog_page_terms);
			pageTermsDialog.setTitle("CONDICIONES DE USO");

			final Dialog authDialog = new Dialog(New_User.this);
			authDialog.setContentView(R.layout.dialog_authoritation);
			authDialog.setTitle(getString(R.string.pat_auth));

			final Dialog letterDialog = new Dialog(New_User.this);
			letterDialog.setContentView(R.layout.dialog_letter_terms);
			letterDialog.setTitle(getString(R.string.pat_auth));

			Button dialogButtonterms = (Button) dialog.findViewById(R.id.bt_viewterms);
			// The letter dialog's send button is the only route to send_user_auth.
			Button senduserauth = (Button) letterDialog.findViewById(R.id.bt_senautho);

			senduserauth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send_user_auth();

				}
			});

			dialogButtonterms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageTermsDialog.show();
				}
			});

			Button dialogButtonaccept = (Button) dialog.findViewById(R.id.bt_acceptterms);
			dialogButtonaccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Checked switch: clear any letter and DNI left from an earlier attempt so the
					// request carries neither, then sign up with the current mail and pass fields.
					if (old_switch.isChecked()) {
						dialog.dismiss();
						dnifather = null;
						autho_letter = null;
						newusertask.execute(mail, pass, android_id, "android");
					} else {
						// Unchecked: show the authorization form; the listener below is set again
						// on each accept tap, replacing the previous one.
						authDialog.show();

						Button dialogBt_view_auth = (Button) authDialog.findViewById(R.id.bt_view_auth);
						dialogBt_view_auth.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The 15 form fields are looked up on each tap and read as plain
								// text; their order in the letter below does not follow their
								// numbering.
								EditText et_1 = (EditText) authDialog.findViewById(R.id.et_autho_1);
								EditText et_2 = (EditText) authDialog.findViewById(R.id.et_autho_2);
								EditText et_3 = (EditText) authDialog.findViewById(R.id.et_autho_3);
								EditText et_4 = (EditText) authDialog.findViewById(R.id.et_autho_4);
								EditText et_5 = (EditText) authDialog.findViewById(R.id.et_autho_5);
								EditText et_6 = (EditText) authDialog.findViewById(R.id.et_autho_6);
								EditText et_7 = (EditText) authDialog.findViewById(R.id.et_autho_7);
								EditText et_8 = (EditText) authDialog.findViewById(R.id.et_autho_8);
								EditText et_9 = (EditText) authDialog.findViewById(R.id.et_autho_9);
								EditText et_10 = (EditText) authDialog.findViewById(R.id.et_autho_10);
								EditText et_11 = (EditText) authDialog.findViewById(R.id.et_autho_11);
								EditText et_12 = (EditText) authDialog.findViewById(R.id.et_autho_12);
								EditText et_13 = (EditText) authDialog.findViewById(R.id.et_autho_13);
								EditText et_14 = (EditText) authDialog.findViewById(R.id.et_autho_14);
								EditText et_15 = (EditText) authDialog.findViewById(R.id.et_autho_15);

								// Reset first so repeated taps rebuild the letter instead of
								// appending to an older one.
								autho_letter = "";

								// Autorizo al menor
								autho_letter += " " + getResources().getString(R.string.authoritation_1) + " " + et_1.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_2) + " " + et_3.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_2bis) + " " + et_14.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_3) + " " + et_4.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_4) + " " + et_5.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_5) + " " + et_6.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_6) + " " + et_7.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_7) + " " + et_8.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_8) + " " + et_9.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_9) + " " + et_15.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_9bis) + " " + et_13.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_10) + " " + et_10.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_10) + " " + et_11.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_12) + " " + et_12.getText().toString() + " "
										+ getResources().getString(R.string.authoritation_13) + " " + getResources().getString(R.string.authoritation_14) + " "
										+ et_2.getText().toString() + " " + getResources().getString(R.string.authoritation_15);

								// The letter is put into the letter dialog now, but that dialog is
								// shown only if every check below passes.
								TextView tv_letter = (TextView) letterDialog.findViewById(R.id.tv_letter_terms);
								tv_letter.setText(autho_letter);

								// Comprobation fields
								dnifather = et_3.getText().toString();
								// Field 3 is validated and sent as the parent's DNI; field 15 is
								// validated as the minor's.
								String dnison = et_15.getText().toString();
								Boolean error = false;
								// Each failing check overwrites errormessage, so only the last
								// failure is shown: an invalid DNI together with an empty phone
								// shows "Introduzca un telefono".
								String errormessage = "";
								String day = et_10.getText().toString();
								String month = et_11.getText().toString();
								String year = et_12.getText().toString();

								// Short-circuit: when the first DNI fails, the second is not
								// checked or reported; each failing validatedni call also sends
								// its own analytics report.
								if (!validatedni(dnison.toUpperCase()) || !validatedni(dnifather.toUpperCase())) {
									error = true;
									errormessage = "dni no valido";
								}
								// An empty phone is an error; a non-empty one must match
								// Patterns.PHONE.
								if (!et_9.getText().toString().equals("")) {
									if (!Patterns.PHONE.matcher(et_9.getText().toString()).matches()) {
										error = true;
										errormessage = "El telefono no es correcto";
									}
								} else {
									error = true;
									errormessage = "Introduzca un telefono";
								}

								// If any date part is blank the date is not checked at all and
								// adds no error.
								if (day.equals("") || month.equals("") || year.equals("")) {

								} else {
									int dayi = Integer.parseInt(day);
									int monthi = Integer.parseInt(month);
									// Single digits get a leading zero because 0 + day is string
									// concatenation: day "5" and month "3" with year "2010" give
									// "05-03-2010".
									if (dayi < 10)
										day = 0 + day;
									if (monthi < 10)
										month = 0 + month;

									String fecha = day + "-" + month + "-" + year;

									try {
										SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
										// Non-lenient parsing rejects dates that do not exist,
										// such as 31-02-2010, instead of rolling them into the
										// next month.
										formatoFecha.setLenient(false);
										formatoFecha.parse(fecha);
									} catch (ParseException e) {

										error = true;
										errormessage = getString(R.string.error_date);
									}
								}

								// Report the last error message with the stored iduser, then show
								// it in a toast; the form stays open for correction.
								if (error) {
									try{
										SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
										int userid = sharedPreferences.getInt("iduser", 0);
										GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
										lib.sendException("FAIRTIME", "New_User.java", "send_New_User", errormessage, getApplicationContext(), userid + "");
									}catch(GAException ex){
										ex.printStackTrace();
									}

									LayoutInflater inflater = getLayoutInflater();
									View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
									TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
									text.setText(errormessage);
									Toast mytoast = new Toast(getBaseContext());
									mytoast.setView(layouttoast);
									mytoast.setDuration(Toast.LENGTH_LONG);
									mytoast.show();
								} else {
									// All checks passed: swap the form for the letter dialog,
									// whose send button calls send_user_auth.
									authDialog.dismiss();
									letterDialog.show();
								}

							}
						});
					}

				}
			});
			// Only the first dialog is shown here; the others open from its buttons or from the
			// accept listener.
			dialog.show();
		}
	}

	/**
	 * Non-cancelable confirmation shown after a successful signup; the only way out is the accept
	 * button.
	 */
	public void openCustomDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(R.string.user_created).setMessage(R.string.password_email).setCancelable(false)
				.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						Intent myIntent = new Intent(New_User.this, Login_enter.class);
						// NEW_TASK together with CLEAR_TASK empties the task's back stack, so Back
						// from the login screen cannot return to sign-up; finish() also closes
						// this activity.
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
						startActivity(myIntent);
						New_User.this.finish();

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	
	/**
	 * Background POST of the ProfileJSON passed as params[0]; doInBackground returns false on any
	 * exception from encoding or the request, and onPostExecute acts only on true.
	 */
	public class TaskSendProfile extends AsyncTask<Object, Integer, Boolean> {

		private String respStr;

		private String URL = utils.Constants.URL;

		@Override
		protected Boolean doInBackground(Object... params) {

			boolean resul = true;
			ProfileJSON profilejson = (ProfileJSON) params[0];

			SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
			// The stored iduser overwrites the profile's app_user_id; 1234 is used when none is
			// stored.
			int iduser = sharedPreferences.getInt("iduser", 1234);
			profilejson.app_user_id=iduser;
			
			String metodo = "sendProfile";
			// esseguro is fixed to "false", so the request always goes to URL + "/sendProfile"
			// with only a content-type header.
			String esseguro = "false";

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = null;
			if (esseguro.equals("true")) {
				post = new HttpPost(URL + "/auth/" + metodo);
				post.setHeader("content-type", "application/json;charset=UTF-8");
				post.setHeader("Accept", "application/json");

			} else {
				post = new HttpPost(URL + "/" + metodo);
				post.setHeader("content-type", "application/json;charset=UTF-8");

			}

			try {

				ObjectMapper mapper = new ObjectMapper();

				String jsonstring = "";
				// A Jackson failure only prints a trace and leaves jsonstring as "", so an empty
				// body is still posted.
				try {

					jsonstring = mapper.writeValueAsString(profilejson);

				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				ByteArrayEntity entity = new ByteArrayEntity(jsonstring.getBytes("UTF8"));

				post.setEntity(entity);

				HttpResponse resp = httpClient.execute(post);
				// The reply body is kept in respStr for onPostExecute; it is set only when the
				// request completes.
				respStr = EntityUtils.toString(resp.getEntity());

			} catch (Exception ex) {
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean resul) {

			// Response phrases are tested in order with else-if, so only the first match is
			// handled; "wrong password" is matched but produces nothing.
			if (resul) {

				String resultado = "";
				if (respStr.contains("user does not exist")) {
					resultado = "el usuario no existe";
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(resultado);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				} else if (respStr.contains("wrong password")) {

				} else if (respStr.contains("DuplicateJSONException")) {
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.mail_already_registered);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				} else {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						Boolean issetting = sharedPreferences.getBoolean("comes_from_settings", false);
						if (issetting)
							
						{
							GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));	
							lib.sendException("FAIRTIME", "New_User.java", "TaskSendProfile", "Error al enviar el perfil - SETTINGS", getApplicationContext(), userid + "");
						}
						else
						{
							GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));	
							lib.sendException("FAIRTIME", "New_User.java", "TaskSendProfile", "Error al enviar el perfil - NO_SETTINGS", getApplicationContext(), userid + "");
						}
					}catch(GAException ex){
						ex.printStackTrace();
					}
					
				}

			}
		}

	}
	/**
	 * Signup request whose params are email, password, device id and device type, in that order,
	 * as send_user_auth and the accept listener pass them. doInBackground posts the JSON and keeps
	 * the body in respStr; onPostExecute, on the UI thread, maps known error phrases to toasts or
	 * completes the signup.
	 */
	public class TaskNewUser extends AsyncTask<String, Integer, Boolean> {

		HttpResponse resp;
		private String respStr;

		private String URL = utils.Constants.URL;

		@Override
		protected Boolean doInBackground(String... params) {

			boolean resul = true;
			SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);

			String email = params[0];
			String password = params[1];
			String deviceId = params[2];
			// The stored regid becomes mobile_token, with "no_token" when none is stored.
			String mobileToken = sharedPreferences.getString("regid", "no_token");
			String mobileDevice = params[3];
			// Two further stored values are copied unchanged into the request; the string one may
			// be null.
			int isRenfe = sharedPreferences.getInt("isRenfe", 0);
			String tarjetaRenfe = sharedPreferences.getString("tarjetaRenfe", null);

			String metodo = "appUser/signup";
			// As in TaskSendProfile, esseguro is fixed, so the URL is URL + "/appUser/signup".
			String esseguro = "false";

			// Copied back into the activity fields so onPostExecute saves exactly what was sent.
			mail = email;
			pass = password;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = null;
			if (esseguro.equals("true")) {
				post = new HttpPost(URL + "/auth/" + metodo);
				post.setHeader("content-type", "application/json");

			} else {
				post = new HttpPost(URL + "/" + metodo);
				post.setHeader("content-type", "application/json");

			}

			try {

				JSONObject dato = new JSONObject();

				dato.put("app_user_id", 0);
				dato.put("email", email);
				// The password field is always sent empty, whatever params[1] holds.
				dato.put("password", "");
				dato.put("mobile_token", mobileToken);
				dato.put("mobile_device", mobileDevice);
				// org.json's put removes the key when the value is null, so session_token is never
				// in the body, and tarjeta_renfe, nif and parental_authorization are left out
				// whenever they are null.
				dato.put("session_token", null);
				dato.put("is_renfe", isRenfe);
				dato.put("tarjeta_renfe", tarjetaRenfe);
				dato.put("device_id", deviceId);
				// Both branches put the same value; since the age-switch path nulls dnifather and
				// autho_letter, that path sends neither key.
				if (dnifather == null)
					dato.put("nif", null);
				else
					dato.put("nif", dnifather);
				if (autho_letter == null)
					dato.put("parental_authorization", null);
				else
					dato.put("parental_authorization", autho_letter);
				// Serialised as UTF-8 bytes to match the JSON content type.
				ByteArrayEntity entity = new ByteArrayEntity(dato.toString().getBytes("UTF8"));

				post.setEntity(entity);

				// Any exception here or while building the JSON makes the result false, which
				// onPostExecute turns into the connection-error toast.
				resp = httpClient.execute(post);

				respStr = EntityUtils.toString(resp.getEntity());

				Log.d("NEW_USER", respStr);

			} catch (Exception ex) {
				
				// respStr is still null when the request itself failed
				Log.e("error en newuser", "" + respStr);
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean resul) {

			// Each phrase below is tested with its own if, not else-if, so a body containing
			// several shows several toasts; any match clears correct and skips the success steps.
			if (resul) {
				Boolean correct = true;
				if (respStr.contains("DuplicateJSONException")) {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendException("FAIRTIME", "New_User.java", "TaskNewUser", "El usuario ya existe", getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					correct = false;
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.mail_already_registered);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				if (respStr.contains("Mobile token not valid")) {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendException("FAIRTIME", "New_User.java", "TaskNewUser", "Ya se han creado demasiados usuarios con este dispositivo", getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					correct = false;
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.mobile_token_not_valid);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				// The blacklisted and the shared device-id phrases reuse the message and analytics
				// text of the invalid mobile token case above.
				if (respStr.contains("Device Id is blacklisted")) {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendException("FAIRTIME", "New_User.java", "TaskNewUser", "Ya se han creado demasiados usuarios con este dispositivo", getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					correct = false;
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.mobile_token_not_valid);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				if (respStr.contains("Device Id not valid because a lot of people have it")) {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendException("FAIRTIME", "New_User.java", "TaskNewUser", "Ya se han creado demasiados usuarios con este dispositivo", getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					correct = false;
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.mobile_token_not_valid);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				if (respStr.contains("ServerError")) {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendException("FAIRTIME", "New_User.java", "TaskNewUser", "Error de conexi\u00f3n", getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					correct = false;
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.server_error);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				if (respStr.contains("The email has not been sent")) {
					try{
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendException("FAIRTIME", "New_User.java", "TaskNewUser", "Error al enviar el correo", getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					correct = false;
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText(R.string.error_password_email);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}

				// No error phrase found: the body must be JSON with an integer app_user_id.
				if (correct) {

					int iduser = 0;
					try {
						JSONObject json = new JSONObject(respStr);
						iduser = json.getInt("app_user_id");

					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not such JSON is handled as a failed request: calling
						// onPostExecute(false) shows the connection-error toast, and return stops
						// the success steps.
						onPostExecute(false);
						return;
					}

					// commit writes synchronously, so the analytics block below already reads the
					// new iduser; isRenfe is reset to 0 for the new account.
					SharedPreferences.Editor editor = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE).edit();
					// Starting write the value to the preferences
					editor.putString("user", mail);
					editor.putString("pass", pass);
					editor.putInt("iduser", iduser);
					editor.putInt("isRenfe", 0);
					editor.commit();

					////////Envio de evento a AppsFlyer////////
					AppsFlyerLib.trackEvent(getApplicationContext(), "SIGNUP", null);

					//ANALYTICS//
					try{
						// Reads back the iduser just committed, so the SIGNUP event carries the
						// new account id instead of 0.
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
						int userid = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib lib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						lib.sendEvent("FAIRTIME", "EVENT", "SIGNUP", null, getApplicationContext(), userid + "");
					}catch(GAException ex){
						ex.printStackTrace();
					}

					// Last step: the confirmation dialog leads on to the login screen.
					openCustomDialog();

				}

			} else {
				// Reached on false from doInBackground, or from the unparseable-body case above.
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
				TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
				text.setText(R.string.conexion_error);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
			}

		}

	}

}
