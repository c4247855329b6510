package utils;

public class Constants {

	/**
	 * Base API address over HTTPS, with no trailing slash.
	 */
	public static final String URL = System.getProperty("api.url", "https://api.service.example/api/1");

	
    /**
     * Private constructor: this class only holds constants.
     */
    private Constants() {}
}
