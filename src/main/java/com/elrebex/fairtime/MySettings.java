/*
 * Settings screen inside BaseActivity's drawer frame: it shows the stored user email and opens the
 * profile, hobby, preference, account and password screens. Each go_to_my_* method commits
 * comes_from_settings = true before starting its form; MyProfile_Form_Second reads that flag to
 * send the profile and return here. go_to_send_password logs the user out. It clears the
 * preferences while keeping dailymaxmoney, writes FirstTime false, resets ProfileSingleton, writes
 * an empty list to the cached retargeting.json and opens IntroLoginActivity in a fresh task.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.Message;
import models.ProfileSingleton;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class MySettings extends BaseActivity {
	
	private GridLayout gl_config_grid;
	private TextView tv_user_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center_with_menu); 
		
		// The layout is inflated into frameLayout, a BaseActivity field, so this must follow
		// super.onCreate, where BaseActivity sets up the frame.
		getLayoutInflater().inflate(R.layout.activity_my_settings2, frameLayout);
		getActionBar().getCustomView().findViewById(R.id.drawer_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
		
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MySettings", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		// mDrawerList and position come from BaseActivity; this checks the drawer row at position.
		mDrawerList.setItemChecked(position, true);
		
		gl_config_grid = (GridLayout)findViewById(R.id.config_grid);
		tv_user_email = (TextView) findViewById(R.id.user_email);
		
		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		// Shows an empty string when no user has been stored, for example right after logout has
		// cleared the preferences.
		tv_user_email.setText(shared.getString("user", ""));
		
		Log.d("MYUSERFT",tv_user_email.getText().toString());
	}
	
	public void go_to_send_password(View v) {
		
		// The tracking events are sent before the preferences are cleared, so iduser is still
		// readable for the analytics label.
		AppsFlyerLib.trackEvent(getApplicationContext(), "LOGOUT", null);

		try {
			SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			int iduser = shared.getInt("iduser", 0);
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME", "EVENT", "LOGOUT", null, getApplicationContext(), ""+iduser);
		} catch (GAException e) {
			e.printStackTrace();
		}
		
		Intent myIntent = new Intent(this, IntroLoginActivity.class);
		// CLEAR_TASK with NEW_TASK drops every activity beneath the login screen, so Back from it
		// cannot return to settings.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		// Read before the clear so that this one value survives logout; it falls back to 0 if the
		// key is missing.
		Float dailymaxmoney =  shared.getFloat("dailymaxmoney", 0);
		SharedPreferences.Editor editor = shared.edit();
		ProfileSingleton.getInstance().reset();
		
		editor.clear();
		// The clear is committed on its own before the kept values are written, so after logout
		// the file holds only dailymaxmoney and FirstTime. For example, 25.0 stays 25.0, while
		// iduser and comes_from_settings are removed.
		editor.commit();
		
		editor.putFloat("dailymaxmoney", dailymaxmoney);
		editor.putBoolean("FirstTime", false);
		editor.commit();

		List<Message> list_messages = new ArrayList<Message>();
		
		ObjectMapper objectMapper_del = new ObjectMapper();
		String filename = "retargeting.json";
		File file_to_del = new File(getCacheDir(), filename);
		
		try {
			// Writes an empty JSON list over the cache file instead of deleting it, so any later
			// reader finds a valid, empty list.
			objectMapper_del.writeValue(file_to_del, list_messages);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ProfileSingleton.getInstance().reset();
		startActivity(myIntent);
		finish();
	}
	
	public void go_to_my_profile(View v) {
	
		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Committed before the form starts, so the flag is already stored when that form reads it.
		editor.putBoolean("comes_from_settings", true);
		editor.commit();
		Intent i = new Intent(this, MyProfile_Form_Activity.class);
	    startActivity(i);
	}
	
	public void go_to_my_hobbies(View v) {
		
		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("comes_from_settings", true);
		editor.commit();
		
		Intent i = new Intent(this, MyProfile_Form_Hobbies.class);
	    startActivity(i);
	}
	
	public void go_to_my_preferences(View v) {
		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("comes_from_settings", true);
		editor.commit();
		Intent i = new Intent(this, MyProfile_Form_Brands_Bis.class);
	    // The same form class is opened with the extra modo set to categories.
	    i.putExtra("modo", "categories");
	    startActivity(i);
	}
	
	public void go_to_my_account(View v) {
		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("comes_from_settings", true);
		editor.commit();
		Intent i = new Intent(this, MyProfile_Form_Account.class);
	    startActivity(i);
	}
	
	public void change_pass(View v) {
		Intent i = new Intent(this, ChangePassword.class);
	    startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens MyFairTime in a cleared task rather than returning to the previous
		// screen.
		Intent myIntent = new Intent(this, MyFairTime.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
		startActivity(myIntent);
		finish();
	}
	
	private void setCellSize() {
	    ViewGroup.LayoutParams lp = gl_config_grid.getLayoutParams(); 
	    // Size comes from the grid's layout params width, not its measured width; a width of 720
	    // gives 360 by 360 cells. Every child must be a LinearLayout, or the cast below throws.
	    int size = lp.width/2; 
	    for(int i= 0; i < gl_config_grid.getChildCount();i++) 
	    { 
	        LinearLayout aux = (LinearLayout)gl_config_grid.getChildAt(i);
	        ViewGroup.LayoutParams layoutParams = aux.getLayoutParams();    
	        layoutParams.width = size;
	        layoutParams.height = size;
	    } 
	}

}
