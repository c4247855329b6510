/*
 * Shows the user's first listed payment and its balance, then the latest retargeting message for a
 * campaign, and reports clicks and views of that message to the backend. onCreate starts
 * TaskGetPaymentList, whose onPostExecute parses the JSON into a PaidContainerJSON and passes it
 * to paintlist. paintlist fills the views and builds the share text, then starts TaskGetMessages,
 * which hands the first parsed retargeting to paintRetargeting. paintRetargeting stores
 * retargeting_id and url in fields, updates the unread counter and starts TaskPutView; a later
 * click runs TaskPutClick, which reads those same fields. The tasks build their request URLs from
 * utils.Constants.URL and ids held in the "MY_SHARED_PREF" preferences.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import models.PaidContainerJSON;
import models.PaidJSON;
import models.RetargetingContainerJSON;
import models.RetargetingJSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;

/**
 * Screen content is inflated into the container provided by BaseActivity, and all network work
 * runs in the inner AsyncTasks, whose onPostExecute methods touch the views on the UI thread.
 */
public class MyPaids extends BaseActivity {

	// vistas
	// atributos
	TextView textRetargeting;
	/**
	 * Retargeting views are looked up in paintRetargeting, not in onCreate, so they stay null
	 * until a retargeting has been received.
	 */
	TextView brandRetargeting;
	ImageView imageRetargeting;
	Button btn_change_screen;
	RelativeLayout intro_screen;
	RelativeLayout retargetinglayout;
	
	/**
	 * Target of the retargeting link, set by paintRetargeting and opened by TaskPutClick after the
	 * click is reported; null until a retargeting is painted.
	 */
	String url;
	
	/**
	 * Id of the painted retargeting, sent as a path segment by TaskPutView and TaskPutClick; stays
	 * 0 until paintRetargeting runs.
	 */
	int retargeting_id = 0;
	
	ArrayList<PaidJSON> paidsArray = new ArrayList<PaidJSON>();
	boolean prepared = false;
	/**
	 * Text sent by share(); it stays empty unless paintlist received at least one payment.
	 */
	String message = "";
	ArrayList<PaidJSON> pdjson = new ArrayList<PaidJSON>();
	
	
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout is added as a child of the inherited frameLayout rather than set with
	// setContentView.
	getLayoutInflater().inflate(R.layout.activity_my_paids, frameLayout);
	// actionbar setup
	getActionBar().setCustomView(R.layout.layout_actionbar_center_with_menu); // link the layout to the actionbar
	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // hide other options
	View drawerIcon = getActionBar().getCustomView().findViewById(R.id.drawer_icon);
	drawerIcon.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			openDrawer();
		}
	});
	// Google Analytics
	try {
		GoogleAnalyticsLib
				.getInstance(getResources().getString(R.string.ga_property_id))
				.sendPageVisited("FAIRTIME", "MyPaids", this);
	} catch (GAException e) {
		e.printStackTrace();
	}
	
	// vistas
	intro_screen = (RelativeLayout) findViewById(R.id.balance);
	// The balance block stays hidden until paintlist finds at least one payment.
	intro_screen.setVisibility(View.GONE);
	
	
	
	
	
	// Starts the chain: payment list, then paintlist, then the retargeting fetch.
	TaskGetPaymentList taskpaymentlist = new TaskGetPaymentList();
	taskpaymentlist.execute();
	
}

