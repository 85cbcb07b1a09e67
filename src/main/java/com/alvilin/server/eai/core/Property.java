/*
 * Holds one named property with a string value, description, type and decimal sequence, plus an
 * untyped object value kept outside the property model. Constructors copy these five fields from
 * an ICProperty, another Property, explicit arguments or a JDOM element, and every setter except
 * setObjectValue fires a property-change event. getSeq and setSeq delegate to the sequence field,
 * and equals compares the five fields while hashCode uses only the name.
 */
package com.alvilin.server.eai.core;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.ICProperty;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.core.IndexedMap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A AlraNo property with plain getters and setters that do not throw
 * BusinessDelegateException. It can be created from an ICProperty or
 * loaded from a JDOM Element.
 */
public class Property extends TWModelObjectImpl implements Serializable, Sequence
{
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_SEQUENCE = "sequence";
    public static final String SYMBOL_DEMARCATION_STRING = "{{";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_TYPE = "type";

    private String _value;
    private String _description;
    private String _type;
    private String _name;
    private BigDecimal _sequence;

    /**
     * Not copied by the copy constructor, not compared by equals and not listed by
     * getPropertyNames; it appears only in toString and its own accessors.
     */
    private Object objectValue;

    public Property()
    {
    }

    public Property(ICProperty icProperty)
    {
        this._name = icProperty.getName();
        this._value = icProperty.getValue();
        this._description = icProperty.getDescription();
        this._type = icProperty.getClassType();
        this._sequence = icProperty.getSeq();
    }

    /**
     * Copies the five model fields but not objectValue, so the copy starts with a null object
     * value.
     */
    public Property(Property anotherProperty)
    {
        this._name = anotherProperty.getName();
        this._value = anotherProperty.getValue();
        this._description = anotherProperty.getDescription();
        this._type = anotherProperty.getType();
        this._sequence = anotherProperty.getSequence();
    }

    public Property(String name, String value, String description, String type,
        BigDecimal sequence)
    {
        this._name = name;
        this._value = value;
        this._description = description;
        this._type = type;
        this._sequence = sequence;
    }

    /**
     * Maps the element's tag name to name, its text to value, and its description and type
     * attributes to the matching fields, leaving those two null when the attribute is absent.
     */
    public Property(Element element)
    {
        this._name = (element.getName() != null ? element.getName() : null);
        this._value = (element.getText() != null ? element.getText() : null);
        this._description = (element.getAttribute(ATTR_DESCRIPTION) != null ? element.getAttribute(ATTR_DESCRIPTION).getValue() : null);
        this._type = (element.getAttribute(ATTR_TYPE) != null ? element.getAttribute(ATTR_TYPE).getValue() : null);
        // The sequence is the element's position among its parent's children, counting from zero,
        // so the third child gets 2; an element with no parent gets 0.
        this._sequence = (element != null && element.getParentElement() != null ? BigDecimal.valueOf(element.getParentElement().getChildren().indexOf(element)) : BigDecimal.valueOf(0));
    }

    public String getDescription()
    {
        return this._description;
    }

    public void setDescription(String newDescription)
    {
        String old = this._description;
        this._description = newDescription;
        firePropertyChange(PROPERTY_DESCRIPTION, old, newDescription);
    }

    public String getName()
    {
        return this._name;
    }

    public void setName(String newName)
    {
        String old = this._name;
        this._name = newName;
        firePropertyChange(PROPERTY_NAME, old, newName);
    }

    public String getType()
    {
        return this._type;
    }

    public void setType(String newType)
    {
        String old = this._type;
        this._type = newType;
        firePropertyChange(PROPERTY_TYPE, old, newType);
    }

    public String getValue()
    {
        return this._value;
    }

    public void setValue(String newValue)
    {
        String old = this._value;
        this._value = newValue;
        firePropertyChange(PROPERTY_VALUE, old, newValue);
    }

    public BigDecimal getSequence()
    {
        return this._sequence;
    }

    public void setSequence(BigDecimal newSequence)
    {
        BigDecimal old = this._sequence;
        this._sequence = newSequence;
        firePropertyChange(PROPERTY_SEQUENCE, old, newSequence);
    }

    @Override
    public String toString()
    {
        return "Property(name=" + this._name + ", value=" + this._value + ",description=" + this._description + ",type=" + this._type + ",sequence=" + this._sequence + ", objectValue = " + this.objectValue + ")";
    }

    /**
     * Builds a map of Properties keyed by the key of each ICProperty.
     *
     * @param icProperties ICProperty instances
     * @return map from key to Property
     */
    public static IndexedMap delagates2PropertiesMap(Collection icProperties)
    {
        // Each entry of the raw collection is cast to ICProperty, so it must hold only ICProperty
        // objects; the map is sized to the collection and keyed by getKey.
        IndexedMap indexedMap = new IndexedMap(icProperties.size());
        for (Iterator iter = icProperties.iterator(); iter.hasNext();)
        {
            ICProperty icpd = (ICProperty) iter.next();
            indexedMap.put(icpd.getKey(), new Property(icpd));
        }
        return indexedMap;
    }

    @Override
    public BigDecimal getSeq()
    {
        return getSequence();
    }

    @Override
    public void setSeq(BigDecimal newSeq) throws BusinessDelegateException
    {
        setSequence(newSeq);
    }

    public Object getObjectValue()
    {
        return objectValue;
    }

    public void setObjectValue(Object objectValue)
    {
        this.objectValue = objectValue;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument fails the instanceof test and returns false. Fields are compared with
        // EqualityUtils.objectsEqual, and objectValue is left out.
        if (!(obj instanceof Property))
        {
            return false;
        }
        Property otherProperty = (Property) obj;

        return EqualityUtils.objectsEqual(getName(), otherProperty.getName())
           && EqualityUtils.objectsEqual(getValue(), otherProperty.getValue())
           && EqualityUtils.objectsEqual(getDescription(), otherProperty.getDescription())
           && EqualityUtils.objectsEqual(getType(), otherProperty.getType())
           && EqualityUtils.objectsEqual(getSequence(), otherProperty.getSequence());
    }
    
    /**
     * This stays consistent with equals, since equal properties always have equal names; renaming
     * through setName changes the hash, so a Property held in a hash-based collection should not
     * be renamed.
     */
    @Override
    public int hashCode()
    {
        // only the name is used
        return _name == null ? 0 :_name.hashCode();
    }

    @Override
    @SuppressWarnings( { "unchecked", "rawtypes" })
    public Collection<String> getPropertyNames()
    {
        // A new list is built on each call, in the same key order that getPropertyValue checks.
        List propertyNames = new ArrayList();
        propertyNames.add(PROPERTY_NAME);
        propertyNames.add(PROPERTY_DESCRIPTION);
        propertyNames.add(PROPERTY_TYPE);
        propertyNames.add(PROPERTY_VALUE);
        propertyNames.add(PROPERTY_SEQUENCE);

        return propertyNames;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_NAME.equals(propertyName))
            return getName();
        else if (PROPERTY_DESCRIPTION.equals(propertyName))
            return getDescription();
        else if (PROPERTY_TYPE.equals(propertyName))
            return getType();
        else if (PROPERTY_VALUE.equals(propertyName))
            return getValue();
        else if (PROPERTY_SEQUENCE.equals(propertyName))
            return getSequence();
        else
            return super.getPropertyValue(propertyName);
    }
}
