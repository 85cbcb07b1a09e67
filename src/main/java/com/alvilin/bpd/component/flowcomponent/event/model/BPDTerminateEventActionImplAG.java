/*
 * Adds one optional string setting, example, to an event implementation, with a cached validator,
 * name-keyed accessors, a typed getter and setter, and XML writing and reading. Each name-keyed
 * method handles example itself and passes every other name to the superclass. A null value writes
 * no element, and reading an element with no example child keeps the current value. Clone drops
 * the validator so the copy builds one bound to itself.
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

public abstract class BPDTerminateEventActionImplAG
    extends BPDEventImplementation
    implements Cloneable, Serializable
{

    protected String example = null;

    /**
     * Transient, so it is null after deserialization; getPropertyValidator rebuilds it when it is
     * next asked for.
     */
    transient protected StringPropertyValidator exampleValidator;

    BPDTerminateEventActionImplAG(BPDObjectIdImpl bpmnId, BPDEventActionImpl eventAction)
    {
        super(bpmnId, eventAction);
    }

    /**
     * Repeated requests for "example" return the same cached instance; any other name falls
     * through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;
        if ("example".equals(propertyName)) {
            if(exampleValidator == null) {
                exampleValidator = new StringPropertyValidator();
                exampleValidator.setModelObject(this);
                exampleValidator.setPropertyName("example");
            }
            validator = exampleValidator;
        }
        if (validator == null) {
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
        if ("example".equals(propertyName)) {
            return getExample();
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * A non-String value throws ClassCastException from the cast; null is stored as given.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("example".equals(propertyName)) {
            setExample((String)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public String getExample()
    {
        return example;
    }

    /**
     * The old value is read before assignment, so the event carries both old and new values.
     */
    public void setExample(String example)
    {
        String oldValue = getExample();
        this.example = example;
        firePropertyChange("example", oldValue, example);
    }

    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);
        exampleToXML(element);
    }

    /**
     * For example, "abc" becomes one appended child element named example; null adds nothing.
     */
    protected void exampleToXML(Element parent)
    {
        String value = getExample();
        if (value != null)
        {
            Element element = new Element("example");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);
        exampleFromXML(element);
    }

    /**
     * Assigns the field directly, so no change event fires.
     */
    protected void exampleFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("example");
        if (child != null)
        {
            this.example = XMLHelper.stringFromXML(child);
        }
    }

    /**
     * Adds no children of its own; visiting is left entirely to the superclass.
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    public Object clone() throws CloneNotSupportedException
    {
        BPDTerminateEventActionImplAG clone = (BPDTerminateEventActionImplAG) super.clone();
        // Without this, the copy would reuse a validator bound to the original object.
        clone.exampleValidator = null;


        return clone;
    }


    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Always false: no references held here are rewritten.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }
}
