/*
 * Lets a user ask for a password reset email. onCreate fills the address field from the "correo"
 * intent extra and logs a page visit to analytics. send_pass checks the address with
 * Patterns.EMAIL_ADDRESS, then either starts TaskPutRecoveryPass or logs an analytics exception
 * and shows a custom toast. The task sends an HTTP PUT to the reset endpoint in the background.
 * Its onPostExecute, on the UI thread, either confirms and returns to IntroLoginActivity or
 * reports a connection error. The mail field carries the address from send_pass to the task, so it
 * must be set before execute().
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class Recovery_Password extends Activity{
	EditText et_mail;
	String mail="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery__password);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		// The launching intent is expected to carry an extras bundle; if the "correo" key is
		// absent the field keeps its layout text.
		String correo = getIntent().getExtras().getString("correo");
		
		et_mail = (EditText) findViewById(R.id.email_rec_pass);
		if (correo != null){
			et_mail.setText(correo);
		}
		
		//GOOGLE ANALITYCS		
		try {
			// Analytics failures are only printed, so the screen works even when tracking fails.
			GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
			ga.sendPageVisited("FAIRTIME", "Recovery_Password", Recovery_Password.this);
		} catch (GAException e) {
			e.printStackTrace();
		}
	}
	
	//Para enviar el mail al usuario con la recuperación de la contraseña
	public void send_pass (View v){
		if (Patterns.EMAIL_ADDRESS.matcher(et_mail.getText().toString()).matches()){
					
			// Stored in the field rather than passed as an execute() argument because
			// doInBackground reads mail directly.
			mail = et_mail.getText().toString();
			// A new task is created on each tap because an AsyncTask instance can run only once.
			TaskPutRecoveryPass taskpass = new TaskPutRecoveryPass();
			taskpass.execute();
			
		}else{
			//GOOGLE ANALYTICS EXCEPTION
			try {
				SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE);
				// A 0 user id is sent when no "iduser" has been stored yet, for example before any
				// login.
				final int id_session = prefs.getInt("iduser", 0);
				GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
				ga.sendException("FAIRTIME", "Recovery_password.java", "send_pass","Formato de email incorrecto",getApplicationContext(), "" + id_session);
			} catch (GAException e) {
				e.printStackTrace();
			}
			
			LayoutInflater inflater = getLayoutInflater();
			// The toast uses the app's own layout, so the message text is set on its tv_toast view
			// rather than through Toast.makeText.
			View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout));
			TextView tv_toast = (TextView) layouttoast.findViewById(R.id.tv_toast);
			tv_toast.setText(R.string.email_incorrect);
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();
		}
	}
	
	public class TaskPutRecoveryPass extends AsyncTask<String,Integer,Boolean>{
		private String URL = utils.Constants.URL;
		private String respStr;
		/**
		 * Kept as a field so onPostExecute can read the HTTP status after the background work
		 * ends.
		 */
		private HttpResponse resp;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			String metodo = "appUser/resetPassword";
			String esseguro="false";

			HttpClient httpClient = new DefaultHttpClient();
			HttpPut put;
			if (esseguro.equals("true")){
				put = new HttpPut(URL+"/auth/"+metodo+"/"+mail);
			}else{
				// The address is appended as typed as the last path segment, e.g. URL +
				// "/appUser/resetPassword/" + the entered address.
				put = new HttpPut(URL+"/"+metodo+"/"+mail);
			}
			
			try{
				resp = httpClient.execute(put);
				// Reading the whole body consumes the entity before the connection manager is shut
				// down.
				respStr = EntityUtils.toString(resp.getEntity());
			}
			catch (Exception e){
				// Any failure, from network errors to body reading, turns into a false result
				// instead of an exception.
				resul = false;
			}
			finally{
				// A new client is built per request, so its connection manager is shut down on
				// both the success and failure paths.
				httpClient.getConnectionManager().shutdown();
			}

			return resul;
		}
		
		@Override
	    protected void onPostExecute(Boolean resul) {
			// The && short-circuits, so the status is read only when the request completed; e.g.
			// 200 or 204 succeed, while 404 or 500 go to the error branch.
			if (resul && (resp.getStatusLine().getStatusCode() >= 200) && (resp.getStatusLine().getStatusCode() < 300)){
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout));
					TextView tv_toast = (TextView) layouttoast.findViewById(R.id.tv_toast);
					tv_toast.setText(R.string.pass_recovery_completed);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
					
					Intent intent = new Intent(Recovery_Password.this, IntroLoginActivity.class);
					// NEW_TASK with CLEAR_TASK drops this screen from the back stack, so Back does
					// not return to the reset form.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else{
					//GOOGLE ANALYTICS EXCEPTION
					try {
						SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE);
						final int id_session = prefs.getInt("iduser", 0);
						GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						// Non-2xx replies and exceptions are both reported as the same connection
						// error.
						ga.sendException("FAIRTIME", "Recovery_Password.java", "TaskPutRecoveryPass","Error de conexión",getApplicationContext(), "" + id_session);
					} catch (GAException e) {
						e.printStackTrace();
					}
					
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout));
					TextView tv_toast = (TextView) layouttoast.findViewById(R.id.tv_toast);
					tv_toast.setText(getString(R.string.conexion_error));
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
		}
	}
}
