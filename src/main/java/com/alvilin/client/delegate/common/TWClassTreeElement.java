/*
 * Tree element for a class definition that adds a numeric class type and a list of properties to
 * the common TWTreeElement data. The type drives allowCopy and isComplex. getValue exposes the
 * type and the property list under the names classType and properties, and falls back to the
 * superclass for any other name. TWClassProperty is a mutable holder for one property's name,
 * class reference and array flag.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public class TWClassTreeElement extends TWTreeElement<POType.TWClass>
{

	private static final long serialVersionUID = 1L;

	public TWClassTreeElement(VersioningContext versioningContext, ID<POType.TWClass> elementId, TWUUID launchedVersion,
				TWUUID currentVersion, String name, String documentation, String guid, BigDecimal type,
				List<TWClassProperty> properties, Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy) {
		super(versioningContext, elementId, launchedVersion, currentVersion, name, documentation, guid, validationErrors, lastModified, lastModifiedBy);
		this.type = type;
		// The property list is kept by reference, so getProperties returns the caller's own list.
		this.properties = properties;
	}

	private BigDecimal type;
	
	public BigDecimal getType()
	{
		return type;
	}
	
	/**
	 * True for the simple and complex types only; a null type or any other type gives false.
	 */
	public boolean allowCopy() {
		return (TWClass.SIMPLE_TYPE.equals(type) || isComplex());
	}
	public boolean isComplex() {
		return TWClass.COMPLEX_TYPE.equals(type);
	}
	/**
	 * Property names are matched exactly and case-sensitively. A null name throws, because equals
	 * is called on it.
	 */
	public Object getValue(String property) {
		if (property.equals("classType"))
			return this.getType();
		else if (property.equals("properties"))
			return this.getProperties();
		else
			return super.getValue(property);
	}
	
	private List<TWClassProperty> properties;
	
	public List<TWClassProperty> getProperties()
	{
		return properties;
	}
	
	/**
	 * Unlike the enclosing element, its fields can be changed after construction through setters.
	 */
	public static class TWClassProperty implements Serializable {
		public TWClassProperty(String name, Reference<POType.TWClass> classRef, boolean array) {
			propertyName = name;
			propertyClassRef = classRef;
			this.isArray = array;
		}
		String propertyName;
		Reference<POType.TWClass> propertyClassRef;
		boolean isArray;
		public boolean isArray()
		{
			return isArray;
		}
		public void setArray(boolean isArray)
		{
			this.isArray = isArray;
		}
		public Reference<POType.TWClass> getPropertyClassRef()
		{
			return propertyClassRef;
		}
		public void setPropertyClassRef(Reference<POType.TWClass> propertyClassRef)
		{
			this.propertyClassRef = propertyClassRef;
		}
		public String getPropertyName()
		{
			return propertyName;
		}
		public void setPropertyName(String propertyName)
		{
			this.propertyName = propertyName;
		}
		
	}
}
