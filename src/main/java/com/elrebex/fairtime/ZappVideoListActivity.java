/*
 * Lists the videos of the channel passed in the "channel" extra and opens the one the user taps.
 * onCreate binds a ZappVideosAdapter to videoList and then starts TaskGetZappVideos. That task
 * fetches the channel's JSON on a background thread, then on the UI thread either calls paintlist
 * to fill videoList or shows a toast. paintlist appends to the same list the adapter and the click
 * listener read, so ListView positions match videoList indices. A tap opens a YouTube player or a
 * generic player, chosen by the video URL.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;

import models.ZappVideoJSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.ZappVideosAdapter;

public class ZappVideoListActivity extends Activity {

	String channel = "";
	ZappVideosAdapter zappVideosAdapter = null;
	ListView zappVideoListView = null;
	/**
	 * Shared by the adapter, the click listener and paintlist; it starts empty and only paintlist
	 * adds to it.
	 */
	ArrayList<ZappVideoJSON> videoList = new ArrayList<ZappVideoJSON>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zapp_video_list);

		// Transformar actionbar con el diseño del layout
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		try {
			utils.GoogleAnalyticsLib
					.getInstance(getResources().getString(R.string.ga_property_id))
					.sendPageVisited("FAIRTIME", "ZappVideoListActivity", ZappVideoListActivity.this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		// Null when the starting intent has no "channel" extra; the background task reads this
		// field to build the request path.
		channel = getIntent().getStringExtra("channel");
		
		zappVideosAdapter = new ZappVideosAdapter(this,
				R.layout.zappvideorow, videoList);
		zappVideoListView = (ListView) findViewById(R.id.listViewZapp);
		// The adapter is attached before the task starts, so notifyDataSetChanged in paintlist
		// redraws the rows added later.
		zappVideoListView.setAdapter(zappVideosAdapter);

		zappVideoListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView,
					int pos, long mylng) {
				
				// pos indexes videoList directly because the adapter was built on that same list.
				ZappVideoJSON videoSelected = videoList.get(pos);
				
				AppsFlyerLib.trackEvent(getApplicationContext(), "ZAPP_VIDEO", null);
				try {
					SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
					int iduser = prefs.getInt("iduser",0);

					utils.GoogleAnalyticsLib
							.getInstance(getResources().getString(R.string.ga_property_id))
							.sendEvent("FAIRTIME", "EVENT", "ZAPP_VIDEO", null, getApplicationContext(),""+iduser);
				} catch (GAException e) {
					e.printStackTrace();
				}

				Intent myIntent;
				// A URL containing "youtube" anywhere, such as a youtube.com watch link, goes to
				// YoutubeVideoActivity; every other URL goes to VideoPrueba.
				if (videoSelected.getUrlVideo().contains("youtube")) {
					myIntent = new Intent(ZappVideoListActivity.this,
							YoutubeVideoActivity.class);
				} else {
					myIntent = new Intent(ZappVideoListActivity.this,
							VideoPrueba.class);	
				}

				myIntent.putExtra("url", videoSelected.getUrlVideo());
				// Both player screens receive the same two extras: the video URL and isZapp set to
				// true.
				myIntent.putExtra("isZapp", true);
				startActivity(myIntent);
			}
		});

		TaskGetZappVideos taskZapp = new TaskGetZappVideos();
		taskZapp.execute();
	}
	
	/**
	 * Keeps resp and respStr in fields so that onPostExecute, which the framework calls on the UI
	 * thread after doInBackground returns, can read the status and the body.
	 */
	private class TaskGetZappVideos extends AsyncTask<Void, Integer, Boolean> {

		private String URL = utils.Constants.URL;
		private String jsonVideoList = "";
		private String respStr;
		private HttpResponse resp;

		protected Boolean doInBackground(Void... params) {

			// resul turns false on any exception from the request or the body read; a non-2xx
			// status still counts as success here and is handled in onPostExecute.
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			String esseguro = "false";
			String metodo = "Zapp";
			HttpGet del;
			
			if (esseguro.equals("true")) {
				del = new HttpGet(URL + "/auth/" + metodo + "/"+channel);
			}
			else{
				// The request path is the base URL, then /Zapp/, then the channel, so the channel
				// Gatos gives URL + "/Zapp/Gatos".
				del = new HttpGet(URL + "/"+metodo+"/"+channel);
			}

			try {
				resp = httpClient.execute(del);
				// The body is copied into a string here, before the finally block shuts down the
				// connection manager.
				respStr = EntityUtils.toString(resp.getEntity());
				Log.d("RESP", respStr);

			} catch (Exception e) {
				resul = false;
			} finally {
				// Runs after success and failure alike, releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}

			return resul;
		}

		protected void onPostExecute(Boolean result) {

			
			// When result is true, both resp and respStr have been set; when it is false, neither
			// is read.
			if (result) {
				
				jsonVideoList = respStr;

				// Only statuses from 200 to 299 parse the body; a 404, for example, takes the else
				// branch, which reports an exception to Analytics and shows the not-found toast.
				Log.d("RESP", resp.getStatusLine().getStatusCode() + "");
				// Si el servidor ha respondido correctamente
				if (resp.getStatusLine().getStatusCode() >= 200
						&& resp.getStatusLine().getStatusCode() < 300) {
					
					try {   
					    
						Log.d("JSON", jsonVideoList);
						// This parse only checks the array's length, and paintlist parses the same
						// text again to build the rows; a body that is not a JSON array lands in
						// the catch and shows no toast.
						JSONArray listado = new JSONArray(jsonVideoList);
						if (listado.length() > 0) {
							paintlist(jsonVideoList);
						}
						else{
							Log.d("JSON", "ESTA VACIO");
							// An empty array: the channel has no videos, so the empty list is
							// shown with the not-found toast.
							paintlist(jsonVideoList);
							View layouttoast = getLayoutInflater().inflate(R.layout.toast_layout,
									(ViewGroup) findViewById(R.id.toast_layout));
							((TextView) layouttoast.findViewById(R.id.tv_toast)).setText("No se han encontrado videos para la categoría seleccionada");
							Toast mytoast = new Toast(getBaseContext());
							mytoast.setView(layouttoast);
							mytoast.setDuration(Toast.LENGTH_LONG);
							mytoast.show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				else{

					try {
						SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
						int iduser = prefs.getInt("iduser",0);

						utils.GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME",
								"ZappVideoListActivity.java", "TaskGetZappVideos", "No se han encontrado videos para esta categoría ZAPP",
								getApplicationContext(), ""+iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}

					// The toast uses a custom view: toast_layout is inflated, its text is set, and
					// the view is attached to a Toast built on the base context.
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout));
					TextView tv = (TextView) layouttoast.findViewById(R.id.tv_toast);
					
					tv.setText("No se han encontrado videos para la categoría seleccionada");
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				
			}
			else{
				// The request failed: the progress view goes and the connection error shows.
				findViewById(R.id.progressVideos).setVisibility(View.GONE);
				View layouttoast = getLayoutInflater().inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				((TextView) layouttoast.findViewById(R.id.tv_toast)).setText(getString(R.string.conexion_error));
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
			}
		}
		
	}
	
	/**
	 * Hides the progress view, parses the array text, and appends one ZappVideoJSON per element
	 * from its titulo, descripcion, urlVideo and urlThumbnail strings. Items are appended rather
	 * than replaced, so a second call would list every video twice. A missing key or a non-object
	 * element throws and ends the loop in the catch below.
	 */
	public void paintlist(String jsonVideoList) {

		// Mostramos el listview
		findViewById(R.id.progressVideos).setVisibility(View.GONE);
		
		try {
			JSONArray listado = new JSONArray(jsonVideoList);
			for (int i = 0; i < listado.length(); i++) {
				JSONObject obj = (JSONObject) listado.get(i);

				videoList.add(new ZappVideoJSON(
						obj.getString("titulo"),
						obj.getString("descripcion"), 
						obj.getString("urlVideo"), 
						obj.getString("urlThumbnail")
						));
					 
			}
			//notify the data set has changed
            zappVideosAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
