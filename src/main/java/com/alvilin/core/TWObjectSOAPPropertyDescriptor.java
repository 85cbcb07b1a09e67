package com.alvilin.core;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A class that encapsulates the name, type and attributes of a TWObject or TWList or object, used to describe a property.
 */
public class TWObjectSOAPPropertyDescriptor implements Serializable {

	private static final Category logger = Logger.getLogger(TWObjectSOAPPropertyDescriptor.class);

	/**
	 * Fixed so that serialized instances stay compatible while the fields do not change.
	 */
	private static final long serialVersionUID = 1564839841252071152L;
	
	private String propName;

	private String typeNamespace;

	private String typeLocalPart;

	/**
	 * Whether the property maps to an attribute rather than to an element.
	 */
	private boolean isAttribute;
	
	/**
	 * Namespace of the property itself, as distinct from the namespace of its type.
	 */
	private String propertyNS;

	/**
	 * Package-private constructor.
	 * @param propName
	 * @param propertyNS
	 * @param typeNamespace
	 * @param typeLocalPart
	 * @param isAttribute
	 */
    /* package private */ TWObjectSOAPPropertyDescriptor(String propName, String propertyNS,
													String typeNamespace, String typeLocalPart,
													boolean isAttribute) {
		this.propName = propName;
		this.propertyNS = propertyNS;
		this.typeNamespace = typeNamespace;
		this.typeLocalPart = typeLocalPart;
		this.isAttribute = isAttribute;
	}

	public String getPropName() {
		return propName;
	}

	public String getTypeNamespace() {
		return typeNamespace;
	}

	public String getTypeLocalPart() {
		return typeLocalPart;
	}

	public boolean isAttribute() {
		return isAttribute;
	}

	public String getPropertyNS() {
		return propertyNS;
	}

}
