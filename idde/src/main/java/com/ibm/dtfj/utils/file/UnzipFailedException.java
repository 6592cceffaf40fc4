package com.ibm.dtfj.utils.file;

import java.io.IOException;

/**
 * Exception thrown when unzipping a file fails.
 * 
 *
 */
public class UnzipFailedException extends IOException
{
	private static final long serialVersionUID = -967833967190013238L;

	/**
	 * Passes a message to the parent
	 * 
	 * @see IOException
	 * @param message
	 */
	public UnzipFailedException(String message)
	{
		super(message);
	}


	/**
	 * Creates the exception with no detail message, so getMessage() returns null.
	 */
	public UnzipFailedException()
	{
		super();
	}

}
