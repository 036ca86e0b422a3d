package sb.dao;

import java.util.List;

import sb.model.Country;
import sb.model.LanguageCode;
import sb.model.LanguageIndex;

public interface LanguageIndexDao extends GenericDao<LanguageIndex, Long>{

	public abstract LanguageIndex find(String langId, Country country, String name);
	public abstract LanguageIndex find(String langId, String countryCode, String name);

	/** Finds an exact match if available; if no exact match, finds a broader match based on the first languageInfo
	 * that meets all the following conditions:
	 * <ol>
	 * <li> Most basic language (or same). </li>
	 * <li> Most populous country (or same). </li>
	 * <li> Most populous language. </li>
	 * </ol>
	 * @param langId
	 * @param country
	 * @param name
	 * @return
	 */
	public abstract LanguageIndex findNearestMatch(LanguageCode langId, Country country, String name);

	public abstract List<LanguageIndex> findByCountry(Country country);

	public abstract LanguageIndex findUSEnglish();
}
