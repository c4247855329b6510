/*
 * Shows an advertiser message passed in the launching intent (brand, description, image) and, when
 * the user taps the site button, reports the click to the server before opening the advertiser URL
 * in a browser. onCreate fills the views and the url, retargeting_id and photo fields. go_url
 * starts TaskPutClick, which sends a request built from retargeting_id and the stored user id. Its
 * onPostExecute opens url only after a 2xx reply and shows an error toast otherwise. Analytics
 * events are sent when the screen opens, on a successful visit and on each failure.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class AdvertiserMessageAct extends Activity {
	/**
	 * Set only from the "url" extra and read in onPostExecute when opening the browser, so it
	 * stays null if the extra was absent.
	 */
	String url;
	/**
	 * Stays 0 when the extra is missing, since getInt returns 0 for an absent key and the check
	 * below only overwrites non-zero values.
	 */
	int retargeting_id = 0;
	/**
	 * Kept so onResume can bind the same image again when the activity comes back to the
	 * foreground.
	 */
	String photo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertiser_message);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		AppsFlyerLib.trackEvent(getApplicationContext(), "READ_MESSAGE", null);

		try {
			SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			// The user id saved in MY_SHARED_PREF under iduser, 0 when none is stored, is sent as
			// a string label with the event.
			int iduser = sharedPreferences.getInt("iduser", 0);
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME",
					"EVENT", "READ_MESAGE", null, getApplicationContext(), "" + iduser);

			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited(
					"FAIRTIME", "AdvertiserMessageAct", this);

		} catch (GAException e) {
			e.printStackTrace();
		}

		TextView tv_brand = (TextView) findViewById(R.id.mytextactionbar);
		TextView tv_description = (TextView) findViewById(R.id.mytextmessage);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.getString("description") != null) {
					String description = extras.getString("description");
					tv_description.setText(description);
				}
				if (extras.getString("brand") != null) {
					String brand = extras.getString("brand");
					tv_brand.setText(brand);
				}
				if (extras.getString("url") != null) {
					url = extras.getString("url");
				}
				if (extras.getString("brand_name") != null) {
					String brand_name = extras.getString("brand_name");
				}
				if (extras.getInt("retargeting_id") != 0) {
					retargeting_id = extras.getInt("retargeting_id");
				}
				// AQuery binds the image at this address to myimagemessage, and the address is
				// kept in photo for onResume.
				if (extras.getString("image") != null) {
					AQuery aq = new AQuery(this);
					photo = extras.getString("image");
					aq.id(R.id.myimagemessage).image(photo);
				}

			}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate, so photo already holds the image address from the extras when one
		// was given.
		AQuery aq = new AQuery(this);
		aq.id(R.id.myimagemessage).image(photo);
	}

	// Presiona sobre Ir al Sitio

	public void go_url(View v) {

		// A fresh task is built on each tap because an AsyncTask instance can execute only once.
		TaskPutClick taskputclick = new TaskPutClick();
		taskputclick.execute();

	}


	/**
	 * Posts the click to the server on a background thread, then on the UI thread either opens the
	 * advertiser URL or shows an error toast.
	 */
	public class TaskPutClick extends AsyncTask<String, Integer, Boolean> {
			private String URL = utils.Constants.URL;
			private HttpResponse resp;
			private String respStr;
	
			@Override
			protected Boolean doInBackground(String... params) {
	
				// Becomes false on any exception from the request or body read, which
				// onPostExecute treats like a non-2xx reply.
				boolean resul = true;
	
				String metodo = "sendRetargetingURL";
				String esseguro = "false";// login false
	
				SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
				int user_id = sharedPreferences.getInt("iduser", 0);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost put;
	
				// esseguro is fixed to "false", so the non-auth path is built: with retargeting_id
				// 7 and user id 42 it is URL + "/sendRetargetingURL/7/42".
				if (esseguro.equals("true")) {
	
					put = new HttpPost(URL + "/auth/" + metodo + "/" + retargeting_id + "/" + user_id);
	
				} else {
					put = new HttpPost(URL + "/" + metodo + "/" + retargeting_id + "/" + user_id);
	
				}
	
				try {
	
					resp = httpClient.execute(put);
					// A failure while reading the body also sets resul false, even though resp was
					// already assigned.
					respStr = EntityUtils.toString(resp.getEntity());
	
				} catch (Exception ex) {
					resul = false;
				}
	
				return resul;
			}
	
			@Override
			protected void onPostExecute(Boolean resul) {
				// resul is tested first so resp is only dereferenced when the request completed;
				// for example 204 passes, while 302 or 404 go to the error branch.
				if (resul && resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300) {
	
						// The browser launch is inside this try, so a failure such as
						// ActivityNotFoundException (no app can view url) shows the page-not-found
						// toast instead of crashing.
						try {
							
							AppsFlyerLib.trackEvent(getApplicationContext(), "VISIT_MESSAGE", null);
							
							try {
								SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
								int iduser = sharedPreferences.getInt("iduser", 0);
								GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent(
										"FAIRTIME", "EVENT", "VISIT_MESSAGE", null, getApplicationContext(),
										"" + iduser);
							} catch (GAException e) {
								e.printStackTrace();
							}

							
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
	
						} catch (Exception w) {
							try {
								SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
								int iduser = sharedPreferences.getInt("iduser", 0);
								GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException(
										"FAIRTIME", "AdvertiserMessageAct.java", "TaskPutClick",
										getResources().getString(R.string.page_not_found), getApplicationContext(),
										"" + iduser);
	
							} catch (GAException e) {
								e.printStackTrace();
							}
							LayoutInflater inflater = getLayoutInflater();
	
							View layouttoast = inflater.inflate(R.layout.toast_layout,
									(ViewGroup) findViewById(R.id.toast_layout));
	
							TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
	
							text.setText(R.string.page_not_found);
	
							// Custom toast: the inflated toast_layout view replaces the default
							// one, so its tv_toast carries the message.
							Toast mytoast = new Toast(getBaseContext());
	
							mytoast.setView(layouttoast);
	
							mytoast.setDuration(Toast.LENGTH_LONG);
	
							mytoast.show();
						}
	
					} else {
						// Reached for a request exception or a non-2xx status, and both show the
						// same connection-error toast.
						try {
							SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
							int iduser = sharedPreferences.getInt("iduser", 0);
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException(
									"FAIRTIME", "AdvertiserMessageAct.java", "TaskPutClick",
									getResources().getString(R.string.conexion_error), getApplicationContext(), ""
											+ iduser);
						} catch (GAException e) {
							e.printStackTrace();
						}
						// / si no entra en la condiciòn muestro la conexiòn
						// a
						// internet
	
						LayoutInflater inflater = getLayoutInflater();
						View layouttoast = inflater.inflate(R.layout.toast_layout,
								(ViewGroup) findViewById(R.id.toast_layout));
	
						TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
	
						text.setText(getString(R.string.conexion_error));
	
						Toast mytoast = new Toast(getBaseContext());
	
						mytoast.setView(layouttoast);
	
						mytoast.setDuration(Toast.LENGTH_LONG);
	
						mytoast.show();
					}
	
			}

		}
	

	

}
