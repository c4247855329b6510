package models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One offer as the server lists it. The field names are the JSON keys. duration is in seconds,
 * url is the video and url_launcher the page opened after a social offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement {

	public int offer_id;
	public int campaign_id;
	public int interest_id;
	public int duration;
	public int retargeting_id;
	public String description;
	public String brand;
	public String image;
	public String url;
	public String url_launcher;
	public double bid;
	public boolean is_social;
	public boolean has_poll;
	public String retargeting_name;
	public String retargeting_description;
	public String retargeting_url;
	public String retargeting_filename;
	public String retargeting_brand;

	public String getDescription() {
		return description;
	}

	public double getBid() {
		return bid;
	}

	public String getImage() {
		return image;
	}
}
