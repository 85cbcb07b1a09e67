/*
 * Checked exception for connector failures. asConnectorException returns an existing
 * ConnectorException unchanged and wraps any other throwable, so an exception is never wrapped
 * twice.
 */
package com.alvilin.server.eai.core;

import com.alvilin.core.AlraNoException;

public class ConnectorException
extends AlraNoException
{
	public ConnectorException()
	{
		super();
	}
	
	public ConnectorException(Throwable nestedException)
	{
		super(nestedException);
	}
	
	public ConnectorException(String msg)
	{
		super(msg);
	}
	
	public static ConnectorException asConnectorException(Throwable t)
	{
		if (t instanceof ConnectorException)
			return (ConnectorException)t;
		else
			return new ConnectorException(t);
	}
}
