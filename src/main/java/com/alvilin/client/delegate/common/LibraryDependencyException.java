/*
 * Exception carrying a raw map of dependencies, stored as given and returned unchanged by
 * getDependencies.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.core.AlraNoException;

import java.util.Map;

public class LibraryDependencyException extends AlraNoException
{

	private static final long serialVersionUID = 1123213L;
	Map deps;
	public LibraryDependencyException(Map deps)
	{
		super();
		this.deps = deps;
	}
	public Map getDependencies()
	{
		return deps;
	}
	
}
