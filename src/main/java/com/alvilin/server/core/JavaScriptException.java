/*
 * Exception for script errors with a fixed message key and four arguments, the last being the
 * message; the longer constructor also stores script, line, position and exception text first.
 */
package com.alvilin.server.core;

import org.apache.log4j.Logger;

public class JavaScriptException extends LocatableException 
{
	private static final Logger log = Logger.getLogger(JavaScriptException.class);
	
	String script;
	int line, pos;
	String exception;
	public JavaScriptException(String msg)
	{
		this.setMessageKey("com.alvilin.core.script.js.locatable_error");
		initArgs(msg);
	}
	public JavaScriptException(String msg, String script, int line, int pos, String exception)
	{
	   this.script = script;
		this.line = line;
		this.pos = pos;
		this.exception = exception;
		setMessageKey("com.alvilin.core.script.js.locatable_error");	
		initArgs(msg);
	}
	private void initArgs(String msg)
	{
	   args = new String[4];
	   setLocation();
	   args[3] = msg;
	}
}
