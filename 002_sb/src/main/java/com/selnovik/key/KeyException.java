package com.selnovik.key;

/**
 * Exception related to the handling of keys.
 */
public class KeyException extends RuntimeException
{
	/**
	 * Constructs a KeyException with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public KeyException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructs a KeyException with the specified detail message and cause.
	 * 
	 * @param msg
	 *            the detail message
	 * @param cause
	 *            the cause of the exception
	 */
	public KeyException(String msg, Exception cause)
	{
		super(msg, cause);
	}

	/**
	 * Constructs a KeyException with the specified cause.
	 * 
	 * @param cause
	 *            the cause of the exception
	 */
	public KeyException(Exception cause)
	{
		super(cause);
	}
}
