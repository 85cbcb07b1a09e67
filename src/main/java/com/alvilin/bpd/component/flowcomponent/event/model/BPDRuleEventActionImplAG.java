/*
 * Adds an optional string property, "example", to a rule event action and exposes it through the
 * inherited property, validation and XML protocols. getPropertyValue, setPropertyValue and
 * getPropertyValidator each handle "example" and pass every other name up. getPropertyNames and
 * the XML methods run the superclass step first and then add "example". The validator is built
 * lazily and bound to this object. The property holds no references, so the dependency methods
 * report nothing.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Abstract base class for the Rule event action.
 */
public abstract class BPDRuleEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable
{
    protected String example = null;
    /**
     * Transient and created on first request, so it is rebuilt after deserialization or cloning
     * instead of being carried over.
     */
    protected transient StringPropertyValidator exampleValidator;

    BPDRuleEventActionImplAG(BPDObjectIdImpl bPDObjectIdImplArg, BPDEventActionImpl bPDEventActionImplArg)
    {
        super(bPDObjectIdImplArg, bPDEventActionImplArg);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;
        if ("example".equals(propertyName))
        {
            // The validator is created once and bound to this instance; later calls return the
            // same object.
            if (exampleValidator == null)
            {
                //init example property validator
                exampleValidator = new StringPropertyValidator();
                exampleValidator.setModelObject(this);
                exampleValidator.setPropertyName("example");
            }
            validator = exampleValidator;
        }
        // Only names other than "example" reach the superclass.
        if (validator == null)
        {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("example");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("example".equals(propertyName))
        {
            return this.getExample();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("example".equals(propertyName))
        {
            // The value is cast to String, so a non-String argument throws ClassCastException
            // instead of returning false.
            this.setExample((String) propertyValue);
            return true;
        }
        else
        {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    public String getExample()
    {
        return example;
    }

    /**
     * The change event is fired on every call with the previous value, including when the old and
     * new values are equal.
     */
    public void setExample(String example)
    {
        String oldValue = null;
        oldValue = getExample();
        this.example = example;
        firePropertyChange("example", oldValue, example);
    }

    /* XML serialization */
    /* * Serialize the data members (Embedded, Dependency, Indexed * * DiscreteEmbedded) for which we hold the master data * */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        exampleToXML(element);
    }

    /**
     * A null value writes no element, so reading it back leaves the field unchanged.
     */
    protected void exampleToXML(Element parent)
    {
        String value = this.getExample();
        if (value != null)
        {
            Element element = new Element("example");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /* * Extension point for deserializing data members (Embedded, * Dependency, Indexed DiscreteEmbedded) * */
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);

        exampleFromXML(element);
    }

    /**
     * Assigns the field directly and fires no property change, unlike setExample; a missing child
     * keeps the current value.
     */
    protected void exampleFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("example");
        if (child != null)
        {
            example = XMLHelper.stringFromXML(child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * The cloned validator is cleared because it was bound to the original through setModelObject,
     * so the clone builds its own on first use.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDRuleEventActionImplAG clone = (BPDRuleEventActionImplAG) super.clone();
        clone.exampleValidator = null;
        return clone;
    }

    /**
     * The string property refers to no other objects, so no dependencies are added.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * No references are held, so no remapping can apply and the result is always false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }
}
