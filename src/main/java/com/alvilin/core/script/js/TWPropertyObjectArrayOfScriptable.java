/*
 * Array variant of the PropertyObject namespace: isArray returns true, so looked-up classes yield
 * constructors for arrays of that class.
 */
package com.alvilin.core.script.js;

/**
 * Scriptable wrapper for array PropertyObjects
 */

public class TWPropertyObjectArrayOfScriptable extends TWPropertyObjectScriptable
{

	public TWPropertyObjectArrayOfScriptable()
	{
	}
	
	@Override
	public String getClassName()
	{
		return "TWPropertyObjectArrayOf";
	}

	protected boolean isArray()
	{
		return true;
	}
}
