/*
 * Shows the page named by the urllauncher extra in a WebView with JavaScript enabled, and turns
 * back into a fresh MyPaids task. A null or blank extra leaves the view empty.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import utils.GAException;
import utils.GoogleAnalyticsLib;

/**
 * Shows the advertiser's landing page (extra urllauncher, may be null) after a social offer.
 * Back opens MyPaids.
 */
public class WebActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "WebActivity", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Because a WebViewClient is set, links clicked in the page load inside this view instead
		// of being handed to another app.
		webView.setWebViewClient(new WebViewClient());

		String urllauncher = getIntent().getStringExtra("urllauncher");
		if (urllauncher != null && urllauncher.trim().length() > 0) {
			webView.loadUrl(urllauncher);
		}
	}

	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(this, MyPaids.class);
		// CLEAR_TASK empties the back stack, so back from MyPaids does not return here or to the
		// offer screens.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
	}
}
