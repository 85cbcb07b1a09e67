package com.alvilin.core.xml.schema.mapping;

/**
 * A wildcard element or attribute declaration within a AlraNo type
 */
public interface SchemaWildcardProperty extends SchemaField
{
	/**
	 * Is this wildcard element property
	 * @return true if this refers to an element declaration; or false for an attribute
	 */
	public boolean isElementWildcard();

	/**
	 * Is this wildcard attribute property
	 * @return true if this refers to an attribute declaration; or false for an element
	 */
	public boolean isAttributeWildcard();
}
