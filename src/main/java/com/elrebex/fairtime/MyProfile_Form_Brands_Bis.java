/*
 * Shows a checkable list of either interest categories or brands, picked by the "modo" extra
 * ("categories" means interests, anything else means brands), and stores the user's choice in
 * ProfileSingleton. fillarray builds the fixed catalogue from string resources into the parallel
 * arrays _options and _selections, marks entries already in the profile, and keeps profile values
 * missing from the catalogue in lista_outside. The header button opens a multi-choice dialog whose
 * OK runs saveSelectedBrands, which rebuilds listItems from the dialog picks plus lista_outside
 * and checks every row. The footer lets the user add a custom entry and go on; on going on,
 * checked rows are written to the singleton, and in categories mode after the first run the whole
 * profile is also posted by TaskSendProfile. fillarray must run before the dialog or
 * saveSelectedBrands, since it sizes and fills both arrays.
 */
package com.elrebex.fairtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class MyProfile_Form_Brands_Bis extends Activity{
	
	/**
	 * Footer text field that add_item reads for a custom entry.
	 */
	EditText brandsbox;
	Button btnbrands;
	/**
	 * Catalogue labels shown in the dialog; starts empty and is replaced by fillarray, always with
	 * the same length as _selections so index i in both names one entry.
	 */
	protected CharSequence[] _options = {};
    /**
     * Checked state per catalogue entry; the multi-choice dialog writes the user's toggles into
     * this same array, which saveSelectedBrands later reads.
     */
    protected boolean[] _selections = new boolean[_options.length];
    /**
     * Rows shown in the list; row i of this list sits at ListView position i+1 because the header
     * view takes position 0.
     */
    ArrayList<String> listItems = new ArrayList<String>();
    /**
     * Rebuilt on each row click from the checked positions.
     */
    ArrayList<String> brands_selected = new ArrayList<String>();
    /**
     * Checked rows gathered by the next-step button and stored in ProfileSingleton.
     */
    ArrayList<String> final_brands = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    ListView lView;
	/**
	 * Values already stored in the singleton for the current mode; stays null when the singleton
	 * has none, which fillarray and onCreate test for.
	 */
	List <String> profile_list;
	/**
	 * Read from the "first_form" preference, true when absent; in categories mode it decides
	 * whether the profile is posted to the server.
	 */
	boolean firsttime;
	/**
	 * Entries outside the catalogue (profile values not found in it, or typed in by the user);
	 * appended after the dialog picks so a rebuild keeps them.
	 */
	List<String> lista_outside = new ArrayList<String>();
	/**
	 * Set only from the "modo" intent extra; compared against "categories" throughout.
	 */
	String modo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile__form__brands);

		
		 // Analytics failure is only logged, so the screen still opens.
		 try {
				GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyProfile_Form_Brands_Bis", this);
		 } catch (GAException e) {
				e.printStackTrace();
		 }
		 
		 //Cargando ActionBar custom.
		    getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		    getActionBar().setCustomView(R.layout.layout_actionbar_center);
		 getActionBar().setCustomView(R.layout.layout_actionbar_center);
		 // Used below to size the progress bar to four sixths of the screen width.
		 LinearLayout progress_bar = (LinearLayout) findViewById(R.id.progressbar);
		 Display display = getWindowManager().getDefaultDisplay();
			
			// Division happens before multiplying, so a width of 1000 gives 1000/6=166, then
			// 166*4=664.
			int width = display.getWidth();  // deprecated
			display.getHeight();  // deprecated
		  
			// Same preference file that TaskSendProfile reads for the user id.
			SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
			firsttime = shared.getBoolean("first_form", true);
			
		//leo el modo: marcas-afinidades
			Bundle bundle = this.getIntent().getExtras();
			
			// Without the extra, modo keeps its default value.
			if (bundle != null) {
				
				if (bundle.getString("modo") != null) {
					
					modo = bundle.getString("modo");
				}
			}
			// Categories mode edits the interest fields; the else branch edits the brands, with
			// the same progress bar width.
			if (modo.equals("categories")){
				progress_bar.setLayoutParams(new LinearLayout.LayoutParams(width / 6 * 4, 									LinearLayout.LayoutParams.MATCH_PARENT));
				if (ProfileSingleton.getInstance().getInterest_fields()!=null)
					profile_list = ProfileSingleton.getInstance().getInterest_fields();
			}
			else{
				if (ProfileSingleton.getInstance().getBrands()!=null)
					profile_list = ProfileSingleton.getInstance().getBrands();
				progress_bar.setLayoutParams(new LinearLayout.LayoutParams(width / 6 * 4, 								LinearLayout.LayoutParams.MATCH_PARENT));
			}
		 
			lView = (ListView) findViewById(R.id.listViewBrands);

			//Header ListView.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The header occupies list position 0, which is why every position loop in this class
			// is shifted by one.
			View ListViewheader = inflater.inflate(R.layout.header_listview_brands, null);
			// The button and intro text come from the header layout and are relabelled for
			// categories mode.
			btnbrands= (Button) ListViewheader.findViewById(R.id.btn_show_brands);
			TextView tv_brands = (TextView) ListViewheader.findViewById(R.id.tv_intro_brands_form);
			if (modo.equals("categories")){
				tv_brands.setText(this.getString(R.string.intro_categories_form));
				btnbrands.setText(this.getString(R.string.categories));
			}
			lView.addHeaderView(ListViewheader);
			// Runs after profile_list is set, since it compares the catalogue against it to
			// preselect entries and find outside ones.
			fillarray();
			btnbrands.setOnClickListener(new ButtonClickHandler());

			//FOOTER ListView. Los footer y los header se añaden antes que el adaptador de la lista!
			LayoutInflater footerInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			 View ListViewfooter = footerInflater.inflate(R.layout.footer_listview_brands, null);
			 // The hint is changed only in categories mode; brands mode keeps the layout's own
			 // hint.
			 brandsbox = (EditText) ListViewfooter.findViewById(R.id.et_brands);
			 if (modo.equals("categories"))brandsbox.setHint(this.getString(R.string.other_categories));
			 Button button = (Button) ListViewfooter.findViewById(R.id.btn_hobbies);
			 Button btnnextstep = (Button)  ListViewfooter.findViewById(R.id.btn_next_step);
			 lView.addFooterView(ListViewfooter);

			 
			 // Collects the checked rows, stores them for the current mode and moves on to
			 // MyProfile_Form_Brands in brands mode.
			 btnnextstep.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final_brands = new ArrayList<String>();
						// Row i is tested at position i+1 to skip the header; with 3 rows,
						// positions 1, 2 and 3 are read.
						for(int i=0;i<listItems.size();i++) { // start at 1!!!
					        if(lView.isItemChecked(i+1))
					        	final_brands.add(listItems.get(i)); 
							
					    }
						if (modo.equals("categories")){
							// After the first run the new interests are posted to the server and
							// this screen closes; on the first run they are only stored and this
							// screen stays on the back stack.
							if (!firsttime){
								//Guardar seleccion en el interest_fields del profileSingleton
								ProfileSingleton.getInstance().setInterest_fields(final_brands);
								//Envio Perfil.
								ProfileCastingUtilsEncode pfencoder = new ProfileCastingUtilsEncode(getBaseContext());
								// init_tables is called on the encoder before convert builds the
								// ProfileJSON from the singleton.
								pfencoder.init_tables();
								ProfileJSON profile = pfencoder.convert();
								TaskSendProfile sendtask = new  TaskSendProfile();
								// The post runs in the background; its onPostExecute shows toasts
								// from this activity even though finish() follows right away.
								sendtask.execute(profile);
								Intent myIntent = new Intent(MyProfile_Form_Brands_Bis.this, MyProfile_Form_Brands.class); 
								myIntent.putExtra("modo", "brands");
								startActivity(myIntent);
								finish();
							}
							else{
								ProfileSingleton.getInstance().setInterest_fields(final_brands);
								Intent myIntent = new Intent(MyProfile_Form_Brands_Bis.this, MyProfile_Form_Brands.class); 
								myIntent.putExtra("modo", "brands");
								startActivity(myIntent);
							}
						}
						else{
							// Brands mode only stores the selection; nothing is sent from this
							// branch.
							ProfileSingleton.getInstance().setBrands(final_brands);
							Intent myIntent = new Intent(MyProfile_Form_Brands_Bis.this, MyProfile_Form_Brands.class); 
							myIntent.putExtra("modo", "brands");
							startActivity(myIntent);
						}
					}
					});
			 
			// Each row gets a checkbox from the platform multiple-choice layout, and
			// CHOICE_MODE_MULTIPLE lets isItemChecked track each position.
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, listItems);
			lView.setAdapter(adapter);
			lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Preselects the profile's stored values: saveSelectedBrands lists the matched
			// catalogue entries plus the outside ones and checks them all.
			if (profile_list != null)saveSelectedBrands();

		    /////////Listener de la lista
		    lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView parent, View view, int position, long id) {
		            // Rebuilt from scratch on each click so it mirrors the checked rows at that
		            // moment.
		            brands_selected = new ArrayList<String>();
		            //siempre empezará el primero en el contador a 1!!! cuidado con el item 0!!
		            for(int i=1;i<adapter.getCount()+1;i++) {
		                if(lView.isItemChecked(i)) {
		                    brands_selected.add((String) lView.getItemAtPosition(i));
		                }    
		            }

		            for(int i=0;i<brands_selected.size();i++) {}
		        }
		    });
		    /////////

	} //Creación de la actividad.

	/**
	 * Adds a custom entry typed into the footer box; blank or whitespace-only text is ignored.
	 */
	public void add_item(View v) {

		String aux = brandsbox.getText().toString();

		   if(aux.trim().length() == 0) 
	            return;

	        listItems.add(aux);
	        // Also kept in lista_outside so a later saveSelectedBrands rebuild still includes it.
	        lista_outside.add(aux);
	        adapter.clear();
	        adapter.addAll(listItems);
	        adapter.notifyDataSetChanged();
	        // The new row is last, and with the header at 0 its position equals the row count,
	        // e.g. 5 rows put it at position 5.
	        lView.setItemChecked(listItems.size(),true);
	}
	
	  /**
	   * Builds the multi-choice dialog over _options and _selections, titled by mode; OK saves the
	   * picks through DialogButtonClickHandler.
	   */
	  @Override
	  protected Dialog onCreateDialog(int id) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    if (modo.equals("categories"))
	    	builder.setTitle(R.string.categories)
	    	.setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
	    	.setPositiveButton("OK", new DialogButtonClickHandler());
	    else
	    	builder.setTitle(R.string.brands)
	    	.setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
	    	.setPositiveButton("OK", new DialogButtonClickHandler());
	    
	    // show() displays the dialog and returns it, so its views can be styled before it is
	    // handed back.
	    Dialog d = builder.show();
	    
	    // The platform title divider is found by name; when the theme has none the lookup gives
	    // nothing and the null check skips the colouring.
	    int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);

		View divider = d.findViewById(dividerId);
		if (divider != null)
		divider.setBackgroundColor(getResources().getColor(R.color.fair));
		
		Button positiveButton = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);

		if (null != positiveButton) {
		 // The positive button is restyled only if the dialog created one.
		 positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_positive_button));
		}
		
		// The platform title view is looked up by name, then coloured and centred.
		int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = (TextView) d.findViewById(textViewId);
		tv.setTextColor(getResources().getColor(R.color.fairblack));
		tv.setGravity(Gravity.CENTER);

	    
	    return d;
	  }
	  
	  public class ButtonClickHandler implements View.OnClickListener {
		    public void onClick(View view) {
		      // Only the header button opens the dialog; id 0 is routed to onCreateDialog.
		      if (view.getId() == R.id.btn_show_brands) {
		    	  	  
		        showDialog(0);
		      }
		      
		      
		    }
		  } 
	  
	

	  /**
	   * Only logs each toggle; the checked state itself lands in _selections through the dialog.
	   */
	  public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener {
		    public void onClick(DialogInterface dialog, int clicked, boolean selected) {
		      Log.i("ME", _options[clicked] + " selected: " + selected);
		    }
		  }
	  
	  public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
		    public void onClick(DialogInterface dialog, int clicked) {
		      // Only the positive button saves; other buttons fall through with no action.
		      switch (clicked) {
		        case DialogInterface.BUTTON_POSITIVE:
		          saveSelectedBrands();
		          break;
		      }
		    }
		  }
	  
	  /**
	   * Rebuilds the list from the dialog state: checked catalogue entries in catalogue order,
	   * then lista_outside, then every row is checked.
	   */
	  protected void saveSelectedBrands() {
		  	listItems = new ArrayList<String>();
		    // _options and _selections share indexes, so index i gives both the label and its
		    // state; e.g. true at 0 and 3 adds options 0 and 3.
		    for (int i=0; i<_options.length; i++) {
		      if (_selections[i]) {

		    	  listItems.add(_options[i].toString());
		      }
		      Log.i("ME", _options[i] + " selected: " + _selections[i]);
		    }
		    
		    for(int i=0;i<listItems.size();i++) {}
            
		
		    // With picks at 0 and 3 and one outside entry, listItems becomes [option 0, option 3,
		    // outside entry].
		    for (int i=0;i<lista_outside.size();i++)
		    	listItems.add(lista_outside.get(i));

		    // The adapter is refilled in place rather than replaced, keeping the header and footer
		    // attached.
		    adapter.clear();
	        adapter.addAll(listItems);
	        adapter.notifyDataSetChanged();
	        // Positions 1 to n cover all n rows, skipping the header, so every listed entry shows
	        // as checked.
	        for (int i=1;i<=listItems.size();i++)
				lView.setItemChecked(i ,true);
	  }
	  
	  /**
	   * Builds the catalogue for the current mode from string resources, then derives
	   * lista_outside, _options and _selections from it and profile_list.
	   */
	  public void fillarray(){
		  
		  List<String> aux_list = new ArrayList<String>();
		  
		  
		  
		  // Categories mode uses the interest strings; any other mode uses the brand strings.
		  if (modo.equals("categories")){
			  
			  aux_list.add(this.getString(R.string.interest_1));
			  aux_list.add(this.getString(R.string.interest_2));
			  aux_list.add(this.getString(R.string.interest_3));
			  aux_list.add(this.getString(R.string.interest_4));
			  aux_list.add(this.getString(R.string.interest_5));
			  aux_list.add(this.getString(R.string.interest_6));
			  aux_list.add(this.getString(R.string.interest_7));
			  aux_list.add(this.getString(R.string.interest_8));
			  aux_list.add(this.getString(R.string.interest_9));
			  aux_list.add(this.getString(R.string.interest_10));
			  aux_list.add(this.getString(R.string.interest_21));
			  aux_list.add(this.getString(R.string.interest_22));
			  aux_list.add(this.getString(R.string.interest_23));
			  aux_list.add(this.getString(R.string.interest_24));
			  aux_list.add(this.getString(R.string.interest_25));
			  aux_list.add(this.getString(R.string.interest_26));
			  aux_list.add(this.getString(R.string.interest_27));
			  aux_list.add(this.getString(R.string.interest_28));
			  aux_list.add(this.getString(R.string.interest_29));
			  aux_list.add(this.getString(R.string.interest_30));
			  aux_list.add(this.getString(R.string.interest_31));
			  aux_list.add(this.getString(R.string.interest_32));
			  aux_list.add(this.getString(R.string.interest_33));
			  aux_list.add(this.getString(R.string.interest_34));
			  aux_list.add(this.getString(R.string.interest_35));
			  aux_list.add(this.getString(R.string.interest_36));
			  aux_list.add(this.getString(R.string.interest_37));
			  aux_list.add(this.getString(R.string.interest_38));
			  aux_list.add(this.getString(R.string.interest_39));
			  aux_list.add(this.getString(R.string.interest_40));
			  aux_list.add(this.getString(R.string.interest_41));
			  aux_list.add(this.getString(R.string.interest_42));
			  aux_list.add(this.getString(R.string.interest_43));
			  aux_list.add(this.getString(R.string.interest_44));
			  aux_list.add(this.getString(R.string.interest_45));
			}
			else{
				aux_list.add(this.getString(R.string.brand_1));
				aux_list.add(this.getString(R.string.brand_2));
				aux_list.add(this.getString(R.string.brand_3));
				aux_list.add(this.getString(R.string.brand_4));
				aux_list.add(this.getString(R.string.brand_5));
				
				aux_list.add(this.getString(R.string.brand_6));
				aux_list.add(this.getString(R.string.brand_7));
				aux_list.add(this.getString(R.string.brand_8));
				aux_list.add(this.getString(R.string.brand_9));
				aux_list.add(this.getString(R.string.brand_10));
				
				aux_list.add(this.getString(R.string.brand_11));
				aux_list.add(this.getString(R.string.brand_12));
				aux_list.add(this.getString(R.string.brand_13));
				aux_list.add(this.getString(R.string.brand_14));
				aux_list.add(this.getString(R.string.brand_15));
				
				aux_list.add(this.getString(R.string.brand_16));
				aux_list.add(this.getString(R.string.brand_17));
				aux_list.add(this.getString(R.string.brand_18));
				aux_list.add(this.getString(R.string.brand_19));
				aux_list.add(this.getString(R.string.brand_20));
				
				aux_list.add(this.getString(R.string.brand_21));
				aux_list.add(this.getString(R.string.brand_22));
				aux_list.add(this.getString(R.string.brand_23));
				aux_list.add(this.getString(R.string.brand_24));
				aux_list.add(this.getString(R.string.brand_25));
				
				aux_list.add(this.getString(R.string.brand_26));
				aux_list.add(this.getString(R.string.brand_27));
				aux_list.add(this.getString(R.string.brand_28));
				aux_list.add(this.getString(R.string.brand_29));
				aux_list.add(this.getString(R.string.brand_30));
				
				aux_list.add(this.getString(R.string.brand_31));
				aux_list.add(this.getString(R.string.brand_32));
				aux_list.add(this.getString(R.string.brand_33));
				aux_list.add(this.getString(R.string.brand_34));
				aux_list.add(this.getString(R.string.brand_35));
				
				aux_list.add(this.getString(R.string.brand_36));
				aux_list.add(this.getString(R.string.brand_37));
				aux_list.add(this.getString(R.string.brand_38));
				aux_list.add(this.getString(R.string.brand_39));
				aux_list.add(this.getString(R.string.brand_40));
				
				aux_list.add(this.getString(R.string.brand_41));
				aux_list.add(this.getString(R.string.brand_42));
				aux_list.add(this.getString(R.string.brand_43));
				aux_list.add(this.getString(R.string.brand_44));
				aux_list.add(this.getString(R.string.brand_45));
				
				aux_list.add(this.getString(R.string.brand_46));
				aux_list.add(this.getString(R.string.brand_47));
				aux_list.add(this.getString(R.string.brand_48));
				aux_list.add(this.getString(R.string.brand_49));
				aux_list.add(this.getString(R.string.brand_50));
				
				aux_list.add(this.getString(R.string.brand_51));
				aux_list.add(this.getString(R.string.brand_52));
				aux_list.add(this.getString(R.string.brand_53));
				aux_list.add(this.getString(R.string.brand_54));
				aux_list.add(this.getString(R.string.brand_55));
				
				aux_list.add(this.getString(R.string.brand_56));
				aux_list.add(this.getString(R.string.brand_57));
				aux_list.add(this.getString(R.string.brand_58));
				aux_list.add(this.getString(R.string.brand_59));
				aux_list.add(this.getString(R.string.brand_60));
				
				aux_list.add(this.getString(R.string.brand_61));
				aux_list.add(this.getString(R.string.brand_62));
				aux_list.add(this.getString(R.string.brand_63));
				aux_list.add(this.getString(R.string.brand_64));
				aux_list.add(this.getString(R.string.brand_65));
				
				aux_list.add(this.getString(R.string.brand_66));
				aux_list.add(this.getString(R.string.brand_67));
				aux_list.add(this.getString(R.string.brand_68));
				aux_list.add(this.getString(R.string.brand_69));
				aux_list.add(this.getString(R.string.brand_70));
				
				aux_list.add(this.getString(R.string.brand_71));
				aux_list.add(this.getString(R.string.brand_72));
				aux_list.add(this.getString(R.string.brand_73));
				aux_list.add(this.getString(R.string.brand_74));
				aux_list.add(this.getString(R.string.brand_75));
				
				aux_list.add(this.getString(R.string.brand_76));
				aux_list.add(this.getString(R.string.brand_77));
				aux_list.add(this.getString(R.string.brand_78));
				aux_list.add(this.getString(R.string.brand_79));
				aux_list.add(this.getString(R.string.brand_80));
				
				aux_list.add(this.getString(R.string.brand_81));
				aux_list.add(this.getString(R.string.brand_82));
				aux_list.add(this.getString(R.string.brand_83));
				aux_list.add(this.getString(R.string.brand_84));
				aux_list.add(this.getString(R.string.brand_85));
				
				aux_list.add(this.getString(R.string.brand_86));
				aux_list.add(this.getString(R.string.brand_87));
				aux_list.add(this.getString(R.string.brand_88));
				aux_list.add(this.getString(R.string.brand_89));
				aux_list.add(this.getString(R.string.brand_90));
				
				aux_list.add(this.getString(R.string.brand_91));
				aux_list.add(this.getString(R.string.brand_92));
				aux_list.add(this.getString(R.string.brand_93));
				aux_list.add(this.getString(R.string.brand_94));
				aux_list.add(this.getString(R.string.brand_95));
				
				aux_list.add(this.getString(R.string.brand_96));
				aux_list.add(this.getString(R.string.brand_97));
				aux_list.add(this.getString(R.string.brand_98));
				aux_list.add(this.getString(R.string.brand_99));
				aux_list.add(this.getString(R.string.brand_101));
				
				aux_list.add(this.getString(R.string.brand_102));
				aux_list.add(this.getString(R.string.brand_103));
				aux_list.add(this.getString(R.string.brand_104));
				aux_list.add(this.getString(R.string.brand_105));
				aux_list.add(this.getString(R.string.brand_106));
				
				aux_list.add(this.getString(R.string.brand_107));
				aux_list.add(this.getString(R.string.brand_108));
				aux_list.add(this.getString(R.string.brand_109));
				aux_list.add(this.getString(R.string.brand_110));
				aux_list.add(this.getString(R.string.brand_111));
				
				aux_list.add(this.getString(R.string.brand_112));
				aux_list.add(this.getString(R.string.brand_113));
				aux_list.add(this.getString(R.string.brand_114));
				aux_list.add(this.getString(R.string.brand_115));
				aux_list.add(this.getString(R.string.brand_116));
				
				aux_list.add(this.getString(R.string.brand_117));
				aux_list.add(this.getString(R.string.brand_118));
				aux_list.add(this.getString(R.string.brand_119));
				aux_list.add(this.getString(R.string.brand_120));
				aux_list.add(this.getString(R.string.brand_121));
				
				aux_list.add(this.getString(R.string.brand_122));
				aux_list.add(this.getString(R.string.brand_123));
				aux_list.add(this.getString(R.string.brand_124));
				aux_list.add(this.getString(R.string.brand_125));
				aux_list.add(this.getString(R.string.brand_126));
				
				aux_list.add(this.getString(R.string.brand_127));
				aux_list.add(this.getString(R.string.brand_128));
				aux_list.add(this.getString(R.string.brand_129));
				aux_list.add(this.getString(R.string.brand_130));
				aux_list.add(this.getString(R.string.brand_131));
				
				aux_list.add(this.getString(R.string.brand_132));
				aux_list.add(this.getString(R.string.brand_133));
				aux_list.add(this.getString(R.string.brand_134));
				aux_list.add(this.getString(R.string.brand_135));
				aux_list.add(this.getString(R.string.brand_136));
				
				aux_list.add(this.getString(R.string.brand_137));
				aux_list.add(this.getString(R.string.brand_138));
				aux_list.add(this.getString(R.string.brand_139));
				aux_list.add(this.getString(R.string.brand_140));
				aux_list.add(this.getString(R.string.brand_141));
				
				aux_list.add(this.getString(R.string.brand_142));
				aux_list.add(this.getString(R.string.brand_143));
				aux_list.add(this.getString(R.string.brand_144));
				aux_list.add(this.getString(R.string.brand_145));
				aux_list.add(this.getString(R.string.brand_146));
				
				aux_list.add(this.getString(R.string.brand_147));
				aux_list.add(this.getString(R.string.brand_148));
				aux_list.add(this.getString(R.string.brand_149));
				aux_list.add(this.getString(R.string.brand_150));
				aux_list.add(this.getString(R.string.brand_151));
				
				aux_list.add(this.getString(R.string.brand_152));
				aux_list.add(this.getString(R.string.brand_153));
				aux_list.add(this.getString(R.string.brand_154));
				aux_list.add(this.getString(R.string.brand_155));
				aux_list.add(this.getString(R.string.brand_156));
				
				aux_list.add(this.getString(R.string.brand_157));
				aux_list.add(this.getString(R.string.brand_158));
				aux_list.add(this.getString(R.string.brand_159));
				aux_list.add(this.getString(R.string.brand_160));
				aux_list.add(this.getString(R.string.brand_161));
				
				aux_list.add(this.getString(R.string.brand_162));
				aux_list.add(this.getString(R.string.brand_163));
				aux_list.add(this.getString(R.string.brand_164));
				aux_list.add(this.getString(R.string.brand_165));
				aux_list.add(this.getString(R.string.brand_166));
				
				aux_list.add(this.getString(R.string.brand_167));
				aux_list.add(this.getString(R.string.brand_168));
				aux_list.add(this.getString(R.string.brand_169));
				aux_list.add(this.getString(R.string.brand_170));
				aux_list.add(this.getString(R.string.brand_171));
				
				aux_list.add(this.getString(R.string.brand_172));
				aux_list.add(this.getString(R.string.brand_173));
				aux_list.add(this.getString(R.string.brand_174));
				aux_list.add(this.getString(R.string.brand_175));
				aux_list.add(this.getString(R.string.brand_176));
				
				aux_list.add(this.getString(R.string.brand_177));
				aux_list.add(this.getString(R.string.brand_178));
				aux_list.add(this.getString(R.string.brand_179));
				aux_list.add(this.getString(R.string.brand_180));
				aux_list.add(this.getString(R.string.brand_181));
				
				aux_list.add(this.getString(R.string.brand_182));
				
			}
		  

			
			//Comprobación de marcas fuera de la lista. Dejarlas como extras!
			if (profile_list != null)
			{
				// Keeps the profile values not found in the catalogue, in profile order; profile
				// [A, X] with only A in the catalogue gives [X].
				lista_outside = new ArrayList<String>(); 
				for (int i =0;i<profile_list.size();i++){
					if (!aux_list.contains(profile_list.get(i)))
						lista_outside.add(profile_list.get(i));
				}
				
				for (int i =0;i<lista_outside.size();i++) {}
			}
			
			
			//Rellenamos las opciones del diálogo con la lista de marcas.
			_options = new CharSequence[aux_list.size()];
			// Both arrays get the catalogue's length, replacing the empty ones set at
			// construction.
			_selections =  new boolean[aux_list.size()];
			
			
			
			if (profile_list != null){
				
				// An entry is preselected when it equals any stored profile value; catalogue [A,
				// B] with profile [B] gives selections [false, true].
				for (int i =0;i<aux_list.size();i++){
					_options[i] = aux_list.get(i);
					_selections[i] = false;
					
					for (int j=0; j<profile_list.size(); j++){
						if (_options[i].equals(profile_list.get(j)))_selections[i] = true;
					}
				}
			}
			else{
				// With no stored profile every entry starts unchecked.
				for (int i =0;i<aux_list.size();i++){
					_options[i] = aux_list.get(i);
					_selections[i] = false;
				}
			}
	  }
	  
	  /**
	   * Posts the profile as JSON and reports to the user; the result is true only when the
	   * request ran and the reply body was read without an exception.
	   */
	  public class TaskSendProfile extends AsyncTask<Object, Integer, Boolean>{
			/**
			 * Reply body, set only when the request succeeds; onPostExecute reads it on success.
			 */
			private String respStr;
			private String URL = utils.Constants.URL;		
			
			@Override
			protected Boolean doInBackground(Object... params) {

				boolean resul = true;
				
				ProfileJSON profilejson = (ProfileJSON)params[0];
				SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				// Falls back to 1234 when no user id is stored.
				int iduser = shared.getInt("iduser", 1234);
				profilejson.app_user_id = iduser;
				
				// Postal code and birthday are copied from the singleton on top of the encoded
				// profile.
				profilejson.zip_code = ProfileSingleton.getInstance().getPostalcode();
				profilejson.birthday = ProfileSingleton.getInstance().getBirthday();
	
				String metodo = "sendProfile";
				String esseguro = "false";
				

				HttpClient httpClient = new DefaultHttpClient();

				
				HttpPost request;
				
				// With esseguro set to "false", the request goes to URL + "/sendProfile" with only
				// the content-type header.
				if (esseguro.equals("true")){
					request = new HttpPost(URL +  "/auth/" + metodo);
					request.setHeader("content-type", "application/json;charset=UTF-8");
					request.setHeader("Accept", "application/json");
				}
				else{
					request = new HttpPost(URL +  "/" + metodo);
					request.setHeader("content-type", "application/json;charset=UTF-8");
				}
				
				ObjectMapper mapper = new ObjectMapper();
				try {
					
					String jsonstring = "";
					try {
						// If serialization fails, jsonstring stays empty and an empty body is
						// posted.
						jsonstring = 	 mapper.writeValueAsString(profilejson);
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}  
					
					// The body is encoded as UTF-8 to match the charset in the content-type
					// header.
					ByteArrayEntity entity = new ByteArrayEntity(jsonstring.getBytes("UTF8"));
					request.setEntity(entity);
					
					HttpResponse resp = httpClient.execute(request);
					respStr = EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					resul = false;
				} finally {
					// Runs on success and failure, so the client's connections are always shut
					// down.
					httpClient.getConnectionManager().shutdown();
				}
				return resul;
			
		}
		
		@Override
		protected void onPostExecute(Boolean resul) {
			
			if (resul){
				// On success a toast is shown only when the reply contains "user does not exist";
				// any other reply shows nothing.
				if (respStr.contains("user does not exist")){
					

					String resultado = "el usuario no existe";
									
					LayoutInflater inflater = getLayoutInflater();
			        // The toast uses the app's own layout so the message gets the custom look.
			        View layouttoast = inflater.inflate(R.layout.toast_layout,
			                                       (ViewGroup) findViewById(R.id.toast_layout));
			        TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
			        
			        text.setText(resultado);
			        
			        Toast mytoast = new Toast(getBaseContext());
			        mytoast.setView(layouttoast);
			        mytoast.setDuration(Toast.LENGTH_LONG);
			        mytoast.show();
				}		
			}
			else {
				// On failure a connection error toast is shown and the error is reported to
				// analytics.
				LayoutInflater inflater = getLayoutInflater();
		        View layouttoast = inflater.inflate(R.layout.toast_layout,
		                                       (ViewGroup) findViewById(R.id.toast_layout));
		        TextView text = (TextView) layouttoast.findViewById(R.id.tv_toast);
		        text.setText(R.string.conexion_error);
		        Toast mytoast = new Toast(getBaseContext());
		        mytoast.setView(layouttoast);
		        mytoast.setDuration(Toast.LENGTH_LONG);
		        mytoast.show();
					
					try {
						
						SharedPreferences shared = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);

				    	int iduser = shared.getInt("iduser",0);
				    
				    	// The report label tells whether the user arrived from settings, read from
				    	// the "comes_from_settings" preference, which defaults to false.
				    	boolean isfromsettings = shared.getBoolean("comes_from_settings", false);
				    	
				    	if (isfromsettings)
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Brands_Bis.java", "TaskSendProfile", "Error al enviar el perfil - SETTINGS", getApplicationContext(),""+iduser);
				    	else
				    		GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyProfile_Form_Brands_Bis.java", "TaskSendProfile", "Error al enviar el perfil - NO_SETTINGS", getApplicationContext(),""+iduser);

				    	
				    	
					} catch (GAException e) {
						e.printStackTrace();
					}
			}
			
			
		} //onPostExecute
	
	} //AsynCTask
	  
}
