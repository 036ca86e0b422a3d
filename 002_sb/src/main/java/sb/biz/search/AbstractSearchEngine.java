package sb.biz.search;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSearchEngine implements SearchEngine {
	/** The list of book codes resulting from the search. */
	protected List<String> bookCodes = new ArrayList<String>();
	/** The criteria to be included in the search. */
	protected final List<Criterion> criteria = new ArrayList<Criterion>();

	
	public AbstractSearchEngine() {}
	
	
	/* (non-Javadoc)
	 * @see sb.biz.search.SearchEngine#reset()
	 */
	public void reset() {
		bookCodes.clear();
		criteria.clear();
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.SearchEngine#addCriterion(sb.biz.search.Criterion)
	 */
	public void addCriterion(Criterion criterion) {
		criteria.add(criterion);
	}

	/* (non-Javadoc)
	 * @see sb.biz.search.SearchEngine#getBookCodes()
	 */
	public List<String> getBookCodes() {
		return new LinkedList<String>(bookCodes);
	}

}
