/*
 * Looks up language index entries by language identifier, country code and name through one
 * private criteria builder that skips any filter given as null. The public find returns the first
 * match in the order the database gives. findNearestMatch orders by id and widens the search step
 * by step. Every result passes through readOnlyList, so the DAO's read-only setting applies.
 */
package sb.dao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import sb.model.Country;
import sb.model.LanguageCode;
import sb.model.LanguageIndex;

public class HibernateLanguageIndexDao extends GenericHibernateDao<LanguageIndex, Long> implements LanguageIndexDao {

	public LanguageIndex find(String langId, Country country, String name) {
		// A null country drops the country filter; it does not restrict the search to entries
		// without a country.
		return find(langId, country == null ? null : country.getCountryCode(), name);
	}

	public LanguageIndex find(String langId, String countryCode, String name) {
		List<LanguageIndex> found = find(langId, countryCode, name, false);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The exact entry if there is one; otherwise an entry of the same language in
	 * the same country, otherwise one of the same language anywhere. The schema
	 * holds no population figures, so among several candidates the first loaded
	 * (Ethnologue order) is taken.
	 */
	public LanguageIndex findNearestMatch(LanguageCode langId, Country country, String name) {
		if (langId == null) {
			return null;
		}
		String countryCode = country == null ? null : country.getCountryCode();
		// Example for ENG, US, 'English': first the exact triple; if that finds nothing, any ENG
		// entry in US; if that also finds nothing, any ENG entry at all.
		List<LanguageIndex> found = find(langId.getLangID(), countryCode, name, true);
		// With no country, this step would run the same query as the last one, so it is skipped.
		if (found.isEmpty() && countryCode != null) {
			found = find(langId.getLangID(), countryCode, null, true);
		}
		if (found.isEmpty()) {
			found = find(langId.getLangID(), null, null, true);
		}
		return found.isEmpty() ? null : found.get(0);
	}

	public List<LanguageIndex> findByCountry(Country country) {
		Criteria crit = createCriteria(Restrictions.eq("country", country));
		crit.addOrder(Order.asc("name"));
		return readOnlyList(castList(crit.list()));
	}

	public LanguageIndex findUSEnglish() {
		return find("ENG", "US", "English");
	}

	private List<LanguageIndex> find(String langId, String countryCode, String name, boolean loadOrder) {
		Criteria crit = createCriteria();
		// The language identifier is matched ignoring case, so 'eng' equals 'ENG'; the name
		// further down must match exactly.
		crit.createAlias("languageCode", "lc").add(Restrictions.eq("lc.langID", langId).ignoreCase());
		if (countryCode != null) {
			crit.createAlias("country", "c").add(Restrictions.eq("c.countryCode", countryCode).ignoreCase());
		}
		if (name != null) {
			crit.add(Restrictions.eq("name", name));
		}
		if (loadOrder) {
			// Ascending id keeps the choice of the first candidate the same from call to call.
			crit.addOrder(Order.asc("id"));
		}
		return readOnlyList(castList(crit.list()));
	}

	@SuppressWarnings("unchecked")
	private static List<LanguageIndex> castList(List<?> list) {
		return (List<LanguageIndex>) list;
	}
}
