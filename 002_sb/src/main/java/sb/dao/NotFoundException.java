/*
 * Signals that a lookup found nothing, and can carry the id of the missing item, which toString
 * appends to the usual exception text.
 */
package sb.dao;

/**
 * Thrown when a query returns no results.
*
 */
public class NotFoundException extends DaoException 
{
	/**
	 * Set only by the String and Object constructors; the other constructors leave it null.
	 */
	Object id;

	public NotFoundException() {}
	
	public NotFoundException(Exception e) {
		super(e);
	}
	
	public NotFoundException(String id) {
		this.id = id;
	}

	public NotFoundException(Object id) {
		this.id = id;
	}

	public NotFoundException(String message, Exception e) {
		super(message, e);
	}

	public String toString() {
		String message = super.toString();
		// With no id, concatenation appends the text "null", for example "...- Missing Item Id:
		// null".
		String result = message.concat("- Missing Item Id: " +  id);
		return result;
	}

}
