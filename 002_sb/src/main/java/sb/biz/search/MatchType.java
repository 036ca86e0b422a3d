package sb.biz.search;

public enum MatchType {

	/** Match a String from the beginning of a word, e.g., if BEGIN is is
	 * specified "ball" or "Ball" would match using the SQL expression 
	 * <pre>
	 * 	value is: "ball"
	 * 	like value: "ball%"
	 * </pre>
	 */
	BEGIN,
	/**
	 * Match a String from anywhere in the String.
	 * <pre>
	 * 	value is: "ball"
	 * 	like value: "%ball%"
	 * </pre>
	 */
	ANYWHERE;
	
	
}
