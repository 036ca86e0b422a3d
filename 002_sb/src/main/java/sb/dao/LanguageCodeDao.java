/*
 * Extends the generic DAO for LanguageCode with a lookup by language id.
 */
package sb.dao;

import sb.model.LanguageCode;

public interface LanguageCodeDao extends GenericDao<LanguageCode, Long>{
	public LanguageCode findByLangIdInitialized(String langId);
}
