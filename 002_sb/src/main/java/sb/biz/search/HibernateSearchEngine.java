/*
 * Turns the inherited criteria into one HQL query over Selnovik and BookMetadata and stores the
 * matching book codes in bookCodes. Each criterion adds an "and" clause to the where part. String
 * values become case-insensitive like patterns, and any other value becomes an equality test.
 * Named parameters collected in a map are bound after the query is created from the session
 * HibernateUtil provides.
 */
package sb.biz.search;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Query;

import sb.util.db.HibernateUtil;

public class HibernateSearchEngine extends AbstractSearchEngine {
	
	public HibernateSearchEngine() {}
	

	/* (non-Javadoc)
	 * @see sb.biz.search.SearchEngine#execute()
	 */
	public void execute() {
		
		StringBuffer select = new StringBuffer();
		select.append("select bookMetadata.bookCode");
		
		StringBuffer from = new StringBuffer();
		from.append(" from Selnovik book, BookMetadata bookMetadata");
		
		StringBuffer where = new StringBuffer();
		where.append(" where book.bookMetadata = bookMetadata");
		
		boolean topicQuery = false;
		Map<String,Object> values = new HashMap<String,Object>();
		// With no criteria, only the join condition remains, so every book's code is returned.
		if (!criteria.isEmpty()) {
			String property, valuename; 
			int valueint = 1;
			Object value; 
			
			for (Criterion crit : criteria) {
				where.append(" and ");
				
				property = crit.getType().getProperty();
				value = crit.getValue();
				
				// Special handling for Topics. Need to restrict to a single join.
				if (property.contains(".topics")) {
					// All topic criteria share one join alias t. Two topic criteria therefore must
					// both hold for the same topic row, and the join is declared once.
					if (!topicQuery) {
						topicQuery = true;
						from.append(" join bookMetadata.topics as t");
					}
					property = "t";
				}
						
				if (value instanceof String) {
					// Parameter names run value1, value2 and so on, one per criterion. Example:
					// title "War" with BEGIN gives "lower(bookMetadata.title) like lower(:value1)"
					// with value1 bound to "War%".
					valuename = "value" + (valueint++);
					where.append(wrapLower(property));
					where.append(" like ");
					where.append(wrapLower(":" + valuename));
					values.put(valuename, wrapLike(value, crit.getMatchType()));
				}
				else {
					where.append(property);
					valuename = "value" + (valueint++);
					where.append(" = :");
					where.append(valuename);
					values.put(valuename, crit.getValue());
				}
			}
		}
		
		
		Query query = HibernateUtil.getSession().createQuery(select.toString() + from.toString() + where.toString());
		for (String name : values.keySet()) {
			query.setParameter(name, values.get(name));
		}
		
		bookCodes = query.list();
	}
	
	/**
	 * Wraps the value in a lower() call.
	 * 
	 * @param value
	 * @return
	 */
	private static String wrapLower(Object value) {
		return "lower(" + value + ')';
	}
	
	/**
	 * Creates a SQL like pattern. E.g.,
	 * <pre>
	 * 	value is: "This"
	 * 	like value: "%This%"
	 * </pre>
	 * 
	 * @param value
	 * @param matchType
	 * @return
	 */
	private static String wrapLike(Object value, MatchType matchType) {
		
		// BEGIN gives a prefix match; any other match type, null included, gives a contains match.
		if (matchType == MatchType.BEGIN) {
			return value + "%";
		}
		else {
			return "%" + value + "%";
		}
		
	}

}
