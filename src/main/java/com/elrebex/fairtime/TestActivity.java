/*
 * Shows a timed questionnaire built at run time from a cached poll file, collects the user's
 * answers and posts them to the server, then moves the user to another screen. onCreate reads the
 * poll twice into two separate objects, both sorted by sorting_order. One copy acts as the option
 * catalogue and drives the widget tree; the other starts empty and receives the chosen options. On
 * the send button the answers are cleared, collected again by walking the views, checked for
 * completeness, wrapped with the campaign and offer ids from shared preferences, and posted by
 * TaskSendPoll. A successful post either opens a follow-up screen or chains TaskSendNotPoll, while
 * lock_button keeps a second send from starting while one is pending. Outside social mode a
 * one-second timer counts down a time budget held in ProfileSingleton and returns the user to
 * MyFairTime when it runs out.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import models.Message;
import models.PollJSON;
import models.ProfileSingleton;
import models.QuestionJSON;
import models.QuestionType;
import models.SendPollQueryJSON;
import models.Test;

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
import utils.TimerListener;

/**
 * Acts as its own click listener for the send button and as the countdown listener handed to
 * CountDownTimerTask.
 */
public class TestActivity extends Activity implements View.OnClickListener, TimerListener {
	
	/**
	 * The same list object as polljson's questions, taken after sorting; storeAnswer scans it to
	 * match a widget id to a question or to one of its options.
	 */
	public List<QuestionJSON> preguntas;
	/**
	 * Answer sheet: a second copy of the poll whose option lists are emptied by initAnswers and
	 * refilled with the chosen options; it is the poll placed in the request.
	 */
	public PollJSON pollaux = new PollJSON();
	/**
	 * Catalogue copy of the poll that keeps its full option lists; widgets are built from it, and
	 * chosen options are looked up in it by label.
	 */
	public PollJSON polljson = new PollJSON();
	/**
	 * Created only when not in social mode, so it stays null there; processTimer and onDestroy set
	 * it to null after cancelling it.
	 */
	Timer timer;
	long start;
	CountDownTimerTask task;
	protected Test test;
	/**
	 * Request body for both tasks; check_alljsonquestions rebuilds it after every stored answer,
	 * so it wraps pollaux together with the campaign and offer ids.
	 */
	public SendPollQueryJSON wrappoll;

	
	/**
	 * Read from the intent; when true there is no countdown, and a successful send leads to
	 * WebActivity instead of the regular result screens.
	 */
	boolean issocial=false;
	/**
	 * Handed on to WebActivity after a successful social send.
	 */
	String urllauncher="";
	/**
	 * Set to true as soon as TaskSendPoll starts; only the connection-error branches of the two
	 * tasks set it back to false, so a failed post can be retried.
	 */
	public boolean lock_button=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		// Shows only the custom view in the action bar, using the centred layout set on the next
		// line.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		try 
		{
			// Reports the page visit; an analytics failure is only printed and does not stop
			// setup.
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME","TestActivity",this);
		} 
		catch (GAException e) 
		{
			e.printStackTrace();
		}
		
		ObjectMapper pollMapper = new ObjectMapper();
		
		issocial = getIntent().getBooleanExtra("issocial", false);
		urllauncher = getIntent().getStringExtra("urllauncher");
		
		// Social mode skips the countdown entirely.
		if(!issocial)
		{
			timer = new Timer(true);
			task = new CountDownTimerTask();
			task.setListener(this);
			// The first tick comes after one second, then one per second; each tick reaches
			// processTimer, which takes one unit off the time budget.
			timer.schedule(task, 1 * 1000l, 1 * 1000l);
		}
		
		loadJSONFromAsset();
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		
		polljson = new PollJSON();
		pollaux = new PollJSON();
		
		String filename = "poll.json";
		
		// Both copies come from the same cached file, so they hold the same questions; reading
		// twice gives two separate object graphs, so emptying the answer lists in pollaux leaves
		// polljson's options intact.
		File file = new File (getCacheDir(), filename);
		
		try 
		{
			polljson = pollMapper.readValue(file,PollJSON.class);
			
			// Ascending sorting_order is also the on-screen order; Collections.sort is stable, so
			// the two copies end up in the same order, which storeAnswer needs because it uses an
			// index found in polljson to reach the matching question in pollaux.
			Collections.sort(polljson.questions, new Comparator<QuestionJSON>() 
			{
			    @Override
			    public int compare(final QuestionJSON object1, final QuestionJSON object2) 
			    {
			        return Double.compare(object1.sorting_order, object2.sorting_order) ;
			    }
			} );
		} 
		catch (IOException e1) 
		{
			// On a read error the freshly created PollJSON set just above is kept and the stack
			// trace is printed; the rest of onCreate still runs.
			e1.printStackTrace();
		}
		
