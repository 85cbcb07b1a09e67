/*
 * Adds one optional string property, example, to an event implementation through the inherited
 * name-based get, set and validator protocol. It is written to XML only when non-null and read
 * back only when present. Its validator is created on first request and cached in a transient
 * field. There are no references, so dependency reporting and updating do nothing.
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

public abstract class BPDLinkEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable {

    // Properties
   protected String  example = null;

    
    /**
     * Transient and lazily created, so after deserialization or clone it is rebuilt on the next
     * getPropertyValidator call.
     */
    protected transient StringPropertyValidator exampleValidator;

    BPDLinkEventActionImplAG (BPDObjectIdImpl bpmnId, BPDEventActionImpl action) {
        super(bpmnId, action);
    }

    /**
     * Builds the validator once, bound to this object and to the name "example". Any other name,
     * null included, is looked up in the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("example".equals(propertyName)) {
            if (exampleValidator == null) {
                exampleValidator =  new StringPropertyValidator();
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

    public Collection<String> getPropertyNames() {
        // Appends to the collection from the superclass, so that collection must be modifiable.
        Collection<String> result = super.getPropertyNames();
        result.add("example"); 
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("example".equals(propertyName)) {
            return getExample();
        } else
        return super.getPropertyValue(propertyName);
    }

    /**
     * A non-String value throws ClassCastException, while null is accepted and clears the
     * property.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("example".equals(propertyName)) {
            setExample((String)propertyValue);
            return true;
        } else
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        // The old value is captured before assignment so the change event carries both values.
        String oldValue = getExample();
        this.example = example;
        firePropertyChange("example", oldValue, example);
    }

    public void propertiesToXML(Element element) {
        // The superclass properties are written before example.
        super.propertiesToXML(element);
        exampleToXML(element);
    }

    protected void exampleToXML(Element parent) {
        String value = getExample();
        // Null produces no element, which the reader then treats as "keep current value".
        if (value != null) {
            Element element = new Element("example");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        exampleFromXML(element);
    }

    /**
     * A missing element leaves example unchanged, and a direct assignment skips change
     * notification.
     */
    protected void exampleFromXML(Element element) throws BpmnException {
        Element child = element.getChild("example");
        if (child != null) {
            example = XMLHelper.stringFromXML(child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    /**
     * The string property holds no reference, so nothing is added.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
    }

    public Object clone() throws CloneNotSupportedException {
    // Only the validator is cleared, and the example string is shared, since strings are
    // immutable.
    BPDLinkEventActionImplAG clone = (BPDLinkEventActionImplAG)super.clone();
    clone.exampleValidator = null;
        return clone;
    }

    /**
     * Always returns false because there is no reference to remap.
     */
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
        return false;
    }

}