public void paintlist(PaidContainerJSON pd){

	
	paidsArray = new ArrayList<PaidJSON>();
	// Both list fields end up holding the same list returned by pd.getList().
	pdjson = pd.getList();
	
	paidsArray = pd.getList();
	
	// An empty list hides the balance block and shows no_advs_container instead, and no
	// retargeting is fetched.
	if (paidsArray.size() != 0) {
		
		intro_screen.setVisibility(View.VISIBLE);
		
		SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		
		// Only the first entry of the server's list is displayed; the others are ignored here.
		PaidJSON paid = paidsArray.get(0);

		
		TextView tv_price = (TextView) findViewById(R.id.price_text);
		
		ImageView im_brand = (ImageView) findViewById(R.id.brandimage);
		
		
		double dbidmess = paid.getMoney();	
		// String.format uses the default locale, so the decimal separator may be a comma; for
		// example -12.5 becomes "-12.50" or "-12,50".
		String resultmess = String.format("%.2f", dbidmess);
		if (paid.getBrand().equals("Fairtime")) {					
				// For the "Fairtime" brand the minus sign is removed from the share text, so
				// "-12.50" becomes "12.50"; other brands keep the sign as formatted.
				resultmess = resultmess.replace("-", "");
				this.message = "He ganado " + resultmess + " " + getString(R.string.euro)+" gracias a "+paid.getBrand()+". "+getString(R.string.start_money) + " http://www.app.example/";
		}else{
			this.message = "He ganado " + resultmess + " " + getString(R.string.euro)+" gracias a "+paid.getBrand()+" y a Fairtime. "+getString(R.string.start_money) + " http://www.app.example/";
			}
		
		double dbid = paid.getMoney();			
		String result = String.format("%.2f", dbid);
		tv_price.setText(result+getString(R.string.euro));

		AQuery aq = new AQuery(im_brand);
		String photo = paid.getCampaign();	
		aq.id(im_brand).image(photo, true, true, 0, 0, null, 0, (float) 1.0);
		
		
		// obtenemos la fecha
		String createdAt =	paid.getCreated_at();
		Date fnformat = new Date();
		// Drops everything from the first dot, so a value shaped like "yyyy-MM-dd HH:mm:ss.SSS"
		// keeps only the part before the fractional seconds.
		String fecha = createdAt.split("\\.")[0];
	    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	    try {
			fnformat = formatter.parse(fecha);
		}catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    try {
		      sdf.setTimeZone(TimeZone.getTimeZone("UTC+0100"));
		      fnformat = sdf.parse(fecha);
		    }
		    catch (ParseException e) {
		      e.printStackTrace();
		    }
		sdf.setTimeZone(TimeZone.getDefault());
		
		
		float balance = sharedPreferences.getFloat("total_balance", 0);	
			
		TextView tv_total = (TextView) findViewById(R.id.total);
			
			
		// The total shown comes from the payment's own balance field, not from the "total_balance"
		// preference read above.
		double dbid2 = paid.getBalance();			
		String result2 = String.format("%.2f", dbid2);
		tv_total.setText(result2+getString(R.string.euro));
		
		// The retargeting is fetched only after payments were painted, so it never appears when
		// the list is empty.
		TaskGetMessages taskgetmessages = new TaskGetMessages();
		taskgetmessages.execute();
		
	
	}
	else {
		
		intro_screen.setVisibility(View.GONE);
		findViewById(R.id.no_advs_container).setVisibility(View.VISIBLE);
	
	}
	
}
	
/**
 * Replaces this screen with the payment history; the flags clear the task so back does not return
 * here.
 */
public void changeview(View v){
	
	Intent myIntent = new Intent(this, MyPaymentsHistory.class);
	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	startActivity(myIntent);
	finish();
	
}

/**
 * Opens MyFairTime without flags, so this activity stays on the back stack underneath.
 */
public void go_menu(View v) {
	Intent myIntent = new Intent(this, MyFairTime.class);
	startActivity(myIntent);
}


/**
 * Shares the prepared message as plain text through the system chooser.
 */
public void share(View v) {
	//compartir
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, this.message);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources()
				.getText(R.string.share_with)));
}

/**
 * Back does not return to the previous activity; it restarts MyFairTime in a cleared task and
 * finishes this one.
 */
@Override
public void onBackPressed(){
	
	Intent myIntent = new Intent(this, MyFairTime.class);
	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	startActivity(myIntent);
	finish();
}

/**
 * Depends on paintRetargeting having set retargeting_id and url; before that the request carries
 * id 0.
 */
public void seeRetargeting(View v){
	
	Log.d("SEERET","Se ha hecho click en el Retargeting");
	
	TaskPutClick taskputclick = new TaskPutClick();
	taskputclick.execute();
	
}


