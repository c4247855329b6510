package models;

/**
 * The offer search sent to the server. The field names are the JSON keys. InterestField_id 0
 * means any interest, and time is in seconds.
 */
public class AdvertisementQueryJSON {
	public int InterestField_id;
	public int app_user_id;
	public boolean is_social;
	public int time;
}
