/*
 * Shows a list of yes/no questions and records the user's answer in each PropuseItem. getView sets
 * the question text and mirrors the stored answer on the agree and disagree buttons. It also
 * attaches click listeners that toggle the buttons and write 1, 0 or -1 back into the item at that
 * position. Row backgrounds alternate by position parity and use an error border when the item
 * reports isSelected.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrebex.fairtime.R;

import java.util.ArrayList;

import models.PropuseItem;

public class PropuseCustomAdapter extends  ArrayAdapter<PropuseItem>{
	
	ArrayList<PropuseItem> data = new ArrayList<PropuseItem>();
	int layoutResourceId;
	Context context;
   
	/**
	 * There are two entries, so position % 2 picks the row shade: even rows get the first colour
	 * and odd rows the second.
	 */
	private int[] colors = new int[] {0xffd9eef5, 0xfff2f2f2};
	
	public PropuseCustomAdapter(Context context, int layoutResourceId,
			ArrayList<PropuseItem> data) {
		
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View row = convertView;
		if(row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		    row = inflater.inflate(layoutResourceId, parent, false);		    
		}	
		 
		//Get the question and set it as text
		final PropuseItem principal_propuse = data.get(position);
		TextView tv_question = (TextView) row.findViewById(R.id.propuse_question);
		tv_question.setText(principal_propuse.getQuestion());
		//Get the answer buttons and display the correct state
		ImageButton button_agree = (ImageButton)row.findViewById(R.id.btn_agree);
		ImageButton button_disagree = (ImageButton)row.findViewById(R.id.btn_disagree);
		
		int colorPos = position % colors.length;
	    row.setBackgroundColor(colors[colorPos]);
		
		int answer_value = principal_propuse.getAnswer();
		// -1 means unanswered, 0 means disagree and 1 means agree. Both buttons are set on each
		// call because the row view may be recycled from another item.
		switch (answer_value){
			case -1: button_agree.setSelected(false);
					 button_disagree.setSelected(false);
					 break;
			case 0:  button_agree.setSelected(false);
					 button_disagree.setSelected(true);
					 break;
			case 1: button_agree.setSelected(true);
			 		button_disagree.setSelected(false);
					break;
		}
		
		// Listeners are replaced on every getView call so that they capture the current position.
		// The model is changed directly and the list is not refreshed, so the button states set in
		// these listeners are what the user sees.
		button_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PropuseItem propuse = data.get(position);
				//Set the action at the answer selection
				if (!v.isSelected()){
					//Deselect disagree button if it's selected
					ImageButton bt_dis = (ImageButton)((View)v.getParent()).findViewById(R.id.btn_disagree);
					// The sibling button is found through the clicked button's parent, so both
					// buttons must share the same direct parent in the row layout.
					bt_dis.setSelected(false);					
					v.setSelected(true);
					//Set the answer as Agree
					propuse.setAnswer(1);
				} else {
					// Clicking an already-selected button clears it, so tapping agree twice leaves
					// the item at -1.
					v.setSelected(false);
					//Set unanswer state
					propuse.setAnswer(-1);
				}
								
			}   
		});
		
		button_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PropuseItem propuse = data.get(position);
				//Set the action at the answer selection
				if (!v.isSelected()){
					//Deselect agree button if it's selected
					ImageButton bt_agree = (ImageButton)((View)v.getParent()).findViewById(R.id.btn_agree);
					bt_agree.setSelected(false);
					v.setSelected(true);
					//Set the answer as Disagree
					propuse.setAnswer(0);
				}
				else {
					v.setSelected(false);
					//Set unanswer state
					propuse.setAnswer(-1);
				}
			}	
		});
	 	 
		// This runs after the background colour is set, so one of these four border drawables
		// always replaces it. colorPos still picks the even or odd variant.
		if (principal_propuse.isSelected()){
			if (colorPos == 0)
				row.setBackgroundResource(R.drawable.error_border_0);
			else
				row.setBackgroundResource(R.drawable.error_border_1);			
		}else{
			if (colorPos==0)
				row.setBackgroundResource(R.drawable.noerror_border_0);
			else
				row.setBackgroundResource(R.drawable.noerror_border_1);
		}
			
		return row;		
	}

}
