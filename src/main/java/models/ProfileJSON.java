/*
 * Holds a user profile as public fields, with placeholder defaults for address and phone.
 */
package models;

import java.util.List;

public class ProfileJSON {
	public String address = "None";
	public String phone = "666666666";
	public String birthday;
	public int app_user_id;
	public int profile_id;
	public String zip_code;
	public List<ProfileOptionJSON> profile_option;
}
