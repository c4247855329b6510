/*
 * A plain holder for one advertiser message read from the server's JSON. Unknown keys are dropped
 * and the public fields are filled directly. Only status has a setter for changing it afterwards.
 */
package models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An advertiser message from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetargetingJSON {

	public int retargeting_id;
	public String brand;
	public String description;
	/**
	 * The image URL.
	 */
	public String filename;
	public String url;
	/**
	 * "NOT_VIEWED" or "VIEWED".
	 */
	public String status;

	/**
	 * Jackson creates the object with this constructor before filling the fields.
	 */
	public RetargetingJSON() {
	}

	public int getRetargeting_id() {
		return retargeting_id;
	}

	public String getBrand() {
		return brand;
	}

	public String getDescription() {
		return description;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
