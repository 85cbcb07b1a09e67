/*
 * Serializable holder pairing a condition string with an action code and a message; the action
 * starts at -1, which matches neither WARN nor STOP until setAction is called.
 */
package com.alvilin.data;

import java.io.Serializable;

public class ErrorProcessingLine implements Serializable
{
	public static final int	WARN	= 1;
	public static final int	STOP	= 2;
	private String tclCondition = null;
	private int action = -1;
	private String message = null;

	public ErrorProcessingLine()
	{
	}

	public void setTclCondition(String tclCondition)
	{
		this.tclCondition = tclCondition;
	}

	public String getTclCondition()
	{
		return tclCondition;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public int getAction()
	{
		return action;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
