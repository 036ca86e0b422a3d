/*
 * Unchecked exception carrying either a cause or a message.
 */
package sb.biz.media;

public class MediaException extends RuntimeException {
	
	public MediaException(Throwable cause) {
		super(cause);
	}
	
	public MediaException(String message) {
		super(message);
	}

}
