/*
 * Import failure that can carry the rejected version object, available through getVersion.
 */
package sb.exim;

public class IncompatibleVersionException extends ImportException
{
	private Object version;

	public IncompatibleVersionException()
	{
		super();
	}

	public IncompatibleVersionException(Exception e)
	{
		super(e);
	}

	public IncompatibleVersionException(Object version)
	{
		// A String argument selects the String constructor instead, leaving version null; a null
		// Object here throws NullPointerException.
		super(version.toString());
		this.version = version;
	}

	public IncompatibleVersionException(String message)
	{
		super(message);
	}

	public IncompatibleVersionException(String message, Exception e)
	{
		super(message, e);
	}

	public Object getVersion()
	{
		// Null unless built with the Object constructor.
		return version;
	}
}
