package com.elrebex.fairtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Launcher screen: shows the logo for a moment, then opens the intro (MainActivity) and finishes.
 */
public class SplashActivity extends Activity {

	private static final long SPLASH_TIME = 1500;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable goIntro = new Runnable() {
		@Override
		public void run() {
			Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(myIntent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		handler.postDelayed(goIntro, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		// Si se sale antes de tiempo, no abrimos la intro.
		handler.removeCallbacks(goIntro);
		super.onDestroy();
	}
}