private void paintRetargeting(RetargetingJSON retargetingJSON) {
	textRetargeting = (TextView) findViewById(R.id.textoretargeting);
	brandRetargeting = (TextView) findViewById(R.id.brandretargeting);
	// AQuery is bound to the activity, so the image is found by id in the whole layout.
	AQuery aq = new AQuery(this);
	
	String photo = retargetingJSON.getFilename();	
	aq.id(R.id.imageretargeting).image(photo);
	
	brandRetargeting.setText(retargetingJSON.getBrand());
	textRetargeting.setText(retargetingJSON.getDescription());
	retargeting_id = retargetingJSON.getRetargeting_id();
	// Kept in a field so TaskPutClick can open it after the click request succeeds.
	url = retargetingJSON.getUrl();
	
	//Hay que marcar el retargeting como leído en el SharedPreferences
	
	if(retargetingJSON.getStatus().equals("NOT_VIEWED")){
		// Only the local object is marked; the unread counter below is what persists.
		retargetingJSON.setStatus("VIEWED");
		SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int new_messages = sharedPreferences.getInt("new_messages", 0);
		// A missing key reads as 0, so the stored counter becomes -1 in that case.
		new_messages = new_messages - 1;
		editor.putInt("new_messages", new_messages);
		editor.commit();
		
		
	}
	//hay que avisar a la API de que el mensaje está visto
	
	TaskPutView taskputview = new TaskPutView();
	// Runs whether or not the message was already viewed, so the backend is told on every display.
	taskputview.execute();
	
	
}


//Comunicación con el backend para pasar el retargeting a visto

public class TaskPutView extends AsyncTask<String, Integer, Boolean> {
	
	/**
	 * Each task instance is used once; resp and respStr are written in doInBackground and read in
	 * onPostExecute.
	 */
	private String URL = utils.Constants.URL;
	private HttpResponse resp;
	private String respStr;
	
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		boolean resul = true;
		
		String metodo = "sendViewRetargeting";
		// With this flag at "false", the request always takes the path without "/auth/".
		String esseguro = "false";
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MY_SHARED_PREF", Context.MODE_PRIVATE);
		int user_id = sharedPreferences.getInt("iduser", 0);
		
		Log.d("RET_ID",""+retargeting_id);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPut del;

		if (esseguro.equals("true")) {
			del = new HttpPut(URL + "/auth/" + metodo + "/" + retargeting_id + "/"+user_id);
		} else {
			// For example, id 7 and user 42 give URL + "/sendViewRetargeting/7/42".
			del = new HttpPut(URL + "/" + metodo + "/" + retargeting_id + "/"+user_id );

		}

		try {

			resp = httpClient.execute(del);
			respStr = EntityUtils.toString(resp.getEntity());

		} catch (Exception ex) {
			// Any exception, including network failure, makes the result false and leaves resp
			// unset.
			resul = false;
		}
		return resul;
	}
	
	@Override
	protected void onPostExecute(Boolean resul) {
		// The status code is read only when resul is true, since && stops early and resp may be
		// null after a failed request.
		if (resul && resp.getStatusLine().getStatusCode() >= 200
					&& resp.getStatusLine().getStatusCode() < 300) {
				
				
				Log.d("VIEWRET","Retargeting visto");
				
				
				
			} else {
				
				// Failure is reported to Google Analytics with the user id, then a custom-layout
				// toast shows the connection error.
				try {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					int user_id = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib
							.getInstance(
									getResources().getString(
											R.string.ga_property_id))
							.sendException("FAIRTIME", "MyPaids.java",
									"TaskPutView",
									"No se ha podido marcar el mensaje como visto",
									getApplicationContext(), "" + user_id);
				} catch (GAException e1) {
					e1.printStackTrace();
				}
				
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				TextView text = (TextView) layouttoast
						.findViewById(R.id.tv_toast);
				text.setText(getString(R.string.conexion_error));
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
				
		}
	}
	
}

//Comunicación con el backend para pasar despues del click

public class TaskPutClick extends AsyncTask<String, Integer, Boolean> {
	
	private String URL = utils.Constants.URL;
	private HttpResponse resp;
	private String respStr;
	
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		boolean resul = true;
		
