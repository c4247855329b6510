/*
 * Sends Google Analytics events, screen views and exceptions through one shared instance.
 * getInstance creates that instance on its first call. Every send method goes through getTracker,
 * which builds a Tracker the first time a trackerId is requested and reuses it afterwards. The
 * overloads that take a userId attach it to the tracker before sending. The others leave any
 * earlier user id in place, because values set on a Tracker persist for its later hits.
 */
package utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/** Singleton wrapper around Google Analytics trackers:
 *  sends events, screen views and exceptions.
 */
public class GoogleAnalyticsLib extends Application {

	/**
	 * Set by the first getInstance call. Every tracker is created with this property id, whatever
	 * trackerId is requested.
	 */
	private String propertyId; //This is the tracking number for your google analytics account
	HashMap<String, Tracker>  mtrackers = new HashMap<String, Tracker>();		
	
	// SINGLETON
	private static GoogleAnalyticsLib singletonInstance=null;


	// constructor in private mode to ensure that it can't create a new object and without initialisation object is not created
	private GoogleAnalyticsLib(String propertyId) {
		this.propertyId = propertyId;
	}

	//static method to create instance of Singleton class
	public static GoogleAnalyticsLib getInstance(String propertyId) {
		// Later calls ignore their argument: getInstance("A") followed by getInstance("B") both
		// return the instance holding "A".
		if (singletonInstance==null){
			singletonInstance = new GoogleAnalyticsLib(propertyId);
		}
		return singletonInstance;
	}

	/**
	 * trackerId is only the cache key, so two ids give two Tracker objects that report to the same
	 * property. The method is synchronized, so concurrent first calls for one id create a single
	 * tracker. It throws GAException when either argument is null.
	 */
	synchronized Tracker getTracker(String trackerId, Context context) throws GAException{
	
		if( trackerId == null) {
			throw new GAException("trackerId is Null");
		}
		else if(context == null) {
			throw new GAException("context is Null");
		}
		else { 
			if (!mtrackers.containsKey(trackerId)) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
				analytics.getLogger()
				         .setLogLevel(Logger.LogLevel.VERBOSE);
				analytics.setDryRun(false); 
				// The dispatch period is in seconds, so queued hits are sent about once a second.
				analytics.setLocalDispatchPeriod(1);
				Tracker t = analytics.newTracker(propertyId); 
				t.enableAdvertisingIdCollection(true);
				mtrackers.put(trackerId, t);							
			}

			return mtrackers.get(trackerId);
		}
	}

	public void sendEvent(String trackerId,
			              String category, 
                          String action, 
			              String label,
		                  Context context,
		                  String userId) throws GAException
	{
		Tracker t = getTracker(trackerId , context);
		// A userId of "0" is treated like no user. Any other value stays on the tracker for later
		// hits, including hits sent by the overloads without a userId.
		if (userId != null && !"0".equals(userId)) {
			t.set("&uid", userId);
		}
		t.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.build());
	}

    public void sendEvent(String trackerId,
            String category,
            String action,
            String label,
            Context context) throws GAException
		
    {
        Tracker t = getTracker(trackerId , context);
        t.send(new HitBuilders.EventBuilder()
	        .setCategory(category)
	        .setAction(action)
	        .setLabel(label)
	        .build());
    }

	public void sendPageVisited(String trackerId,
	                          String screenName,
	                          Context context,
				  String userId) throws GAException
	{
		Tracker t = getTracker(trackerId , context);
		t.setScreenName(screenName);
		if (userId != null && !"0".equals(userId)) {
			t.set("&uid", userId);
		}
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void sendPageVisited(String trackerId,
            String screenName,
            Context context) throws GAException
	{
		this.sendPageVisited(trackerId, screenName,context,null);
	}

	public void sendException(String trackerId,
            String classEx, 
		    String method,
            String description,
		    Context context,
		    String userId) throws GAException
    {
		    Tracker t = getTracker(trackerId , context);
		    if (userId!=null && !"0".equals(userId)) {
		      t.set("&uid", userId);
		    }
		      // For classEx "Login", method "onCreate" and description "Null value", the sent
		      // description reads "AND - Login:onCreate\tNull value".
		      t.send(new HitBuilders.ExceptionBuilder()
		   .setDescription("AND - " + classEx + ":" + method +"\t"+ description)
		   .build());
    }

    public void sendException(String trackerId,
            String classEx, 
            String method,String description,
            Context context) throws GAException
    {
        Tracker t = getTracker(trackerId , context);
        t.send(new HitBuilders.ExceptionBuilder()
      .setDescription("AND - " + classEx + ":" + method +"\t"+ description)
      .build());
    }

    /**
     * Unlike the send methods, this sets userId unconditionally, even when it is null or "0".
     */
    public void setUserID(String trackerId, Context context, String userId) throws GAException{
    	Tracker t = getTracker(trackerId , context);
    	   	
    	t.set("&uid", userId);
    }

}
