/*
 * Entry screen that offers login or sign-up. On creation it checks Google Play services and, if
 * they are available, registers the device with Google Cloud Messaging in the background. The
 * registration id is stored in MY_SHARED_PREF under "regid". Registration runs on every onCreate
 * that passes the check.
 */
package com.elrebex.fairtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class IntroLoginActivity extends Activity {

	private String regid;
	/**
	 * Created lazily in the background task and reused by later registrations from this activity
	 * instance.
	 */
	private GoogleCloudMessaging gcm = null;

	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_login);

		getActionBar().hide();

		

		if (checkPlayServices(IntroLoginActivity.this)) {
			getRegistrationId(IntroLoginActivity.this);
		}

		/***********************************************************************************/
		//google analytics
		
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited(
					"FAIRTIME", "IntroLoginActivity", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		
		
	}

	public void user_enter(View v) {
		Intent myIntent = new Intent(this, Login_enter.class);
		startActivity(myIntent);
		
		 String android_id =
				 Secure.getString(getBaseContext().getContentResolver(),
				 Secure.ANDROID_ID);

	}

	public void new_user(View v) {
		Intent myIntent = new Intent(this, New_User.class);
		startActivity(myIntent);

	}

	// obtener regid para las notificaciones
	public void getRegistrationId(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			private String msg;

			@Override
			protected Void doInBackground(Void... params) {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				try {
					Log.i("Sender", "" + getResources().getString(R.string.sender_id_push));
					// register blocks on the network, so it runs in doInBackground; on IOException
					// nothing is stored and msg stays null, so onPostExecute logs "null".
					regid = gcm.register(getResources().getString(R.string.sender_id_push));
					SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("regid", regid);
					editor.commit();
					msg = "Movil registrado";
					System.out.println(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.i("Developer", "" + msg);
			}
		}.execute();
	}

	// verificar conexion con google
	public static boolean checkPlayServices(final Context context) {
		boolean res;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

				// The cast requires the context to be an Activity whenever the error is
				// recoverable; the dialog is shown, but the method still returns false.
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						(Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i("Developer", "This device is not supported.");

			}
			// Both failure paths return false, so onCreate skips registration.
			res = false;
		} else {
			res = true;
		}
		return res;
	}
}
