/*
 * Introductory screen shown before the profile settings form. It displays HTML-formatted intro
 * text and shrinks it on short screens. It resets the comes_from_settings flag and moves on to
 * MyProfile_Form_Activity.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class IntroSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_settings);

		// google analytics
		try {
			GoogleAnalyticsLib.getInstance(
					getResources().getString(R.string.ga_property_id))
					.sendPageVisited("FAIRTIME", "IntroSettings", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		Context context = getApplicationContext();
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density; // alto de pantalla en dp

		SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		// Written false each time this screen opens; commit makes the value visible before the
		// next activity reads the preferences.
		editor.putBoolean("comes_from_settings", false);
		editor.commit();

		Log.e("DIMENSIONES", "altura " + dpHeight);

		TextView text = (TextView) findViewById(R.id.text_intro_settings);
		String s1 = getString(R.string.intro_settings);
		Spanned result = Html.fromHtml(s1);
		text.setText(result);

		// texto mas chico en pantallas bajas
		if (dpHeight < 640) {
			// The comparison is strict: 1184 px at density 2.0 gives 592 dp and switches to 16 sp,
			// while 1280 px gives exactly 640 dp and keeps the size from the layout.
			text.setTextSize(
					android.util.TypedValue.COMPLEX_UNIT_SP, 16);
		}

	}

	public void next_settings(View v) {

		// Starts the form on top of this screen without clearing the task, so Back returns here.
		Intent myIntent = new Intent(this, MyProfile_Form_Activity.class);
		startActivity(myIntent);

	}

}
