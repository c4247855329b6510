/*
 * Loads the page in the url extra into a WebView with JavaScript, a chrome client and a view
 * client, and tears the view down when the screen is destroyed. A null or blank extra loads
 * nothing. Back just finishes, which returns to whatever screen started this one.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import utils.GAException;
import utils.GoogleAnalyticsLib;

/**
 * Plays a Zapp video whose address is a video page (extra url) in a WebView. Back returns to the
 * video list.
 */
public class YoutubeVideoActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_video);

		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "YoutubeVideoActivity", this);
		} catch (GAException e) {
			e.printStackTrace();
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);

		webView = (WebView) findViewById(R.id.webViewYoutube);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("url");
		if (url != null && url.trim().length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Paramos la reproducción
		if (webView != null) {
			// The view is detached from its parent before destroy, and the field is cleared
			// afterwards so nothing later reaches the destroyed WebView.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
