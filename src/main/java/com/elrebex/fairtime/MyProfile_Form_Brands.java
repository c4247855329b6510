/*
 * Lets the user pick brands, or interest categories when the "modo" extra is "categories", for the
 * profile held in ProfileSingleton, and then opens MySettings or IntroAccount. fillarray builds
 * the fixed options from string resources, marks those already in the profile in _selections and
 * keeps profile entries outside the options in lista_outside; saveSelectedBrands turns both into
 * the checked rows of a multi-choice ListView framed by a header and a footer. The header button
 * opens a dialog over _options and _selections, and the footer text box adds free-text rows. The
 * next-step button gathers the checked rows and either stores them in ProfileSingleton or also
 * posts the encoded profile through TaskSendProfile. Which of these happens, and where the screen
 * goes next, depends on the comes_from_settings and first_form preferences and on the mode.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.ProfileJSON;
import models.ProfileSingleton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.ProfileCastingUtilsEncode;

public class MyProfile_Form_Brands extends Activity {
	
	/**
	 * _options holds the fixed choices shown in the dialog and _selections their checked states,
	 * index for index; fillarray replaces both with arrays of the option count, 45 in categories
	 * mode and 182 otherwise.
	 */
	protected CharSequence[] _options = {};
	/**
	 * Sized from the empty initial _options, so it has length zero until fillarray runs.
	 */
	protected boolean[] _selections =  new boolean[_options.length];
	Button btnbrands;
	EditText brandsbox ;
	/**
	 * Labels of the list rows in order. Row i of this list sits at ListView position i+1, because
	 * the header takes position 0.
	 */
	ArrayList<String> listItems=new ArrayList<String>();
	/**
	 * Rebuilt by the row-click listener from the checked rows on each tap.
	 */
	ArrayList<String> brands_selected=new ArrayList<String>();
	/**
	 * Filled by the next-step button with the checked row labels and handed to ProfileSingleton.
	 */
	ArrayList<String> final_brands=new ArrayList<String>();
	/**
	 * The profile's current interest fields or brands from ProfileSingleton; it stays null when
	 * the singleton returns null, and then no option starts selected.
	 */
	List<String> profile_list;
	/**
	 * Entries that are not fixed options: profile entries found by fillarray plus text added by
	 * add_item. saveSelectedBrands appends them after the dialog choices, so they remain after
	 * each dialog OK.
	 */
	List<String> lista_outside=new ArrayList<String>();
	ArrayAdapter<String> adapter;
	ListView lView;
	/**
	 * Read from the "modo" extra; compared with "categories" when building the screen and with
	 * "brands" when saving.
	 */
	String modo;
	/**
	 * Read from the first_form preference, which defaults to true. In brands mode it decides
	 * between only storing the selection and also sending the profile.
	 */
	boolean firsttime;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile__form__brands);
		
		// Shows only the custom action-bar view, the centred layout set just below.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		final LinearLayout progress_bar=(LinearLayout) findViewById(R.id.progressbar);

		// Display width in pixels, used only to size the progress bar.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		// A GA failure is only printed, so the screen still opens.
		try {
			// send page visits to GA - Name of view to be shown in GA
			GoogleAnalyticsLib gaLib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
			gaLib.sendPageVisited("FAIRTIME", "MyProfile_Form_Brands", this);
		} catch(GAException gae) {
			gae.printStackTrace();
		}

		SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF",MODE_PRIVATE);
		firsttime=shared.getBoolean("first_form", true);
		
		// The starting intent must supply "modo": every later branch calls modo.equals.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			if(bundle.getString("modo")!=null)
			modo=bundle.getString("modo");			
		}

		// Both modes set the progress bar to five sixths of the display width, dividing first in
		// integers: 1080 gives 1080/6*5 = 900, and 1000 gives 166*5 = 830.
		if(modo.equals("categories")){
			progress_bar.setLayoutParams(new LinearLayout.LayoutParams(width/6*5,LinearLayout.LayoutParams.MATCH_PARENT));
			// profile_list is assigned only when the singleton list is not null.
			if(ProfileSingleton.getInstance().getInterest_fields()!=null)
				profile_list=ProfileSingleton.getInstance().getInterest_fields();
		}else{
			if(ProfileSingleton.getInstance().getBrands()!=null)
				profile_list=ProfileSingleton.getInstance().getBrands();
			progress_bar.setLayoutParams(new LinearLayout.LayoutParams(width/6*5,LinearLayout.LayoutParams.MATCH_PARENT));

		}

		lView = (ListView) findViewById(R.id.listViewBrands);
		LayoutInflater mInflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header occupies ListView position 0, which shifts every row position by one.
		View header = mInflater.inflate(R.layout.header_listview_brands, null);
		btnbrands=(Button)header.findViewById(R.id.btn_show_brands);
		TextView tv_brands=(TextView)header.findViewById(R.id.tv_intro_brands_form);
		
		// Only the intro text and button label change for categories; the option list itself is
		// chosen in fillarray.
		if(modo.equals("categories")){
			tv_brands.setText(getString(R.string.intro_categories_form));
			btnbrands.setText(getString(R.string.categories));
		}
		lView.addHeaderView(header);
		
		// fillarray needs modo and profile_list set above, and must run before the dialog or
		// saveSelectedBrands read _options, _selections and lista_outside.
		fillarray();
		
		btnbrands.setOnClickListener(new ButtonClickHandler());

		LayoutInflater footerInflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer holds the free-text box read by add_item and the next-step button.
		View footer = footerInflater.inflate(R.layout.footer_listview_brands, null);
		brandsbox=(EditText)footer.findViewById(R.id.et_brands);
		
		
		if(modo.equals("categories"))
			brandsbox.setHint(getString(R.string.other_categories));
		
		Button button=(Button)footer.findViewById(R.id.btn_hobbies);
		Button btnnextstep=(Button)footer.findViewById(R.id.btn_next_step);
		// Added after the rows, so rows keep positions 1 to n.
		lView.addFooterView(footer);
		

		btnnextstep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collects the checked rows into a new final_brands in list order.
				final_brands=new ArrayList<String>();
				for(int i=0;i<listItems.size();i++){
		    		// i+1 skips the header: with three rows, indices 0, 1 and 2 are read at
		    		// positions 1, 2 and 3.
		    		if(lView.isItemChecked(i+1)){
		    			final_brands.add(listItems.get(i));
		    		}
		    	}				

				SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF",MODE_PRIVATE);
				// comes_from_settings takes precedence over mode and first_form; that path stores
				// the list with setBrands, clears the flag, sends the profile and returns to
				// MySettings.
				boolean isfromsettings=shared.getBoolean("comes_from_settings", false);
				if(isfromsettings){
					ProfileSingleton.getInstance().setBrands(final_brands);
					ProfileCastingUtilsEncode pfencoder = new ProfileCastingUtilsEncode(getBaseContext());
					// init_tables is called before convert, the same order as in the brands path
					// below.
					pfencoder.init_tables();
					ProfileJSON profile=pfencoder.convert();
					SharedPreferences shared1 = getSharedPreferences("MY_SHARED_PREF",MODE_PRIVATE);
					// The flag is cleared and committed before the send starts, so the next visit
					// takes the normal path unless the flag is set again.
					Editor editor = shared1.edit();
					editor.putBoolean("comes_from_settings", false);
					editor.commit();
					TaskSendProfile sendtask = new TaskSendProfile();
					// Lets onPostExecute label a failed send as SETTINGS.
					sendtask.isfromsettings=isfromsettings;
					sendtask.execute(profile);

					//Analitica AppsFlyer
					AppsFlyerLib.trackEvent(getApplicationContext(), "UPDATE_SECTORS", null);

					try {
						SharedPreferences shared2 = getSharedPreferences("MY_SHARED_PREF",MODE_PRIVATE);
						// GA gets 0 as the fallback user id here, while TaskSendProfile falls back
						// to 1234.
						int iduser = shared2.getInt("iduser", 0);
						// send event - Event to be shown in GA
						GoogleAnalyticsLib gaLib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
						gaLib.sendEvent("FAIRTIME", "EVENT", "UPDATE_SECTORS", null, getApplicationContext(), iduser + "");
					} catch (GAException e) {
						e.printStackTrace();
					}

					Intent myIntent = new Intent(MyProfile_Form_Brands.this, MySettings.class);
					startActivity(myIntent);
					// finish removes this screen, and return skips the mode branches below.
					finish();
					return;
				}
				// Only brands mode outside the first run sends the profile. The first run stores the
				// selection with setBrands and categories mode with setInterest_fields; both open
				// IntroAccount without finishing this activity.
				if(modo.equals("brands")){
					// Outside the first run the list is stored, encoded and sent in the
					// background, then MySettings opens and this screen finishes; isfromsettings
					// stays false, so a failed send is labelled NO_SETTINGS.
					if(firsttime==false){
						ProfileSingleton.getInstance().setBrands(final_brands);
						ProfileCastingUtilsEncode pfencoder = new ProfileCastingUtilsEncode(getBaseContext());
						pfencoder.init_tables();
						ProfileJSON profile=pfencoder.convert();
						TaskSendProfile sendtask = new TaskSendProfile();
						sendtask.execute(profile);
						Intent myIntent = new Intent(MyProfile_Form_Brands.this, MySettings.class);
						startActivity(myIntent);
						finish();
					}else{
						ProfileSingleton.getInstance().setBrands(final_brands);
						Intent intent = new Intent(MyProfile_Form_Brands.this, IntroAccount.class);
						startActivity(intent);
					}
				}else{
					ProfileSingleton.getInstance().setInterest_fields(final_brands);
					Intent intent = new Intent(MyProfile_Form_Brands.this, IntroAccount.class);
					startActivity(intent);
				}
			}
		});
		

    	// simple_list_item_multiple_choice draws a check mark on each row, and
    	// CHOICE_MODE_MULTIPLE makes isItemChecked track each position on its own.
    	adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,listItems);
    	lView.setAdapter(adapter);
    	lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	
    	
    	// Pre-checks the profile's entries. It must follow setAdapter because saveSelectedBrands
    	// clears and refills the adapter.
    	if(profile_list!=null)
    		saveSelectedBrands();
    	
    	lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView arg0, View arg1, int arg2,
    				long arg3) {
    			// Scans positions 1 to getCount(), again skipping the header: with three rows it
    			// reads positions 1, 2 and 3.
    			brands_selected = new ArrayList<String>();
    			for(int i=1;i<adapter.getCount()+1;i++){
    				if(lView.isItemChecked(i))
    					brands_selected.add((String) lView.getItemAtPosition(i));
    			}
    			for(int j=0;j<brands_selected.size();j++){
    			}
    		}
    	});

    	
	}




	public void add_item(View v){

    	// Adds a free-text row from the footer box and checks it.
    	String aux=brandsbox.getText().toString();		
		// Blank or whitespace-only input is ignored. Other text is added as typed, untrimmed and
		// with no duplicate check, also to lista_outside so that the dialog's OK keeps it.
		if(aux.trim().length()!=0){
    	listItems.add(aux);
    	lista_outside.add(aux);
    	// The adapter is cleared and refilled from listItems before the new row is checked.
    	adapter.clear();
    	adapter.addAll(listItems);
    	adapter.notifyDataSetChanged();
    	
    	// listItems.size() is the position of the new last row: after a fourth item lands at index
    	// 3, position 4 is checked, the header being 0.
    	lView.setItemChecked(listItems.size(), true);

		}
    	
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	// Activity calls this for showDialog(0) and keeps the returned dialog for that id, so
    	// later clicks reuse it with the same _options and _selections arrays. The multi-choice
    	// list writes each tap into _selections in place, which saveSelectedBrands reads on OK.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    		// The two branches differ only in the title.
    		if(modo.equals("categories"))
    		builder.setTitle(R.string.categories)
    		.setMultiChoiceItems(_options,_selections, new DialogSelectionClickHandler())
    		.setPositiveButton("OK",new DialogButtonClickHandler());
    		else
    			builder.setTitle(R.string.brands)
                .setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
                .setPositiveButton("OK",new DialogButtonClickHandler());
    	

       
    	// The title divider and title views are looked up only after show(), once the dialog's
    	// views exist. Themes without a title divider have no such view.
    	Dialog d = builder.show();
    	   // getIdentifier returns 0 when the name is not found; the null check covers a divider
    	   // that cannot be found.
    	   int dividerId = d.getContext().getResources()
                   .getIdentifier("android:id/titleDivider", null, null);
   		View divider = d.findViewById(dividerId);
   		if(divider != null)
   		divider.setBackgroundColor(getResources().getColor(R.color.fair));
    	
   	   // The positive button gets the app's selector drawable when the dialog has one.
   	   Button b = ((AlertDialog)d).getButton(AlertDialog.BUTTON_POSITIVE);
   	   if(b != null){
   	      b.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_positive_button));
   	   }
   	   
   	   // The title view is coloured and centred after the dialog is shown.
   	   int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
   	   TextView tv = (TextView) d.findViewById(textViewId);
   	   tv.setTextColor(getResources().getColor(R.color.fairblack));
   	   tv.setGravity(Gravity.CENTER);
        return d;
    }
    
    /**
     * Opens dialog id 0, which onCreateDialog builds on first use.
     */
    public class ButtonClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View view) {
    		if(view.getId() == R.id.btn_show_brands)
    			showDialog(0);
		}
    }
    
    /**
     * Only logs each toggle; the dialog itself updates _selections.
     */
    public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener {
    	@Override
    	public void onClick(DialogInterface dialog, int clicked, boolean selected) {
		Log.i("ME", _options[clicked] + " selected: " + selected);
    	}
    }

    /**
     * Only the positive button acts, by rebuilding the rows from the dialog state.
     */
    public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
    	@Override
    	public void onClick(DialogInterface dialog, int clicked) {
    		switch(clicked) {
    		case DialogInterface.BUTTON_POSITIVE:
    			saveSelectedBrands();
    			break;
    		}
    	}
    }

	/**
	 * Rebuilds listItems as the checked fixed options in _options order, followed by
	 * lista_outside, reloads the adapter and checks every row. For example, options A, B, C with
	 * only B checked and lista_outside [X] give rows B and X at positions 1 and 2, both checked.
	 * Unchecking an option removes its row on OK; outside entries stay, and free text equal to a
	 * fixed option is not merged with it.
	 */
	protected void saveSelectedBrands() {
		listItems = new ArrayList<String>();
		for(int i=0; i<_options.length; i++) {
			if(_selections[i]) {
				listItems.add(_options[i].toString());
			}
			Log.i("ME", _options[i] + " selected: " + _selections[i]);
		}
		for(int j=0;j<listItems.size();j++){
			Log.e("idiomas", listItems.get(j));
		}
		for(int h=0;h<lista_outside.size();h++)
			listItems.add(lista_outside.get(h));

    	adapter.clear();
    	adapter.addAll(listItems);
    	adapter.notifyDataSetChanged();
    	
    	// Positions start at 1 because of the header and end at listItems.size(), the last row.
    	for(int i=1;i<=listItems.size();i++){
    		lView.setItemChecked(i, true);
    	}
	}
	
	/**
	 * Builds the fixed options for the mode from string resources in resource order: 45 interest
	 * strings for categories, 182 brand strings otherwise.
	 */
	public void fillarray(){
		List<String> brands = new ArrayList<String>();
		if(modo.equals("categories")){
			brands.add(getString(R.string.interest_1));
			brands.add(getString(R.string.interest_2));
			brands.add(getString(R.string.interest_3));
			brands.add(getString(R.string.interest_4));
			brands.add(getString(R.string.interest_5));
			brands.add(getString(R.string.interest_6));
			brands.add(getString(R.string.interest_7));
			brands.add(getString(R.string.interest_8));
			brands.add(getString(R.string.interest_9));
			brands.add(getString(R.string.interest_10));
			brands.add(getString(R.string.interest_11));
			brands.add(getString(R.string.interest_12));
			brands.add(getString(R.string.interest_13));
			brands.add(getString(R.string.interest_14));
			brands.add(getString(R.string.interest_15));
			brands.add(getString(R.string.interest_16));
			brands.add(getString(R.string.interest_17));
			brands.add(getString(R.string.interest_18));
			brands.add(getString(R.string.interest_19));
			brands.add(getString(R.string.interest_20));
			brands.add(getString(R.string.interest_21));
			brands.add(getString(R.string.interest_22));
			brands.add(getString(R.string.interest_23));
			brands.add(getString(R.string.interest_24));
			brands.add(getString(R.string.interest_25));
			brands.add(getString(R.string.interest_26));
			brands.add(getString(R.string.interest_27));
			brands.add(getString(R.string.interest_28));
			brands.add(getString(R.string.interest_29));
			brands.add(getString(R.string.interest_30));
			brands.add(getString(R.string.interest_31));
			brands.add(getString(R.string.interest_32));
			brands.add(getString(R.string.interest_33));
			brands.add(getString(R.string.interest_34));
			brands.add(getString(R.string.interest_35));
			brands.add(getString(R.string.interest_36));
			brands.add(getString(R.string.interest_37));
			brands.add(getString(R.string.interest_38));
			brands.add(getString(R.string.interest_39));
			brands.add(getString(R.string.interest_40));
			brands.add(getString(R.string.interest_41));
			brands.add(getString(R.string.interest_42));
			brands.add(getString(R.string.interest_43));
			brands.add(getString(R.string.interest_44));
			brands.add(getString(R.string.interest_45));

		}else{

			brands.add(getString(R.string.brand_1));
			brands.add(getString(R.string.brand_2));
			brands.add(getString(R.string.brand_3));
			brands.add(getString(R.string.brand_4));
			brands.add(getString(R.string.brand_5));
			brands.add(getString(R.string.brand_6));
			brands.add(getString(R.string.brand_7));
			brands.add(getString(R.string.brand_8));
			brands.add(getString(R.string.brand_9));
			brands.add(getString(R.string.brand_10));
			brands.add(getString(R.string.brand_11));
			brands.add(getString(R.string.brand_12));
			brands.add(getString(R.string.brand_13));
			brands.add(getString(R.string.brand_14));
			brands.add(getString(R.string.brand_15));
			brands.add(getString(R.string.brand_16));
			brands.add(getString(R.string.brand_17));
			brands.add(getString(R.string.brand_18));
			brands.add(getString(R.string.brand_19));
			brands.add(getString(R.string.brand_20));
			brands.add(getString(R.string.brand_21));
			brands.add(getString(R.string.brand_22));
			brands.add(getString(R.string.brand_23));
			brands.add(getString(R.string.brand_24));
			brands.add(getString(R.string.brand_25));
			brands.add(getString(R.string.brand_26));
			brands.add(getString(R.string.brand_27));
			brands.add(getString(R.string.brand_28));
			brands.add(getString(R.string.brand_29));
			brands.add(getString(R.string.brand_30));
			brands.add(getString(R.string.brand_31));
			brands.add(getString(R.string.brand_32));
			brands.add(getString(R.string.brand_33));
			brands.add(getString(R.string.brand_34));
			brands.add(getString(R.string.brand_35));
			brands.add(getString(R.string.brand_36));
			brands.add(getString(R.string.brand_37));
			brands.add(getString(R.string.brand_38));
			brands.add(getString(R.string.brand_39));
			brands.add(getString(R.string.brand_40));
			brands.add(getString(R.string.brand_41));
			brands.add(getString(R.string.brand_42));
			brands.add(getString(R.string.brand_43));
			brands.add(getString(R.string.brand_44));
			brands.add(getString(R.string.brand_45));
			brands.add(getString(R.string.brand_46));
			brands.add(getString(R.string.brand_47));
			brands.add(getString(R.string.brand_48));
			brands.add(getString(R.string.brand_49));
			brands.add(getString(R.string.brand_50));
			brands.add(getString(R.string.brand_51));
			brands.add(getString(R.string.brand_52));
			brands.add(getString(R.string.brand_53));
			brands.add(getString(R.string.brand_54));
			brands.add(getString(R.string.brand_55));
			brands.add(getString(R.string.brand_56));
			brands.add(getString(R.string.brand_57));
			brands.add(getString(R.string.brand_58));
			brands.add(getString(R.string.brand_59));
			brands.add(getString(R.string.brand_60));
			brands.add(getString(R.string.brand_61));
			brands.add(getString(R.string.brand_62));
			brands.add(getString(R.string.brand_63));
			brands.add(getString(R.string.brand_64));
			brands.add(getString(R.string.brand_65));
			brands.add(getString(R.string.brand_66));
			brands.add(getString(R.string.brand_67));
			brands.add(getString(R.string.brand_68));
			brands.add(getString(R.string.brand_69));
			brands.add(getString(R.string.brand_70));
			brands.add(getString(R.string.brand_71));
			brands.add(getString(R.string.brand_72));
			brands.add(getString(R.string.brand_73));
			brands.add(getString(R.string.brand_74));
			brands.add(getString(R.string.brand_75));
			brands.add(getString(R.string.brand_76));
			brands.add(getString(R.string.brand_77));
			brands.add(getString(R.string.brand_78));
			brands.add(getString(R.string.brand_79));
			brands.add(getString(R.string.brand_80));
			brands.add(getString(R.string.brand_81));
			brands.add(getString(R.string.brand_82));
			brands.add(getString(R.string.brand_83));
			brands.add(getString(R.string.brand_84));
			brands.add(getString(R.string.brand_85));
			brands.add(getString(R.string.brand_86));
			brands.add(getString(R.string.brand_87));
			brands.add(getString(R.string.brand_88));
			brands.add(getString(R.string.brand_89));
			brands.add(getString(R.string.brand_90));
			brands.add(getString(R.string.brand_91));
			brands.add(getString(R.string.brand_92));
			brands.add(getString(R.string.brand_93));
			brands.add(getString(R.string.brand_94));
			brands.add(getString(R.string.brand_95));
			brands.add(getString(R.string.brand_96));
			brands.add(getString(R.string.brand_97));
			brands.add(getString(R.string.brand_98));
			brands.add(getString(R.string.brand_99));
			brands.add(getString(R.string.brand_100));
			brands.add(getString(R.string.brand_101));
			brands.add(getString(R.string.brand_102));
			brands.add(getString(R.string.brand_103));
			brands.add(getString(R.string.brand_104));
			brands.add(getString(R.string.brand_105));
			brands.add(getString(R.string.brand_106));
			brands.add(getString(R.string.brand_107));
			brands.add(getString(R.string.brand_108));
			brands.add(getString(R.string.brand_109));
			brands.add(getString(R.string.brand_110));
			brands.add(getString(R.string.brand_111));
			brands.add(getString(R.string.brand_112));
			brands.add(getString(R.string.brand_113));
			brands.add(getString(R.string.brand_114));
			brands.add(getString(R.string.brand_115));
			brands.add(getString(R.string.brand_116));
			brands.add(getString(R.string.brand_117));
			brands.add(getString(R.string.brand_118));
			brands.add(getString(R.string.brand_119));
			brands.add(getString(R.string.brand_120));
			brands.add(getString(R.string.brand_121));
			brands.add(getString(R.string.brand_122));
			brands.add(getString(R.string.brand_123));
			brands.add(getString(R.string.brand_124));
			brands.add(getString(R.string.brand_125));
			brands.add(getString(R.string.brand_126));
			brands.add(getString(R.string.brand_127));
			brands.add(getString(R.string.brand_128));
			brands.add(getString(R.string.brand_129));
			brands.add(getString(R.string.brand_130));
			brands.add(getString(R.string.brand_131));
			brands.add(getString(R.string.brand_132));
			brands.add(getString(R.string.brand_133));
			brands.add(getString(R.string.brand_134));
			brands.add(getString(R.string.brand_135));
			brands.add(getString(R.string.brand_136));
			brands.add(getString(R.string.brand_137));
			brands.add(getString(R.string.brand_138));
			brands.add(getString(R.string.brand_139));
			brands.add(getString(R.string.brand_140));
			brands.add(getString(R.string.brand_141));
			brands.add(getString(R.string.brand_142));
			brands.add(getString(R.string.brand_143));
			brands.add(getString(R.string.brand_144));
			brands.add(getString(R.string.brand_145));
			brands.add(getString(R.string.brand_146));
			brands.add(getString(R.string.brand_147));
			brands.add(getString(R.string.brand_148));
			brands.add(getString(R.string.brand_149));
			brands.add(getString(R.string.brand_150));
			brands.add(getString(R.string.brand_151));
			brands.add(getString(R.string.brand_152));
			brands.add(getString(R.string.brand_153));
			brands.add(getString(R.string.brand_154));
			brands.add(getString(R.string.brand_155));
			brands.add(getString(R.string.brand_156));
			brands.add(getString(R.string.brand_157));
			brands.add(getString(R.string.brand_158));
			brands.add(getString(R.string.brand_159));
			brands.add(getString(R.string.brand_160));
			brands.add(getString(R.string.brand_161));
			brands.add(getString(R.string.brand_162));
			brands.add(getString(R.string.brand_163));
			brands.add(getString(R.string.brand_164));
			brands.add(getString(R.string.brand_165));
			brands.add(getString(R.string.brand_166));
			brands.add(getString(R.string.brand_167));
			brands.add(getString(R.string.brand_168));
			brands.add(getString(R.string.brand_169));
			brands.add(getString(R.string.brand_170));
			brands.add(getString(R.string.brand_171));
			brands.add(getString(R.string.brand_172));
			brands.add(getString(R.string.brand_173));
			brands.add(getString(R.string.brand_174));
			brands.add(getString(R.string.brand_175));
			brands.add(getString(R.string.brand_176));
			brands.add(getString(R.string.brand_177));
			brands.add(getString(R.string.brand_178));
			brands.add(getString(R.string.brand_179));
			brands.add(getString(R.string.brand_180));
			brands.add(getString(R.string.brand_181));
			brands.add(getString(R.string.brand_182));
		}
			// Profile entries that equal no fixed option go to a fresh lista_outside, replacing
			// what it held.
			if(profile_list!=null){
				lista_outside = new ArrayList<String>();
				for(int i=0;i<profile_list.size();i++)					
					if(!brands.contains(profile_list.get(i)))				
						lista_outside.add(profile_list.get(i));
					for(int i=0;i<lista_outside.size();i++){
					}
		 }
		 	// Fresh arrays sized to the option count replace the empty initial ones. An option
		 	// starts selected when it equals any profile entry, so a duplicate in the profile
		 	// still marks it once.
		 	_options= new CharSequence[brands.size()];
			_selections= new boolean[brands.size()];
			if(profile_list!=null){
			for(int i=0;i<brands.size();i++){
					 _options[i]=brands.get(i);
					 _selections[i]=false;
				 for(int j=0;j<profile_list.size();j++){
					 if(_options[i].equals(profile_list.get(j)))
							 _selections[i]=true;
				 }
				 
			}
		}else{
			 // Without profile entries every option starts unselected.
			 for(int i=0;i<brands.size();i++){
				 _options[i]=brands.get(i);
				 _selections[i]=false;
			 }
		}
		


					
		
	}
	
	/**
	 * Posts the profile as JSON. doInBackground runs off the UI thread; onPostExecute runs on it
	 * and shows conexion_error when the request failed.
	 */
	public class TaskSendProfile extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Response body; it is set only when the request finishes without an exception.
		 */
		private String respStr;
		private String URL = utils.Constants.URL;
		// Set by the settings path, which clears comes_from_settings before the send.
		boolean isfromsettings;

		/**
		 * Fills user id, postal code and birthday into the encoded profile, serializes it with
		 * Jackson and posts it. Any exception from the body encoding or the HTTP call makes it
		 * return false.
		 */
		protected Boolean doInBackground(Object... params) {
			boolean resul = true;
			ProfileJSON profilejson=(ProfileJSON) params[0];
			SharedPreferences  shared= getSharedPreferences("MY_SHARED_PREF",MODE_PRIVATE);
			// 1234 is used when no iduser is stored.
			int iduser=shared.getInt("iduser", 1234);
			profilejson.app_user_id=iduser;
			profilejson.zip_code=ProfileSingleton.getInstance().getPostalcode();
			profilejson.birthday=ProfileSingleton.getInstance().getBirthday();
			String metodo= "sendProfile";
			// esseguro is fixed to "false", so the request goes to URL + "/sendProfile" with a
			// JSON content type and no Accept header.
			String esseguro="false";
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = null;
		
			if(esseguro.equals("true")){
				post = new HttpPost(URL + "/auth/" + metodo);
				post.setHeader("content-type", "application/json;charset=UTF-8");
				post.setHeader("Accept", "application/json");
			}else{
				post= new HttpPost(URL + "/" + metodo);
				post.setHeader("content-type", "application/json;charset=UTF-8");
			}
			ByteArrayEntity entity=null;
			String jsoncompleto="";
			try {

				ObjectMapper mapper = new ObjectMapper();
				// A Jackson failure is only printed and leaves jsoncompleto empty, so an empty
				// body is still posted.
				try {
					jsoncompleto=mapper.writeValueAsString(profilejson);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e("jsonperfilstring", jsoncompleto);
			   // The body is the UTF-8 bytes of the JSON text, matching the charset in the
			   // content-type header.
			   entity=new ByteArrayEntity(jsoncompleto.getBytes("UTF8"));
				post.setEntity(entity);
				// Any HTTP status counts as success here; only an exception sets resul to false.
				HttpResponse resp = httpClient.execute(post);

				respStr = EntityUtils.toString(resp.getEntity());
			} catch (Exception ex) {
				resul = false;
			}
			return resul;
		}

		protected void onPostExecute(Boolean resul) {
			if (resul) {
				// respStr is set only when doInBackground returned true. A failed request is told to
				// the user and reported to GA as a send error, labelled by isfromsettings.
				if(respStr.contains("user does not exist")){
					// The toast shows this fixed text rather than a string resource.
					String resultado="el usuario no existe";
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
					final TextView titulo = (TextView)layouttoast.findViewById(R.id.tv_toast);
					titulo.setText(resultado);
					Toast mytoast=new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();
				}else if(respStr.contains("wrong password")){
				}
			}else{
				// Same custom toast layout as above, showing the conexion_error resource.
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout));
				final TextView titulo = (TextView)layouttoast.findViewById(R.id.tv_toast);
				titulo.setText(R.string.conexion_error);
				Toast mytoast=new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
					try {

						SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF",MODE_PRIVATE);
						int iduser = shared.getInt("iduser", 0);

						// Only the GA description differs between the two branches, SETTINGS or
						// NO_SETTINGS.
						if(isfromsettings){
							// send exception - Excepção to be shown in GA
							GoogleAnalyticsLib gaLib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
							gaLib.sendException("FAIRTIME", "MyProfile_Form_Brands.java", "TaskSendProfile", "Error al enviar el perfil - SETTINGS", getApplicationContext(), iduser + "");
						}else {
							// send exception - Excepção to be shown in GA
							GoogleAnalyticsLib gaLib = GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id));
							gaLib.sendException("FAIRTIME", "MyProfile_Form_Brands.java", "TaskSendProfile", "Error al enviar el perfil - NO_SETTINGS", getApplicationContext(), iduser + "");
						}
					} catch (GAException gae) {
						gae.printStackTrace();
					}
			}
		}
	}
	

}
