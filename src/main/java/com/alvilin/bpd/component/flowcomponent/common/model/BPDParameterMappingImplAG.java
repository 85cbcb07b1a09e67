/*
 * Holds six mapping properties (name, classId, array, input, useDefault, value) and gives generic
 * access to them by property-name string, alongside typed getters and setters that fire a
 * property-change event with old and new values. Unknown names in the validator, get and set
 * lookups fall through to the superclass, so this class only adds to the inherited property set.
 * The same properties are written to and read from child elements of a JDOM element, always after
 * the superclass's own properties. Validators are created lazily, cached in transient fields and
 * dropped on clone.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 
 * All supported properties of a configuration parameter mapping in a BPD component.
 * 
 */
public abstract class BPDParameterMappingImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
    /**
     * Gets the variable to which the parameter is bound.
     */
    protected String name = null;
    
    /**
     * Identifier of the data type associated with the target parameter.
     */
    protected Reference<POType.TWClass> classId = null;
    
    /**
     * Returns true if data type is an array, otherwise false.
     */
    protected boolean array = false;
    
    /**
     * true if input, false if output
     */
    protected boolean input = false;
    
    /**
     * true if default
     */
    protected boolean useDefault = false;
    
    /**
     * value used as a default for the parameter
     */
    protected String value = null;
    
    /**
     * Package-private, so only classes in this package can extend it; the ID is passed to the
     * superclass unchanged.
     */
    BPDParameterMappingImplAG(BPDObjectIdImpl id)
    {
        super(id);
    }

    /**
     * Gets the validator for the specified property.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Stays null for any name not matched below, which sends the request to the superclass at
        // the end.
        TWPropertyValidator validator = null;

        // classId has no branch here, so a validator request for it is answered only by the
        // superclass lookup.
        if ("name".equals(propertyName))
        {
            // Built once on first request and then reused; it is bound to this object and to the
            // property name it checks.
            if (nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setModelObject(this);
                nameValidator.setPropertyName("name");
            }
            validator = nameValidator;
        }
        else if ("array".equals(propertyName))
        {
            if (arrayValidator == null)
            {
                arrayValidator = new BooleanPropertyValidator();
                arrayValidator.setModelObject(this);
                arrayValidator.setPropertyName("array");
            }
            validator = arrayValidator;
        }
        else if ("input".equals(propertyName))
        {
            if (inputValidator == null)
            {
                inputValidator = new BooleanPropertyValidator();
                inputValidator.setModelObject(this);
                inputValidator.setPropertyName("input");
            }
            validator = inputValidator;
        }
        else if ("useDefault".equals(propertyName))
        {
            if (useDefaultValidator == null)
            {
                useDefaultValidator = new BooleanPropertyValidator();
                useDefaultValidator.setModelObject(this);
                useDefaultValidator.setPropertyName("useDefault");
            }
            validator = useDefaultValidator;
        }
        else if ("value".equals(propertyName))
        {
            if (valueValidator == null)
            {
                valueValidator = new StringPropertyValidator();
                valueValidator.setModelObject(this);
                valueValidator.setPropertyName("value");
            }
            validator = valueValidator;
        }

        // Reached for classId and for every inherited or unknown property name.
        if (validator == null)
        {
            validator = super.getPropertyValidator(propertyName);
        }

        return validator;
    }

    /**
     * Returns the names of all properties that this class supports, including inherited properties.
     */
    @Override
    public Collection<String> getPropertyNames()
    {
        // Names are added in place to the collection the superclass returns, so that collection
        // must accept add; the six names follow the inherited ones.
        Collection<String> result = super.getPropertyNames();

        result.add("name");
        result.add("classId");
        result.add("array");
        result.add("input");
        result.add("useDefault");
        result.add("value");

        return result;
    }

    /**
     * Gets the value of a specific property.
     */
    @Override
    public Object getPropertyValue(String propertyName)
    {
        if ("name".equals(propertyName))
        {
            return getName();
        }
        else if ("classId".equals(propertyName))
        {
            return getClassId();
        }
        else if ("array".equals(propertyName))
        {
            // Returns the shared Boolean constants so each boolean property comes back as an
            // Object.
            return isArray() ? Boolean.TRUE : Boolean.FALSE;
        }
        else if ("input".equals(propertyName))
        {
            return isInput() ? Boolean.TRUE : Boolean.FALSE;
        }
        else if ("useDefault".equals(propertyName))
        {
            return isUseDefault() ? Boolean.TRUE : Boolean.FALSE;
        }
        else if ("value".equals(propertyName))
        {
            return getValue();
        }
        else
        {
            // Any name not listed above is resolved by the superclass.
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Sets the value of a specific property.
     */
    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true for each name handled here; the value is cast without a check, so a value
        // of the wrong type throws ClassCastException.
        if ("name".equals(propertyName))
        {
            setName((String) propertyValue);
            return true;
        }
        else if ("classId".equals(propertyName))
        {
            setClassId((Reference<POType.TWClass>)propertyValue);
            return true;
        }
        else if ("array".equals(propertyName))
        {
            // The Boolean is unboxed for the primitive setter, so passing null for array, input or
            // useDefault throws NullPointerException instead of clearing the flag.
            setArray((Boolean)propertyValue);
            return true;
        }
        else if ("input".equals(propertyName))
        {
            setInput((Boolean)propertyValue);
            return true;
        }
        else if ("useDefault".equals(propertyName))
        {
            setUseDefault((Boolean)propertyValue);
            return true;
        }
        else if ("value".equals(propertyName))
        {
            setValue((String) propertyValue);
            return true;
        }
        else
        {
            // For names not handled here, the result is whatever the superclass reports.
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    /**
     * Transient, so these caches are not serialized; after deserialization or cloning they are
     * null and rebuilt on the next getPropertyValidator call.
     */
    protected transient StringPropertyValidator nameValidator;
    protected transient BooleanPropertyValidator arrayValidator;
    protected transient BooleanPropertyValidator inputValidator;
    protected transient BooleanPropertyValidator useDefaultValidator;
    protected transient StringPropertyValidator valueValidator;

    /**
     * Gets the variable to which the parameter is bound.
     */
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // The old value is read before the field is overwritten so that listeners receive both the
        // previous and the new name.
        String oldValue = getName();
        this.name = name;
        firePropertyChange("name", oldValue, name);
    }

    /**
     * Identifier of the data type associated with the target parameter.
     */
    public Reference<POType.TWClass> getClassId()
    {
        return classId;
    }

    /**
     * Identifier of the data type associated with the target parameter.
     */
    public void setClassId(Reference<POType.TWClass> classId)
    {
        // Same old-then-new order as the other setters, held in a raw Reference for the event.
        Reference oldValue = getClassId();
        this.classId = classId;
        firePropertyChange("classId", oldValue, classId);
    }

    /**
     * Returns true if data type is an array, otherwise false.
     */
    public boolean isArray()
    {
        return array;
    }

    /**
     * If data type is an array, this is true, otherwise false.
     */
    public void setArray(boolean array)
    {
        // Primitive old and new values are passed to the event call just as the other setters pass
        // theirs.
        boolean oldValue = isArray();
        this.array = array;
        firePropertyChange("array", oldValue, array);
    }

    /**
     * true if input, false if output
     */
    public boolean isInput()
    {
        return input;
    }

    public void setInput(boolean input)
    {
        boolean oldValue = isInput();
        this.input = input;
        firePropertyChange("input", oldValue, input);
    }

    /**
     * true if default
     */
    public boolean isUseDefault()
    {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault)
    {
        boolean oldValue = isUseDefault();
        this.useDefault = useDefault;
        firePropertyChange("useDefault", oldValue, useDefault);
    }

    /**
     * value used as a default for the parameter
     */
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        String oldValue = getValue();
        this.value = value;
        firePropertyChange("value", oldValue, value);
    }

    /**
     * Converts the properties of this object to XML format.
     */
    @Override
    public void propertiesToXML(Element element)
    {
        // Superclass properties are written first, then these six in a fixed order;
        // propertiesFromXML reads them back in the same order.
        super.propertiesToXML(element);

        nameToXML(element);
        classIdToXML(element);
        arrayToXML(element);
        inputToXML(element);
        useDefaultToXML(element);
        valueToXML(element);
    }

    protected void nameToXML(Element parent)
    {
        String value = getName();
        // A null name writes no element, so on reading the name field keeps whatever value it had
        // before.
        if (value != null)
        {
            Element element = new Element("name");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void classIdToXML(Element parent)
    {
        Reference<POType.TWClass> value = getClassId();
        // A null reference is left out of the XML instead of being written as an empty element.
        if (value != null)
        {
            Element element = new Element("classId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void arrayToXML(Element parent)
    {
        boolean value = isArray();
        // Only a true flag is written; false produces no element, and arrayFromXML turns a missing
        // element back into false.
        if (value)
        {
            Element element = new Element("array");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void inputToXML(Element parent)
    {
        boolean value = isInput();
        // Same rule as array: false is represented by the absence of the input element.
        if (value)
        {
            Element element = new Element("input");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void useDefaultToXML(Element parent)
    {
        boolean value = isUseDefault();
        // Same rule: useDefault appears in the XML only when true.
        if (value)
        {
            Element element = new Element("useDefault");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void valueToXML(Element parent)
    {
        String value = getValue();
        // A null default value writes nothing, like name.
        if (value != null)
        {
            Element element = new Element("value");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Converts XML format to the properties of this class.
     */
    @Override
    public void propertiesFromXML(Element element) throws BpmnException
    {
        // Loading mirrors propertiesToXML: superclass first, then each property in the same order.
        super.propertiesFromXML(element);

        nameFromXML(element);
        classIdFromXML(element);
        arrayFromXML(element);
        inputFromXML(element);
        useDefaultFromXML(element);
        valueFromXML(element);
    }

    protected void nameFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("name");
        if (child != null)
        {
            // The field is assigned directly, so no property-change event fires while loading; if
            // the element is absent the current name is kept.
            name = XMLHelper.stringFromXML(child);
        }
    }

    protected void classIdFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("classId");
        if (child != null)
        {
            // POType.TWClass is cast to the raw POType to fit the helper's parameter type; an
            // absent element leaves classId as it was.
            classId = XMLHelper.referenceFromXML((POType) POType.TWClass, child);
        }
    }

    protected void arrayFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("array");
        if (child != null)
        {
            array = XMLHelper.booleanFromXML(child);
        }
        else
        {
            // A missing element resets the flag instead of keeping it: a mapping with array true
            // that reads XML without an array element ends with array false.
            array = false;
        }
    }

    protected void inputFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("input");
        if (child != null)
        {
            input = XMLHelper.booleanFromXML(child);
        }
        else
        {
            // Matches inputToXML, which writes nothing when input is false.
            input = false;
        }
    }

    protected void useDefaultFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("useDefault");
        if (child != null)
        {
            useDefault = XMLHelper.booleanFromXML(child);
        }
        else
        {
            // Matches useDefaultToXML, which omits the element for false.
            useDefault = false;
        }
    }

    protected void valueFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("value");
        if (child != null)
        {
            // As with name and classId, a missing element keeps the current value, unlike the
            // three boolean flags.
            value = XMLHelper.stringFromXML(child);
        }
    }

    /**
     * Visits all local (non-inherited) child objects of this object.
     */
    @Override
    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        // No child objects are added here; both visit overloads only pass the call to the
        // superclass.
        super.visitChildren(visitor);
    }

    /**
     * Visits all child objects (instances of TWModelObject) that appear in the XML data under a specified child element
     * of the given element.
     */
    @Override
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        // Delegates unchanged; this class reads no child objects of its own from the XML.
        super.visitChildren(element, visitor);
    }

    /**
     * Finds internal object dependencies within this.
     * 
     * @param sourceId
     *            the id of this object.
     * @param location
     *            the current location within this object.
     * @param l
     *            the list of dependencies being gathered.
     */
    public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> l)
    {
    }

    /**
     * Updates external dependencies.
     * 
     * @param dependencyUpdates
     *            values to update.
     * @return true if any updates were made.
     */
    public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
    {
        // Reports that nothing changed; BPDParameterMappingImpl calls this first and then handles
        // classId itself.
        return false;
    }

    /**
     * Clones this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy from super.clone still points at the original's validators, which are bound to
        // the original object; clearing them makes the clone create its own, bound to itself, on
        // first request.
        BPDParameterMappingImplAG clone = (BPDParameterMappingImplAG) super.clone();
        clone.nameValidator = null;
        clone.arrayValidator = null;
        clone.inputValidator = null;
        clone.useDefaultValidator = null;
        clone.valueValidator = null;

        // Returned as Object, as the clone signature declares, so callers cast the result.
        return clone;
    }
}
