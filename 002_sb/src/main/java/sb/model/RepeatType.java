package sb.model;

/**
 * Set the repeat type value
 * 
 */
public enum RepeatType {

	EVEN, ODD, ALL;
	
	public boolean isAll() {
		return this == ALL;
	}
	
	public boolean isEven() {
		return this == EVEN;
	}
	
	public boolean isOdd() {
		return this == ODD;
	}
		
}
