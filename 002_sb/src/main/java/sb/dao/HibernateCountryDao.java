/*
 * Looks up a country by its code ignoring case, so 'us' finds the same row as 'US'.
 */
package sb.dao;

import org.hibernate.criterion.Restrictions;

import sb.model.Country;

public class HibernateCountryDao extends GenericHibernateDao<Country, Long> implements CountryDao {

	public Country findByCountryCode(String countryCode) {
		return findUniqueByCriteria(Restrictions.eq("countryCode", countryCode).ignoreCase());
	}
}
