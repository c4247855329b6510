/*
 * Fills list rows for payment history entries. getView caches the row's five child views in a
 * PaidHolder. It then shows the amount and the balance as two-decimal euro strings, and the
 * creation time converted from the server's UTC+01:00 to the device's time zone. It also loads the
 * campaign image through AQuery and picks a label from the entry type. The constructor's context
 * must be an Activity for the inflater cast.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elrebex.fairtime.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import models.PaidJSON;

public class PaidAdapter extends ArrayAdapter<PaidJSON>{

    private final ImageDownloader imageDownloader = new ImageDownloader();
	Context context;
	ArrayList<PaidJSON> data = null;
	int layoutResourceId;

	public PaidAdapter(Context context, int layoutResourceId,
                       ArrayList<PaidJSON> data) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
	    
	    View row = convertView;
	    PaidHolder holder = null;
	    
	    if(row == null)
	    {
	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        
	        holder = new PaidHolder();
	        holder.brandimage = (ImageView)row.findViewById(R.id.brandimage);
	        holder.price = (TextView) row.findViewById(R.id.price_text);
	        holder.datetime = (TextView)row.findViewById(R.id.date_text);
	        holder.balance = (TextView)row.findViewById(R.id.price_balance);
	        holder.textpaid = (TextView)row.findViewById(R.id.text_paid);

	        row.setTag(holder);
	        
	    } else {
	        holder = (PaidHolder)row.getTag();
	    }   
	
	    PaidJSON paid = data.get(position);
	    double money = paid.getMoney();
	    // Formatting uses the default locale: 12.5 becomes "12.50", or "12,50" where the comma is
	    // the decimal mark, and then "€" is appended.
	    String moneyText = String.format("%.2f", money);
	    holder.price.setText(moneyText+"€");
	    
        // ***************** DATE FORMAT *************************
	    String createdAt = paid.getCreated_at();
        Date date2=new Date();
        // Drops everything from the first "." on, so "yyyy-MM-dd HH:mm:ss.SSS" becomes "yyyy-MM-dd
        // HH:mm:ss"; a value without "." is kept whole.
        String fecha = createdAt.split("\\.")[0] ;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		try {
			date2 = formatter.parse(fecha);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//*******************************************************
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date = null;
			try {
				// Server timestamps are in UTC+01:00
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
				date = sdf.parse(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The same formatter is switched to the device's zone before formatting. A stored
			// 14:30:00 is therefore read as 13:30 UTC and shown as 15:30:00 on a device set to
			// UTC+02:00.
			sdf.setTimeZone(TimeZone.getDefault()); 
	    
	    holder.datetime.setText(sdf.format(date));
            // ***************** WITH ANDROID QUERY *******************
    	AQuery aq = new AQuery(convertView);
   		// getCampaign supplies the image URL, and the two true flags turn on AQuery's memory and
   		// file caching.
   		aq.id(holder.brandimage).image(paid.getCampaign(), true, true, 0, 0,null,0,1.0f);

        double balance = paid.getBalance();
        String balanceText = String.format("%.2f", balance);
        holder.balance.setText(balanceText+"€");
        
        String auxtextpaid = paid.getType();
        // Each type is tested separately. Only PAYMENT, ENGAGEMENT and TRANSFERENCIA_FALLIDA set a
        // label, and each maps to its own string resource.
        if (auxtextpaid.equals("PAYMENT")){
        	holder.textpaid.setText(context.getString(R.string.have_ingresed));
        }
        if (auxtextpaid.equals("ENGAGEMENT")){
        	holder.textpaid.setText(context.getString(R.string.have_paid));
        }   
        if (auxtextpaid.equals("TRANSFERENCIA_FALLIDA")){
        	holder.textpaid.setText(context.getString(R.string.fail_transfer));
        }  
		return row;
	}
	
	/**
	 * Per-row cache of child views, kept in the row tag so that recycled rows skip findViewById.
	 */
	static class PaidHolder
	{
	    ImageView brandimage;
	    TextView price;
	    TextView datetime;
	    TextView balance;
	    TextView textpaid;
	}
		
	
}
