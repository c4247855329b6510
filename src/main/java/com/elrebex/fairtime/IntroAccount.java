/*
 * Introduces the payout account step. It shows a message that includes the user's stored daily
 * maximum earnings and marks the first form as done. It then offers to open the account form now
 * or skip to the finished screen.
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
import android.view.View;
import android.widget.TextView;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class IntroAccount extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_account);
		
		// google analytics
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited(
					"FAIRTIME", "IntroAccount", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		TextView text = (TextView) findViewById(R.id.intro_account);// adjunto el objeto al text view del xml

		SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF",
				Context.MODE_PRIVATE);
		// Defaults to 0 when not yet stored, which is shown as 0.00.
		float dailymaxmoney = sharedPreferences.getFloat("dailymaxmoney", 0);

		Editor editor = sharedPreferences.edit();

		// Recorded as soon as this screen is created, whichever button the user later taps.
		editor.putBoolean("first_form", false);
		editor.commit();

		// String.format uses the default locale, so 3.5 becomes "3.50", or "3,50" under a
		// comma-decimal locale.
		String s1 = String.format("%.2f", dailymaxmoney); // formateo a dos
															// decimales

		String s2 = getString(R.string.intro_intro_account) + " " + s1
				+ getString(R.string.euro) + ".</p>"
				+ getString(R.string.intro_intro_account_bis);

		// Html.fromHtml renders the markup from the string resources together with the closing
		// paragraph tag appended above.
		Spanned result = Html.fromHtml(s2);

		text.setText(result);

	}

	public void go_account(View v) {

		Intent myIntent = new Intent(this, MyProfile_Form_Account.class);
		startActivity(myIntent);

	}

	/**
	 * Unlike go_account, this clears the task, so Back from the finished screen cannot return to
	 * this intro flow.
	 */
	public void go_later(View v) {
		Intent myIntent = new Intent(this, MyProfile_Form_Finished.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);

	}

}
