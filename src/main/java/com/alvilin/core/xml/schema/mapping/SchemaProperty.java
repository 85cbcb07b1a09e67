package com.alvilin.core.xml.schema.mapping;

/**
 * An element or attribute declaration within an XML Schema
 */
public interface SchemaProperty extends SchemaDecl, SchemaField
{
	/**
	 * Get the declaration's underlying type
	 * @return the underlying type
	 */
	public SchemaType getType();
}
