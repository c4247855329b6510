/*
 * Shows an info screen whose buttons each open MainActivity at a tutorial page, and sends the
 * page-visit analytics event when created.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		// Analytics failures are only printed, so the screen opens regardless.
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id))
					.sendPageVisited("FAIRTIME", "InfoActivity", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handlers below differ only in the "pagina" extra, 1 to 6 in screen order; each starts
	 * MainActivity on top of this screen without clearing the back stack.
	 */
	public void go_tutorial_welcome(View v) {

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("pagina", 1);
		startActivity(i);
	}

	public void go_tutorial_saydoyou(View v) {

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("pagina", 2);
		startActivity(i);
	}

	public void go_tutorial_switchon(View v) {

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("pagina", 3);
		startActivity(i);
	}

	public void go_tutorial_select_offer(View v) {

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("pagina", 4);
		startActivity(i);
	}

	public void go_tutorial_complete_evaluate(View v) {

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("pagina", 5);
		startActivity(i);
	}

	public void go_tutorial_get_money(View v) {

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("pagina", 6);
		startActivity(i);
	}

}
