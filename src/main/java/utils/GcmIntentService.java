/*
 * Receives push messages handed over by GcmBroadcastReceiver and turns each one into a status-bar
 * notification. onHandleIntent sorts the intent by its GCM message type. Send errors and
 * server-side deletions are reported with the extras as the title. Regular messages are shown only
 * when title, subtitle and type are all present, each one URL-decoded. notificar picks the
 * activity opened on tap from shared preferences and the type, posts the notification under id 7,
 * may save an app badge, and posts a separate LED-only notification under id 8.
 */
package utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elrebex.fairtime.Login_enter;
import com.elrebex.fairtime.MyFairTime;
import com.elrebex.fairtime.MyMessages;
import com.elrebex.fairtime.R;
import com.elrebex.fairtime.SplashActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class GcmIntentService extends IntentService {
  
	public GcmIntentService() {
        super("GcmIntentService");
    }
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all notification work but still reaches the wake-lock release
        // below.
        if (!extras.isEmpty()) {  
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	// Subtitle and type are null here, so the tap target is chosen the same way as for
            	// a non-retargeting message.
            	notificar("Send error: " + extras.toString(), null, null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            	notificar("Deleted messages on server: " + extras.toString(), null, null);
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	try {
					// A missing title, subtitle or type drops the message without any
					// notification. Decoding turns %XX escapes and '+' into characters, so
					// "New%20offer" becomes "New offer".
					if(extras.getString("title")!=null){
						if(extras.getString("subtitle")!=null){
							if(extras.getString("type")!=null){
								notificar(URLDecoder.decode( extras.getString("title"), "UTF-8"), URLDecoder.decode( extras.getString("subtitle"), "UTF-8"), URLDecoder.decode( extras.getString("type"), "UTF-8"));
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	
                System.out.println("Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    @SuppressWarnings("deprecation")
	public void notificar(String title, String subtitle, String type){

        // Any exception in building or posting is caught and printed, so a failure here does not
        // stop onHandleIntent from releasing the wake lock.
        try{
        	
            // recuperamos el contexto de la aplicación
            Context context = getApplicationContext(); 
            
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
                
            int icon = R.drawable.ic_fairtimeapp_notif_small;        //ICONO en el status bar
            CharSequence tickerText = "Novedades en Fairtime";       //Contenido del Status Bar
            long when = System.currentTimeMillis();

            Notification notification = new Notification();
            CharSequence contentTitle = title;      //texto del titulo del panel de notificaciones.
            CharSequence contentText = subtitle;    //texto de las notificaciones (en el deslizador)
                        
            notification.icon = icon;
            notification.tickerText = tickerText;
            notification.when = when;
            
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            
            // The "user" key decides the target. Without it the tap opens Login_enter. With it,
            // type "newRetargetingNotification" in any letter case opens MyMessages, and any other
            // type, including null, opens MyFairTime.
            SharedPreferences pref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    		Map<String,?> keys = pref.getAll();
            Intent notificationIntent = new Intent();
            if (keys.containsKey("user")){
            	if ("newRetargetingNotification".equalsIgnoreCase(type)){
            		notificationIntent.setClass(context, MyMessages.class );
            	}else{
            		notificationIntent.setClass(context, MyFairTime.class );
            	}
            }else{            
            	notificationIntent.setClass(context, Login_enter.class );
            }
          
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
            // activity and removes the activities above it, instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fairtimeapp_notif);

            
            Notification myNotification = new NotificationCompat.Builder(this)
            .setSmallIcon(icon)
            .setLargeIcon(image)
            .setContentIntent(contentIntent)
            .setContentTitle(contentTitle)
            .setContentText(contentText)            
            .setTicker(tickerText)            
            .setWhen(when)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))   
            .setColor(getResources().getColor(R.color.black))
            .build();            
            
            // Assigning flags replaces whatever the builder set; FLAG_AUTO_CANCEL removes the
            // notification when it is tapped. Because every message is posted with id 7, a new
            // push replaces the previous one rather than adding another.
            myNotification.flags = Notification.FLAG_AUTO_CANCEL;
            myNotification.defaults |= Notification.DEFAULT_SOUND;
            myNotification.defaults |= Notification.DEFAULT_VIBRATE;            
            // Post the notification
            
            mNotificationManager.notify(7, myNotification);
            
	        // Only when Badge.isBadgingSupported returns true is a badge with count 1 saved for
	        // this package and SplashActivity. The count is set, not added to.
	        if (Badge.isBadgingSupported(context))
	        {
	            Badge badge = new Badge();
	            badge.mPackage = context.getPackageName();
	            badge.mClass = SplashActivity.class.getName();
	            badge.mBadgeCount = 1;
	            badge.save(context);
	        } 
	        
	    	// This second notification carries only LED settings: the light blinks 300 ms on and
	    	// 3000 ms off. Its separate id 8 keeps it from replacing the content notification.
	    	NotificationManager nm = (NotificationManager)
	    			getSystemService(Context.NOTIFICATION_SERVICE);
	       		// LED-only notification
	       		Notification notif = new Notification();
	       		notif.ledARGB = Color.rgb(255,101,1);
	       		notif.flags = Notification.FLAG_SHOW_LIGHTS;
	       		notif.ledOnMS = 300; // Set Led Blink
	       		notif.ledOffMS = 3000; // Set Led Blink
	       		
	       		nm.notify(8, notif); 		// Send the notification.

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
   
}
