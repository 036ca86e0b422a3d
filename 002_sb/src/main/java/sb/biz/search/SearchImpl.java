/*
 * Implements Search on top of one HibernateSearchEngine. Each browse and search method resets the
 * engine, adds its criteria, executes the query and returns the resulting book codes. refresh
 * reruns without resetting, so it repeats whatever criteria the last call on the same instance
 * left behind. The type getters pair each criteria id with an HQL property path under the engine's
 * bookMetadata alias, and createCriteriaTypeMap collects them once in the constructor.
 */
package sb.biz.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.model.LanguageInfo;

public class SearchImpl implements Search {
	/** The search engine */
	protected final SearchEngine engine;
	/** A map of search criteria types. */
	protected Map<String,CriteriaType> criteriaTypes;
	
	
	public SearchImpl() {
		engine = new HibernateSearchEngine();
		criteriaTypes = createCriteriaTypeMap();
	}
	
	/* (non-Javadoc)
	 * @see sb.biz.search.Search#getCriteriaTypeMap()
	 */
	public Map<String,CriteriaType> getCriteriaTypeMap() {
		return criteriaTypes;
	}
	
	/* (non-Javadoc)
	 * @see sb.biz.search.Search#getCriteriaType(java.lang.String)
	 */
	public CriteriaType getCriteriaType(String criteriaId) {
		return criteriaTypes.get(criteriaId);
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#getCriteriaTypes()
	 */
	public List<String> getCriteriaTypes() {
		// A new list on each call, holding the same eleven ids that key the criteria map, in this
		// fixed order.
		List<String> result = new ArrayList<String>();
		
		result.add(COLL_TYPE);
		result.add(COPYRIGHT_ID);
		result.add(LANG_CODE_TYPE);
		result.add(LANG_NAME_TYPE);
		result.add(PUB_DATE_TYPE);
		result.add(SERIES_ID);
		result.add(SHELL_IDEN_ID);
		result.add(SHELL_TITLE_TYPE);
		result.add(SVN_TYPE);
		result.add(TITLE_TYPE);
		result.add(TOPIC_TYPE);
		
		return result;
	}
	
	/**
	 * Creates a map between criteria resource bundle id and the associated
	 * criteria type.
	 * 
	 * @return
	 */
	protected Map<String,CriteriaType> createCriteriaTypeMap() {
		// A HashMap keeps no order; getCriteriaTypes supplies the order.
		Map<String,CriteriaType> result = new HashMap<String,CriteriaType>();
		
		result.put(COLL_TYPE, getCollectionType());
		result.put(COPYRIGHT_ID, getCopyrightType());
		result.put(LANG_CODE_TYPE, getLanguageCodeType());
		result.put(LANG_NAME_TYPE, getLanguageNameType());
		result.put(PUB_DATE_TYPE, getPublishedDateType());
		result.put(SERIES_ID, getSeriesType());
		result.put(SHELL_IDEN_ID, getShellIdType());
		result.put(SHELL_TITLE_TYPE, getShellTitleType());
		result.put(SVN_TYPE, getSoftwareVersionType());
		result.put(TITLE_TYPE, getTitleType());
		result.put(TOPIC_TYPE, getTopicType());
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see sb.biz.search.Search#refresh()
	 */
	public List<String> refresh() {
		
		// No reset here, so the query reuses the criteria of the previous browse or search.
		engine.execute();
		return engine.getBookCodes();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#browseAll()
	 */
	public List<String> browseAll() {
		// With no criteria, the engine returns every book's code.
		engine.reset();
		engine.execute();
		return engine.getBookCodes();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#browseByTitle(java.lang.String)
	 */
	public List<String> browseByTitle(String title) {
		engine.reset();
		// A String value with BEGIN gives a case-insensitive prefix match. For example, "wa" finds
		// "War and Peace".
		engine.addCriterion(new Criterion(getTitleType(), title, MatchType.BEGIN));
		engine.execute();
		return engine.getBookCodes();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#browseBySubject(java.lang.String)
	 */
	public List<String> browseBySubject(String title) {
		engine.reset();
		// The topics path makes the engine join the topics and compare the alias t.
		engine.addCriterion(new Criterion(getTopicType(), title));
		engine.execute();
		return engine.getBookCodes();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#browseByLanguage(sb.model.LanguageInfo)
	 */
	public List<String> browseByLanguage(LanguageInfo languageInfo) {
		engine.reset();
		// Both criteria are combined with "and", so a book must match the language code and the
		// dialect together.
		engine.addCriterion(new Criterion(getLanguageCodeType(), languageInfo.getLanguageCode().getLangID()));
		engine.addCriterion(new Criterion(getLanguageNameType(), languageInfo.getDialect()));
		engine.execute();
		return engine.getBookCodes();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#browseByCollection(java.lang.String)
	 */
	public List<String> browseByCollection(String title) {
		engine.reset();
		engine.addCriterion(new Criterion(getCollectionType(), title));
		engine.execute();
		return engine.getBookCodes();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.Search#search(java.util.List)
	 */
	public List<String> search(List<Criterion> criteria) {
		// Replaces any earlier criteria with the given list, added in order. An empty list returns
		// every book.
		engine.reset();
		for (Criterion criterion : criteria) {
			engine.addCriterion(criterion);
		}
		engine.execute();
		return engine.getBookCodes();
	}


	public CriteriaType getCollectionType() {
		// Property paths start with the bookMetadata alias that the engine declares in its from
		// clause.
		return new BasicCriteriaType(Search.COLL_TYPE, "bookMetadata.collection");
	}

	public CriteriaType getCopyrightType() {
		return new BasicCriteriaType(Search.COPYRIGHT_ID, "bookMetadata.copyrightHolder");
	}

	public CriteriaType getLanguageCodeType() {
		return new BasicCriteriaType(Search.LANG_CODE_TYPE, "bookMetadata.languageInfo.languageCode.langID");
	}

	public CriteriaType getLanguageNameType() {
		return new BasicCriteriaType(Search.LANG_NAME_TYPE, "bookMetadata.languageInfo.dialect");
	}

	public CriteriaType getPublishedDateType() {
		return new BasicCriteriaType(Search.PUB_DATE_TYPE, "bookMetadata.publishedDate");
	}

	public CriteriaType getSeriesType() {
		return new BasicCriteriaType(Search.SERIES_ID, "bookMetadata.series");
	}

	public CriteriaType getShellIdType() {
		// The shell id criterion compares against the book's own code.
		return new BasicCriteriaType(Search.SHELL_IDEN_ID, "bookMetadata.bookCode");
	}

	public CriteriaType getShellTitleType() {
		// Follows primeBookMetadata, so this matches the title of the book's prime record, not its
		// own title.
		return new BasicCriteriaType(Search.SHELL_TITLE_TYPE, "bookMetadata.primeBookMetadata.title");
	}

	public CriteriaType getSoftwareVersionType() {
		return new BasicCriteriaType(Search.SVN_TYPE, "bookMetadata.softwareVersion");
	}

	public CriteriaType getTitleType() {
		return new BasicCriteriaType(Search.TITLE_TYPE, "bookMetadata.title");
	}

	public CriteriaType getTopicType() {
		// Any property containing ".topics" triggers the engine's single topics join.
		return new BasicCriteriaType(Search.TOPIC_TYPE, "bookMetadata.topics");
	}

}
