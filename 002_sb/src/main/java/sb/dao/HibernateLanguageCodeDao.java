/*
 * Finds a language code by its identifier, trimmed and compared ignoring case, and passes any
 * match to Initializer.initialize before returning it. langId must not be null.
 */
package sb.dao;

import org.hibernate.criterion.Restrictions;

import sb.model.LanguageCode;

public class HibernateLanguageCodeDao extends GenericHibernateDao<LanguageCode, Long> implements LanguageCodeDao {

	public LanguageCode findByLangIdInitialized(String langId) {
		LanguageCode languageCode = findUniqueByCriteria(Restrictions.eq("langID", langId.trim()).ignoreCase());
		if (languageCode != null) {
			Initializer.initialize(languageCode);
		}
		return languageCode;
	}
}
