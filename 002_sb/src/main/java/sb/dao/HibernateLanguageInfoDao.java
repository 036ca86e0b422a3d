package sb.dao;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

import sb.model.Country;
import sb.model.LanguageCode;
import sb.model.LanguageIndex;
import sb.model.LanguageInfo;

public class HibernateLanguageInfoDao extends GenericHibernateDao<LanguageInfo, Long> implements LanguageInfoDao {

	public LanguageInfo findInitialized(LanguageIndex languageIndex) {
		return findInitialized(languageIndex.getLanguageCode(), languageIndex.getCountry(), languageIndex.getName());
	}

	/**
	 * Finds the language info of the language, country and dialect. The code and
	 * country are compared by their codes, so they need not be persistent.
	 *
	 * @return the initialized language info, or null
	 */
	public LanguageInfo findInitialized(LanguageCode languageCode, Country country, String variant) {
		if (languageCode == null || country == null || variant == null) {
			return null;
		}
		Criteria crit = createCriteria(Restrictions.eq("dialect", variant));
		crit.createAlias("languageCode", "lc").add(Restrictions.eq("lc.langID", languageCode.getLangID()));
		crit.createAlias("country", "c").add(Restrictions.eq("c.countryCode", country.getCountryCode()));
		LanguageInfo languageInfo = readOnly((LanguageInfo) crit.uniqueResult());
		if (languageInfo != null) {
			Initializer.initialize(languageInfo);
		}
		return languageInfo;
	}
}
