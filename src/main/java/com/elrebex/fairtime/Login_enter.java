/*
 * Signs a user in from an email and password form, then runs a chain of background HTTP requests
 * before opening the main screen. A valid form starts a settings request and the login request. A
 * successful login saves the user id, posts a last-connection update, and then runs the status,
 * profile, payment details and unread count requests in that order. Each of these is started from
 * the previous one's onPostExecute, and the chain ends in MyFairTime. Locked users, or users whose
 * status request fails, return to IntroLoginActivity, and a missing profile leads to
 * IntroSettings. Every step shares the MY_SHARED_PREF preferences and the jsonstringperfil field.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;

import models.PaymentDetailsJSON;
import models.ProfileJSON;
import models.ProfileSingleton;
import models.StatusType;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.NotificationUtils;
import utils.ProfileCastingUtilsDecode;

/**
 * Every request task is an inner class, so each can read and write this activity's preferences,
 * views and fields, and can start the next task or another activity from its onPostExecute on the
 * main thread.
 */
public class Login_enter extends Activity{
	
	EditText et_mail;
	EditText et_password;
	/**
	 * Filled from the form in sendLoging just before validation; the login task gets the values as
	 * execute arguments rather than reading these fields.
	 */
	String mail="";
	String pass="";
	String resultado;
	/**
	 * Each task that gets a result overwrites this with the raw response body, so with several
	 * tasks in flight it holds whichever body arrived last; the code reads it back only inside the
	 * same onPostExecute that set it.
	 */
	String jsonstringperfil;
	/**
	 * Loaded from the FirstTime preference, which TaskGetProfile sets to false once a profile is
	 * found and back to true when none is.
	 */
	boolean firsttime = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_log_layout);
		// setDisplayOptions replaces all display flags, so only the custom view set on the next
		// line is shown in place of the default title and icons.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		NotificationUtils.cancelNotifications(getApplicationContext());
		
		//Analytics
		GoogleAnalyticsLib instance;
		// Analytics failures are only printed, so a GAException never stops the screen from
		// loading.
		try {
			instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
			instance.sendPageVisited("FAIRTIME", "Login_enter", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		
		et_mail = (EditText) findViewById(R.id.new_enter_email);
		et_password=(EditText) findViewById(R.id.new_enter_pass);
		et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The transformation method is what masks the typed characters in the password box.
		et_password.setTransformationMethod(new PasswordTransformationMethod());
		Button bt_recovery = (Button) findViewById(R.id.btn_recov_pass);
		
		
		
		String tempString = getResources().getString(R.string.recovery_password);
        SpannableString spanString = new SpannableString(tempString);
        // Underlines the whole label, from index 0 to its full length, so the recovery button
        // reads like a link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        bt_recovery.setText(spanString);

		
	    // MY_SHARED_PREF is the private preferences file this screen uses throughout, with the
	    // keys user, iduser, regid, FirstTime, HasProfile, dailymaxmoney and new_messages.
	    SharedPreferences sharedPreferences = this.getSharedPreferences(
                "MY_SHARED_PREF", 
                Context.MODE_PRIVATE);
	    
	    firsttime=sharedPreferences.getBoolean(
	    		"FirstTime",
                true);
	    
	    // Prefills the email box with the address saved by the last successful login; on first use
	    // the empty default leaves the box blank.
	    String mail=sharedPreferences.getString(
	    		"user",
				"");
	    
	    et_mail.setText(mail);
	    
	}
	
	/**
	 * Opens the recovery screen and hands it the typed email, which may be empty, under the extra
	 * key correo.
	 */
	public void recovery_password(View v){
		
		Intent myIntent = new Intent(Login_enter.this, Recovery_Password.class);
		if(et_mail.getText().toString()!=null){
			myIntent.putExtra("correo", et_mail.getText().toString());
		}
		startActivity(myIntent);
		
	}
	
	/**
	 * Validates the form locally and contacts the server only when both checks pass, so a
	 * malformed email never reaches the login endpoint.
	 */
	public void sendLoging(View v){
			
		mail=et_mail.getText().toString();
		pass=et_password.getText().toString();
		
		boolean error = false;
		String error_message = "";
		
		// Both checks always run and their messages are joined. For example, a bad email with an
		// empty password gives the email_incorrect text, a space, then the pass_missing text. A
		// missing password alone yields a message that starts with a space.
		if(!Patterns.EMAIL_ADDRESS.matcher(mail).matches()){
			error = true;
			error_message += getString(R.string.email_incorrect);
		}
		if(pass.equals("")){
			error = true;
			error_message += " " + getString(R.string.pass_missing);
		}
		
		// On a validation error nothing is sent to the server; the combined message is reported to
		// analytics and shown in the custom toast.
		if(error){						
			
			
			try {
				SharedPreferences shared = getSharedPreferences(
						"MY_SHARED_PREF", 
						Context.MODE_PRIVATE);
				
				// Tags the report with the id from an earlier login, or 0 when none has been
				// stored.
				int iduser = shared.getInt("iduser", 0);	
				
				GoogleAnalyticsLib instance;
				instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
				instance.sendException("FAIRTIME", "Login_enter.java", "sendLoging", error_message, getApplicationContext(), "" + iduser);
			} catch (GAException e) {
				e.printStackTrace();
			}
			
			LayoutInflater inflater = getLayoutInflater();
	    	// Every message on this screen uses this same custom toast layout, with the text
	    	// placed in its tv_toast view and shown for the long duration.
	    	View layouttoast = inflater.inflate(R.layout.toast_layout,
	    	(ViewGroup)findViewById(R.id.toast_layout));
	    	
	    	TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
	    	tv_text.setText(error_message);
	    	
	    	Toast mytoast = new Toast(getBaseContext());
	    	mytoast.setView(layouttoast);
	    	mytoast.setDuration(Toast.LENGTH_LONG);
	    	mytoast.show();
		}
		else{
			// The login task receives four params in order: email, password, this device's
			// ANDROID_ID, and the literal android, which it sends as mobile_device.
			String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
			// The settings request is independent of login: it is started first, neither task uses
			// the other's result, and its outcome only updates dailymaxmoney or shows a connection
			// error.
			TaskGetSettings tasksetting = new TaskGetSettings();
			tasksetting.execute();
			
			TaskAlternateLogin logintask = new TaskAlternateLogin();
			logintask.execute(mail,pass,android_id,"android");
    	}
		
	
	}

	
	//********************************************************************************************
	//*				Actualización de la última conexión
	//********************************************************************************************
	
	private class TaskUpdateLastConnection extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Posts with no body to appUser/lastConnection/<iduser>, using the iduser that
		 * TaskAlternateLogin commits before starting this task; for id 42 the path ends in
		 * /appUser/lastConnection/42.
		 */
		private String URL = utils.Constants.URL;
		private HttpResponse resp;
		private String respStr;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			Log.d("LAST_CONNECTION","Last conenction update");
			HttpClient httpClient = new DefaultHttpClient();
			String metodo="appUser/lastConnection";
			HttpPost del;
			String esseguro="false";
			
			SharedPreferences shared = getSharedPreferences(
					"MY_SHARED_PREF", 
					Context.MODE_PRIVATE);
			
			int iduser = shared.getInt("iduser", 0);
			
			if(esseguro.equals("true")){
				del=new HttpPost(URL+ "/auth/"+metodo +"/"+iduser);
			}
			else{
				del=new HttpPost(URL+ "/"+metodo +"/"+iduser);
			}
			
			try {
				resp = httpClient.execute(del);
				respStr = EntityUtils.toString(resp.getEntity());
				Log.d("", "");
			} catch (Exception e) {
				// Any exception, including a network failure, becomes a false result and skips the
				// status check in onPostExecute.
				resul = false;
			}
			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a non-2xx status is acted on, and only by an analytics report; success and
			// network failure both pass silently, so this task never blocks or redirects the login
			// flow.
			if(result){
					jsonstringperfil=respStr;
					
					if(resp.getStatusLine().getStatusCode() < 200 || resp.getStatusLine().getStatusCode() >= 300){						
						
						try {
							SharedPreferences shared = getSharedPreferences(
									"MY_SHARED_PREF", 
									Context.MODE_PRIVATE);
							
							int iduser = shared.getInt("iduser", 0);		
							
							GoogleAnalyticsLib instance;
							instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
							instance.sendException("FAIRTIME", "SplashActivity.java", "TaskUpdateLastConnection", "No se ha podido actualizar la última conexión", getApplicationContext(), "" + iduser);
						} catch (GAException e) {
							e.printStackTrace();
						}						
						
					}				
			}
		}
	}
	
	//********************************************************************************************
	//*				Obtener los mensajes no leídos
	//********************************************************************************************
		
	private class TaskGetCount extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Last step of the chain, started by TaskGetPaymentDetails: a GET to
		 * countAppUserRetargetings/<iduser> whose body is read as the number of new messages.
		 */
		private String URL = utils.Constants.URL;
		private HttpResponse resp;
		private String respStr;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();

			String metodo="countAppUserRetargetings";
			String esseguro="false";
			HttpGet del;
			
			SharedPreferences shared = getSharedPreferences(
					"MY_SHARED_PREF", 
					Context.MODE_PRIVATE);
			
			int iduser = shared.getInt("iduser", 0);

			if(esseguro.equals("true")){
				del=new HttpGet(URL+ "/auth/"+metodo +"/"+iduser);
			}
			else{
				del=new HttpGet(URL+ "/"+metodo +"/"+iduser);
			}

			try {
				resp = httpClient.execute(del);
				respStr = EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// When the request itself fails, nothing happens and the user stays on the login
			// screen.
			if(result){
					jsonstringperfil=respStr;
					
					if(resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300){						
						// The body must be a plain decimal integer such as 3, which is stored as
						// new_messages; a non-numeric body makes Integer.valueOf throw
						// NumberFormatException.
						int count_messages = Integer.valueOf(jsonstringperfil);
						
						//Actualizar preferencias
						SharedPreferences sharedPreferences = getSharedPreferences(
				                "MY_SHARED_PREF", 
				                Context.MODE_PRIVATE);
				        
				        SharedPreferences.Editor editor = sharedPreferences.edit();
				        editor.putInt("new_messages", count_messages);
				        editor.commit();
				        
				        Intent intent= new Intent(Login_enter.this,MyFairTime.class);
				        // Clearing the task leaves MyFairTime as the only activity on the back
				        // stack, and both status branches open it, so a failed count still
				        // completes the login.
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
					else{
						Intent intent= new Intent(Login_enter.this,MyFairTime.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        startActivity(intent);
						finish();
					}	
					
			}
		}
	}
	
	//***************************************************************************
		//*				Obtener precio máximo diario
		//********************************************************************************************
		
		private class TaskGetSettings extends AsyncTask<String, Integer, Boolean>{

			/**
			 * Fetches godPanelFT/1 with no user id, so it can run before login has produced one.
			 */
			private String URL = utils.Constants.URL;
			private HttpResponse resp;
			private String respStr;
			String iduser;

			@Override
			protected Boolean doInBackground(String... params) {
				boolean resul = true;
				HttpClient httpClient = new DefaultHttpClient();

				String metodo="godPanelFT/1";
				String esseguro="false";
				HttpGet del;

				if(esseguro.equals("true")){
					del=new HttpGet(URL+ "/auth/"+metodo);
				}
				else{
					del=new HttpGet(URL+ "/"+metodo);
				}
				try {
					resp = httpClient.execute(del);
					respStr = EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					resul = false;
				}

				return resul;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
						jsonstringperfil=respStr;						
						if(resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300){
							
							JSONObject jsonsettings;
							// Starts at 0 and stays 0 when the body is not JSON or lacks
							// ft_max_daily_money, and that 0 is still written to preferences; a
							// body of {"ft_max_daily_money": 12.5} stores 12.5f.
							float dailymaxmoney=0;
							
							try {
								jsonsettings = new JSONObject(respStr);
								dailymaxmoney = (float) jsonsettings.getDouble("ft_max_daily_money");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							//Actualizar preferencias
							SharedPreferences sharedPreferences = getSharedPreferences(
									"MY_SHARED_PREF", 
					                Context.MODE_PRIVATE);
					        
					        SharedPreferences.Editor editor = sharedPreferences.edit();
					        editor.putFloat("dailymaxmoney", dailymaxmoney);
					        editor.commit();
						}
						else{
							// A non-2xx answer is reported and shown as a connection error but
							// does not stop the login task started alongside.
							try {
								
								SharedPreferences shared = getSharedPreferences(
										"MY_SHARED_PREF", 
										Context.MODE_PRIVATE);
								
								int iduser = shared.getInt("iduser", 0);
								
								
								GoogleAnalyticsLib instance;
								instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
								instance.sendException("FAIRTIME", "Login_enter.java", "TaskGetSettings", "Error de conexión", getApplicationContext(), "" + iduser);
							} catch (GAException e) {
								e.printStackTrace();
							}
							
							LayoutInflater inflater = getLayoutInflater();
					    	View layouttoast = inflater.inflate(R.layout.toast_layout,
					    	(ViewGroup)findViewById(R.id.toast_layout));

					    	TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					    	tv_text.setText(getString(R.string.conexion_error));

					    	Toast mytoast = new Toast(getBaseContext());
					    	mytoast.setView(layouttoast);
					    	mytoast.setDuration(Toast.LENGTH_LONG);
					    	mytoast.show();
						}		
				}
			}
		}
	
	   //********************************************************************************************
	  //*						Obtener Detalle de pago
	 //********************************************************************************************
		
	private class TaskGetPaymentDetails extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Started by TaskGetProfile with the user id string as params[0]; it GETs
		 * paymentDetail/<iduser> and copies name, surname, nif and iban into ProfileSingleton.
		 */
		private String URL = utils.Constants.URL;

		private HttpResponse resp;

		private String respStr;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			
			String iduser=params[0];
			String metodo="paymentDetail";
			String esseguro="false";
			HttpGet del;

			if(esseguro.equals("true")){
				del=new HttpGet(URL+ "/auth/"+metodo +"/"+iduser);
			}
			else{
				del=new HttpGet(URL+ "/"+metodo +"/"+iduser);
			}

			try {
				resp = httpClient.execute(del);
				respStr = EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
					jsonstringperfil=respStr;					
					if(resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300){
					
						ObjectMapper mapper = new ObjectMapper(); //create mapper
						// ACCEPT_SINGLE_VALUE_AS_ARRAY lets Jackson read a lone JSON value where
						// the model declares an array or collection field.
						mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);	
						PaymentDetailsJSON pd = new PaymentDetailsJSON();
						// A body that cannot be mapped skips the ProfileSingleton update but still
						// starts TaskGetCount, as does a non-2xx status, so only a network failure
						// ends the chain here.
						try {
							pd = mapper.readValue(jsonstringperfil, PaymentDetailsJSON.class);
						} catch (IOException e) {
							e.printStackTrace();
							TaskGetCount taskcount = new TaskGetCount();
							taskcount.execute();
							return;
						}

						ProfileSingleton.getInstance().setName(pd.name);
						ProfileSingleton.getInstance().setSurname(pd.surname);
						ProfileSingleton.getInstance().setNif(pd.nif);
						ProfileSingleton.getInstance().setIban(pd.iban);
						
						//Get count
						TaskGetCount taskcount = new TaskGetCount();
						taskcount.execute();
						
					}
					else{					
						TaskGetCount taskcount = new TaskGetCount();
						taskcount.execute();	
					}					
			}
		}
	}
	
	//********************************************************************************************
	//*				Estado del usuario
	//********************************************************************************************
	
		  private class TaskGetStatus extends AsyncTask<String, Integer, Boolean>{

				/**
				 * Started by TaskAlternateLogin with the new user id; it GETs
				 * appUser/status/<iduser> and decides whether the login may continue.
				 */
				private String URL = utils.Constants.URL;

				private HttpResponse resp;

				private String respStr;

				@Override
				protected Boolean doInBackground(String... params) {
					boolean resul = true;
					HttpClient httpClient = new DefaultHttpClient();

					String iduser=params[0];
					String metodo="appUser/status";
					String esseguro="false";
					HttpGet del;

					if(esseguro.equals("true")){
						del=new HttpGet(URL+ "/auth/"+metodo +"/"+iduser);
					}
					else{
						del=new HttpGet(URL+ "/"+metodo +"/"+iduser);
					}

					try {
						resp = httpClient.execute(del);
						respStr = EntityUtils.toString(resp.getEntity());
					} catch (Exception e) {
						resul = false;
					}

					return resul;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if(result){
							jsonstringperfil=respStr;					
							if(resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300){
									
								// The raw body must equal a StatusType constant name exactly, such
								// as LOCKED, with no quotes or surrounding whitespace; otherwise
								// valueOf throws IllegalArgumentException.
								StatusType userStatus = StatusType.valueOf(respStr);
								switch(userStatus)
								{
								// A locked account is reported, told so in a toast and sent back
								// to IntroLoginActivity, and this activity finishes so it is not
								// left underneath.
								case LOCKED:
									
									try {
										SharedPreferences shared = getSharedPreferences(
												"MY_SHARED_PREF", 
												Context.MODE_PRIVATE);
										
										int iduser = shared.getInt("iduser", 0);
										
										GoogleAnalyticsLib instance;
										instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
										instance.sendException("FAIRTIME", "Login_enter.java", "TaskGetStatus", "Usuario bloqueado", getApplicationContext(), "" + iduser);
									} catch (GAException e) {
										e.printStackTrace();
									}
									
									LayoutInflater inflater = getLayoutInflater();
									View layouttoast = inflater.inflate(R.layout.toast_layout,
											(ViewGroup)findViewById(R.id.toast_layout));

									TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
									tv_text.setText(R.string.status_messages_02);

									final Toast mytoast = new Toast(getBaseContext());
									mytoast.setView(layouttoast);
									mytoast.setDuration(Toast.LENGTH_LONG);
									mytoast.show();

									// Keep the toast visible for about five seconds
									new CountDownTimer(5000, 1000)
									{

										// Each tick, roughly once a second for five seconds, and
										// the final onFinish call show the same toast again; the
										// timer keeps running after finish() because it holds only
										// the toast.
										public void onTick(long millisUntilFinished) {mytoast.show();}
										public void onFinish() {mytoast.show();}		
									}.start();

									Intent intent= new Intent(Login_enter.this,IntroLoginActivity.class);
									startActivity(intent);
									finish();
									break;
									
								// Every other status continues to the profile request, re-reading
								// iduser from preferences, where TaskAlternateLogin committed it
								// before starting this task.
								default:
									SharedPreferences sharedPreferences = getSharedPreferences(
											"MY_SHARED_PREF", 
											Context.MODE_PRIVATE);
									
									int iduser = sharedPreferences.getInt("iduser", 0);
									
									TaskGetProfile getprofiletask = new TaskGetProfile();
									String useridstring= Integer.toString(iduser);
									getprofiletask.execute(useridstring);
								}
							}
							else{		
								// A non-2xx status is treated as a missing profile: it is
								// reported, shown as profile_not_found, and the user goes back to
								// IntroLoginActivity.
								try {
									
									SharedPreferences shared = getSharedPreferences(
											"MY_SHARED_PREF", 
											Context.MODE_PRIVATE);
									
									int iduser = shared.getInt("iduser", 0);
									
									
									GoogleAnalyticsLib instance;
									instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
									instance.sendException("FAIRTIME", "Login_enter.java", "TaskGetStatus", "Perfil no encontrado", getApplicationContext(), "" + iduser);
								} catch (GAException e) {
									e.printStackTrace();
								}
								
								LayoutInflater inflater = getLayoutInflater();
								View layouttoast = inflater.inflate(R.layout.toast_layout,
										(ViewGroup)findViewById(R.id.toast_layout));

								TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
								tv_text.setText(R.string.profile_not_found);

								Toast mytoast = new Toast(getBaseContext());
								mytoast.setView(layouttoast);
								mytoast.setDuration(Toast.LENGTH_LONG);
								mytoast.show();
								
								Intent intent= new Intent(Login_enter.this,IntroLoginActivity.class);
								startActivity(intent);
								finish();
							}				
					}
				}
			}
	
	
	//********************************************************************************************
	//*				Login
	//********************************************************************************************

	public class TaskAlternateLogin extends AsyncTask<String, Integer, Boolean>{
		
		/**
		 * Head of the post-login chain: doInBackground posts the credentials as JSON to
		 * appUser/login, and onPostExecute classifies the reply by substrings of the body and by
		 * the status code.
		 */
		private String URL = utils.Constants.URL;

	    HttpResponse resp;
		private String respStr;
		private	String email;
		private String password;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			
			SharedPreferences sharedPreferences = getSharedPreferences(
					"MY_SHARED_PREF", 
                    Context.MODE_PRIVATE);
						
			String metodo="appUser/login";
			HttpPost httppost;
			String esseguro="false";
			
			email=params[0];
			password=params[1];
			// The id stored under regid goes out as mobile_token; until one is stored, the empty
			// default is sent.
			String mobileToken = sharedPreferences.getString(
					"regid",
					"");
			// params[3] is the literal android passed from sendLoging.
			String mobileDevice = params[3];

			HttpClient httpClient = new DefaultHttpClient();

			if(esseguro.equals("true")){
				httppost=new HttpPost(URL+ "/auth/"+metodo);
				httppost.setHeader("content-type", "application/json");
			}
			else{
				httppost=new HttpPost(URL+ "/"+metodo);
				httppost.setHeader("content-type", "application/json");
			}

			try {
				JSONObject dato = new JSONObject();
				// app_user_id is sent as 0 because the id is known only from the reply; org.json's
				// put with a null value removes the key, so the fields set to null below are left
				// out of the body.
				dato.put("app_user_id",0);
				dato.put("email", email);
				dato.put("password", password);
				dato.put("mobile_token", mobileToken);
				dato.put("mobile_device", mobileDevice);
				dato.put("session_token", null);
				dato.put("created_at", null);
				dato.put("updated_at", null);
				dato.put("payment_detail", null);
				dato.put("name", null);
				dato.put("surname", null);		
				
				StringEntity entity = new StringEntity(dato.toString());

				httppost.setEntity(entity);

				resp = httpClient.execute(httppost);
				respStr = EntityUtils.toString(resp.getEntity());

			} catch (Exception e) {
				// Any failure while building or sending the request becomes false, which shows the
				// connection error toast in onPostExecute.
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean resul) {
			// correct starts true and each recognised failure clears it. The checks are not
			// exclusive, so a 500 reply whose body contains Wrong password shows both the
			// user_not_exist and pass_incorrect toasts.
			boolean correct = true;
			if(resul){
				
				// Either the text User does not exist in the body or a 500 status counts as an
				// unknown user.
				if(respStr.contains("User does not exist") || resp.getStatusLine().getStatusCode() == 500){
					
					AppsFlyerLib.trackEvent(getApplicationContext(), "LOGIN_FAILURE", null);

					try {
						SharedPreferences shared = getSharedPreferences(
								"MY_SHARED_PREF", 
								Context.MODE_PRIVATE);
						
						// This is the id from any earlier login on the device, or 0, since a
						// failed login stores nothing.
						int iduser = shared.getInt("iduser", 0);
						
						GoogleAnalyticsLib instance;
						instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						instance.sendEvent("FAIRTIME", "EVENT", "LOGIN_FAILURE", null, getApplicationContext(), "" + iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}
					
					
					correct = false;
					String resultado = getResources().getString(R.string.user_not_exist);	
					
					try {
						SharedPreferences shared = getSharedPreferences(
								"MY_SHARED_PREF", 
								Context.MODE_PRIVATE);
						
						int iduser = shared.getInt("iduser", 0);
						
						
						GoogleAnalyticsLib instance;
						instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						instance.sendException("FAIRTIME", "Login_enter.java", "TaskAlternateLogin", resultado, getApplicationContext(), "" + iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}
					
					
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup)findViewById(R.id.toast_layout));

					TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					tv_text.setText(resultado);

					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				if(respStr.contains("Wrong password")){
					
					AppsFlyerLib.trackEvent(getApplicationContext(), "LOGIN_FAILURE", null);
					
					try {
						SharedPreferences shared = getSharedPreferences(
								"MY_SHARED_PREF", 
								Context.MODE_PRIVATE);
						
						int iduser = shared.getInt("iduser", 0);
						
						GoogleAnalyticsLib instance;
						instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						instance.sendEvent("FAIRTIME", "EVENT", "LOGIN_FAILURE", null, getApplicationContext(), "" + iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}
					
					
					correct = false;		

					try {
						SharedPreferences shared = getSharedPreferences(
								"MY_SHARED_PREF", 
								Context.MODE_PRIVATE);
						
						int iduser = shared.getInt("iduser", 0);
						
						GoogleAnalyticsLib instance;
						instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						instance.sendException("FAIRTIME", "Login_enter.java", "TaskAlternateLogin", getResources().getString(R.string.pass_incorrect), getApplicationContext(), "" + iduser);
						
					} catch (GAException e1) {
						e1.printStackTrace();
					}
					

					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup)findViewById(R.id.toast_layout));

					TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					tv_text.setText(R.string.pass_incorrect);

					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				// Any other non-2xx reply that matched none of the texts above calls this method
				// again with false to show the connection error toast; the return keeps the
				// success steps from running.
				if(correct && (resp.getStatusLine().getStatusCode() < 200 || resp.getStatusLine().getStatusCode() >= 300)){
					onPostExecute(false);
					return;
				}	
				if(correct){
					// A 2xx body containing password missing only sends an analytics report: no
					// toast appears and the user stays on the form.
					if(respStr.contains("password missing")){
						try {
							SharedPreferences shared = getSharedPreferences(
									"MY_SHARED_PREF", 
									Context.MODE_PRIVATE);
							
							int iduser = shared.getInt("iduser", 0);
							
							GoogleAnalyticsLib instance;
							instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
							instance.sendException("FAIRTIME", "Login_enter.java", "TaskAlternateLogin", "Password missing", getApplicationContext(), "" + iduser);
						} catch (GAException e) {
							e.printStackTrace();
						}
					}
					else{				

						//CONTROL EVENTOS TRACK
						AppsFlyerLib.trackEvent(getApplicationContext(), "LOGIN", null);

						try {
							SharedPreferences shared = getSharedPreferences(
									"MY_SHARED_PREF", 
									Context.MODE_PRIVATE);
							
							// The id tagged on the LOGIN event is the one stored by an earlier
							// login, or 0, because the new id is parsed and saved only below.
							int iduser = shared.getInt("iduser", 0);
							GoogleAnalyticsLib instance;
							instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
							instance.sendEvent("FAIRTIME", "EVENT", "LOGIN", null, getApplicationContext(), "" + iduser);
						} catch (GAException e) {
							e.printStackTrace();
						}

						int iduser = 0;
						//need to read json and save them into shared preferences  
						try {
							// The reply must be a JSON object with an integer app_user_id; for
							// {"app_user_id": 42} iduser becomes 42, while any other body is
							// handled like a connection error.
							JSONObject jsonObj = new JSONObject(respStr);
							iduser = jsonObj.getInt("app_user_id");
						} catch (JSONException e) {
							e.printStackTrace();
							onPostExecute(false);
							return;
						} 


						SharedPreferences.Editor editor = getSharedPreferences(
								"MY_SHARED_PREF", 
								Context.MODE_PRIVATE).edit();


						//Save data
						editor.putString("user", email);
						// Any value stored under pass is deleted, so only the email and the id
						// remain saved after login.
						editor.remove("pass");
						editor.putInt("iduser", iduser);	

						// The committed iduser is what TaskUpdateLastConnection and the default
						// branch of TaskGetStatus read back from preferences.
						editor.commit();

						// An id of 0 skips the last-connection update, but the status check below
						// still runs with 0.
						if(iduser != 0){
							Log.d("LAST","LAST");
							TaskUpdateLastConnection lastConnection = new TaskUpdateLastConnection();
							lastConnection.execute();
						}

						if(correct){
							TaskGetStatus taskstatus = new TaskGetStatus();
							taskstatus.execute(Integer.toString(iduser));
						}
					}
				}
			}
			else{
				// Reached when the request fails, and through the recursive calls for unexpected
				// status codes and for success bodies without a readable app_user_id.
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup)findViewById(R.id.toast_layout));

				TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
				tv_text.setText(R.string.conexion_error);

				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
			}
		}
	}
	
	//********************************************************************************************
	//*				Perfil del usuario
	//********************************************************************************************
	
	private class TaskGetProfile extends AsyncTask<String, Integer, Boolean>{		
		
		/**
		 * Started by TaskGetStatus with the id string; it GETs fullProfile/<iduser>, maps the body
		 * to ProfileJSON and hands it to ProfileCastingUtilsDecode, then starts
		 * TaskGetPaymentDetails.
		 */
		private String URL = utils.Constants.URL;

	    private HttpResponse resp;
		private String respStr;
		/**
		 * Kept as a field so onPostExecute can pass the same id string on to
		 * TaskGetPaymentDetails.
		 */
		String iduser;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			
			HttpClient httpClient = new DefaultHttpClient();
			
			iduser=params[0];
			String metodo="fullProfile";
			String esseguro="false";
			HttpGet del;
			
			if(esseguro.equals("true")){
				del=new HttpGet(URL+ "/auth/"+metodo +"/"+iduser);
			}
			else{
				del=new HttpGet(URL+ "/"+metodo +"/"+iduser);
			}
			try {
			     	resp = httpClient.execute(del);
			     	respStr = EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
			    resul = false;
			}
		
			
			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On a network failure nothing happens and the login screen stays as it is.
			if(result){
				jsonstringperfil=respStr;
				if(resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300 ){
					
					ObjectMapper mapper = new ObjectMapper(); //create mapper
					mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);	
					ProfileJSON pf = new ProfileJSON();
					// When mapping fails, pf stays the freshly constructed ProfileJSON and is
					// still passed to convert, and the flags below are still set.
					try {
						pf = mapper.readValue(jsonstringperfil, ProfileJSON.class);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					ProfileCastingUtilsDecode pfdecode= new ProfileCastingUtilsDecode(Login_enter.this.getBaseContext());
					pfdecode.init_tables();	
					pfdecode.convert(pf);
					
					//Save data
					SharedPreferences.Editor editor = getSharedPreferences(
							"MY_SHARED_PREF", 
							Context.MODE_PRIVATE).edit();
					// FirstTime false and HasProfile true record that a server profile was found;
					// onCreate reads FirstTime on the next visit.
					editor.putBoolean("FirstTime", false);
					editor.putBoolean("HasProfile", true);
					editor.commit();	
					
					TaskGetPaymentDetails taskgetpayment = new TaskGetPaymentDetails();
					taskgetpayment.execute(iduser);
				}
				else{
					// A non-2xx answer means no profile: after the report and toast, the flags are
					// reset to FirstTime true and HasProfile false, and the user goes to
					// IntroSettings instead of continuing the chain.
					try {
						SharedPreferences shared = getSharedPreferences(
								"MY_SHARED_PREF", 
								Context.MODE_PRIVATE);
						
						int iduser = shared.getInt("iduser", 0);
						
						GoogleAnalyticsLib instance;
						instance = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						instance.sendException("FAIRTIME", "Login_enter.java", "TaskGetProfile", getResources().getString(R.string.profile_not_found), getApplicationContext(), "" + iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}
					
					
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup)findViewById(R.id.toast_layout));

					TextView tv_text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					tv_text.setText(R.string.profile_not_found);

					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
					 
					//Save data
					SharedPreferences.Editor editor = getSharedPreferences(
							"MY_SHARED_PREF", 
							Context.MODE_PRIVATE).edit();
					editor.putBoolean("FirstTime", true);
					editor.putBoolean("HasProfile", false);
					editor.commit();	
					
					//REDIRIGIR A PANTALLA DE Ajustes
					Intent intent= new Intent(Login_enter.this,IntroSettings.class);
					startActivity(intent);
					// Finishing keeps the login screen off the back stack beneath IntroSettings.
					finish();
				}
			}
		}
	}
}
