package sb.dao;

import sb.model.Country;

public interface CountryDao extends GenericDao<Country, Long> {

	/** Finds a country by its two-letter code, or null. */
	Country findByCountryCode(String countryCode);
}
