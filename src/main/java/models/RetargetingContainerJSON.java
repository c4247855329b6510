package models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Advertiser messages as the server sends them, under the key "retargetings". The list starts
 * empty, never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetargetingContainerJSON {
	public ArrayList<RetargetingJSON> retargetings = new ArrayList<RetargetingJSON>();
}
