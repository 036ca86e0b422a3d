package sb.biz.search;

import java.util.List;

public interface SearchEngine {

	/**
	 * Clears the internal lists of search criteria and search results.
	 */
	public abstract void reset();

	/**
	 * Adds a criterion to be included in the search.
	 * 
	 * @param criterion
	 */
	public abstract void addCriterion(Criterion criterion);

	/**
	 * Performs the search for matching Shell IDs. The criterion evaluated is
	 * state by the client, and the search results are accessed via the 
	 * getBookCodes method
	 * 
	 * @see SearchEngine#getBookCodes()
	 */
	public abstract void execute();

	/**
	 * Gets the book codes resulting from the search.
	 * 
	 * @return
	 */
	public abstract List<String> getBookCodes();

}
