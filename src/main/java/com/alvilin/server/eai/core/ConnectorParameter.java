/*
 * Describes one connector parameter: name, type, native type, description, default value and
 * argument variable. Each setter fires a property-change event carrying the old and new value.
 * valueOf builds an instance from a parameter element through fromXML, which calls the setters, so
 * events fire during parsing. toXML writes the matching element. Neither XML method reads or
 * writes nativeType, so it is lost on a round trip.
 */
package com.alvilin.server.eai.core;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Element;

public class ConnectorParameter extends TWModelObjectImpl
{
    public static final String PROP_NAME         = "name";
    public static final String PROP_TYPE         = "type";
    public static final String PROP_NATIVE_TYPE  = "nativeType";
    public static final String PROP_DESCRIPTION  = "description";
    public static final String PROP_DEFAULT_VALUE = "defaultValue";
    public static final String PROP_ARGUMENT_VARIABLE = "argumentVariable";
    
    private String name;
    private String type;
    private String nativeType;
    private String description;
    private String defaultValue;
    /**
     * Starts as an empty string rather than null, so toXML writes an argumentVariable element
     * unless this field has been set to null.
     */
    private String argumentVariable = "";
    
    
    public ConnectorParameter()
    {
        
    }
    
    /**
     * Assigns the fields directly, so no events fire. nativeType stays null and argumentVariable
     * stays empty.
     */
    public ConnectorParameter(String name, String type, String description,
			String defaultValue) {
    	this.name=name;
    	this.type=type;
    	this.description=description;
    	this.defaultValue=defaultValue;
	}

	/**
	 * The arguments follow the alphabetical order of the field names, so name is the fourth
	 * argument here, not the first as in the four-argument constructor.
	 */
	public ConnectorParameter(
    	String argumentVariable,
    	String defaultValue,
    	String description,
    	String name,
    	String nativeType,
    	String type
    )
    {
    	this.argumentVariable = argumentVariable;
    	this.defaultValue = defaultValue;
    	this.description = description;
    	this.name = name;
    	this.nativeType = nativeType;
    	this.type = type;
    }

	public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        String old = this.name;
        this.name = name;
		firePropertyChange("name", old, this.name);
     }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        String old = this.type;
        this.type = type;
		firePropertyChange("type", old, this.type);
    }

	public String getNativeType()
	{
		return this.nativeType;
	}
    
    public void setNativeType(String nativeType)
    {
    	String old = this.nativeType;
    	this.nativeType = nativeType;
    	firePropertyChange("nativeType", old, this.nativeType);
    }
    
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        String old = this.description;
        this.description = description;
		firePropertyChange("description", old, this.description);
	}

	public String getArgumentVariable() {
		return this.argumentVariable;
	}

	public void setArgumentVariable(String argumentVariable) {
		String old = this.argumentVariable;
    	this.argumentVariable = argumentVariable;
    	firePropertyChange("argumentVariable", old, this.argumentVariable);
	}

	public static ConnectorParameter valueOf(Element element)
    {
        ConnectorParameter result = new ConnectorParameter();
        result.fromXML(element);
        return result;
    }
    
    /**
     * The name, type, description and defaultValue children are required: if one is missing,
     * getChild returns null and getText throws NullPointerException. argumentVariable is optional
     * and keeps its empty default when absent.
     */
    protected void fromXML(Element element)
    {
        setName(element.getChild("name").getText());
        setType(element.getChild("type").getText());
        setDescription(element.getChild("description").getText());
        setDefaultValue(element.getChild("defaultValue").getText());
        if ( element.getChild("argumentVariable") != null )
        	setArgumentVariable(element.getChild("argumentVariable").getText());
	}
    
    /**
     * Elements for name, type, description and defaultValue are always added. argumentVariable is
     * skipped only when it is null.
     */
    public Element toXML()
    {
        Element result = new Element("parameter");
        Element nameElement =  new Element("name");
        nameElement.setText(name);
        result.addContent(nameElement);
        
        Element typeElement =  new Element("type");
        typeElement.setText(type);
        result.addContent(typeElement);
        
        Element descriptionElement =  new Element("description");
        descriptionElement.setText(description);
        result.addContent(descriptionElement);
        
        Element defaultValueElement = new Element("defaultValue");
        defaultValueElement.setText(defaultValue);
        result.addContent(defaultValueElement);
        
		if ( argumentVariable != null )
		{
			Element argumentVariableElement = new Element("argumentVariable");
			argumentVariableElement.setText(argumentVariable);
			result.addContent(argumentVariableElement);
		}
        
        return result;
    }

	/**
	 * Leaves out argumentVariable.
	 */
	public String toString()
	{
		return (	"name = " + name +
		    		", type = " + type +
		    		", nativeType = " + nativeType +
		    		", description = " + description +
		    		", defaultValue = " + defaultValue
		    	);
   	}

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        String old = this.defaultValue;
        this.defaultValue = defaultValue;
		firePropertyChange("defaultValue", old, this.defaultValue);
    }
    
	/**
	 * Returns a new list on each call, in the same order in which getPropertyValue checks the
	 * names.
	 */
	@Override
	public Collection<String> getPropertyNames()
	{
		ArrayList propertyNames = new ArrayList();
		propertyNames.add(PROP_NAME);
		propertyNames.add(PROP_TYPE);
		propertyNames.add(PROP_NATIVE_TYPE);
		propertyNames.add(PROP_DESCRIPTION);
		propertyNames.add(PROP_DEFAULT_VALUE);
		propertyNames.add(PROP_ARGUMENT_VARIABLE);
		
		return propertyNames;
	}

	@Override
	public Object getPropertyValue(String propertyName)
	{
		if (PROP_NAME.equals(propertyName))
		{
			return getName();
		}
		if (PROP_TYPE.equals(propertyName))
		{
			return getType();
		}
		if (PROP_NATIVE_TYPE.equals(propertyName))
		{
			return getNativeType();
		}
		if (PROP_DESCRIPTION.equals(propertyName))
		{
			return getDescription();
		}
		if (PROP_DEFAULT_VALUE.equals(propertyName))
		{
			return getDefaultValue();
		}
		if (PROP_ARGUMENT_VARIABLE.equals(propertyName))
		{
			return getArgumentVariable();
		}
		// Any other name is handled by TWModelObjectImpl.
		return super.getPropertyValue(propertyName);
	}
}
