/*
 * Contract for objects that render as a JDOM element or XML string and expose a TWObject.
 */
package com.alvilin.core;

import org.jdom.Element;

public interface SymbolTableObjectScriptable
{
	Element toXML();
	String toXMLString();
	TWObject getDataObject();
}
