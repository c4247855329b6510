/*
 * Runs a seven-page swipeable tutorial held in a view flipper, with the field pagina tracking the
 * 1-based page on screen. onCreate sets the action-bar title, applies a bundled font to the page
 * titles, and fills each page body from HTML-formatted string resources. Body text is shrunk on
 * screens under 640 dp tall. On a fresh start it can jump to the page named by the "pagina" intent
 * extra. A touch listener turns horizontal swipes into page changes, keeps the title in step, and
 * on a forward swipe from the last page hands off to the card-setup or main screen.
 */
package com.elrebex.fairtime;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class MainActivity extends Activity {

	/**
	 * 1-based index of the flipper child on screen. Every showNext/showPrevious call is paired
	 * with an increment or decrement so the swipe handler's page checks stay correct.
	 */
	int pagina = 1;
	AViewFlipper viewFlipper;
	/**
	 * Loaded in onCreate from the platform's stock slide animations.
	 */
	Animation slide_in_left, slide_out_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		viewFlipper = (AViewFlipper) findViewById(R.id.flipper);

		try {
			// Analytics failures are only printed, so the rest of screen setup still runs.
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MainActivity", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		
		//Preparamos la barra de acción
		TextView tv_actionbarsecond = (TextView) findViewById(R.id.mytextactionbar);
		// Page 1 title; the swipe handler switches between this and does_it_works when crossing
		// pages 1 and 2.
		tv_actionbarsecond.setText(R.string.bartitle_welcome);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		//Cogemos la fuente
		Typeface font = Typeface.createFromAsset(getAssets(), "nunitobold.ttf");
		
		TextView tviewtit0 = (TextView) findViewById(R.id.text_bartitle_new);
		TextView tviewtit = (TextView) findViewById(R.id.text_bartitle);
		TextView tviewtit2 = (TextView) findViewById(R.id.text_bartitle_evaluate);
		TextView tviewtit3 = (TextView) findViewById(R.id.text_bartitle_money);
		TextView tviewtit4 = (TextView) findViewById(R.id.text_bartitle_offer);
		TextView tviewtit5 = (TextView) findViewById(R.id.text_bartitle_saydoyou);
		TextView tviewtit7 = (TextView) findViewById(R.id.text_bartitle_switchon);
	
		tviewtit2.setTypeface(font);
		tviewtit3.setTypeface(font);
		tviewtit4.setTypeface(font);
		tviewtit5.setTypeface(font);
		tviewtit7.setTypeface(font);
		tviewtit.setTypeface(font);
		tviewtit0.setTypeface(font);
		
		
		//Calculamos el alto de la pantalla en dp
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		// Height in density-independent pixels, e.g. 1280 px at density 2.0 gives 640 dp, which
		// does not pass the < 640 check below and keeps the layout's text size.
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		
		TextView view0 = (TextView) findViewById(R.id.text_welcome_intro_new);
        String formattedText0 = getString(R.string.tutorial_welcome);
        // Html.fromHtml turns the markup in the resource string into styled spans for the
        // TextView.
        Spanned result0 = Html.fromHtml(formattedText0);
        view0.setText(result0);
		
		TextView view = (TextView) findViewById(R.id.text_welcome_intro);
        String formattedText = getString(R.string.welcome_intro);
        Spanned result = Html.fromHtml(formattedText);
        view.setText(result);

        TextView view2 = (TextView) findViewById(R.id.text_tutorial_evaluate);
        String formattedText2 = getString(R.string.tutorial_complete_evaluate);
        Spanned result2 = Html.fromHtml(formattedText2);
        view2.setText(result2);

        //Sharedpreferences
        SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF",
				Context.MODE_PRIVATE);
        float dailymaxmoney = sharedPreferences.getFloat("dailymaxmoney", 0);
        String.format("%.2f", dailymaxmoney);
      	
        TextView view3 = (TextView) findViewById(R.id.text_tutorial_money);
        // The two resource strings are joined around a closing paragraph tag and parsed as one
        // HTML string, so they show in a single view.
        String formattedText3 = getString(R.string.tutorial_get_money) + "</p>"+getString(R.string.tutorial_get_money_bis);
        Spanned result3 = Html.fromHtml(formattedText3);
        view3.setText(result3);
        
        TextView view4 = (TextView) findViewById(R.id.text_tutorial_saydoyou);
        String formattedText4 = getString(R.string.tutorial_saydoyou);
        Spanned result4 = Html.fromHtml(formattedText4);
        view4.setText(result4);
       
        TextView view5 = (TextView) findViewById(R.id.text_tutorial_offer);
        String formattedText5 = getString(R.string.tutorial_select_offer);
        Spanned result5 = Html.fromHtml(formattedText5);
        view5.setText(result5);
        
        TextView view6 = (TextView) findViewById(R.id.text_tutorial_switchon);
        String formattedText6 = getString(R.string.tutorial_switchon);
        Spanned result6 = Html.fromHtml(formattedText6);
        view6.setText(result6);
       
        // Short screens (under 640 dp) get a fixed 16 sp body size on all seven pages so the text
        // fits.
        if(dpHeight < 640){
        	view0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		view2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		view3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		view4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		view5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		view6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // The extra is honoured only on a fresh start, not when the activity is recreated with
        // saved state. getInt returns 0 for a missing key, so an absent or zero "pagina" leaves
        // page 1 showing.
        if (savedInstanceState == null) {

			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				
			}
			else if(extras.getInt("pagina")==0){
				
			}else{
				int ipage = extras.getInt("pagina");
				// Steps one child at a time so pagina ends equal to the target; e.g. pagina=4
				// gives three showNext calls, taking pagina from 1 to 4.
				while(ipage>pagina){
					//ir al siguiente
					 viewFlipper.showNext();
					 pagina++;
				}
				while(ipage<pagina){
					//ir al anterior
					 viewFlipper.showPrevious();
					 pagina--;
				}
			 }
		}
        slide_in_left = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);
		//Listener de pasar hojas
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            float x1,x2;
            float y1, y2;

			@Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();

                        //si vamos pa la izquierda
                        if (x1 < x2) {
                        	// A finger moving right goes back one page, except on page 1. Leaving
                        	// page 2 restores the welcome title.
                        	if(pagina != 1){
                        		//cambiar el titulo
                        		if(pagina == 2){
                        			TextView tv_actionbarsecond = (TextView) findViewById(R.id.mytextactionbar);
            						tv_actionbarsecond.setText(R.string.bartitle_welcome);
                                }
                        		 pagina--;
                        		 viewFlipper.showPrevious();
                        	}
                           
                        }

                        // si vamos pa la derecha
                        if (x1 > x2) {
                        	// A finger moving left on the last page leaves the tutorial; on any
                        	// other page it advances.
                        	if(pagina == 7)
                        	{
                        		 SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                 int id = sharedPreferences.getInt("iduser", 0);
                                 boolean isRenfe = sharedPreferences.getInt("isRenfe", 0) == 1 ? true : false; 
                                 
                                 // iduser reads as 0 when no user id is stored. That case opens
                                 // TarjetaRenfeActivity and keeps this screen on the back stack.
                                 // Otherwise MyFairTime becomes the root of a fresh task and this
                                 // activity finishes.
                                 if (id == 0)
                                 {
                                	 Intent myIntent = new Intent(MainActivity.this, TarjetaRenfeActivity.class);
                     				 startActivity(myIntent);
                                 }
                                 else
                                 {
                                	 
                                	 Intent myIntent = new Intent(MainActivity.this, MyFairTime.class);
                            		 myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            		 startActivity(myIntent);
                            		 finish();
                                 }
                        	}
                        	else
                        	{   
                                //cambiar el titulo
                        		if(pagina == 1){
            						// Moving from page 1 to page 2 swaps the welcome title for
            						// does_it_works.
            						TextView tv_actionbarsecond = (TextView) findViewById(R.id.mytextactionbar);
            						tv_actionbarsecond.setText(R.string.does_it_works);
                        		}
                        		
                        		pagina++;
                        		viewFlipper.showNext();
                        	}
                        }

                        break;
                }
                // Consuming every event, ACTION_DOWN included, makes the view keep receiving the
                // gesture so ACTION_UP arrives here.
                return true;
            }
        });

	}

}
