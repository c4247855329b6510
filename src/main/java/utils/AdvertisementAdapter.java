/*
 * Fills list rows for Advertisement items. getView inflates the row layout only when no view is
 * recycled, caches the child views in an AdvertisementHolder kept as the row's tag, and writes the
 * description. It then shows the bid as a two-decimal euro price, or hides it when the adapter is
 * social, and loads the image URL through AQuery. descargarimagen downloads a bitmap on a worker
 * thread and posts it to an ImageView on the UI thread. Both methods cast the constructor's
 * context to Activity, so it must be one.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.elrebex.fairtime.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.Advertisement;

public class AdvertisementAdapter extends ArrayAdapter<Advertisement>{

    private final ImageDownloader imageDownloader = new ImageDownloader();
	Context context;
	ArrayList<Advertisement> data = null;
	int layoutResourceId;
	boolean issocial;

	/**
	 * issocial is fixed for the adapter's lifetime, so every row either shows or hides the prize
	 * in the same way.
	 */
	public AdvertisementAdapter(Context context, int layoutResourceId,
                                ArrayList<Advertisement> data, boolean issocial) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.issocial = issocial;	
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
	    
	    View row = convertView;
	    AdvertisementHolder holder = null;
	    
	    // A null convertView means there is no row to recycle. The holder is created only in this
	    // branch, so getTag in the else branch relies on every row having been built here first.
	    if(row == null)
	    {
	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        
	        holder = new AdvertisementHolder();
	        holder.imgIcon = (ImageView) row.findViewById(R.id.image_brand);
	        holder.txtTitle = (TextView)row.findViewById(R.id.offer_description);
	        holder.prize = (TextView)row.findViewById(R.id.offer_prize);
	        row.setTag(holder);
	        
	    } else {
	        holder = (AdvertisementHolder)row.getTag();
	    }   
	    
	    Advertisement advertisement = data.get(position);
	    holder.txtTitle.setText(advertisement.getDescription());
	    double dbid = advertisement.getBid();
	    // Formatting uses the default locale, so a bid of 1.5 becomes "1.50", or "1,50" where the
	    // comma is the decimal mark.
	    String result = String.format("%.2f", dbid);
	    
	    if (issocial){
	    	holder.prize.setVisibility(View.GONE);    		
	    }else{
	    	holder.prize.setText(result+context.getString(R.string.euro));
	    }
	    
        // ***************** WITH ANDROID QUERY *******************
    	AQuery aq = new AQuery(row);
 		String url = advertisement.getImage();
 		holder.url=url;
 		// The two true flags turn on AQuery's memory and file caching, so scrolling back to a row
 		// does not fetch the image again.
 		aq.id(holder.imgIcon).image(url, true, true, 0, 0,null,0,1.0f);
        
		 
		return row; 
	}
	
	void descargarimagen(final String imageHttpAddress, Bitmap imagen, final ImageView minifoto){
	
	 	
	 		// Only a single space counts as no image and shows the logo at once. Any other string,
	 		// including an empty one, is parsed as a URL on the worker thread.
	 		if(imageHttpAddress.equals(" ")){
	 			minifoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 			minifoto.setImageResource(R.drawable.ic_acces_logo);
	 		}else{
	 			// The download runs on its own thread; the view and the toast are set on the UI
	 			// thread.
	 			new Thread(new Runnable() { public void run() {
	 			try {
					URL imageUrl = new URL(imageHttpAddress);
					HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
					final Bitmap bitmap;
					try {
						conn.connect();
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} finally {
						conn.disconnect();
					}

					((Activity) context).runOnUiThread(new Runnable() { public void run() {
		 			minifoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
					minifoto.setImageBitmap(bitmap); }});
				} catch (IOException e) {

					((Activity) context).runOnUiThread(new Runnable() { public void run() {
		 			minifoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 			minifoto.setImageResource(R.drawable.ic_acces_logo);
					Toast.makeText(context, "Error cargando la imagen: ", Toast.LENGTH_LONG).show(); }});
					e.printStackTrace();
				} 
	 			}}).start();
	 			
	 		}
	}
	
	/**
	 * Per-row cache of child views, kept in the row tag so that recycled rows skip findViewById.
	 */
	static class AdvertisementHolder
	{
	    ImageView imgIcon;
	    TextView txtTitle;
	    TextView prize;
	    Bitmap bitmap;
	    String url;
	}
		
	
}
