/*
 * A runtime exception whose message is reformatted from its message key and args once the process
 * name, item name and location are known.
 */
package com.alvilin.server.core;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UtilityAllCore;

public class LocatableException
extends AlraNoRuntimeException
{
	public LocatableException()
	{
		super();
	}
	
	private String message;
	
	/**
	 * Turns null slots 0 to 2 into UNKNOWN, so subclasses must create args with at least three
	 * slots.
	 */
	protected void setLocation()
	{
		if (args[0]==null)
			args[0] = "UNKNOWN";
		if (args[1]==null)
			args[1] = "UNKNOWN";
		if (args[2]==null)
			args[2] = "UNKNOWN";
	}
	
	public void setLocation(String processName, String processItemName, String location)
	{
		args[0] = processName;
		args[1] = processItemName;
		args[2] = location;
		setLocation();
		message = UtilityAllCore.formatMessage(
				messageKey,
				args);
	}
	
	/**
	 * Falls back to the superclass message until setLocation has run.
	 */
	public String getMessage()
	{
		if (message==null)
			return super.getMessage();
		else
			return message;
	}
}
