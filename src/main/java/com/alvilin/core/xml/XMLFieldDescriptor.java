package com.alvilin.core.xml;

import com.alvilin.data.twclass.TWClassProperty;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * An XMLFieldDescriptor specifies property-specific annotation data for a given class property as seen when creating
 * and parsing an XML document.
 * 
 * @see com.alvilin.core.xml.XMLTypeDescriptor
 */
public class XMLFieldDescriptor implements Serializable
{
	private static final long serialVersionUID = -4569854878394193647L;

	/**
	 * Values for timeZone; the constructor defaults to TIME_ZONE_CLIENT when the annotation gives
	 * none.
	 */
	public static final int TIME_ZONE_CLIENT = 1;
	public static final int TIME_ZONE_SERVER = 2;
	public static final int TIME_ZONE_UTC = 3;

	/**
	 * Values for wildcardVariety and wildcardMode, copied from the field annotation unchanged.
	 */
	public static final int WILDCARD_VARIETY_ANY = 1;
	public static final int WILDCARD_VARIETY_NOT = 2;
	public static final int WILDCARD_VARIETY_ENUM = 3;

	public static final int WILDCARD_MODE_SKIP = 1;
	public static final int WILDCARD_MODE_LAX = 2;
	public static final int WILDCARD_MODE_STRICT = 3;

	private XMLTypeDescriptor parentTypeDescriptor;

	private TWClassProperty property;
	private XMLTypeDescriptor typeDescriptor;

	private int nodeType;
	private String name;
	// the QName of this field's type.
	private QName type;
	private int minOccurs;
	private int maxOccurs;
	private boolean nillable;
	private int order;

	private boolean wrapArray;
	// the QName of the array type if this field is an array field and the array is wrapped;
	// null if the array type is anonymous or the array item is a wildcard
	private QName arrayType;
	private boolean arrayTypeAnonymous;
	private String arrayItemName;

	private boolean arrayItemWildcard;

	private boolean wildcard;
	private int wildcardVariety;
	private int wildcardMode;
	private String wildcardNamespace;

	private String parentModelGroupCompositor;

	private XMLArrayDescriptor arrayDescriptor;
	// The time zone used for Date values (one of the TIME_ZONE_* constants).
	private int timeZone;

