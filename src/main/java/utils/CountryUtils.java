package utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Country names in the given locale's language.
 */
public class CountryUtils {

	private Locale locale;

	public CountryUtils(Locale locale) {
		this.locale = (locale != null) ? locale : Locale.getDefault();
	}

	/**
	 * Every ISO country's display name, sorted alphabetically for the locale, without duplicates.
	 * The list is a new ArrayList on each call, so callers may change it.
	 */
	public List<String> getCountries() {
		List<String> countries = new ArrayList<String>();
		for (String code : Locale.getISOCountries()) {
			String name = new Locale("", code).getDisplayCountry(locale);
			if (name != null && name.trim().length() > 0 && !countries.contains(name))
				countries.add(name);
		}
		Collections.sort(countries, Collator.getInstance(locale));
		return countries;
	}
}
