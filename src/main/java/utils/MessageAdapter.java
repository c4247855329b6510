/*
 * Fills list rows for retargeting messages. getView inflates the row layout only when no view is
 * recycled and caches its three child views in a MessageHolder kept as the row's tag. It then
 * writes the brand, the description and an envelope icon that separates new messages from read
 * ones. descargarimagen downloads a bitmap on a worker thread and hands it to an ImageView on the
 * UI thread, falling back to a logo on any I/O failure. Both methods cast the constructor's
 * context to Activity.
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

import com.elrebex.fairtime.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.RetargetingJSON;

public class MessageAdapter extends ArrayAdapter<RetargetingJSON>{

    private final ImageDownloader imageDownloader = new ImageDownloader();
	Context context;
	ArrayList<RetargetingJSON> data = null;
	int layoutResourceId;

	public MessageAdapter(Context context, int layoutResourceId,
                          ArrayList<RetargetingJSON> data) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
	    
	    View row = convertView;
	    MessageHolder holder = null;
	    
	    // Rows are built only in this branch, so the else branch relies on every recycled row
	    // carrying a MessageHolder tag.
	    if(row == null)
	    {
	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        
	        holder = new MessageHolder();
	        holder.envelope = (ImageView) row.findViewById(R.id.envelope);
	        holder.brand = (TextView)row.findViewById(R.id.brand_name);
	        holder.desc = (TextView)row.findViewById(R.id.message_content);
	        row.setTag(holder);
	        
	    } else {
	        holder = (MessageHolder)row.getTag();
	    }   
	    
	    RetargetingJSON message = data.get(position);
	    holder.brand.setText(message.getBrand());
	    holder.desc.setText(message.getDescription());
	    
        // Only the exact status "NOT_VIEWED" shows the new-message envelope; every other status
        // shows the opened one.
        if (!message.getStatus().equals("NOT_VIEWED")){
        	holder.envelope.setImageResource(R.drawable.ic_mymessages_open);
        }else{
        	holder.envelope.setImageResource(R.drawable.ic_mymessages_new);
        }
		 
		return row; 
	}
	
	void descargarimagen(final String imageHttpAddress, Bitmap imagen, final ImageView minifoto){

            // Exactly one space means no image and shows the logo at once. Any other string,
            // including an empty one, is parsed as a URL on the worker thread.
            if(imageHttpAddress.equals(" ")){
                minifoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                minifoto.setImageResource(R.drawable.ic_acces_logo);
            }else{
                // The download runs on its own thread; the view and the toast are set on the UI thread.
                new Thread(new Runnable() { public void run() {
                try {
                    URL imageUrl = new URL(imageHttpAddress);
                    // A malformed URL or a failed connection throws IOException and ends in the
                    // catch, which shows the logo and a toast on the UI thread.
                    HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
                    final Bitmap bitmap;
                    try {
                        conn.connect();
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        // Disconnect runs even when reading or decoding throws, so the connection
                        // is released before the error path runs.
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
	static class MessageHolder
	{
	    ImageView envelope;
	    TextView brand;
	    TextView desc;
	}
	
}
