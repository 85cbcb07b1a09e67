/*
 * Contract for objects that render themselves as a JDOM element or an XML string.
 */
package com.alvilin.core;

import org.jdom.Element;

public interface SymbolTableObject
{
	Element toXML();
	String toXMLString();
}
