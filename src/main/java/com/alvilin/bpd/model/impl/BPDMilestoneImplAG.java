/*
 * Adds an integer width property to the shared model-object base and plugs it into each generic
 * property channel: validator lookup, the property-name list, get and set by name, and XML write
 * and read. Each override handles "width" itself and hands every other name to the superclass, so
 * lookups run from the most derived class down. A width of -1 means unset: it is the initial value
 * and is left out of the XML. Reading XML writes the field directly and fires no change event,
 * unlike setWidth.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDMilestoneImplAG extends BPDObjectImpl implements Cloneable, Serializable {

    /**
     * -1 is the not-set marker; widthToXML skips it.
     */
    protected int width = -1;

    /**
     * Built lazily and bound to this object; transient, so not serialized, and cleared on clone.
     */
    protected transient IntegerPropertyValidator widthValidator;

    /* package */BPDMilestoneImplAG(BPDObjectIdImpl id) {
        super(id);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("width".equals(propertyName)) {
            if (widthValidator == null) {
                widthValidator = new IntegerPropertyValidator();
                widthValidator.setModelObject(this);
                widthValidator.setPropertyName("width");
            }
            validator = widthValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        // Appends to the collection returned by the superclass, which therefore has to be mutable.
        result.add("width");
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("width".equals(propertyName)) {
            return getWidth();
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("width".equals(propertyName)) {
            // The value must be an Integer; another type throws ClassCastException and null throws
            // NullPointerException on unboxing.
            setWidth(((Integer) propertyValue).intValue());
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // The old value is captured first so listeners receive the pair, e.g. 120 then 200.
        int oldValue = getWidth();
        this.width = width;
        firePropertyChange("width", oldValue, width);
    }

    /**
     * Add the property values to the element
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        widthToXML(element);
    }

    protected void widthToXML(Element parent) {
        int value = getWidth();
        // An unset width writes no element, so reading that XML back leaves the field at -1.
        if (value != -1) {
            Element element = new Element("width");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Update the property values from the element
     */
    public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        widthFromXML(element);
    }

    protected void widthFromXML(Element element) throws BpmnException {
        Element child = element.getChild("width");
        if (child != null) {
            // Assigns the field directly, so loading fires no "width" change event.
            width = XMLHelper.intFromXML(child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    public Object clone() throws CloneNotSupportedException {
        BPDMilestoneImplAG clone = (BPDMilestoneImplAG) super.clone();
        // Dropped so the copy lazily builds a validator bound to itself rather than to the
        // original.
        clone.widthValidator = null;
        return clone;
    }

    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    }

    /**
     * Returns false for every input and changes nothing.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {

        return false;
    }
}
