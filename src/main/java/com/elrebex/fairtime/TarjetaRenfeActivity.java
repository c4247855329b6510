/*
 * Collects a user's +Renfe card number. acceptCard accepts only eight-character input that passes
 * the check digit test in checkTarjetaRenfe. It then stores isRenfe=1 and the number in
 * "MY_SHARED_PREF" and opens IntroLoginActivity in a fresh task. A wrong length or a failed
 * checksum logs an analytics exception with the stored user id and shows a custom toast, with a
 * different message for each case. notUser skips the card and goes to the same login screen.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class TarjetaRenfeActivity extends Activity{
	private TextView tvTarjetaRenfe;
	private EditText etTarjetaRenfe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tarjeta_renfe);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		tvTarjetaRenfe = (TextView) findViewById(R.id.textViewTarjeta);
		etTarjetaRenfe = (EditText) findViewById(R.id.etTarjeta);
		
		//GOOGLE ANALYTICS
		try {
			GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
			ga.sendPageVisited("FAIRTIME", "TarjetaRenfeActivity", TarjetaRenfeActivity.this);
		} catch (GAException e) {
			e.printStackTrace();
		}
	}
	
	public void acceptCard(View view){
		// The editor is created up front but committed only on the success path, so invalid
		// numbers leave stored preferences unchanged.
		SharedPreferences sharedPref = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The length test runs first, so checkTarjetaRenfe always receives exactly eight
		// characters: seven payload digits and one check digit.
		if (etTarjetaRenfe.getText()!= null && etTarjetaRenfe.getText().toString().length() == 8){
			if(checkTarjetaRenfe(etTarjetaRenfe.getText().toString())){
			
				//La tarjeta ha sido leida con exito
				editor.putInt("isRenfe", 1);
				editor.putString("tarjetaRenfe", etTarjetaRenfe.getText().toString());
				// apply() writes to disk asynchronously, but later reads of these preferences in
				// this process already see the new values.
				editor.apply();
			
				Intent intent = new Intent(TarjetaRenfeActivity.this, IntroLoginActivity.class);
				// Clearing the task means Back from the login screen will not reopen this card
				// form.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}else{
				//GOOGLE ANALYTICS EXCEPTION
				try {
					SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE);
					final int iduser = prefs.getInt("iduser", 0);
					GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
					ga.sendException("FAIRTIME", "TarjetaRenfeActivity.java", "acceptCard","Tarjeta +Renfe incorrecta",getApplicationContext(), "" + iduser);
				} catch (GAException e) {
					e.printStackTrace();
				}
				
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout));
				TextView tv_toast = (TextView) layouttoast.findViewById(R.id.tv_toast);
				// The checksum failure uses error_tarjeta_renfe2, while the wrong-length branch
				// below uses error_tarjeta_renfe.
				tv_toast.setText(R.string.error_tarjeta_renfe2);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
			}
		}else{
			//GOOGLE ANALYTICS EXCEPTION
			try {
				SharedPreferences prefs = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE);
				final int iduser = prefs.getInt("iduser", 0);
				GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
				ga.sendException("FAIRTIME", "TarjetaRenfeActivity.java", "acceptCard","Tarjeta +Renfe incorrecta",getApplicationContext(), "" + iduser);
			} catch (GAException e) {
				e.printStackTrace();
			}
			
			LayoutInflater inflater = getLayoutInflater();
			View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout));
			TextView tv_toast = (TextView) layouttoast.findViewById(R.id.tv_toast);
			tv_toast.setText(R.string.error_tarjeta_renfe);
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();
		}
	}
	
	public void notUser(View view){
		// Leaves isRenfe and tarjetaRenfe untouched and goes to the same login screen with the
		// same flags as a valid card.
		Intent intent = new Intent(TarjetaRenfeActivity.this, IntroLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	/**
	 * Applies a Luhn-style check. With eight digits, the digits at indexes 0, 2, 4 and 6 are
	 * doubled, and the weighted sum must yield the last digit. Worked example: for "12345674" the
	 * weighted digits are 2,2,6,4,1,6,5, summing to 26, and 26*9=234 gives 4, which matches the
	 * last digit, so the number passes.
	 */
	public boolean checkTarjetaRenfe(String numTarjetaRenfe){
		boolean checked=true;
		int producto=0;
		int suma = 0;
		// El último dígito es el de control
		int checksum = Integer.parseInt(numTarjetaRenfe.substring(numTarjetaRenfe.length()-1));
		for (int i=0; i<numTarjetaRenfe.length()-1;i++){
			String b = ""+numTarjetaRenfe.charAt(i);
			// El número se multiplica por 2 o por 1 si la posicion es impar-->producto = num*1
			if (i % 2 != 0){
				producto = Integer.parseInt(b)*1;
			}else{
				producto = Integer.parseInt(b)*2;
			}
			// Si el producto es un numero de 2 cifras, le sumo las dos cifras
			if (producto> 9){
				// Subtracting 9 equals adding the two digits of a product from 10 to 18, e.g. 14
				// becomes 5 (1+4).
				producto = producto-9;
			}
			suma = suma+producto;
		}
		// Si la suma se multilica por 9 y se calcula el resto entre 10, se debe obtener el checksum
		int resul = (suma*9)%10;
		if (resul != checksum){
			checked = false;
		}
		
		return checked;
	}
}