	/**
	 * Each setting starts from a default taken from the property or its type descriptor, and a
	 * non-null annotation value replaces it. A null annotation keeps every default: element node,
	 * property name, the type's QName, minOccurs 0, maxOccurs 1, nillable, the given order and
	 * client time zone.
	 */
	public XMLFieldDescriptor(XMLTypeDescriptor parentTypeDescriptor, TWClassProperty property,
							  XMLTypeDescriptor typeDescriptor, int propertyOrder)
	{
		this.parentTypeDescriptor = parentTypeDescriptor;
		this.property = property;
		this.typeDescriptor = typeDescriptor;

		XMLFieldAnnotation fieldAnnotation = XMLFieldAnnotation.getXMLFieldAnnotation(property);

		// 1 = element node
		nodeType = 1;
		if (fieldAnnotation != null && fieldAnnotation.getNodeType() != null)
		{
			nodeType = fieldAnnotation.getNodeType();
		}

		name = property.getName();
		if (fieldAnnotation != null && fieldAnnotation.getName() != null)
		{
			name = fieldAnnotation.getName();
		}

		// The type namespace and local part are resolved separately, so an annotation may override
		// just one of them and keep the other from the type descriptor.
		String typeNamespaceURI = typeDescriptor.getType().getNamespaceURI();
		if (fieldAnnotation != null && fieldAnnotation.getTypeNamespace() != null)
		{
			typeNamespaceURI = fieldAnnotation.getTypeNamespace();
		}

		String typeLocalPart = typeDescriptor.getType().getLocalPart();
		if (fieldAnnotation != null && fieldAnnotation.getTypeName() != null)
		{
			typeLocalPart = fieldAnnotation.getTypeName();
		}

		type = new QName(typeNamespaceURI, typeLocalPart);

		minOccurs = 0;
		if (fieldAnnotation != null && fieldAnnotation.getMinOccurs() != null)
		{
			minOccurs = fieldAnnotation.getMinOccurs();
		}

		maxOccurs = 1;
		if (fieldAnnotation != null && fieldAnnotation.getMaxOccurs() != null)
		{
			maxOccurs = fieldAnnotation.getMaxOccurs();
		}

		nillable = true;
		if (fieldAnnotation != null && fieldAnnotation.getNillable() != null)
		{
			nillable = fieldAnnotation.getNillable();
		}

		// The wildcard settings are read only when the annotation sets the wildcard flag;
		// otherwise variety and mode stay 0, which matches none of the WILDCARD_* constants.
		if (fieldAnnotation != null && fieldAnnotation.getWildcard() != null)
		{
			wildcard = fieldAnnotation.getWildcard();
			if (fieldAnnotation.getWildcardVariety() != null)
			{
				wildcardVariety = fieldAnnotation.getWildcardVariety();
			}
			if (fieldAnnotation.getWildcardMode() != null)
			{
				wildcardMode = fieldAnnotation.getWildcardMode();
			}
			if (fieldAnnotation.getWildcardNamespace() != null)
			{
				wildcardNamespace = fieldAnnotation.getWildcardNamespace();
			}
		}

		// The position passed in by the caller is used unless the annotation gives an explicit
		// order.
		order = propertyOrder;
		if (fieldAnnotation != null && fieldAnnotation.getOrder() != null)
		{
			order = fieldAnnotation.getOrder();
		}

		// if this is an array property, the array maps to an XMLArrayDescriptor
		if (property.isArrayProperty())
		{
			// Array properties are always written as elements, so any node type taken from the
			// annotation is overridden here; an attribute cannot hold repeated values.
			nodeType = 1;
			// by default, wrap arrays only when maxOccurs is 1
			wrapArray = (maxOccurs == 1);
			if (fieldAnnotation != null && fieldAnnotation.getWrapArray() != null)
			{
				wrapArray = fieldAnnotation.getWrapArray();
			}

			// special case for ANY property type
			if (typeDescriptor.getTWClass().isANY())
			{
				// always wrap arrays of ANY
				wrapArray = true;
			}

			// Only wrapped arrays get an array type, item wildcard and item name of their own;
			// unwrapped arrays reuse the field name for every item.
			if (wrapArray)
			{
				// Reset before reading the annotation so a wrapped array counts as named unless
				// the annotation says otherwise.
				arrayTypeAnonymous = false;

				if (fieldAnnotation != null && fieldAnnotation.getArrayItemWildcard() != null)
				{
					arrayItemWildcard = fieldAnnotation.getArrayItemWildcard();
				}

				if (fieldAnnotation != null && fieldAnnotation.getArrayTypeAnonymous() != null)
				{
					arrayTypeAnonymous = fieldAnnotation.getArrayTypeAnonymous();
				}

				// An anonymous array type or a wildcard item has no named wrapper type, so
				// arrayType stays null and callers must handle null here.
				if (arrayTypeAnonymous || arrayItemWildcard)
				{
					arrayType = null;
				}
				else
				{
					// construct a QName for the wrapping array type.
					// the type has the namespace of the property's parent XMLTypeDescriptor
					// and the local part ArrayOf<Type Local Part>, unless the property annotation
					// gives an array type name
					String arrayTypeNamespaceURI = parentTypeDescriptor.getType().getNamespaceURI();
					// Built from the field's type, not the property name; a field type of local
					// part "customer" gives "ArrayOfCustomer" in the parent type's namespace.
					String arrayTypeLocalPart = "ArrayOf" + Utils.capitalize(type.getLocalPart());
					if (fieldAnnotation != null && fieldAnnotation.getArrayTypeName() != null)
					{
						arrayTypeLocalPart = fieldAnnotation.getArrayTypeName();
					}
					arrayType = new QName(arrayTypeNamespaceURI, arrayTypeLocalPart);
				}

				// Wrapped items are named after the type's local part, not the field name, unless
				// the annotation gives an item name.
				arrayItemName = typeLocalPart;
				if (fieldAnnotation != null && fieldAnnotation.getArrayItemName() != null)
				{
					arrayItemName = fieldAnnotation.getArrayItemName();
				}
			}
			// this is an unwrapped array
			else
			{
				// unwrapped arrays are essentially multiple sibling nodes with the same name.
				arrayItemName = name;
			}

			// create the array descriptor
			arrayDescriptor = new XMLArrayDescriptor(this);
		}

		if (fieldAnnotation != null && fieldAnnotation.getParentModelGroupCompositor() != null)
		{
			parentModelGroupCompositor = fieldAnnotation.getParentModelGroupCompositor();
		}

		timeZone = TIME_ZONE_CLIENT;
		if (fieldAnnotation != null && fieldAnnotation.getTimeZone() != null)
		{
			timeZone = fieldAnnotation.getTimeZone();
		}
	}

