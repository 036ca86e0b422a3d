/*
 * Adds a Locale lookup by language and country strings to generic persistence.
 */
package sb.dao;

import sb.model.Locale;

public interface LocaleDao extends GenericDao<Locale,Long> {

	Locale findByLanguageAndCountry(String lang, String country) throws DaoException;

}
