package models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The payment history as the server sends it, under the key "list". The list starts empty, never
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidContainerJSON {

	private ArrayList<PaidJSON> list = new ArrayList<PaidJSON>();

	public ArrayList<PaidJSON> getList() {
		return list;
	}

	public void setList(ArrayList<PaidJSON> list) {
		this.list = list;
	}
}
