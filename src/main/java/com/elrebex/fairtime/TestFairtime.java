/*
 * Runs a timed poll screen. It reads a cached poll file, shows its SINGLE questions as list rows
 * with Sí and No buttons, shows its FREE questions as edit boxes in the list footer, and posts the
 * answers to the server. SINGLE answers are kept in each question's duration field as the chosen
 * option id, with 0 meaning unanswered. FREE answers are written back into the question objects
 * when Send is pressed. A one-second timer counts down a value held in ProfileSingleton, and
 * TaskSendPoll either credits the last bid and opens MyPaids or unlocks Send for another try.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import models.AnswerJson;
import models.PollJSON;
import models.ProfileSingleton;
import models.QuestionJSON;
import models.QuestionType;
import models.SendPollQueryJSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.CountDownTimerTask;
import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.QuestionCustomAdapterBis;
import utils.TimerListener;

/**
 * Acts as its own TimerListener, so the CountDownTimerTask scheduled in onCreate is pointed back
 * at processTimer through setListener.
 */
public class TestFairtime extends Activity implements TimerListener{
	/**
	 * Request body built by the send button and serialized by TaskSendPoll on its background
	 * thread; each send attempt replaces it.
	 */
	public SendPollQueryJSON wrappoll;
	protected void onCreate(Bundle savedInstanceState) {

		// initialize timer 
		super.onCreate(savedInstanceState);
		// The Timer runs as a daemon thread, and the task first runs one second after scheduling
		// and then every second.
		timer = new Timer(true);
		task = new CountDownTimerTask();
		task.setListener(this);
		timer.schedule(task, 1000, 1000);
		setContentView(R.layout.activity_test_fairtime);
		// Setting DISPLAY_SHOW_CUSTOM alone also turns off the title and
		// home display, so only the custom view shows.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		// enviamos analiticas
				try{
					// A GAException is only printed, so an analytics failure does not stop the
					// screen from loading.
					GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance( getResources().getString ( R.string.ga_property_id ) );
					ga.sendPageVisited("FAIRTIME", "TestFairtime", this);
				}catch(GAException e){
					e.printStackTrace();
				}

		/* Obtain the JSON Poll from the cached poll file
		 * Explode it and separate Propuse from Free questions
		 *	Print the Propuse with their Yes/No Buttons
		 *	Print the Free questions as a list
		 */	
		loadJSONFromAsset();
		
		ObjectMapper mapper = new ObjectMapper();
		// Lets list fields that hold a single object instead of an array still deserialize, by
		// wrapping that value in a one-element list.
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// If the cache file cannot be read, this empty PollJSON stays in place and the catch below
		// only prints the error.
		polljson = new PollJSON();
		
		String fileLocation = "pollf.json";
		File file = new File(getCacheDir(), fileLocation);		
		
		try {
			polljson = mapper.readValue(file, PollJSON.class);
			// Questions are ordered by ascending sorting_order, compared as doubles, so both lists
			// built below and the sent poll follow that order.
			Collections.sort(polljson.questions, new Comparator<QuestionJSON>() {
						public int compare(QuestionJSON o1,QuestionJSON o2) {
							return Double.compare(o1.sorting_order, o2.sorting_order);
						}
			});
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		//Seek for the Propuse (SINGLE type) questions and add them to the propuseArray
		List<QuestionJSON> init_list = polljson.getQuestions();
		// Only FREE and SINGLE questions are kept; any other type is neither shown nor sent,
		// because final_list is rebuilt from just these two lists.
		for(int i=0;i<init_list.size();i++){
			QuestionType typequestion = init_list.get(i).getType();
				if (typequestion==QuestionType.FREE)
				{boxlist.add(init_list.get(i));
				}
				if (typequestion==QuestionType.SINGLE)
				{
					// For SINGLE questions duration holds the chosen option id, so resetting it to
					// 0 marks the question unanswered whatever the file held.
					init_list.get(i).setDuration(0);
					propuseArray.add(init_list.get(i));
				}
			}
		
		//Initialize Array Adapter for Propuse questions and assign it to the listView
		propuseAdapter = new QuestionCustomAdapterBis(this, R.layout.propuserowbis, propuseArray);
		//set adapter for listview
		propuseList = (ListView) findViewById(R.id.listViewPollFair);
		//register a footer with the list of new elements
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View footer = mInflater.inflate(R.layout.footer_list_fairtest,null);
		
		//get the container 
		container= (LinearLayout) footer.findViewById(R.id.container_list_boxes);
		
		//get the dynamic list into the container
		printEditBoxes(boxlist);
		
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		propuseList.addFooterView(footer);
		propuseList.setAdapter(propuseAdapter);
		// Row clicks only show a toast with the position; the answers themselves come from the Sí
		// and No button handlers.
		propuseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Log.i("List View Clicked", "**********");
			    Toast.makeText(TestFairtime.this, "List View Clicked:" + position, 
			            Toast.LENGTH_LONG).show();
			}});
	}
	
	/**
	 * Walks the view tree depth first. Only EditText values are stored: the EditText id is used as
	 * an index into boxlist, which matches because printEditBoxes gave the i-th box id i for the
	 * i-th FREE question. Each store replaces that question's options with one AnswerJson whose
	 * option id is -1 and whose name is the typed text, even when it is empty. CheckBox and
	 * Spinner values are only logged.
	 */
	private void loopQuestions(ViewGroup vg){
		
		/*
		 * This loop captures all view answers and add them into the boxlist list
		 */
		  for(int i = 0; i < vg.getChildCount(); i++){
		        View v = vg.getChildAt(i);
		        if(v instanceof CheckBox){
		            CheckBox cb = (CheckBox) v;
		            if(cb.isChecked()){
		                String answer = cb.getText().toString();
		                Log.w("ANDROID DYNAMIC VIEWS:", "EdiText: "+answer);
		            }
		        }else if(v instanceof EditText){
		            EditText et = (EditText) v;
		            String answer = et.getText().toString();
		            
		            AnswerJson aux = new AnswerJson();
		            aux.setQuestion_option_id(-1);
		            aux.setName(answer);
		            
		            // A fresh options list on each pass means a resend after a failure overwrites
		            // the earlier answer instead of adding a second one.
		            boxlist.get(et.getId()).setQuestion_options(new ArrayList<AnswerJson>());
		            boxlist.get(et.getId()).getQuestion_options().add(aux);
		            
		            Log.w("ANDROID DYNAMIC VIEWS:", "EdiText: "+answer);
		        }else if(v instanceof Spinner){
		            Spinner sp = (Spinner) v;
		            String answer = sp.getSelectedItem().toString();
		            Log.w("ANDROID DYNAMIC VIEWS:", "Spin: "+answer);
		        }
		        // Recursion runs after the type checks, so nested layouts are searched too, and so
		        // is Spinner, which is itself a ViewGroup.
		        if(v instanceof ViewGroup){
		            ViewGroup gr = (ViewGroup)v;
		            loopQuestions(gr);
		        }
		    }
	}
	/**
	 * FREE questions in sorted order. Index i matches the EditText with id i, and these questions
	 * are sent after the SINGLE ones.
	 */
	List<QuestionJSON> boxlist = new ArrayList<QuestionJSON>();

	/**
	 * Footer layout that receives the labels, the edit boxes and the send button.
	 */
	LinearLayout container;
	/**
	 * For each question, adds a label with its name and an EditText whose id is that question's
	 * index in the list, then adds one send button after all of them.
	 */
	public void printEditBoxes(List<QuestionJSON> questions){
		
		for(int i =0; i < questions.size(); i++){
			QuestionJSON question = questions.get(i);
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			tv.setText(question.getName());
			container.addView(tv);
			
			EditText et = new EditText(this);
			et.setLayoutParams(params);
			et.setId(i);
			container.addView(et);
		}
		
		Button bt_send_ftest;
		bt_send_ftest = new Button(getBaseContext());
		bt_send_ftest.setText(R.string.send);
		bt_send_ftest.setTextColor(getResources().getColor(R.color.fairblack));
		bt_send_ftest.setBackgroundResource(R.drawable.selector_fair_button);
		
		container.addView(bt_send_ftest);
		
		bt_send_ftest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While lock_button is true, taps are ignored. It is set just before the task
				// starts and cleared only on failure, because a successful send finishes the
				// activity.
				if (!lock_button){
				boolean incomplete=false;
				//First of all we obtain all the answers, writing them into
				//the list boxlist with the right ids and answers
				loopQuestions(container);
				// A SINGLE question with duration 0 has neither option chosen, so one unanswered
				// question blocks the whole send.
				for(int i=0;i<propuseArray.size();i++)
					{
						int id = propuseArray.get(i).duration;
						if (id==0)incomplete=true;
					}
					if (!incomplete){
					// Each question is sent as a copy, so the shown one keeps both options for the
					// Yes/No buttons and for a send after a failed one.
					List<QuestionJSON> sent_propuses = new ArrayList<QuestionJSON>();
					for (int i=0;i<propuseArray.size();i++)
						{
							sent_propuses.add(new ObjectMapper().convertValue(propuseArray.get(i), QuestionJSON.class));
							int id = sent_propuses.get(i).duration;	
							if (id!=0)
							{
								// Keeps only the chosen option and expects exactly two options, at
								// indexes 0 and 1. With Sí id 5 first and No id 6 second, duration
								// 6 fails the check and remove(0) leaves No, while duration 5
								// removes index 1 and leaves Sí.
								int auxvalor = sent_propuses.get(i).getQuestion_options().get(0).getQuestion_option_id();
								if (auxvalor==id)sent_propuses.get(i).getQuestion_options().remove(1);
								else sent_propuses.get(i).getQuestion_options().remove(0);
							}
						}
					
					
					// SINGLE answers go first, then the FREE questions that carry the text
					// loopQuestions wrote into them.
					final_list = new ArrayList<QuestionJSON>();
					final_list.addAll(sent_propuses);
					final_list.addAll(boxlist);
					for (int i=0;i<final_list.size();i++){
					}
					polljson.setQuestions(new ArrayList<QuestionJSON>());
					polljson.setQuestions(final_list);
					
					wrappoll = new SendPollQueryJSON();
					SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
					// Missing keys give 0 for both ids, and that 0 is sent unchanged.
					int campaing_id = sharedPreferences.getInt("idcampaing", 0);
					int offer_id =  sharedPreferences.getInt("idoffer", 0);
					
					wrappoll.setCampaign_id(campaing_id);
					wrappoll.setOffer_id(offer_id);
					
					wrappoll.setPoll(polljson);
					
					// Locked before execute, so a second tap during the request does not start a
					// second upload.
					lock_button = true;
					TaskSendPoll tasksendpoll = new TaskSendPoll(); 
					tasksendpoll.execute();
					}
					else{
						//toast [ No se han contestado todas las preguntas ]

						try{
							
							SharedPreferences shared=  getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
							int iduser = shared.getInt("iduser", 0);
							
							// Reports the incomplete poll as an exception event tagged with the
							// stored user id, which is 0 when none is stored.
							GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance( getResources().getString ( R.string.ga_property_id ) );
							ga.sendException("FAIRTIME", "TestFairtime.java", "printEditBoxes", "No se han contestado todas las preguntas", TestFairtime.this.getApplicationContext(), ""+iduser);
						}catch(GAException e){
							e.printStackTrace();
						}
						
						LayoutInflater inflater = getLayoutInflater();
						// Builds a toast from the custom toast layout; the same steps produce
						// every message on this screen.
						View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
							
						TextView tv = (TextView) layouttoast.findViewById(R.id.tv_toast);
						tv.setText(R.string.test_not_complete);
						
						Toast mytoast = new Toast(getBaseContext());
						mytoast.setView(layouttoast);
						mytoast.setDuration(Toast.LENGTH_LONG);
						mytoast.show();
					}
					}
				}
		});
		
	}
	
	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Returns
	 * null if the asset cannot be opened or read.
	 */
	public String loadJSONFromAsset() {
        String json = null;
        try {
                InputStream is = getAssets().open("pollfromserver.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
                ex.printStackTrace();
                return null;
        }
        return json;
}
	long start;
	CountDownTimerTask task;
	Timer timer;

	QuestionCustomAdapterBis propuseAdapter;
	
	ArrayList<QuestionJSON> propuseArray = new ArrayList<QuestionJSON>();
	
	/**
	 * Runs once per tick. The remaining time lives in ProfileSingleton, so it is shared state, and
	 * each call takes one from it. The warning shows only on the tick that lands exactly on 120
	 * (for example, 121 becomes 120). The timeout branch runs at 0 or below.
	 */
	public void processTimer(long tick) {
		long value = start - tick;
		ProfileSingleton.getInstance().time--;
		
		
		if (ProfileSingleton.getInstance().time == 120) {
			LayoutInflater inflater = getLayoutInflater();
			View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
				
			TextView tv = (TextView) layouttoast.findViewById(R.id.tv_toast);
			tv.setText(R.string.hurry_up);
			
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();
		}
		
			if (ProfileSingleton.getInstance().time <= 0) {
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
					
				TextView tv = (TextView) layouttoast.findViewById(R.id.tv_toast);
				tv.setText(R.string.time_out);
				
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
				
				// Cancelling and clearing timer stops further ticks from repeating the timeout,
				// and it lets onDestroy skip a second cancel.
				timer.cancel();
				timer = null;
				Intent myIntent = new Intent(TestFairtime.this,
						MyFairTime.class);
				// NEW_TASK together with CLEAR_TASK clears the current task, so Back cannot return
				// to the expired poll.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
				this.finish();
			}
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is already null after a timeout, so this cancels only when the screen is left some
		// other way.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Toggles the Sí answer for the row that holds v. The stored option id is first mapped to a
	 * state code. With Sí id 5 and No id 6, duration 0 becomes 5. A second press maps 5 to state 1
	 * and clears it to 0. From No, 6 maps to state 2 and switches to 5.
	 */
	public void yesbuttonclicked(View v){
		QuestionCustomAdapterBis.FileHolder fh = propuseAdapter.getViewHolder(v);
		final int positionClicked = propuseAdapter.getPosition(fh);

		QuestionJSON propuse = propuseArray.get(positionClicked);
		
		int auxvalor = propuse.getDuration();
		int auxsi = propuse.getAnswerbyname("S\u00ed").getQuestion_option_id();
		int auxno = propuse.getAnswerbyname("No").getQuestion_option_id();
		
		if (auxvalor==auxsi)auxvalor=1;
		else if (auxvalor==auxno)auxvalor=2;
		
		// 0: unanswered, 1: currently "yes", 2: currently "no"
		switch (auxvalor){
		case 0:
			AnswerJson auxanswer1 = propuse.getAnswerbyname("S\u00ed");
			propuse.setDuration(auxanswer1.getQuestion_option_id());
			break;
		
		case 1:
			propuse.setDuration(0);
			break;
		case 2:
			AnswerJson auxanswer2 = propuse.getAnswerbyname("S\u00ed");
			propuse.setDuration(auxanswer2.getQuestion_option_id());
			break;
		}
		// Redraws the rows so the buttons reflect the new duration values.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	propuseAdapter.notifyDataSetChanged();
		    }
		});
	}
	/**
	 * Mirror of yesbuttonclicked for No: unanswered or Sí becomes No's option id, and pressing No
	 * again while No is chosen clears it to 0.
	 */
	public void nobuttonclicked(View v){
		
		QuestionCustomAdapterBis.FileHolder fh = propuseAdapter.getViewHolder(v);
		final int positionClicked = propuseAdapter.getPosition(fh);

		QuestionJSON propuse = propuseArray.get(positionClicked);
		
		
		int auxvalor = propuse.getDuration();
		int auxsi = propuse.getAnswerbyname("S\u00ed").getQuestion_option_id();
		int auxno = propuse.getAnswerbyname("No").getQuestion_option_id();
		
		if (auxvalor==auxsi)auxvalor=1;
		else if (auxvalor==auxno)auxvalor=2;
		
		switch (auxvalor){
		case 0:
			AnswerJson auxanswer1 = propuse.getAnswerbyname("No");
			propuse.setDuration(auxanswer1.getQuestion_option_id());
			break;
		case 1:
			AnswerJson auxanswer2 = propuse.getAnswerbyname("No");
			propuse.setDuration(auxanswer2.getQuestion_option_id());
			break;
		case 2:
			propuse.setDuration(0);
			break;
		}
		runOnUiThread(new Runnable() {
		    public void run() {
		    	propuseAdapter.notifyDataSetChanged();
		    }
		});
	}

	ListView propuseList;
	/**
	 * Questions actually sent, rebuilt on each send attempt.
	 */
	List<QuestionJSON> final_list;
	
		boolean correct;
		/**
		 * Poll read in onCreate; before sending, its question list is replaced by final_list.
		 */
		PollJSON polljson;
	public boolean lock_button = false;

		/**
		 * Posts wrappoll as JSON off the UI thread, then handles the outcome back on it.
		 */
		public class TaskSendPoll extends AsyncTask<Object, Integer, Boolean> 
	    {
	        /**
	         * Set by doInBackground and read by onPostExecute; it stays null when execute throws.
	         */
	        private HttpResponse resp;
	    private String respStr;
	        
	    private String URL = utils.Constants.URL;
	    
	        @Override
	        protected Boolean doInBackground(Object... params) 
	        {
	
	            boolean resul = true;
	            
	          // esseguro is the constant "false" here, so the request goes to URL plus "/sendPoll"
	          // without the Accept header.
	          String metodo = "sendPoll";
	          String esseguro = "false";
	            
	            
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpPost post;
	            	
	            	if (esseguro.equals("true")){
	            		post = new HttpPost(URL+"/auth/"+metodo);
	                    post.setHeader("content-type", "application/json;charset=UTF-8");
	                    post.setHeader("Accept", "application/json");
	            	}
	            	else{
	            		post = new HttpPost(URL+"/"+metodo);
	            		post.setHeader("content-type", "application/json;charset=UTF-8");
	            	}
	            	
	            try 
	            {
	                // Add your data
	            	ObjectMapper mapper = new ObjectMapper();
	            	
	            	String jsonstring = "";
	            	
	            	// If serialization fails, the error is only printed and the empty string is
	            	// sent as the body.
	            	try {
						jsonstring = mapper.writeValueAsString(wrappoll);
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					ByteArrayEntity entity =  new ByteArrayEntity(jsonstring.getBytes("UTF8"));  
			    
			    	post.setEntity(entity);
	                
	                // Execute HTTP Post Request
	            	
	                resp = httpClient.execute(post);
	                
	                // The body is read fully before the finally block shuts the connection manager
	                // down.
	                respStr = EntityUtils.toString(resp.getEntity());
	                
	                
	            } 
	            catch (Exception e) 
	            {
	                // Any failure, from encoding through reading the body, makes the task report
	                // false.
	                resul = false;
	            }
	            finally
	            {
	                // Runs on success and on failure, so the client's connections are released
	                // either way.
	                httpClient.getConnectionManager().shutdown();
	            }
	            
	            return resul;
	        }
	         
	        @Override
	        protected void onPostExecute(Boolean result) 
	        {   
	        	
	        		// Only 2xx responses count as a completed poll. A request that failed before a
	        		// response arrived gets the same message.
	        		if(result && resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300)
	        		{
	        			// Adds the last bid to the stored balance and adds one to the message
	        			// count, with missing keys read as 0. For example, a balance of 10.5 plus
	        			// a lastbid of 2.0 stores 12.5.
	        			SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
	        			float lastbid = sharedPreferences.getFloat("lastbid", 0);
	        			float total_balance = sharedPreferences.getFloat("total_balance", 0);
	        			int new_messages = sharedPreferences.getInt("new_messages", 0);
	        			
	        			//Writing information related to bids
	        			SharedPreferences.Editor editor = sharedPreferences.edit();
	        			editor.putFloat("total_balance", lastbid + total_balance);
	        			editor.putInt("new_messages",  new_messages + 1);
	        			// commit writes synchronously, so the values are stored before this
	        			// activity finishes.
	        			editor.commit();
	        			//Go to the MyPaids page
	            		Intent myIntent = new Intent(TestFairtime.this, MyPaids.class);
	            		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        			startActivity(myIntent);
	        			TestFairtime.this.finish();
	        			
	        		}
	        		else
	        		{
	        			try{
 							
 							SharedPreferences shared=  getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
 							int iduser = shared.getInt("iduser", 0);
 							
 							GoogleAnalyticsLib ga = GoogleAnalyticsLib.getInstance( getResources().getString ( R.string.ga_property_id ) );
 							// Reports the failed send tagged with the stored user id, which is 0
 							// when none is stored.
 							ga.sendException("FAIRTIME", "TestFairtime.java", "TaskSendPoll", "Error de conexi\u00f3n", TestFairtime.this.getApplicationContext(), ""+iduser);
 						}catch(GAException e){
 							e.printStackTrace();
 						}
	        			//toast [ Ha habido un error en la conexion con el servidor ]
	        			LayoutInflater inflater = getLayoutInflater();
	    				View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
	    					
	    				TextView tv = (TextView) layouttoast.findViewById(R.id.tv_toast);
	    				tv.setText(getString(R.string.conexion_error));
	    				
	    				Toast mytoast = new Toast(getBaseContext());
	    				mytoast.setView(layouttoast);
	    				mytoast.setDuration(Toast.LENGTH_LONG);
	    				mytoast.show();
	        			// After a failed send the answers are left as they are and the button is
	        			// unlocked, so the user can send again.
	           		lock_button= false;
	           	}
	        }
	    }

}