		// Same URL shape as TaskPutView, but sent as a POST to sendRetargetingURL.
		String metodo = "sendRetargetingURL";
		String esseguro = "false";
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MY_SHARED_PREF", Context.MODE_PRIVATE);
		int user_id = sharedPreferences.getInt("iduser", 0);
		
		Log.d("RET_ID",""+retargeting_id);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost del;

		if (esseguro.equals("true")) {
			del = new HttpPost(URL + "/auth/" + metodo + "/" + retargeting_id + "/"+user_id);
		} else {
			del = new HttpPost(URL + "/" + metodo + "/" + retargeting_id + "/"+user_id );

		}

		try {

			resp = httpClient.execute(del);
			respStr = EntityUtils.toString(resp.getEntity());

		} catch (Exception ex) {
			resul = false;
		}
		return resul;
	}
	
	@Override
	protected void onPostExecute(Boolean resul) {
		// The link is opened only after the server accepts the click with a 2xx status.
		if (resul && resp.getStatusLine().getStatusCode() >= 200
					&& resp.getStatusLine().getStatusCode() < 300) {
				
				try {
				
				// The AppsFlyer event, the Analytics event and the browser intent share one try,
				// so an exception in any of them leads to the "page not found" toast.
				AppsFlyerLib.trackEvent(getApplicationContext(), "VISIT_MESSAGE", null);
				
				try {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					int user_id = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib
							.getInstance(
									getResources().getString(
											R.string.ga_property_id))
							.sendEvent("FAIRTIME", "EVENT",
									"VISIT_MESSAGE", null,
									getApplicationContext(), "" + user_id);
				} catch (GAException e) {
					e.printStackTrace();
				}

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// Opens the stored url with ACTION_VIEW; an exception here, such as no app
				// handling the link, falls to the catch below.
				startActivity(i);

				} catch (Exception e) {
					try {
						SharedPreferences sharedPreferences = getSharedPreferences(
								"MY_SHARED_PREF", Context.MODE_PRIVATE);
						int user_id = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib
								.getInstance(
										getResources().getString(
												R.string.ga_property_id))
								.sendException(
										"FAIRTIME",
										"MyPaids.java",
										"TaskPutClick",
										"No se ha podido mostrar la URL de retargeting", getApplicationContext(),
										"" + user_id);
					} catch (GAException e1) {
						e1.printStackTrace();
					}

					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout));
					TextView text = (TextView) layouttoast
							.findViewById(R.id.tv_toast);
					text.setText(R.string.page_not_found);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}

				
			} else {
				// Request failure or a non-2xx status is reported as a connection error.
				try {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					int user_id = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib
							.getInstance(
									getResources().getString(
											R.string.ga_property_id))
							.sendException("FAIRTIME", "MyPaids.java",
									"TaskPutclick",
									"Error de conexión",
									getApplicationContext(), "" + user_id);
				} catch (GAException e1) {
					e1.printStackTrace();
				}
				
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				TextView text = (TextView) layouttoast
						.findViewById(R.id.tv_toast);
				text.setText(getString(R.string.conexion_error));
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
				
			}
	}
	
}

// obtenemos el último mensaje enviado por esa campaña
	
private class TaskGetMessages extends AsyncTask<String, Integer, Boolean> {
	
	private HttpResponse resp;
	private String URL = utils.Constants.URL;
	private String jsonretargetingstring = "";
	private String respStr;
	
	/**
	 * Request shape: URL + "/lastIdRetargeting/" + campaign id, with no user id.
	 */
	protected Boolean doInBackground(String... param) {
		
	
		
		boolean resul = true;
		
		HttpClient httpClient = new DefaultHttpClient();
		String metodo = "lastIdRetargeting";
		String esseguro = "false";
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MY_SHARED_PREF", Context.MODE_PRIVATE);
		// The key is read as "idcampaing", spelled as stored; a missing key gives campaign 0.
		int idc = sharedPreferences.getInt("idcampaing", 0);
		HttpGet del;

		if (esseguro.equals("true")) {
			del = new HttpGet(URL + "/auth/" + metodo + "/" + idc);
		} else {
			del = new HttpGet(URL + "/" + metodo + "/" + idc);

		}

		try {

			resp = httpClient.execute(del);
			respStr = EntityUtils.toString(resp.getEntity());

		} catch (Exception ex) {
			resul = false;
		}
		return resul;
	}
	
