package models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One chosen answer of a profile question: its numeric id and its display text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileOptionElementJSON {
	/**
	 * An int, because the decode tables are keyed by Integer.
	 */
	public int profile_option_element_id;
	public String name;
}
