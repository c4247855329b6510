/*
 * Shows the signed-in user's payment history. onCreate sets up the action bar, inflates the layout
 * into the base frame, logs a page visit and starts TaskGetPaymentList, which fetches payments
 * over HTTP on a background thread. onPostExecute parses the JSON into a PaidContainerJSON and
 * passes it to paintlist, which either fills the list under a header row or shows the empty-state
 * container. A failed request, a non-2xx status or a parse error is reported to analytics and
 * shown as a custom connection-error toast.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import models.PaidContainerJSON;
import models.PaidJSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.PaidAdapter;

public class MyPaymentsHistory extends BaseActivity {

	/**
	 * Starts empty, and the adapter built in onCreate wraps it; paintlist replaces it with the
	 * list from the response.
	 */
	ArrayList<PaidJSON> paidsArray = new ArrayList<PaidJSON>();
	boolean prepared = false;
	String message = "";
    PaidAdapter paidsAdapter;
    ListView paidsList;
    RelativeLayout list_screen;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center_with_menu);
		getActionBar().getCustomView().findViewById(R.id.drawer_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});

		// The screen's content goes into frameLayout, inherited from BaseActivity, rather than
		// through setContentView.
		getLayoutInflater().inflate(R.layout.activity_my_payments_history, frameLayout);
		
		try {
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyPaymentsHistory", this);
		} catch (GAException e) {
			e.printStackTrace();
		}
        // position is inherited and marks this screen's entry in the drawer list as checked.
        mDrawerList.setItemChecked(position, true);
		// The views are looked up below, after the task starts, but onPostExecute runs on the main
		// thread only after onCreate returns, so list_screen is already set when paintlist needs
		// it.
		TaskGetPaymentList taskpaymentlist = new TaskGetPaymentList(); 
		taskpaymentlist.execute();
		
		paidsAdapter = new PaidAdapter(this, R.layout.paidrow, paidsArray);
		paidsList = (ListView) findViewById(R.id.listmypaids);
		list_screen = (RelativeLayout) findViewById(R.id.listcontainer);
    }

    public void paintlist(PaidContainerJSON pd){
    	paidsArray = pd.getList();
    	// An empty list takes the else branch, which hides the list and shows the no-results
    	// container instead.
    	if (paidsArray.size()!=0){
			paidsAdapter = new PaidAdapter(this, R.layout.paidrow, paidsArray);
			paidsList = (ListView) findViewById(R.id.listmypaids);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View header = inflater.inflate(R.layout.header_paids_historic, null);
		    // The header is added before setAdapter because older ListView versions reject headers
		    // added after an adapter is set.
		    paidsList.addHeaderView(header);
		    
			paidsList.setAdapter(paidsAdapter);
			list_screen = (RelativeLayout) findViewById(R.id.listcontainer);
			list_screen.setVisibility(View.VISIBLE);	
			paidsAdapter.notifyDataSetChanged();
    	}
    	else{
    		list_screen.setVisibility(View.GONE);
    		View noAdvsContainer = findViewById(R.id.no_advs_container);
    		noAdvsContainer.setVisibility(View.VISIBLE);
    	}
    }

	public void go_menu(View v){
		Intent myIntent = new Intent(MyPaymentsHistory.this, MyFairTime.class);
	    this.startActivity(myIntent);
	}

	@Override
	public void onBackPressed(){
		Intent myIntent = new Intent(MyPaymentsHistory.this, MyFairTime.class);
		// Clearing the task makes MyFairTime the only activity, so back from there leaves the app
		// instead of returning here.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    this.startActivity(myIntent);       
	    this.finish();
	}

	
	private class TaskGetPaymentList extends AsyncTask<String, Integer, Boolean> {
	     private HttpResponse resp;
	     private String respStr;
	     private String URL = utils.Constants.URL;
	      
	     @Override
	     protected Boolean doInBackground(String... params) {
	         // Stays true unless executing the request or reading its body throws.
	         boolean resul = true;
	  
	         HttpClient httpClient = new DefaultHttpClient();
	         String uno = "gt/1000/0";
	         String metodo = "payments";
	         // With esseguro fixed to "false", the request always takes the plain path; for
	         // user_id 42 it becomes URL + "/payments/gt/1000/0/42".
	         String esseguro = "false";

	         SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
	     	// Falls back to 0 when no user id has been stored.
	     	int user_id = shared.getInt("iduser", 0);
	         HttpGet del;
	         if (esseguro.equals("true")){
	        	 del = new HttpGet(URL + "/auth/" + metodo + "/" + uno + "/" + user_id);
	         }
	         else{
	        	 del = new HttpGet(URL + "/" + metodo + "/" + uno + "/" + user_id); //httpGet
	         }
	         
     	  	try {
     	  		resp = httpClient.execute(del);
     	  		respStr = EntityUtils.toString(resp.getEntity());
     	  	} catch(Exception ex) {
     	  		resul = false;
     	  	} finally {
     	  		// Runs whether or not the request threw; the body is already in respStr by then.
     	  		httpClient.getConnectionManager().shutdown();
     	  	}
	  
	         return resul;
	     }
	                
	     @Override
	     protected void onPostExecute(Boolean result) {
			    final String jsonstringperfil = respStr; 
		    // result is tested first, so resp is only read when the request completed without an
		    // exception.
		    if(result && resp.getStatusLine().getStatusCode() >= 200 && 
		    			resp.getStatusLine().getStatusCode() < 300) {
		    		ObjectMapper mapper = new ObjectMapper(); 
		    		// Lets a single JSON value be read into a field that the model declares as an
		    		// array.
		    		mapper.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.
		    		ACCEPT_SINGLE_VALUE_AS_ARRAY, true); 
		    		PaidContainerJSON pd = new PaidContainerJSON();
		    		try {
						pd  = mapper.readValue(jsonstringperfil, PaidContainerJSON.class);
					} catch (IOException e) {
						e.printStackTrace();
						// A parse failure calls this method again with false so the error branch
						// runs, and the return stops the success path.
						onPostExecute(false);
						return;
					} 
		    		paintlist(pd);
		    		
			    }
		    	else{
					 // ENVIO DE EXCEPCION  
					 try {
						 SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				    	 int iduser = shared.getInt("iduser", 0);
				    	 GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyPaymentsHistory.java", "TaskGetPaymentList", "No se ha podido obtener la lista de pagos", getApplicationContext(), ""+iduser);
					} catch (GAException e1) {
						e1.printStackTrace();
					}
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
	
					TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
					text.setText("Error de conexion");
	
					// A Toast built with new needs its view set explicitly before show, or nothing
					// is displayed.
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}
		}
	}

}