	protected void onPostExecute(Boolean result) {

		// When the request itself threw, nothing is reported or shown.
		if (result) {
			jsonretargetingstring = respStr;

			if (resp.getStatusLine().getStatusCode() >= 200
					&& resp.getStatusLine().getStatusCode() < 300) {
				
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
				RetargetingContainerJSON container = new RetargetingContainerJSON();
				try {
					// A parse failure leaves the empty container created above, and the check
					// below then skips painting.
					container = mapper.readValue(jsonretargetingstring, RetargetingContainerJSON.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				
				// Painting needs a non-empty list; only its first retargeting is used.
				if(container != null && container.retargetings != null && !container.retargetings.isEmpty()){
					
					paintRetargeting(container.retargetings.get(0));
					
				}

			} else {

				// GA no se ha podido obtener el último mensaje

				try {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					int user_id = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib
							.getInstance(
									getResources().getString(
											R.string.ga_property_id))
							.sendException("FAIRTIME", "MyPaids.java",
									"TaskGetMessages",
									"No se ha podido obtener el último mensaje",
									getApplicationContext(), "" + user_id);
				} catch (GAException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}



private class TaskGetPaymentList extends AsyncTask<String, Integer, Boolean> {
	
	private HttpResponse resp;
	private String URL = utils.Constants.URL;
	private String respStr;
	
	/**
	 * Request shape: URL + "/payments/gt/1000/0/" + user id, with the middle segment fixed.
	 */
	protected Boolean doInBackground(String... param) {

		boolean resul = true;

		HttpClient httpClient = new DefaultHttpClient();
		String uno = "gt/1000/0";
		String metodo = "payments";		
		String esseguro = "false";
	
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MY_SHARED_PREF", Context.MODE_PRIVATE);
		int user_id = sharedPreferences.getInt("iduser", 0);

		HttpGet del;

		if (esseguro.equals("true")) {
			del = new HttpGet(URL + "/auth/" + metodo + "/" + uno + "/" + user_id);
		} else {
			del = new HttpGet(URL + "/" + metodo + "/" + uno+ "/" + user_id);

		}

		try {

			resp = httpClient.execute(del);
			respStr = EntityUtils.toString(resp.getEntity());

		} catch (Exception ex) {
			resul = false;
		}
		return resul;
	}

	protected void onPostExecute(Boolean result) {

			String jsonstringperfil = respStr;
		// A thrown request and a non-2xx status both fall to the error branch; resp is read only
		// when result is true.
		if (result && resp.getStatusLine().getStatusCode() >= 200
					&& resp.getStatusLine().getStatusCode() < 300) {
				

				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
				PaidContainerJSON pd = new PaidContainerJSON();
				try {
					pd = mapper.readValue(jsonstringperfil, PaidContainerJSON.class);
				} catch (IOException e) {
					
					e.printStackTrace();
					// A parse failure reuses the error branch by calling this method again with
					// false, then returns so paintlist is not called with unparsed data.
					onPostExecute(false);
					return;
				}
				
				paintlist(pd);

			} else {

				// GA no se ha podido obtener la lista de pagos

				try {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MY_SHARED_PREF", Context.MODE_PRIVATE);
					int user_id = sharedPreferences.getInt("iduser", 0);
					GoogleAnalyticsLib
							.getInstance(
									getResources().getString(
											R.string.ga_property_id))
							.sendException("FAIRTIME", "MyPaids.java",
									"TaskGetPaymentList",
									"No se ha podido obtener la lista de pagos",
									getApplicationContext(), "" + user_id);
				} catch (GAException e1) {
					e1.printStackTrace();
				}
				// Toast de error de conexión
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));
				TextView text = (TextView) layouttoast
						.findViewById(R.id.tv_toast);
				// This toast uses a fixed literal, while the other tasks use the
				// R.string.conexion_error resource.
				text.setText("Error de conexion");
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
				
			}
	}

}
}
