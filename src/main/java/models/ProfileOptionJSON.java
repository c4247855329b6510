package models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One profile question with the chosen answers. The server keys questions by
 * profile_option_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileOptionJSON {
	public int profile_option_id;
	public List<ProfileOptionElementJSON> profile_option_element;
}
