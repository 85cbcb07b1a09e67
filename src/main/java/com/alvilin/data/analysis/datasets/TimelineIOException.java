/*
 * Unchecked exception for failures, built from a message, a cause or both, so callers need not
 * declare it.
 */
package com.alvilin.data.analysis.datasets;

public class TimelineIOException extends RuntimeException
{
	public TimelineIOException(Throwable cause)
	{
		super(cause);
	}
	
	public TimelineIOException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TimelineIOException(String string)
	{
		super(string);
	}
}
