package sb.biz;

/**
 * Exception used to mark functionality that has not yet been implemented.
 */
public class UnimplementedException extends BizException {
	
	public UnimplementedException() {
		super();
	}
	
	public UnimplementedException(Throwable t) {
		super(t);
	}
	
	public UnimplementedException(String message) {
		super(message);
	}
	
	public UnimplementedException(String message, Throwable t) {
		super(message, t);
	}
}
