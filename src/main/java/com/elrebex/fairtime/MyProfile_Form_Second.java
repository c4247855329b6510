/*
 * Shows a list of yes/no profile questions and stores the answers in ProfileSingleton as an
 * ordered map from question text to Boolean. onCreate builds the rows either from 26 string
 * resources, all unanswered, or from the map the singleton already holds. The footer button calls
 * go_hobbies. If any row is unanswered, go_hobbies highlights the missing rows. If every row is
 * answered and the shared preference comes_from_settings is set, it encodes the profile, sends it
 * through TaskSendProfile and returns to MySettings. Otherwise it moves on to
 * MyProfile_Form_Hobbies. TaskSendProfile posts the profile as JSON on a background thread and
 * reports failures with a custom toast and an analytics exception.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import models.ProfileJSON;
import models.ProfileSingleton;
import models.PropuseItem;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.ProfileCastingUtilsEncode;
import utils.PropuseCustomAdapter;

public class MyProfile_Form_Second extends Activity{

	/**
	 * Built over propuseArray; go_hobbies reads answers from propuseArray by index and marks rows
	 * through getItem with the same index, so both must hold the rows in the same order.
	 */
	PropuseCustomAdapter propuseAdapter;
	/**
	 * One row per question; go_hobbies treats answer 1 as yes, 0 as no and any other value, such
	 * as the -1 given to new rows, as unanswered.
	 */
	ArrayList<PropuseItem> propuseArray=new ArrayList<PropuseItem>();
	ListView propuseList;
	/**
	 * Read once in onCreate; when false, the footer button shows the save label instead of its
	 * default text.
	 */
	boolean firsttime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile__form__second);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyProfile_Form_Second", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		getActionBar().setCustomView(R.layout.layout_actionbar_center); 

		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		// Defaults to true when the key is missing; MySettings' logout writes it as false after
		// clearing the other preferences.
		firsttime = shared.getBoolean("FirstTime", true);
		
		// With no stored answers, all 26 questions start unanswered; otherwise the rows are
		// rebuilt from the answers saved by an earlier complete pass through go_hobbies.
		if (ProfileSingleton.getInstance().getQuestionsyn()== null){
			propuseArray = new ArrayList<PropuseItem>();
			
			propuseArray.add(new PropuseItem(getString(R.string.profileynq1),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq2),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq3),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq4),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq5),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq6),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq7),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq8),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq9),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq10),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq11),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq12),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq13),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq14),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq15),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq16),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq17),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq18),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq19),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq20),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq21),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq22),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq23),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq24),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq25),-1));
			propuseArray.add(new PropuseItem(getString(R.string.profileynq26),-1));
		}
		else{
			// Row order follows the map's insertion order, and each value becomes 1 for true and 0
			// for false; for example {q1=true, q2=false} gives rows (q1, 1) and (q2, 0).
			LinkedHashMap<String,Boolean> auxarray= (LinkedHashMap<String, Boolean>) ProfileSingleton.getInstance().getQuestionsyn();
			// The keys are copied into a list so they can be read by position in the same order
			// the map iterates them.
			List<String> list = new ArrayList<String>(auxarray.keySet());
			for (int i=0; i<auxarray.size();i++){
				int auxint;
				if (auxarray.get(list.get(i))) auxint=1;
				else auxint=0;
				propuseArray.add(new PropuseItem(list.get(i), auxint));
			}
		}
		propuseAdapter = new PropuseCustomAdapter(this, R.layout.propuserow, propuseArray);

		propuseList = (ListView) findViewById(R.id.listViewPropuse);

		LayoutInflater mInflater = (LayoutInflater)
		        this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = mInflater.inflate(R.layout.header_listview_form_second, null);
		
		LinearLayout progress_bar=(LinearLayout) findViewById(R.id.progressbar);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Integer division runs before the multiply, so a 1080 px wide display gives 180*2 = 360
		// px, and a 1000 px display gives 166*2 = 332 px rather than 333.
		progress_bar.setLayoutParams(new LinearLayout.LayoutParams(width/6*2, LinearLayout.LayoutParams.MATCH_PARENT));

		// The header and footer are added before setAdapter, so the list is built with both in
		// place; the header shifts every question down by one position.
		propuseList.addHeaderView(header);
		LayoutInflater footerInflater = (LayoutInflater)
		        this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View footer = footerInflater.inflate(R.layout.footer_list_button, null);
		Button btn=(Button) footer.findViewById(R.id.btn_footer);
		propuseList.addFooterView(footer);
		
		// The footer button still calls go_hobbies; only its label changes.
		if (!firsttime){
			btn.setText(R.string.save);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_hobbies(v);
			}
		});

		
		/**
		 * Bind the adapter 
		 */
		propuseList.setAdapter(propuseAdapter);

		/**
		 * Bind a OnItemClickListener
		 * For clicking list rows 
		 */ 
		propuseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("List View Clicked", "**********");
                // Because of the header, the position shown counts it: the first question is
                // position 1.
                Toast.makeText(MyProfile_Form_Second.this, 
                        "List View Clicked:" + position, Toast.LENGTH_LONG)
                        .show();
            }
        });
	}

	/**
	 * Validates and stores the answers. Unanswered rows get isSelected true, and answered rows
	 * have it cleared. The map is stored in ProfileSingleton only when every question is answered.
	 */
	public void go_hobbies(View v) {

		// A new LinkedHashMap keeps the questions in row order, which onCreate relies on when it
		// rebuilds the rows from the singleton.
		LinkedHashMap<String,Boolean> auxarray = new LinkedHashMap<String,Boolean>();
		boolean complete=true;
		for (int i=0; i<propuseArray.size();i++){
			// For example, answers [1, 0, -1] put q1=true and q2=false, highlight the third row
			// and leave complete false, so the map is discarded.
			switch(propuseArray.get(i).getAnswer()){
			case 0:
				PropuseItem auxi0=propuseAdapter.getItem(i);
				auxi0.setIsSelected(false);
				auxarray.put(propuseArray.get(i).getQuestion(), false);
				break;
			case 1:
				PropuseItem auxi1=propuseAdapter.getItem(i);
				auxi1.setIsSelected(false);
				auxarray.put(propuseArray.get(i).getQuestion(), true);
				break;
			default:
				PropuseItem auxi=propuseAdapter.getItem(i);
				auxi.setIsSelected(true);
				complete=false;
				break;
			}
		}
		// Partial answers never reach the singleton, so an earlier complete set stays in place
		// until every row is answered again.
		if (complete)
		ProfileSingleton.getInstance().setQuestionsyn(auxarray);

		if (complete){

			SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			// The go_to_* methods in MySettings set this flag to true before they open a profile
			// form.
			boolean isfromsettings = shared.getBoolean("comes_from_settings", false);
			
			if (isfromsettings){
				
				ProfileCastingUtilsEncode pfencoder = new ProfileCastingUtilsEncode(this.getBaseContext());
				pfencoder.init_tables();
				ProfileJSON profile=pfencoder.convert();
				SharedPreferences.Editor editor = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
				// The flag is cleared before the send, so a later pass through this form that does
				// not come from settings takes the hobbies branch.
				editor.putBoolean("comes_from_settings", false);
				editor.commit();
				
				//Edit profile mode
				TaskSendProfile sendtask = new TaskSendProfile();
				// The task gets its own copy because the preference has just been cleared; it only
				// chooses the analytics label on failure.
				sendtask.isfromsettings = isfromsettings;
				// execute returns at once; the request runs in the background while this method
				// goes on to open MySettings and finish.
				sendtask.execute(profile);
				AppsFlyerLib.trackEvent(getApplicationContext(), "UPDATE_PROFILE", null);
				try {
					shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
					int iduser = shared.getInt("iduser", 0);
					GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME", "EVENT", "UPDATE_PROFILE", null, getApplicationContext(), ""+iduser);
				} catch (GAException e) {
					e.printStackTrace();
				}
				Intent myIntent = new Intent(this, MySettings.class);
				startActivity(myIntent);
				// Finishing removes this form from the back stack, so Back from MySettings does
				// not return here.
				finish();
			}
			else{
				SharedPreferences.Editor editor = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
				editor.putBoolean("first_form", true);
				editor.commit();

				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				TextView texto=(TextView) layouttoast.findViewById(R.id.tv_toast);
				texto.setText(R.string.continue_message);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
				Intent myIntent = new Intent(this, MyProfile_Form_Hobbies.class);
				// This branch does not finish the activity, so Back from the hobbies form comes
				// back here with the answers still in propuseArray.
				startActivity(myIntent);
			}
		}else{
			// Redraws the rows so that the isSelected flags just set on unanswered items become
			// visible.
			propuseAdapter.notifyDataSetChanged();
			LayoutInflater inflater = getLayoutInflater();
			View layouttoast = inflater.inflate(R.layout.toast_layout,
					(ViewGroup) findViewById(R.id.toast_layout));
			TextView texto=(TextView) layouttoast.findViewById(R.id.tv_toast);
			texto.setText(R.string.answer_all_question);
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();	
		}
	}

	
	/**
	 * params[0] must be a ProfileJSON. The result is true when the request and the reading of the
	 * body complete, whatever the HTTP status, and false when either throws.
	 */
	public class TaskSendProfile extends AsyncTask<Object, Integer, Boolean> {
		private String URL = utils.Constants.URL;
		/**
		 * Response body written in doInBackground and read in onPostExecute to look for the known
		 * error texts.
		 */
		private String respStr;
		// Set by go_hobbies, which clears comes_from_settings before the send.
		boolean isfromsettings;
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean resul = true;
			ProfileJSON profilejson = (ProfileJSON) params[0];

			SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			// The fallback user id here is 1234, unlike the 0 used for the analytics labels.
			int iduser = prefs.getInt("iduser", 1234);
			profilejson.app_user_id = iduser;
			
			// Postal code and birthday are taken from the singleton at send time, not from the
			// encoded profile.
			profilejson.zip_code = ProfileSingleton.getInstance().getPostalcode();
			profilejson.birthday = ProfileSingleton.getInstance().getBirthday();
			
			String metodo = "sendProfile";
			String esseguro = "false";
			HttpPost post;
			HttpClient httpClient = new DefaultHttpClient();
			if(esseguro.equals("true")){
				post = new HttpPost(URL+"/auth/"+metodo);
				post.setHeader("content-type", "application/json;charset=UTF-8");
				post.setHeader("Accept", "application/json");
			}else{
				post = new HttpPost(URL+"/"+metodo);
				post.setHeader("content-type", "application/json;charset=UTF-8");
			}

			try {
				
				ObjectMapper mapper = new ObjectMapper();
				String jsonstring = "";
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
				// Only an exception from execute or from reading the body sets the result to
				// false; an HTTP error status still counts as success.
				HttpResponse resp = httpClient.execute(post);
				respStr = EntityUtils.toString(resp.getEntity());
			} catch (Exception ex) {
				resul = false;
			} finally {
				// Runs on both the success and the exception paths, releasing the client's
				// connections before the result is returned.
				httpClient.getConnectionManager().shutdown();
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean resul) {
			if (resul) {
				// The body is matched by substring, so any response containing this text shows the
				// toast.
				if (respStr.contains("user does not exist")) {
					String resultado = "el usuario no existe";
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout));
					TextView texto=(TextView) layouttoast.findViewById(R.id.tv_toast);
					texto.setText(resultado);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
				else if (respStr.contains("wrong password")) {
					//TODO CONTRA ERRONEA
				}
			}
			else{
				// A failed request is told to the user and reported to analytics as an exception,
				// labelled by isfromsettings.
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				TextView texto=(TextView) layouttoast.findViewById(R.id.tv_toast);
				texto.setText(R.string.conexion_error);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
					try {
						SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
						int iduser = shared.getInt("iduser", 0);
						if (isfromsettings){
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Second.java", "TaskSendProfile", "Error al enviar el perfil - SETTINGS", getApplicationContext(), ""+iduser);
						}
						else{
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Second.java", "TaskSendProfile", "Error al enviar el perfil - NO_SETTINGS", getApplicationContext(), ""+iduser);
						}
					} catch (GAException e) {
						e.printStackTrace();
					}
			}
		}
	}

}
