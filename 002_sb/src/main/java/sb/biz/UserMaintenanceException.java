package sb.biz;

/**
 * An exception related to maintaining users.
 */
public class UserMaintenanceException extends BizException {
		
	/**
	 * error code
	 */
	private int error;
	
	
	/**
	 * Constructs an instance of <code>UserMaintenanceException</code>.
	 */
	public UserMaintenanceException(int _error) {
		super();
		error = _error;
	}
	
	
	/**
	 * Constructs an instance of <code>UserMaintenanceException</code>.
	 * 
	 * @param t	the underlying exception
	 */
	public UserMaintenanceException(Throwable t, int _error) {
		super(t);
		error = _error;
	}
	
	
	/**
	 * Returns the error code.
	 * 
	 * @return int	the error code
	 */
	public int getError() {
		return error;
	}
	
	
	/**
	 * Sets the error code.
	 * 
	 * @param _error	the error code to set
	 */
	public void setError(int _error) {
		error = _error;
	}
}
