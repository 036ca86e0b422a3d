/*
 * Finds the locale whose language and country strings match exactly. More than one match makes
 * findUniqueByCriteria throw a DaoException.
 */
package sb.dao;

import org.hibernate.criterion.Restrictions;

import sb.model.Locale;

public class HibernateLocaleDao extends GenericHibernateDao<Locale, Long> implements LocaleDao {

	public Locale findByLanguageAndCountry(String lang, String country) throws DaoException {
		return findUniqueByCriteria(Restrictions.eq("language", lang), Restrictions.eq("country", country));
	}
}
