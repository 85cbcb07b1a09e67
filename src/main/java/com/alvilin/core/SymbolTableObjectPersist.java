package com.alvilin.core;

import java.io.Serializable;

/**
 * Used to determine the "class name" and data (for the persist operations)
 *
 */
public class SymbolTableObjectPersist implements Serializable
{
	/**
	 * Fixed so stored instances stay readable while the fields keep their form.
	 */
	private static final long serialVersionUID = 1564839841252071151L;

	private String className = "";
	private Serializable data = null;
	
	/**
	 * Keeps only the class name, so the class need not be loaded to read this object back.
	 */
	public SymbolTableObjectPersist(Class cl, Serializable data) {
		this.className = cl.getName();
		this.data = data;
	}

	public String getClassName()
	{ return this.className; }
	
	public Serializable getData()
	{ return this.data; }
	
}
