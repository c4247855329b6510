package models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of the user's payment history.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidJSON {

	public double money;
	public String brand;
	/**
	 * The campaign image URL.
	 */
	public String campaign;
	/**
	 * "yyyy-MM-dd HH:mm:ss.0"
	 */
	public String created_at;
	/**
	 * The balance after this entry.
	 */
	public double balance;
	/**
	 * PAYMENT, ENGAGEMENT or TRANSFERENCIA_FALLIDA.
	 */
	public String type;

	public double getMoney() {
		return money;
	}

	public String getBrand() {
		return brand;
	}

	public String getCampaign() {
		return campaign;
	}

	public String getCreated_at() {
		return created_at;
	}

	public double getBalance() {
		return balance;
	}

	public String getType() {
		return type;
	}
}
