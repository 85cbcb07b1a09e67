package com.alvilin.core.xml.schema.mapping;

import com.alvilin.core.xml.XMLConstants;

import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Utility routines for common schema utilities
 */
public abstract class SchemaUtils
{
	/**
	 * Get the top-most type below anyType in the inheritance hierarchy, null if not derived
	 * @param xsType type to retrieve base type for
	 * @return the inherited root base type
	 */
	public static XSTypeDefinition getRootBaseType(XSTypeDefinition xsType)
	{
		XSTypeDefinition xsRootBaseType = null;

		// If the input is itself anyType or anySimpleType, the result below is null.
		if (isAnyType(xsType))
			xsRootBaseType = xsType;
		else
		{
			XSTypeDefinition xsCurrentType = xsType;

			// Walks up until the next base is anyType or anySimpleType. Every chain is assumed to
			// reach one of them, or getBaseType() returns null and the loop fails.
			while (xsRootBaseType == null)
			{
				XSTypeDefinition xsBaseType = xsCurrentType.getBaseType();
				if (isAnyType(xsBaseType))
					xsRootBaseType = xsCurrentType;
				else
					xsCurrentType = xsBaseType;
			}
		}

		// A type that derives directly from the root has no separate root base type, so the result
		// is null.
		if (xsRootBaseType != null && xsRootBaseType != xsType)
			return xsRootBaseType;

		return null;
	}

	/**
	 * Get the prototype of the schema type. This routine iterates through of all the types inherited from this type and
	 * returns the first built-in type available
	 * @param xsType type to get the prototype for
	 * @return the first built-in XSD type
	 */
	public static XSTypeDefinition getProtoType(XSTypeDefinition xsType)
	{
		XSTypeDefinition xsProtoType = null;

		if (SchemaUtils.isAnyType(xsType))
			xsProtoType = xsType;
		else
		{
			XSTypeDefinition xsCurrentType = xsType;
			// Stops at a wild type without finding a built-in, and then returns null.
			while (xsProtoType == null && !SchemaUtils.isAnyType(xsCurrentType))
			{
				if (SchemaUtils.isBuiltinType(xsCurrentType))
					xsProtoType = xsCurrentType;
				else
					xsCurrentType = xsCurrentType.getBaseType();
			}
		}

		return xsProtoType;
	}

	/**
	 * This is one of the wild types, xsd:anyType or xsd:anySimpleType, i.e. root type that all complex and simple types
	 * must descend from
	 * @param xsType type to check
	 * @return true, if this type is the wild type - anyType
	 */
	public static boolean isAnyType(XSTypeDefinition xsType)
	{
		// The name is checked for null first because anonymous types have no name.
		if (isXSDefinedType(xsType) && xsType.getName() != null &&
			(xsType.getName().equals("anyType") || xsType.getName().equals("anySimpleType")))
		{
			return true;
		}

		return false;
	}

	/**
	 * Is this a type defined in the XML Schema 2001 namespace, i.e. a simple type, such as string, integer, etc.
	 * @param xsType type to check
	 * @return true, if this type is defined in the XML Schema, 2001 namespace
	 */
	public static boolean isXSDefinedType(XSTypeDefinition xsType)
	{
		// Compares against the XML Schema namespace URI exactly; a null namespace gives false.
		return xsType.getNamespace() != null && xsType.getNamespace().equals("http://www.w3.org/2001/XMLSchema");
	}

	/**
	 * Is this a built-in type defined in the XML Schema 2001 namespace
	 * @param xsType type to check
	 * @return true, if this type is a known built-in type
	 */
	public static boolean isBuiltinType(XSTypeDefinition xsType)
	{
		if (isXSDefinedType(xsType) && xsType.getName() != null &&
			XMLConstants.BUILTIN_SCHEMA_TYPES_MAP.containsKey(xsType.getName()))
		{
			return true;
		}

		return false;
	}
}
