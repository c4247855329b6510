/*
 * Shows the user's advertiser messages inside the drawer frame provided by BaseActivity. onCreate
 * logs the visit, then starts TaskGetMessages, which GETs allRetargetings/{iduser}, parses the
 * JSON into a container and passes it to paintlist. paintlist fills the adapter and switches
 * between the list and an empty-state view. Tapping a row marks it viewed locally and decrements
 * the stored unread count. It then starts TaskPutView, which reports the view with a PUT and, on a
 * 2xx reply, opens AdvertiserMessageAct with that message's fields. The shared fields
 * messagesArray and messageclicked carry data between the UI thread and the tasks.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.util.ArrayList;

import models.RetargetingContainerJSON;
import models.RetargetingJSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.MessageAdapter;

public class MyMessages extends BaseActivity {
	ListView messagesList;
	MessageAdapter messagesAdapter;
	/**
	 * Rows are looked up here by the clicked position, so this list must stay in the same order as
	 * the adapter's rows.
	 */
	ArrayList<RetargetingJSON> messagesArray = new ArrayList<RetargetingJSON>();
	/**
	 * Last tapped message; each TaskPutView copies this reference when it is constructed.
	 */
	RetargetingJSON messageclicked = new RetargetingJSON();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create the titlebar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center_with_menu);
		getActionBar().getCustomView().findViewById(R.id.drawer_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
		// GOOGLE ANALYTICS
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyMessages", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		
		// Inflate a new layout to our FrameLayout
		getLayoutInflater().inflate(R.layout.activity_my_messages, frameLayout);
		// Marks this screen's entry, at the inherited position, as checked in the inherited drawer
		// list.
		mDrawerList.setItemChecked(position, true);
		
		//AppsFlyer
		AppsFlyerLib.trackEvent(getApplicationContext(), "VIEW_MESSAGE", null);
		
		// GA Evento
		try {
			// A missing stored id reads as 0 and is sent as the string "0".
			int iduser = getSharedPreferences("MY_SHARED_PREF",
					Context.MODE_PRIVATE).getInt("iduser", 0);
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id))
					.sendEvent("FAIRTIME", "EVENT",
							"VIEW_MESSAGE", null, getApplicationContext(), "" + iduser);
		} catch (GAException e) {
			e.printStackTrace();
		}

		// Task para ahcer la llamada a los mensajes
		TaskGetMessages taskgetmessages = new TaskGetMessages();
		// Starting the task before the adapter exists works because onPostExecute runs on the main
		// thread only after onCreate has returned, by which point messagesAdapter is set.
		taskgetmessages.execute();
		
		messagesAdapter = new MessageAdapter(this, R.layout.messagerow, messagesArray);
		messagesList = (ListView) findViewById(R.id.listmymessages);
		messagesList.setAdapter(messagesAdapter);
		
		messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				messageclicked = messagesArray.get(arg2);
				// The counter drops only on a message's first tap, because its status becomes
				// VIEWED here; e.g. new_messages 3 becomes 2, and later taps on the same row leave
				// it at 2.
				if (messagesArray.get(arg2).getStatus().equals("NOT_VIEWED")) {
					messagesArray.get(arg2).setStatus("VIEWED");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					int new_messages = sharedPreferences.getInt("new_messages",
							0);
					new_messages = new_messages - 1;
					editor.putInt("new_messages", new_messages);
					editor.commit();
				}
				// A new task is needed for each tap because an AsyncTask instance can be executed
				// only once.
				TaskPutView taskputview = new TaskPutView();
				taskputview.execute();

			}
			
		});
		
		
	}
	/**
	 * Reports a view of the tapped message to the server on a background thread, then opens the
	 * message on success or shows an error toast otherwise.
	 */
	public class TaskPutView extends AsyncTask<String, Integer, Boolean> {
		// Datos del servidor
		private String URL = utils.Constants.URL;
		// El mensaje pulsado al crear la tarea (no el de un toque posterior)
		private RetargetingJSON messageclicked = MyMessages.this.messageclicked;

		// Respuesta del servidor
		private HttpResponse resp;
		private String respStr;

		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes false if the request or reading its body throws.
			boolean resul = true;
			String metodo = "sendViewRetargeting";
			String esseguro = "false";
			int retargeting_id = messageclicked.getRetargeting_id();
			
			SharedPreferences sharedPreferences = getSharedPreferences(
					"MY_SHARED_PREF", Context.MODE_PRIVATE);
			int user_id = sharedPreferences.getInt("iduser", 0);

			HttpClient httpClient = new DefaultHttpClient();
			HttpPut put;
			// With esseguro set to "false", the request goes to
			// URL/sendViewRetargeting/{retargeting_id}/{user_id}.
			if (esseguro.equals("true")) {
				put = new HttpPut(URL + "/auth/" + metodo + "/" + retargeting_id + "/" + user_id);
			} else {
				put = new HttpPut(URL + "/" + metodo + "/" + retargeting_id + "/" + user_id);
			}
			try {
				// Ejecutamos la llamada
				resp = httpClient.execute(put);
				respStr = EntityUtils.toString(resp.getEntity());

			} catch (Exception ex) {
				resul = false;
			}

			return resul;
		}

		/**
		 * Short-circuit evaluation means resp is read only when resul is true, so a failed
		 * execute, which leaves resp null, falls to the error branch without touching it.
		 */
		@Override
		protected void onPostExecute(Boolean resul) {
				// Abrimos el mensaje del anunciante
			if (resul && resp.getStatusLine().getStatusCode() >= 200
						&& resp.getStatusLine().getStatusCode() < 300) {
					// The brand is passed under both "brand" and "brand_name".
					Intent i = new Intent(MyMessages.this, AdvertiserMessageAct.class);
					i.putExtra("brand",
							messageclicked.getBrand());
					i.putExtra("description",
							messageclicked.getDescription());
					i.putExtra("image",
							messageclicked.getFilename());
					i.putExtra("url", messageclicked
							.getUrl());
					i.putExtra("retargeting_id", messageclicked
							.getRetargeting_id());
					i.putExtra("brand_name",
							messageclicked.getBrand());
					
					startActivity(i);
				} else {
					// Error en el servidor
					try {
						// Failure path: the error is logged to analytics with the user id, then a
						// long toast built from the custom toast layout shows the connection error
						// text.
						int iduser = getSharedPreferences("MY_SHARED_PREF",
								Context.MODE_PRIVATE).getInt("iduser", 0);
						GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id))
								.sendException(
										"FAIRTIME",
										"MyFairTime.java",
										"TaskPutView",
										"No se ha podido marcar el mensaje como visto",
										getApplicationContext(), "" + iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}
					// Build the toast
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(
							R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast
							.findViewById(R.id.tv_toast);
					text.setText(getString(R.string.conexion_error));

					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
			}
		}
	}
	
	/**
	 * Fetches all messages for the stored user id on a background thread and hands the parsed
	 * container to paintlist on the main thread.
	 */
	private class TaskGetMessages extends AsyncTask<String, Integer, Boolean> {

		// Datos del servidor
		private String URL = utils.Constants.URL;

		// Respuesta del servidor
		private HttpResponse resp;
		private String respStr;
		
		private String jsonretargetingstring = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			String metodo = "allRetargetings";
			String esseguro = "false";
			
			SharedPreferences sharedPreferences = getSharedPreferences(
					"MY_SHARED_PREF", Context.MODE_PRIVATE);
			int userid = sharedPreferences.getInt("iduser", 0);
			
			HttpGet del;
			if (esseguro.equals("true")) {
				del = new HttpGet(URL + "/auth/" + metodo + "/" + userid);
			} else {
				// With esseguro set to "false", the request goes to URL/allRetargetings/{userid}.
				del = new HttpGet(URL + "/" + metodo + "/" + userid);
			}
			try {
				// Ejecutamos la llamada
				resp = httpClient.execute(del);
				respStr = EntityUtils.toString(resp.getEntity());

			} catch (Exception ex) {
				resul = false;
			}

			return resul;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// When the request threw, nothing is painted or reported, and the list stays as it was
			// created.
			if(result){
				// Nos aseguramos que han llegado los mensajes
				jsonretargetingstring = respStr;
				if (resp.getStatusLine().getStatusCode() >= 200
						&& resp.getStatusLine().getStatusCode() < 300) {

					// Sacamos los retargeting del json
					ObjectMapper mapper = new ObjectMapper();
					// Lets a single JSON value appear where the model expects an array and be read
					// as a one-element list.
					mapper.configure(
							DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY,
							true);
					// If parsing throws, the exception is printed and container keeps this freshly
					// built object, so paintlist still runs with its default contents.
					RetargetingContainerJSON container = new RetargetingContainerJSON();
					try {
						container = mapper.readValue(
								jsonretargetingstring,
								RetargetingContainerJSON.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Ya tenemos los retargeting
					if (container != null) {
						paintlist(container);
					}


				}else{
					//Error de server
					try {
						int iduser = getSharedPreferences("MY_SHARED_PREF",
								Context.MODE_PRIVATE).getInt("iduser", 0);
						GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id))
								.sendException(
										"FAIRTIME",
										"MyMessages.java",
										"TaskGetMessages",
										"No se ha podido cargar los mensajes",
										getApplicationContext(), "" + iduser);
					} catch (GAException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	/**
	 * Replaces messagesArray with the container's list, adds those items to the adapter and
	 * refreshes it. An empty result (size 0) hides the list and shows no_advs_container; otherwise
	 * the reverse.
	 */
	public void paintlist(RetargetingContainerJSON container){
		if(container!=null) messagesArray = container.retargetings;
		messagesAdapter.addAll(messagesArray);
		messagesAdapter.notifyDataSetChanged();
		
		View noAdvsContainer = findViewById(R.id.no_advs_container);
		if(messagesArray.size()==0){
			//Ocultar lista
			messagesList.setVisibility(View.GONE);
			noAdvsContainer.setVisibility(View.VISIBLE);
		}else{
			//mostrar lista
			messagesList.setVisibility(View.VISIBLE);
			noAdvsContainer.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		// Back always returns to MyFairTime as the root of a new cleared task instead of the
		// previous screen.
		Intent myIntent = new Intent(MyMessages.this, MyFairTime.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();

	}
	@Override
	public void onResume(){
		super.onResume();
		// Redraws rows from the current data on return, e.g. from AdvertiserMessageAct, so
		// statuses changed on tap show up.
		messagesAdapter.notifyDataSetChanged();
	}
}
