package com.alvilin.core.xml.schema.mapping;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A type declaration in an XML Schema
 */
public interface SchemaType extends SchemaDecl
{
	/**
	 * In case this declaration is an element declaration, it might reference another schema type or it might have an anonymous type. In case of a reference, this
	 * method returns the SchemaType reference. Null if this type is not a reference or it is an element with an anonymous type
	 * @return the referenced SchemaType, in case this property is a reference, null otherwise
	 */
	public SchemaType getRefType();

    /**
     * Get the base name of a type definition
     * @return base name for a user defined type
     */
    public QName getBaseTypeName();

    /**
     * Get the number of direct element fields in this schema type, excluding fields of any base types
     * @return the number of direct element fields
     */
    public int getElementFieldCount();

    /**
     * Get the number of attribute fields in this schema type, excluding fields of any base types
     * @return the number of attribute fields
     */
    public int getAttributeFieldCount();

    /**
     * List of element fields defined for this particular type, excluding any defined for base types
     * @return a list of direct element fields
     */
    public List<SchemaField> getElementFields();

    /**
     * List of attribute fields defined for this particular type, excluding any defined for base types
     * @return a list of direct attribute fields
     */
    public List<SchemaField> getAttributeFields();
}
