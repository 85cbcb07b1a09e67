package com.alvilin.core.xml.schema.mapping;

/**
 * A field of some type definition in the schema
 */
public interface SchemaField extends SchemaComponent
{
	/**
	 * Get the maximum number of occurrences
	 * @return xsd:maxOccurs
	 */
	public int getMaxOccurs();

	/**
	 * Get the minimum number of occurrences
	 * @return xsd:minOccurs
	 */
	public int getMinOccurs();

	/**
	 * Is this field nillable
	 * @return xsd:nillable
	 */
	public boolean isNillable();

	/**
	 * If this field is a parent of some model group, get that group's compositor
	 * @return the compositor of the parent model group, null if this field is not a parent of a model group
	 */
	public String getParentModelGroupCompositor();
}
