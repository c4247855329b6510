/*
 * A mutable bean for one advertiser message: six strings of text, links and brand, a viewed flag
 * and a numeric id. Values arrive either all at once through the seven-argument constructor or one
 * by one through the setters after the empty constructor.
 */
package models;

/**
 * An advertiser message kept in the local cache file retargeting.json. It is written and read
 * back with Jackson, so every property has a getter and a setter.
 */
public class Message {

	private String name;
	private String description;
	private String url;
	private String image;
	private boolean viewed;
	private int retargeting_id;
	private String brand_name;

	/**
	 * Leaves the strings null, viewed false and the id 0. Jackson needs this constructor to create
	 * the object before it calls the setters.
	 */
	public Message() {
	}

	/**
	 * The arguments are stored in the order given. viewed comes before retargeting_id, and
	 * brand_name is last.
	 */
	public Message(String name, String description, String url, String image,
			boolean viewed, int retargeting_id, String brand_name) {
		this.name = name;
		this.description = description;
		this.url = url;
		this.image = image;
		this.viewed = viewed;
		this.retargeting_id = retargeting_id;
		this.brand_name = brand_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Jackson reads this "is" getter as the property "viewed".
	 */
	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	/**
	 * The property name comes from the getter, so the JSON key is "retargeting_id", the same name
	 * RetargetingJSON uses.
	 */
	public int getRetargeting_id() {
		return retargeting_id;
	}

	public void setRetargeting_id(int retargeting_id) {
		this.retargeting_id = retargeting_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
}
