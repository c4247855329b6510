/*
 * Shows the Zapp channel menu. Each channel button calls goZappVideos, which turns the button id
 * into a channel name and opens ZappVideoListActivity with that name as the "channel" extra.
 * goZappWeb opens the Zapp site in a browser. Opening the screen and following the web link both
 * report to Google Analytics and AppsFlyer, using the user id read from shared preferences.
 * Pressing back goes to MyFairTime in a fresh task.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class ZappChannelsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zapp_channels);

		// Transformar actionbar con el diseño del layout
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		// The page-view report has its own try block, so a GAException here is printed and the
		// event tracking below still runs.
		try {
			utils.GoogleAnalyticsLib
					.getInstance(getResources().getString(R.string.ga_property_id))
					.sendPageVisited("FAIRTIME", "ZappChannelsActivity", ZappChannelsActivity.this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		AppsFlyerLib.trackEvent(getApplicationContext(), "ZAPP_CHANNELS", null);
		try {
			SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF",
					Context.MODE_PRIVATE);
			// iduser falls back to 0 when none is stored, and it is sent as a string, so 0 becomes
			// "0".
			int iduser = prefs.getInt("iduser",0);

			utils.GoogleAnalyticsLib
					.getInstance(getResources().getString(R.string.ga_property_id))
					.sendEvent("FAIRTIME", "EVENT", "ZAPP_CHANNELS", null, getApplicationContext(),""+iduser);
		} catch (GAException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Evento al seleccionar un canal, se pasará el parámetro correspondiente a los
	 * videos del canal seleccionado.
	 * @param v Vista.
	 */
	public void goZappVideos(View v){
		// Stays empty when the view id matches no case, and the list screen then receives an empty
		// channel.
		String channel = "";
		
		switch (v.getId()) {
		case R.id.zappButtonMusic:
			// The name is passed as written, accents included, and becomes the last segment of the
			// request path in ZappVideoListActivity.
			channel = "Música";
			Log.d("ZAPP", "Selected Channel: musica");
			break;
		case R.id.zappButtonGatos:
			channel = "Gatos";
			Log.d("ZAPP", "Selected Channel: gatos");
			break;
		case R.id.zappButtonPerros:
			channel = "Perros";
			Log.d("ZAPP", "Selected Channel: perros");
			break;
		case R.id.zappButtonFail:
			channel = "Fail";
			Log.d("ZAPP", "Selected Channel: fail");
			break;
		case R.id.zappButtonBebes:
			channel = "Bebés";
			Log.d("ZAPP", "Selected Channel: bebes");
			break;
		case R.id.zappButtonHumor:
			channel = "Humor";
			Log.d("ZAPP", "Selected Channel: humor");
			break;
		case R.id.zappButtonFutbol:
			channel = "Futbol";
			Log.d("ZAPP", "Selected Channel: futbol");
			break;
		case R.id.zappButtonDeportes:
			channel = "Deporte";
			Log.d("ZAPP", "Selected Channel: deportes");
			break;
		case R.id.zappButtonInfantil:
			channel = "Infantil";
			Log.d("ZAPP", "Selected Channel: infantil");
			break;
		}
		
		Intent myIntent = new Intent(this, ZappVideoListActivity.class);

		
		
		myIntent.putExtra("channel", channel);
		startActivity(myIntent);
	}
	
	/**
	 * Vamos a la web a través del navegador.
	 * @param v Vista.
	 */
	public void goZappWeb(View v){


		AppsFlyerLib.trackEvent(getApplicationContext(), "ZAPP_WEB", null);
		try {
			SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF",
					Context.MODE_PRIVATE);
			int iduser = prefs.getInt("iduser",0);

			utils.GoogleAnalyticsLib
					.getInstance(getResources().getString(R.string.ga_property_id))
					.sendEvent("FAIRTIME", "EVENT", "ZAPP_WEB", null, getApplicationContext(),""+iduser);
		} catch (GAException e) {
			e.printStackTrace();
		}

		// An ACTION_VIEW intent with an http URI lets the system pick an app, usually a browser,
		// to show the site.
		String url = "http://www.zappinternet.com";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		// Cuando demos atrás, abrir MyFairTime
		Intent myIntent = new Intent(this, MyFairTime.class);
		// Para evitar que se reabra el menu en el que estabamos, lo limpiamos.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
	}

}
