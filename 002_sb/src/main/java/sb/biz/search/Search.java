package sb.biz.search;

import java.util.List;
import java.util.Map;

import sb.model.LanguageInfo;

public interface Search {
	
	public static final String COLL_TYPE = "sb.ui.LibraryBrowser.collection";
	public static final String COPYRIGHT_ID = "sb.ui.LibraryBrowser.copyrightHolder";
	/** Resource bundle key for locate the language code string.*/
	public static final String LANG_CODE_TYPE = "sb.ui.LibraryBrowser.language";
	/** Resource bundle key for locate the language dialect (name) string.*/
	public static final String LANG_NAME_TYPE = "sb.ui.LibraryBrowser.languageName";
	public static final String PUB_DATE_TYPE = "sb.ui.LibraryBrowser.publishedDate";
	public static final String SERIES_ID = "sb.ui.LibraryBrowser.series";
	public static final String SHELL_IDEN_ID = "sb.ui.LibraryBrowser.shellId";
	public static final String SHELL_TITLE_TYPE = "sb.ui.LibraryBrowser.shellTitle";
	public static final String SVN_TYPE = "sb.ui.LibraryBrowser.softwareVersion";
	public static final String TITLE_TYPE = "sb.ui.LibraryBrowser.title";
	public static final String TOPIC_TYPE = "sb.ui.LibraryBrowser.topic";
	
	

	public abstract Map<String, CriteriaType> getCriteriaTypeMap();

	/**
	 * Reexecutes the search with the current search criteria.
	 * 
	 * @return The list of SelnoVik codes matching the search criteria.
	 */
	public abstract List<String> refresh();

	/**
	 * Returns a list of all SelnoVik codes.
	 * 
	 * @return The list of SelnoVik codes.
	 */
	public abstract List<String> browseAll();

	/**
	 * Performs a search by SelnoVik title.
	 * 
	 * @return The list of SelnoVik codes matching the criteria.
	 */
	public abstract List<String> browseByTitle(String title);

	/**
	 * Performs a search by topic. 
	 * 
	 * @return The list of SelnoVik codes matching the criteria.
	 */
	public abstract List<String> browseBySubject(String title);

	/**
	 * Performs a search by language. 
	 * 
	 * @return  The list of SelnoVik codes matching the criteria.
	 */
	public abstract List<String> browseByLanguage(LanguageInfo languageInfo);

	/**
	 * Performs a search by a collection. 
	 * 
	 * @return  The list of SelnoVik codes matching the criteria.
	 */
	public abstract List<String> browseByCollection(String title);
	
	/**
	 * Performs a general search.
	 * 
	 * @param criteria The list of criteria to be used in the search.
	 * @return The list of SelnoVik codes matching the criteria.
	 */
	public abstract List<String> search(List<Criterion> criteria);

	/**
	 * Finds the default type for the given criteria id.
	 * 
	 * @param criteriaId
	 * @return The matching criteria type, or null if none is found.
	 */
	public abstract CriteriaType getCriteriaType(String criteriaId);

	/**
	 * Returns the list of criteria types supported by this browser.
	 * 
	 * @return The list of criteria types supported by this browser.
	 */
	public abstract List<String> getCriteriaTypes();

}
