package models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's payout details. app_user_id is sent as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDetailsJSON {
	public String name;
	public String surname;
	public String nif;
	public String iban;
	public String app_user_id;
}
