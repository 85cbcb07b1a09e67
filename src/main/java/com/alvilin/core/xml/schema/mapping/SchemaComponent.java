package com.alvilin.core.xml.schema.mapping;

import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSWildcard;

/**
 * Represents a component within the XML Schema
 */
public interface SchemaComponent
{
	/**
	 * Get the underlying Xerces schema component
	 * @return the underlying Xerces schema component
	 */
	public XSObject getComponent();

	/**
	 * Is this schema component a singular declaration
	 * @return true if this is a singular declaration, i.e. SchemaProperty or SchemaType
	 */
	public boolean isDecl();

	/**
	 * Is this schema component a wildcard declaration
	 * @return true if this schema component is a wildcard
	 */
	public boolean isWildcardDecl();

	/**
	 * Get the wildcard declaration
	 * @return the wildcard declaration
	 */
	public XSWildcard getWildcardDecl();
}
