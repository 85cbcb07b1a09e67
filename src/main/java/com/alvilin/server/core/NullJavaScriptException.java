/*
 * Locatable exception keyed to a null-script message, using only the three location slots.
 */
package com.alvilin.server.core;

public class NullJavaScriptException
	extends LocatableException
{
	public NullJavaScriptException ()
	{
		super();
		setMessageKey("com.alvilin.core.script.js.null_javascript");
		args = new String[3];
	}
}