		try 
		{
			pollaux = pollMapper.readValue(file,PollJSON.class);
			
			Collections.sort(pollaux.questions, new Comparator<QuestionJSON>() 
			{
			    @Override
			    public int compare(final QuestionJSON object1, final QuestionJSON object2) 
			    {
			        return Double.compare(object1.sorting_order, object2.sorting_order) ;
			    }
			} );
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		// Starts the answer sheet empty; onClick repeats this through resetAnswers before each
		// collection.
		for (int i = 0; i < pollaux.getQuestions().size(); i++) 
		{
			pollaux.getQuestions().get(i).initAnswers();
		}
		
		// Taken after the sort, so its order is the display order.
		preguntas = polljson.getQuestions();

		LinearLayout container = (LinearLayout) findViewById(R.id.linearLayoutTest);

		printQuestions(container,polljson.getQuestions());
		
		Button bt_send = (Button)findViewById(R.id.bt_test_send);
		bt_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_fair_button));
		bt_send.setOnClickListener(this);
	}
	
	/**
	 * Adds a caption and then the input widgets for each question, choosing the widget from the
	 * question type. The ids given to the widgets are what loopQuestions reads back later:
	 * spinners and text fields get the question id, while radio buttons and check boxes get the
	 * option id of their label. This difference is why storeAnswer has two matching modes.
	 */
	public void printQuestions(LinearLayout container, List<QuestionJSON> questions)
	{
		for (int i = 0; i < questions.size(); i++) 
		{
			QuestionJSON question = questions.get(i);
			QuestionType qtype = question.getType();
			List<String> options = question.obtainAnswersStrings();
			
			TextView tv = new TextView(this);
			tv.setText(question.getName());
			container.addView(tv);	
			
			switch (qtype) 
			{
				case SINGLE:
					// Example: a SINGLE question with three options gets a spinner; one with two
					// options, or fewer, gets a horizontal radio group.
					if (question.obtainAnswersStrings().size() > 2) 
					{
						Spinner spin = new Spinner(this);
								
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								this, 
									android.R.layout.simple_spinner_item,question.obtainAnswersStrings());
						
						spin.setAdapter(dataAdapter);
						// Question id, so loopQuestions reports the selection with ismultiple
						// false.
						spin.setId(question.getQuestion_id());
						container.addView(spin);
					}
					else
					{
						
						RadioGroup rg=new RadioGroup(this);
						rg.setOrientation(RadioGroup.HORIZONTAL);
						for (int j = 0; j < question.obtainAnswersStrings().size();j++) 
						{							
							RadioButton rb = new RadioButton(this);
							rb.setText(options.get(j));		
							// Option id found by label text; storeAnswer later finds the option
							// again by label and checks that this id matches.
							rb.setId(question.getAnswerbyname(options.get(j)).getQuestion_option_id());
							rg.addView(rb);							
						}
						container.addView(rg);					
					}
					break;
					
				case MULTIPLE:
					// One separate check box per option, placed directly in the container, so
					// several can be ticked at once.
					for (int j = 0; j < question.obtainAnswersStrings().size(); j++)
					{
						CheckBox cb = new CheckBox(this);
						cb.setText(options.get(j));
						cb.setId(question.getAnswerbyname(options.get(j)).getQuestion_option_id());
						container.addView(cb);
					}
					break;
					
				case FREE:
					EditText et = new EditText(this);
					// A FREE question gets only a text field; storeAnswer builds its answer from
					// the typed text.
					et.setId(question.getQuestion_id());
					container.addView(et);
					break;
			}
		}
	}

	/**
	 * Depth-first walk of the view tree that turns each filled widget into a storeAnswer call.
	 * Check boxes and radio buttons report only when checked, while text fields and spinners
	 * always report. An empty text field therefore still yields an answer with an empty name,
	 * which onClick counts as incomplete.
	 */
	private void loopQuestions(ViewGroup viewgroup) 
	{

		for (int i = 0; i < viewgroup.getChildCount(); i++) 
		{
			View child = viewgroup.getChildAt(i);
			String answer = "";

			if (child instanceof CheckBox) 
			{				
				CheckBox cb = (CheckBox)child;
				
				if(cb.isChecked())
				{
					answer = cb.getText().toString();
					Log.w("ANDROID DYNAMIC VIEWS:", "EdiText: " + answer);
					storeAnswer(cb.getId(), answer, true);
				}
			} 
			else if (child instanceof EditText) 
			{
				EditText et = (EditText)child;
				answer = et.getText().toString();
				Log.w("ANDROID DYNAMIC VIEWS:", "EdiText: " + answer);	
				storeAnswer(et.getId(), answer, false);
			} 
			else if (child instanceof Spinner) 
			{
				Spinner sp = (Spinner)child;
				// A spinner with a non-empty adapter selects its first item by default, and
				// spinners are built only for questions with more than two options, so such a
				// question always produces an answer.
				answer = sp.getSelectedItem().toString();
				Log.w("ANDROID DYNAMIC VIEWS:", "Spin: " + answer);	
				storeAnswer(sp.getId(), answer, false);
			} 
			else if (child instanceof RadioButton) 
			{
				RadioButton rb = (RadioButton)child;
				
				if(rb.isChecked())
				{
					answer = rb.getText().toString();
					Log.w("ANDROID DYNAMIC VIEWS:", "RadioButton: " + answer);	
					// Passed as true because a radio button's id is an option id, not a question
					// id.
					storeAnswer(rb.getId(), answer, true);
				}
			} 

			// The recursion is what reaches the radio buttons, which sit inside their RadioGroup
			// and not directly in the container.
			if (child instanceof ViewGroup)
				loopQuestions((ViewGroup) child);
		}
	}
	
	/**
	 * Starts the walk at the questionnaire container; answers accumulate in pollaux, so callers
	 * clear it first with resetAnswers.
	 */
	public void saveAnswers()
	{
		LinearLayout root = (LinearLayout) findViewById(R.id.linearLayoutTest);
		loopQuestions(root);
	}
	
	/**
	 * Empties every answer list in pollaux; this is needed before each collection because
	 * storeAnswer only appends, and a second press of send would otherwise list each choice twice.
	 */
	public void resetAnswers()
	{
		for (int i = 0; i < pollaux.getQuestions().size(); i++) 
		{
			pollaux.getQuestions().get(i).initAnswers();
		}
	}
	
	/**
	 * Appends one answer to the matching question in pollaux, then rebuilds wrappoll. With
	 * ismultiple true, id is an option id: each question is searched for an option whose label
	 * equals answer and whose option id equals id. Example: a ticked box "Yes" with id 12 matches
	 * question 5, whose "Yes" option has id 12, but not question 7, whose "Yes" has id 30. With
	 * ismultiple false, id is a question id, and the text is either wrapped as a free answer or
	 * mapped to the option with that label.
	 */
	public void storeAnswer(int id, String answer, boolean ismultiple)
	{
		for (int i = 0; i < preguntas.size(); i++)	
		{
			if(ismultiple)
			{				
				if(preguntas.get(i).getAnswerbyname(answer)!=null)
					if(preguntas.get(i).getAnswerbyname(answer).getQuestion_option_id()==id)
					{
						QuestionJSON auxquestion = polljson.getQuestionbyId(preguntas.get(i).getQuestion_id());
						// The index found in polljson is reused on pollaux; this works only
						// because both lists were sorted the same way from the same file.
						int posicion = polljson.indexOfId(preguntas.get(i).getQuestion_id());
							
						// The option added to pollaux is the one looked up in polljson's question.
						AnswerJson auxanswer = auxquestion.getAnswerbyname(answer);
						
						if(preguntas.get(i).getQuestion_options()!=null)
						{
							pollaux.questions.get(posicion).question_options.add(auxanswer);
						}
						else
						{
							ArrayList<String> aux = new ArrayList<String>();
							aux.add(answer);
							
							pollaux.questions.get(posicion).question_options = new ArrayList<AnswerJson>();
							
							pollaux.questions.get(posicion).question_options.add(auxanswer);
						}
							
					}
			}
			else
			{
				if(preguntas.get(i).getQuestion_id()==id)
				{
					ArrayList<String> aux = new ArrayList<String>();
					aux.add(answer);
					
					QuestionJSON auxquestion = polljson.getQuestionbyId(id);
					int posicion = polljson.indexOfId(id);
					
					QuestionType tipo = auxquestion.getType();
					
					// Free text has no catalogue option, so a new answer is made with option id -1
					// and the question id taken from pollaux's question; a blank field gives an
					// empty name here.
					if(tipo==QuestionType.FREE)
					{
						AnswerJson answerfree = new AnswerJson();
						answerfree.setName(answer);
						answerfree.setQuestion_option_id(-1);
						answerfree.question_id=pollaux.questions.get(posicion).getQuestion_id();
						
						pollaux.questions.get(posicion).question_options.add(answerfree);
					}
					else
					{					
						// Spinner case: the selected label is mapped back to its option in the
						// catalogue.
						AnswerJson auxanswer = auxquestion.getAnswerbyname(answer);
						pollaux.questions.get(posicion).question_options.add(auxanswer);
					}
				}
			}
		}
		// Called at the end of every storeAnswer call, so wrappoll is rebuilt after each stored
		// answer.
		check_alljsonquestions();
	}
	
	public void check_allquestions()
	{
		for (int i = 0; i < preguntas.size(); i++)
		{
			String valor="";
			
			if(preguntas.get(i).getQuestion_options()!=null)
			{
				List<AnswerJson> answers = preguntas.get(i).getQuestion_options();
				
				for (int j = 0; j < answers.size(); j++) 
				{
					valor+=" "+answers.get(j).getName();
				}
			}
		}
	}
	
	/**
	 * Builds a new request wrapper from the campaign and offer ids kept in shared preferences,
	 * which default to 0 when absent, plus the pollaux answer sheet.
	 */
	public void check_alljsonquestions()
	{
		wrappoll = new SendPollQueryJSON();
		
		SharedPreferences sharedPreferences = this.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE);	
		int campaing_id = sharedPreferences.getInt("idcampaing", 0);
		int offer_id = sharedPreferences.getInt("idoffer", 0);
		
		wrappoll.setCampaign_id(campaing_id);
		wrappoll.setOffer_id(offer_id);
		wrappoll.setPoll(pollaux);		
	}

	/**
	 * Result of the last completeness check in onClick; true means at least one question has no
	 * usable answer.
	 */
	boolean invalidate=false;
	
	/**
	 * Handles only the send button. It resets and collects the answers again, then checks that
	 * every question has at least one answer and that no answer has an empty name. It then either
	 * starts TaskSendPoll and locks the button, or reports the gap and clears the collected
	 * answers.
	 */
	@Override
	public void onClick(View v) 
	{
		Log.w("ANDROID DYNAMIC VIEWS:", "View Id: " + v.getId());
		
		switch (v.getId()) 
		{
			case R.id.bt_test_send:
				// While a send is in flight its poll is left alone; each send collects the answers afresh.
				if(lock_button)
					break;
				resetAnswers();
				saveAnswers();
				
				invalidate=false;
				
				// Example: a MULTIPLE question with no box ticked leaves an empty list, and a
				// blank FREE question gets one answer named ""; either case sets invalidate.
				for (int i = 0; i < pollaux.questions.size(); i++) 
				{
					if(pollaux.questions.get(i).question_options!=null)
					{
						if(pollaux.questions.get(i).question_options.size()!=0)
						{
							String valor="";
							List<AnswerJson> answers = pollaux.questions.get(i).question_options;
							
							for (int j = 0; j < answers.size(); j++) 
							{
								valor+=" "+answers.get(j).getName();
								
								if(answers.get(j).getName().equals(""))
									invalidate=true;
							}
						}
						else
						{
							invalidate=true;
						}
					}
					else
					{
						invalidate=true;
					}
				}
				
				if(!lock_button && !invalidate)
				{
					TaskSendPoll tasksendpoll = new TaskSendPoll();
					tasksendpoll.execute();
					lock_button=true;
				}
				
				if(invalidate)
				{
					try 
					{			
						SharedPreferences shared = this.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE);
						int iduser = shared.getInt("iduser", 0); 
						
						// The user id comes from shared preferences, 0 when absent, and is sent as
						// text with the analytics event.
						GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME","TestActivity.java","onClick","No se ha contestado a todas las preguntas",getApplicationContext(),""+iduser);
					} 
					catch (GAException e) 
					{
						e.printStackTrace();
					}
					
					LayoutInflater inflater = getLayoutInflater();
					
					// Inflates the shared custom toast layout; each message on this screen is
					// shown this same way.
					View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));

					TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
					tv.setText(R.string.test_not_complete);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();		

					// Leaves pollaux empty again after a failed check; the next press collects
					// every answer again.
					resetAnswers();
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Reads the asset pollfromserver.json into a UTF-8 string, sizing the buffer from available()
	 * and filling it with a single read; returns null if opening or reading throws.
	 */
	public String loadJSONFromAsset() 
	{
	    String json = null;
	    try 
	    {
	        InputStream is = getAssets().open("pollfromserver.json");

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");
	    } 
	    catch (IOException ex) 
	    {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}

	/**
	 * Called on each countdown tick, and each call removes one unit from the time budget shared
	 * through ProfileSingleton, so with one-second ticks the budget counts seconds. Example: a
	 * budget of 121 becomes 120 and the hurry-up toast shows; later 1 becomes 0, and the user is
	 * sent to MyFairTime with a time-out toast.
	 */
	@Override
	public void processTimer(long tick) {
		long elapsed = start - tick;
		
		ProfileSingleton.getInstance().time = ProfileSingleton.getInstance().time - 1;
		
		if(ProfileSingleton.getInstance().time<=0)
		{
			// Cancelled and set to null here, so no further ticks are scheduled and onDestroy does
			// not cancel it again.
			timer.cancel();
			timer=null;
			
			LayoutInflater inflater = getLayoutInflater();
			
			View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));

			TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
			tv.setText(R.string.time_out);
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();
			
			Intent myIntent = new Intent(this, MyFairTime.class);
			// CLEAR_TASK together with NEW_TASK removes this activity along with the rest of its
			// task, so no finish() call is needed.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	startActivity(myIntent);
		}
		
		// The budget drops by exactly one per tick, so this branch fires once as the count passes
		// 120.
		if(ProfileSingleton.getInstance().time==120)
		{
			LayoutInflater inflater = getLayoutInflater();
			
			View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));

			TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
			tv.setText(R.string.hurry_up);
			Toast mytoast = new Toast(getBaseContext());
			mytoast.setView(layouttoast);
			mytoast.setDuration(Toast.LENGTH_LONG);
			mytoast.show();
		}
	}
	
	/**
	 * Stops the countdown if it is still running; timer is null in social mode and after a
	 * time-out.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
					
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
	}

	/**
	 * Back returns to MyFairTime in a new, cleared task in place of the default back navigation;
	 * super is not called.
	 */
	@Override
	public void onBackPressed() 
	{					
		Intent myIntent = new Intent(this, MyFairTime.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	startActivity(myIntent);
    	finish();
		
	}
	
	/**
	 * Posts wrappoll as JSON to the sendPoll endpoint on a background thread, then in
	 * onPostExecute, on the UI thread, routes the user by mode and by result.
	 */
	public class TaskSendPoll extends AsyncTask<Object, Integer, Boolean>
	{		
		private HttpResponse resp;
		private String respStr;			
		private String URL = utils.Constants.URL;
		
		private int _random=3;

		protected Boolean doInBackground(Object... params) 
		{
			boolean resul = true;
			String metodo = "sendPoll";
			
			String esseguro = "false";
			
			HttpClient httpClient = new DefaultHttpClient();// creamos el objeto cliente.
			HttpPost post;
	           
			// esseguro is fixed to "false", so the unauthenticated URL is the branch taken.
			if (esseguro.equals("true"))
			{
				post = new HttpPost(URL + "/auth/" + metodo);// creamos la URL post para la petición autenticada.
				post.setHeader("content-type", "application/json;charset=UTF-8");
				post.setHeader("Accept", "application/json");
			}
			else
			{
				post = new HttpPost(URL + "/" + metodo);// creamos la URL para la petición no autenticada.
				post.setHeader("content-type", "application/json;charset=UTF-8");
			}			
			
			try
			{				
				ObjectMapper mapper = new ObjectMapper(); 				   
				String jsonstring="";
 				   
 			    try 
 			    {
 				    // On a serialization error jsonstring stays empty and the post still goes out
 				    // with an empty body.
 				    jsonstring = mapper.writeValueAsString(wrappoll); 				    	
 			    } 
 			    catch (JsonGenerationException e) 
 			    {
 				    e.printStackTrace();
 			    } 
 			    catch (JsonMappingException e) 
 			    {
 				    e.printStackTrace();
 			    } 
 			    catch (IOException e) 
 			    {
 				    e.printStackTrace();
 			    }
	
	            ByteArrayEntity entity = new ByteArrayEntity(jsonstring.getBytes("UTF8"));
	
	            post.setEntity(entity);
	
	            // Any exception from here on, such as a network failure, makes resul false; if
	            // execute itself throws, resp stays null.
	            resp = httpClient.execute(post);
	            respStr = EntityUtils.toString(resp.getEntity());				
	        } 
	        catch (Exception e) 
	        {				
				resul = false;
			}
	
			return resul; //true si la petición se pudo completar
		}
		
		protected void onPostExecute(Boolean resul) 
		{
	            // resul is tested first, so resp is not read when the request threw; any status
	            // from 200 to 299 counts as success.
	            if (resul && resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300) 
	            {
	            	if(issocial)
	            	{
	            		try
	            		{//Para el caso de social
			            	// Social path: the answered offer is saved as a retargeting message
			            	// and its bid is credited before WebActivity opens.
			            	SharedPreferences sharedPreferences = TestActivity.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			            	float lastbid = sharedPreferences.getFloat("lastbid", 0);
			            	float total_balance = sharedPreferences.getFloat("total_balance",0);
			            	int new_messages = sharedPreferences.getInt("new_messages",0);
			            	
			            	// Missing string keys fall back to the text "null", not to a null
			            	// reference.
			            	String description = sharedPreferences.getString("retargeting_description","null");
			            	String url = sharedPreferences.getString("retargeting_url","null");
			            	String image = sharedPreferences.getString("retargeting_filename","null");
			            	String name = sharedPreferences.getString("retargeting_name","null");
			            	int retargeting_id=sharedPreferences.getInt("retargeting_id",0);
			            	String brand_name=sharedPreferences.getString("retargeting_brand","null");
			            	
			            	Message message = new Message(name, description, url, image,false,retargeting_id,brand_name);
			            			            
			            	List<Message> list_messages = new ArrayList<Message>();										
							  
			            	ObjectMapper mapper = new ObjectMapper();
			            	// ACCEPT_SINGLE_VALUE_AS_ARRAY lets a file that holds a single message
			            	// object still be read as a one-element list.
			            	mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
							String filename = "retargeting.json";
							boolean vacio=false;
							
							File file = new File (getCacheDir(), filename);
							
							try 
							{
								list_messages = mapper.readValue(file, mapper.getTypeFactory().constructCollectionType(List.class, Message.class));
							} 
							catch (IOException e1) 
							{
								e1.printStackTrace();
								// A missing or unreadable file starts a new list instead, and that
								// list then overwrites the file.
								vacio=true;
							}
			            	
			            	if(list_messages!=null && !vacio)
			            	{			            		
			            		list_messages.add(message);
			            	}
			            	else
			            	{
			            		list_messages=new ArrayList<Message>();
			            		list_messages.add(message);
			            	}
			            	
			            	ObjectMapper mapper2=new ObjectMapper();	            	
			            	   
							try 
							{
								mapper2.writeValue(file, list_messages);
							} 
							catch (JsonGenerationException e) 
							{
								e.printStackTrace();
							} 
							catch (JsonMappingException e) 
							{
								e.printStackTrace();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
			            	
			            	Editor editor = TestActivity.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
							// Example: lastbid 0.5 and total_balance 3.0 store 3.5; new_messages 2
							// becomes 3.
							editor.putFloat("total_balance",lastbid+total_balance );
			            	editor.putInt("new_messages", new_messages+1);
					    	editor.commit();
					    	
					    	Intent myIntent = new Intent(TestActivity.this, WebActivity.class);
							myIntent.putExtra("urllauncher", urllauncher);
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        	startActivity(myIntent);
				        	
				        	finish();
	            		}
	            		catch(Exception exception)
	            		{
	            			// Any exception on the social path ends here and is reported, both to
	            			// analytics and in a toast, as page not found.
	            			try 
		        			{			
		        				SharedPreferences shared = TestActivity.this.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE);
		        				int iduser = shared.getInt("iduser", 0); 
		        				
		        				GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME","TestActivity.java","TaskSendPoll","Página no encontrada",getApplicationContext(),""+iduser);
		        			} 
		        			catch (GAException e) 
		        			{
		        				e.printStackTrace();
		        			}
		        			
							LayoutInflater inflater = getLayoutInflater();
							View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));

							TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
							tv.setText(R.string.page_not_found);
							Toast mytoast = new Toast(getBaseContext());
							mytoast.setView(layouttoast);
							mytoast.setDuration(Toast.LENGTH_LONG);
							mytoast.show();
							
	            		}
	            	}
	            	else
	            	{
	            		// Una de cada diez veces se abre el test; si no, se envía afterPoll
	            		_random = (int) (Math.random() * 100);
	            		// Example: Math.random() giving 0.537 yields 53, then 3, so afterPoll is
	            		// sent; only 0, 10, 20 and so on up to 90 open TestFairtime.
	            		_random = _random % 10;
	            		
	            		if(_random==0)
	            		{
	            			// TestFairtime opens in a new, cleared task, which also removes this
	            			// screen.
	            			Intent myIntent = new Intent(TestActivity.this, TestFairtime.class);
	            			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            			startActivity(myIntent);
	            		}
	            		else
	            		{
	            			TaskSendNotPoll tasknotpoll = new TaskSendNotPoll();
	            			tasknotpoll.execute();
	            		}
	            	}										
	            } 		        
	            else
	            {
		        	// Reached when the request threw or the status is outside 200 to 299; setting
		        	// lock_button back to false at the end of this branch lets the user press send
		        	// again.
		        	try 
		        	{			
		        		SharedPreferences shared = TestActivity.this.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE);
		        		int iduser = shared.getInt("iduser", 0); 
		        					        			
		        		GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME","TestActivity.java","TaskSendPoll","Error de conexión",getApplicationContext(),""+iduser);
		        	} 
		        	catch (GAException e) 
		        	{
		        		e.printStackTrace();
		        	}
	
					 LayoutInflater inflater = getLayoutInflater();
					 View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));
				
					 TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
					 tv.setText(getString(R.string.conexion_error));
									 
					 Toast mytoast = new Toast(getBaseContext());
					 mytoast.setView(layouttoast);
					 mytoast.setDuration(Toast.LENGTH_LONG);
					 mytoast.show();
					 
					 lock_button=false;
	            }       
		}
	}
	
	/**
	 * Sends the same wrappoll body as TaskSendPoll, but to the afterPoll endpoint. On success it
	 * credits the stored bid in both modes, then opens WebActivity in social mode or MyPaids
	 * otherwise.
	 */
	public class TaskSendNotPoll extends AsyncTask<Object, Integer, Boolean>
	{		
		private HttpResponse resp;
		private String respStr;			
		private String URL = utils.Constants.URL;
		
		private int _random=3;

		protected Boolean doInBackground(Object... params) 
		{
			boolean resul = true;
			String metodo = "afterPoll";
			
			String esseguro = "false";
			
			HttpClient httpClient = new DefaultHttpClient();// creamos el objeto cliente.
			HttpPost post;
	           
			if (esseguro.equals("true"))
			{
				post = new HttpPost(URL + "/auth/" + metodo);// creamos la URL post para la petición autenticada.
				post.setHeader("content-type", "application/json;charset=UTF-8");
				post.setHeader("Accept", "application/json");
			}
			else
			{
				post = new HttpPost(URL + "/" + metodo);// creamos la URL para la petición no autenticada.
				post.setHeader("content-type", "application/json;charset=UTF-8");
			}			
			
			try
			{				
				ObjectMapper mapper = new ObjectMapper(); 				   
				String jsonstring="";
 				   
 			    try 
 			    {
 				    jsonstring = mapper.writeValueAsString(wrappoll); 				    	
 			    } 
 			    catch (JsonGenerationException e) 
 			    {
 				    e.printStackTrace();
 			    } 
 			    catch (JsonMappingException e) 
 			    {
 				    e.printStackTrace();
 			    } 
 			    catch (IOException e) 
 			    {
 				    e.printStackTrace();
 			    }
	
	            ByteArrayEntity entity = new ByteArrayEntity(jsonstring.getBytes("UTF8"));
	
	            post.setEntity(entity);
	
	            resp = httpClient.execute(post);
	            respStr = EntityUtils.toString(resp.getEntity());				
	        } 
	        catch (Exception e) 
	        {				
				resul = false;
			}
	
			return resul; //true si la petición se pudo completar
		}
		
		protected void onPostExecute(Boolean resul) 
		{
	            // Same guard as in TaskSendPoll: resp is read only after a completed request, and
	            // only a 2xx status counts as success.
	            if (resul && resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300) 
	            {
	            	// Social path matches TaskSendPoll's: the retargeting message is saved, the
	            	// bid is credited, and WebActivity opens with urllauncher.
	            	if(issocial)
	            	{
	            		try
	            		{
			            	SharedPreferences sharedPreferences = TestActivity.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
			            	float lastbid = sharedPreferences.getFloat("lastbid", 0);
			            	float total_balance = sharedPreferences.getFloat("total_balance",0);
			            	int new_messages = sharedPreferences.getInt("new_messages",0);
			            	
			            	String description = sharedPreferences.getString("retargeting_description","null");
			            	String url = sharedPreferences.getString("retargeting_url","null");
			            	String image = sharedPreferences.getString("retargeting_filename","null");
			            	String name = sharedPreferences.getString("retargeting_name","null");
			            	int retargeting_id=sharedPreferences.getInt("retargeting_id",0);
			            	String brand_name=sharedPreferences.getString("retargeting_brand","null");
			            	
			            	Message message = new Message(name, description, url, image,false,retargeting_id,brand_name);
			            			            
			            	List<Message> list_messages = new ArrayList<Message>();										
							  
			            	ObjectMapper mapper = new ObjectMapper();
			            	mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
							String filename = "retargeting.json";
							boolean vacio=false;
							
							File file = new File (getCacheDir(), filename);
							
							try 
							{
								list_messages = mapper.readValue(file, mapper.getTypeFactory().constructCollectionType(List.class, Message.class));
							} 
							catch (IOException e1) 
							{
								e1.printStackTrace();
								vacio=true;
							}
			            	
			            	if(list_messages!=null && !vacio)
			            	{			            		
			            		list_messages.add(message);
			            	}
			            	else
			            	{
			            		list_messages=new ArrayList<Message>();
			            		list_messages.add(message);
			            	}
			            	
			            	ObjectMapper mapper2=new ObjectMapper();	            	
			            	   
							try 
							{
								mapper2.writeValue(file, list_messages);
							} 
							catch (JsonGenerationException e) 
							{
								e.printStackTrace();
							} 
							catch (JsonMappingException e) 
							{
								e.printStackTrace();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
			            	
			            	Editor editor = TestActivity.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
							editor.putFloat("total_balance",lastbid+total_balance );
			            	editor.putInt("new_messages", new_messages+1);
					    	editor.commit();
					    	
					    	Intent myIntent = new Intent(TestActivity.this, WebActivity.class);
							myIntent.putExtra("urllauncher", urllauncher);
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        	startActivity(myIntent);
				        	
				        	finish();
	            		}
	            		catch(Exception exception)
	            		{
	            			try 
		        			{			
		        				SharedPreferences shared = TestActivity.this.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE);
		        				int iduser = shared.getInt("iduser", 0); 
		        				
		        				GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME","TestActivity.java","TaskSendNotPoll","Página no encontrada",getApplicationContext(),""+iduser);
		        			} 
		        			catch (GAException e) 
		        			{
		        				e.printStackTrace();
		        			}
	            			
							LayoutInflater inflater = getLayoutInflater();
							View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));

							TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
							tv.setText(R.string.page_not_found);
							Toast mytoast = new Toast(getBaseContext());
							mytoast.setView(layouttoast);
							mytoast.setDuration(Toast.LENGTH_LONG);
							mytoast.show();
	            		}
	            	}
	            	else
	            	{
	            		// Non-social path adds lastbid to total_balance and counts one new
	            		// message, without touching retargeting.json.
	            		SharedPreferences sharedPreferences = TestActivity.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		            	float lastbid = sharedPreferences.getFloat("lastbid", 0);
		            	float total_balance = sharedPreferences.getFloat("total_balance",0);
		            	int new_messages = sharedPreferences.getInt("new_messages",0);
		            	
		            	Editor editor = TestActivity.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
						editor.putFloat("total_balance",lastbid+total_balance );
		            	editor.putInt("new_messages", new_messages+1);
				    	editor.commit();
				    	
				    	// MyPaids opens in a new, cleared task, and finish() then closes this
				    	// screen as well.
				    	Intent myIntent = new Intent(TestActivity.this, MyPaids.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        	startActivity(myIntent);
			        	
			        	finish();
	            	}										
	            } 		        
	            else
	            {
		        	// Failure branch: reports a connection error to analytics and in a toast, then
		        	// unlocks the send button.
		        	try 
		        	{			
		        		SharedPreferences shared = TestActivity.this.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE);
		        		int iduser = shared.getInt("iduser", 0); 
		        					        			
		        		GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME","TestActivity.java","TaskSendNotPoll","Error de conexión",getApplicationContext(),""+iduser);
		        	} 
		        	catch (GAException e) 
		        	{
		        		e.printStackTrace();
		        	}
	
					 LayoutInflater inflater = getLayoutInflater();
					 View layouttoast = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout));
				
					 TextView tv = (TextView)layouttoast.findViewById(R.id.tv_toast);
					 tv.setText(getString(R.string.conexion_error));
									 
					 Toast mytoast = new Toast(getBaseContext());
					 mytoast.setView(layouttoast);
					 mytoast.setDuration(Toast.LENGTH_LONG);
					 mytoast.show();
					 
					 // Releases the send button after a failed afterPoll request, so a further
					 // press starts the whole send again from sendPoll.
					 lock_button=false;
	            }       
		}
	}
}
