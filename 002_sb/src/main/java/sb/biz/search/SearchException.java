package sb.biz.search;

import sb.biz.BizException;

/**
 * An exception class for search related business logic.
 */
public class SearchException extends BizException {
	
	SearchException(String message, Throwable t) {
		super(message, t);
	}
		
}
