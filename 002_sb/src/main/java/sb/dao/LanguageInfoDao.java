/*
 * Adds to the generic persistence contract for LanguageInfo two lookups that return an initialized
 * entity, found either by language index or by code, country and variant.
 */
package sb.dao;

import sb.model.Country;
import sb.model.LanguageCode;
import sb.model.LanguageIndex;
import sb.model.LanguageInfo;

public interface LanguageInfoDao extends GenericDao<LanguageInfo, Long>{
	
	LanguageInfo findInitialized(LanguageIndex languageInfo);

	LanguageInfo findInitialized(LanguageCode languageCode, Country country, String variant);
}
