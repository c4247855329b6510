/*
 * Fetches the offers that match a search built from the launching intent and the stored user id,
 * lists them, and passes the chosen one to the video screen. onCreate sets up the list over
 * offersArray and starts TaskGetOffers. Its onPostExecute calls showOffers when it has a parsed
 * list and showError otherwise. The adapter and the click listener both use offersArray, so
 * results are copied into that list rather than replacing it. selectOffer saves the offer in
 * MY_SHARED_PREF and the time in ProfileSingleton before it opens VideoPrueba.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import models.Advertisement;
import models.AdvertisementQueryJSON;
import models.ProfileSingleton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import utils.AdvertisementAdapter;
import utils.GAException;
import utils.GoogleAnalyticsLib;

/**
 * Offer list. Started by MyFairTime.click_send with extras interest_id (int, 0 = any),
 * is_social (boolean) and time (int, seconds). Picking an offer stores it in the prefs and opens
 * VideoPrueba.
 */
public class MyOffers extends Activity {

	/**
	 * These are the search parameters read from the intent; time is also handed to
	 * ProfileSingleton when an offer is picked.
	 */
	int interest_id;
	boolean issocial;
	int time;

	ListView offersList;
	TextView noOffers;
	View progress;
	AdvertisementAdapter offersAdapter;
	/**
	 * Only showOffers fills this list; no header view is added to offersList, so a clicked
	 * position is a direct index into it.
	 */
	ArrayList<Advertisement> offersArray = new ArrayList<Advertisement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_offers);

		// Registrar vista en GA como pantalla
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyOffers", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		// Parámetros de la búsqueda
		interest_id = getIntent().getIntExtra("interest_id", 0);
		issocial = getIntent().getBooleanExtra("is_social", false);
		time = getIntent().getIntExtra("time", 0);

		offersList = (ListView) findViewById(R.id.list_offers);
		noOffers = (TextView) findViewById(R.id.tv_no_offers);
		progress = findViewById(R.id.progress_offers);

		offersAdapter = new AdvertisementAdapter(this, R.layout.advertisementrow, offersArray, issocial);
		offersList.setAdapter(offersAdapter);
		offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				selectOffer(offersArray.get(pos));
			}
		});

		// Pedimos las ofertas
		SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		// The query mirrors the extras, and a missing iduser pref sends app_user_id 0. For
		// example, extras interest_id 0, is_social true and time 300 produce a JSON body with
		// InterestField_id 0, is_social true and time 300.
		AdvertisementQueryJSON aquery = new AdvertisementQueryJSON();
		aquery.InterestField_id = interest_id;
		aquery.app_user_id = sharedPreferences.getInt("iduser", 0);
		aquery.is_social = issocial;
		aquery.time = time;

		// The request runs off the main thread, and the progress view stays until onPostExecute
		// hides it.
		TaskGetOffers taskoffers = new TaskGetOffers();
		taskoffers.execute(aquery);
	}

	/** Stores the chosen offer and opens its video. */
	void selectOffer(Advertisement ad) {
		SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// bid is narrowed from double to float because preferences have no double type. commit
		// writes synchronously, so these keys are already stored when VideoPrueba starts.
		editor.putInt("idcampaing", ad.campaign_id);
		editor.putInt("idoffer", ad.offer_id);
		editor.putFloat("lastbid", (float) ad.bid);
		editor.putString("retargeting_description", ad.retargeting_description);
		editor.putString("retargeting_url", ad.retargeting_url);
		editor.putString("retargeting_filename", ad.retargeting_filename);
		editor.putString("retargeting_name", ad.retargeting_name);
		editor.putString("retargeting_brand", ad.retargeting_brand);
		editor.putInt("retargeting_id", ad.retargeting_id);
		editor.commit();

		// Tiempo disponible para completar la oferta
		ProfileSingleton.getInstance().time = time;

		Intent myIntent = new Intent(MyOffers.this, VideoPrueba.class);
		myIntent.putExtra("url", ad.url);
		myIntent.putExtra("issocial", ad.is_social);
		myIntent.putExtra("haspoll", ad.has_poll);
		myIntent.putExtra("urllauncher", ad.url_launcher);
		startActivity(myIntent);
		// Finishing removes the list from the back stack, so back from the video does not return
		// here.
		finish();
	}

	void showOffers(ArrayList<Advertisement> ads) {
		progress.setVisibility(View.GONE);
		// The list is cleared and refilled in place so the adapter and the click listener keep
		// using the same list. An empty result hides the list and shows tv_no_offers instead.
		offersArray.clear();
		offersArray.addAll(ads);
		offersAdapter.notifyDataSetChanged();

		if (offersArray.isEmpty()) {
			offersList.setVisibility(View.GONE);
			noOffers.setVisibility(View.VISIBLE);
		} else {
			noOffers.setVisibility(View.GONE);
			offersList.setVisibility(View.VISIBLE);
		}
	}

	void showError() {
		progress.setVisibility(View.GONE);

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.tv_toast);

		text.setText(R.string.conexion_error);
		// A centred custom toast built from toast_layout is shown for every fetch that fails or
		// has no parsed list.
		Toast mytoast = new Toast(getBaseContext());
		mytoast.setView(layout);
		mytoast.setGravity(Gravity.CENTER, 0, 0);
		mytoast.setDuration(Toast.LENGTH_LONG);
		mytoast.show();
	}

	/* Task to get the offers for the query */
	private class TaskGetOffers extends AsyncTask<AdvertisementQueryJSON, Integer, Boolean> {

		private String URL = utils.Constants.URL;
		private HttpResponse resp;
		private String respStr;
		private ArrayList<Advertisement> ads;

		@Override
		protected Boolean doInBackground(AdvertisementQueryJSON... params) {

			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			String metodo = "advertisements";
			HttpPost post = new HttpPost(URL + "/" + metodo);
			post.setHeader("content-type", "application/json;charset=UTF-8");

			try {
				ObjectMapper mapper = new ObjectMapper();
				String jsonstring = mapper.writeValueAsString(params[0]);
				post.setEntity(new ByteArrayEntity(jsonstring.getBytes("UTF8")));

				resp = httpClient.execute(post);
				respStr = EntityUtils.toString(resp.getEntity(), "UTF-8");

				// Only a 2xx answer is parsed. A 404, for example, leaves ads null while resul
				// stays true, and onPostExecute still treats that as an error. A body that fails
				// to parse throws, and the catch sets resul to false.
				if (resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300) {
					ads = mapper.readValue(respStr, new TypeReference<ArrayList<Advertisement>>() { });
				}
			} catch (Exception e) {
				e.printStackTrace();
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Both checks are needed, because a non-2xx answer returns true with ads null. When
			// execute itself threw, resp is null and the GA description carries no status code.
			if (result && ads != null) {
				// Codigo entre 200 y 299. OK!
				showOffers(ads);
			} else {
				// Guardamos en GA el error
				try {
					SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
					int iduser = multiPref.getInt("iduser", 0);
					String description = (resp != null) ? "Error al obtener las ofertas: " + resp.getStatusLine().getStatusCode()
							: "Error al obtener las ofertas";
					GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyOffers.java", "TaskGetOffers",
							description, getApplicationContext(), iduser + "");
				} catch (GAException e) {
					e.printStackTrace();
				}
				showError();
			}
		}
	}
}
