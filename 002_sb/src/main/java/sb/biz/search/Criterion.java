package sb.biz.search;

import java.sql.Clob;
import java.util.Date;

public class Criterion {
	/** The type of criterion. */
	private CriteriaType type;
	/** Search value. */
	private Object value;
	/** The type of string matching. */
	private MatchType matchType;

	
	/**
	 * Basic constructor. The default matching strategy is "anywhere".
	 * 
	 * @param type
	 * @param value
	 */
	public Criterion(CriteriaType type, Object value) {
		this(type, value, MatchType.ANYWHERE);
	}
	
	/**
	 * Controlled constructor. Specify the match type for String searches.
	 * 
	 * @param type
	 * @param value
	 * @param matchType
	 */
	public Criterion(CriteriaType type, Object value, MatchType matchType) {
		
		if (!isValidDataType(value))
			throw new IllegalArgumentException("Unsupported Data Type");
		
		this.type = type;
		this.value = value;
		this.matchType = matchType;
	}
	
	/**
	 * Determines if the data type of the passed in value is one supported for
	 * search criteria.
	 * 
	 * @param value
	 * @return true if the data type is supported
	 */
	private static boolean isValidDataType(Object value) {
		boolean isValid = false;
		
		if (Clob.class.isAssignableFrom(value.getClass()))
			isValid = true;
		else if (String.class.isAssignableFrom(value.getClass()))
			isValid = true;
		else if (Date.class.isAssignableFrom(value.getClass()))
			isValid = true;
		else if (Integer.class.isAssignableFrom(value.getClass()))
			isValid = true;
		
		return isValid;
	}

	/**
	 * @return the type
	 */
	public CriteriaType getType() {
		return type;
	}
	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}
	/**
	 * @return the matchType
	 */
	public MatchType getMatchType() {
		return matchType;
	}
	

}