	public int getNodeType()
	{
		return nodeType;
	}

	/**
	 * Return true if this Field Descriptor maps to an element node.
	 *
	 * @return true if this maps to an element node.
	 */
	public boolean isElement()
	{
		// Node type 1 is an element; the constructor also uses 1 as the default and forces it for
		// arrays.
		return (nodeType == 1);
	}

	/**
	 * Return true if this Field Descriptor maps to an attribute node.
	 *
	 * @return true if this is maps to an attribute node.
	 */
	public boolean isAttribute()
	{
		return (nodeType == 2);
	}

	/**
	 * Returns true if this descriptor is the descriptor for an array property.
	 *
	 * @return true if this is the descriptor for an array.
	 */
	public boolean isArray()
	{
		// Read from the property on each call rather than stored, so it matches the check the
		// constructor used.
		return property.isArrayProperty();
	}

	/**
	 * true if the array is wrapped. this does not return true for all arrays.
	 * @return true if the array is wrapped
	 */
	public boolean isWrapArray()
	{
		return wrapArray;
	}

	/**
	 * Returns the property this descriptor is for.
	 * 
	 * @return the property this descriptor is for.
	 */
	public TWClassProperty getProperty()
	{
		return property;
	}

	/**
	 * Returns the TypeDescriptor for the type of this property.
	 * 
	 * @return the TypeDescriptor for the type of this property.
	 */
	public XMLTypeDescriptor getTypeDescriptor()
	{
		return typeDescriptor;
	}

	/**
	 * Return the name of this element in the XML document.
	 *
	 * @return the name of this element in the XML document.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Return the type of this element in the XML document.
	 *
	 * @return the type of this element in the XML document.
	 */
	public QName getType()
	{
		return type;
	}

	/**
	 *
	 * @return the parentTypeDescriptor
	 */
	public XMLTypeDescriptor getParentTypeDescriptor()
	{
		return parentTypeDescriptor;
	}

	/**
	 * Return the type of this array in the XML document.
	 *
	 * @return the type of this array in the XML document.
	 */
	public QName getArrayType()
	{
		return arrayType;
	}

	/**
	 * True if the array type is anonymous, false otherwise.
	 *
	 * @return true if the array type is anonymous.
	 */
	public boolean isArrayTypeAnonymous()
	{
		return arrayTypeAnonymous;
	}

	/**
	 * Return the name used for each array item in the array type.
	 *
	 * @return the name used for each array item in the array type.
	 */
	public String getArrayItemName()
	{
		return arrayItemName;
	}

	public boolean isArrayItemWildcard()
	{
		return arrayItemWildcard;
	}

	public int getMaxOccurs()
	{
		return maxOccurs;
	}

	public int getMinOccurs()
	{
		return minOccurs;
	}

	public boolean isNillable()
	{
		return nillable;
	}

	public int getOrder()
	{
		return order;
	}

	public boolean isWildcard()
	{
		return wildcard;
	}

	public int getWildcardVariety()
	{
		return wildcardVariety;
	}

	public int getWildcardMode()
	{
		return wildcardMode;
	}

	public String getWildcardNamespace()
	{
		return wildcardNamespace;
	}

	public XMLArrayDescriptor getArrayDescriptor()
	{
		return arrayDescriptor;
	}

	public String getParentModelGroupCompositor()
	{
		return parentModelGroupCompositor;
	}

	public boolean isMemberOfChoiceModelGroup()
	{
		// Case is ignored, and a null compositor gives false.
		return "choice".equalsIgnoreCase(parentModelGroupCompositor);
	}

	public int getTimeZone() {
		return timeZone;
	}
}
