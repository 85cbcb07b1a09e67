/*
 * Base of the model objects shown here, adding a name and a documentation string. Every generic
 * property method handles its own two names and passes any other name to the superclass, and
 * subclasses put their own names in front the same way, so a lookup runs from the most derived
 * class down. Validators are built lazily, capped at 256 characters for the name and 4096 for
 * documentation, and cached in transient fields that cloning clears. Setters fire property-change
 * events with the old and new value; XML loading assigns the fields directly and fires none.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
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

/*
 * The BPDObjectImplAG provides the base class for BPD model objects. Specifically
 * it contains the definition for Name and Documentation
 */
public abstract class BPDObjectImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable {

    /**
     * The name of the object
     */
    protected String name = null;

    /**
     * The documentation for this object
     */
    protected String documentation = null;

    /**
     * Transient, so validators are not serialized; after deserialization they are null and rebuilt
     * on first lookup. Subclasses may store a narrower validator here, as the milestone does for
     * the name.
     */
    protected transient StringPropertyValidator nameValidator;
    protected transient StringPropertyValidator documentationValidator;

    BPDObjectImplAG(BPDObjectIdImpl id) {
        super(id);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName) {

        TWPropertyValidator validator = null;

        if ("name".equals(propertyName)) {
            // Created once; setModelObject ties it to this object, which is why clone resets it.
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setModelObject(this);
                nameValidator.setPropertyName("name");
                nameValidator.setLength(256);
            }
            validator = nameValidator;
        } else if ("documentation".equals(propertyName)) {
            if (documentationValidator == null) {
                documentationValidator = new StringPropertyValidator();
                documentationValidator.setModelObject(this);
                documentationValidator.setPropertyName("documentation");
                documentationValidator.setLength(4096);
            }
            validator = documentationValidator;
        }

        // Any name not matched above goes to the superclass.
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        // Adds to the superclass's collection, which must be mutable; the order is name, then
        // documentation.
        result.add("name");
        result.add("documentation");
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("name".equals(propertyName)) {
            return getName();
        } else if ("documentation".equals(propertyName)) {
            return getDocumentation();
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("name".equals(propertyName)) {
            // The value must be a String or null; another type throws ClassCastException.
            setName((String) propertyValue);
            return true;
        } else if ("documentation".equals(propertyName)) {
            setDocumentation((String) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // E.g. renaming "A" to "B" fires "name" with old "A" and new "B".
        String oldValue = getName();
        this.name = name;
        firePropertyChange("name", oldValue, name);
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        String oldValue = getDocumentation();
        this.documentation = documentation;
        firePropertyChange("documentation", oldValue, documentation);
    }

    /**
     * Add the property values to the element
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        nameToXML(element);
        documentationToXML(element);
    }

    protected void nameToXML(Element parent) {
        String value = getName();
        // A null name writes no element, and reading that XML leaves the field as it was, null on
        // a fresh object.
        if (value != null) {
            Element element = new Element("name");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void documentationToXML(Element parent) {
        String value = getDocumentation();
        if (value != null) {
            Element element = new Element("documentation");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Update the property values from the element
     */
    public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        nameFromXML(element);
        documentationFromXML(element);
    }

    protected void nameFromXML(Element element) throws BpmnException {
        Element child = element.getChild("name");
        if (child != null) {
            // Assigns the field directly, so no change event fires during loading; an absent
            // element keeps the current value.
            name = XMLHelper.stringFromXML(child);
        }
    }

    protected void documentationFromXML(Element element) throws BpmnException {
        Element child = element.getChild("documentation");
        if (child != null) {
            documentation = XMLHelper.stringFromXML(child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    public Object clone() throws CloneNotSupportedException {
        // The validators are bound to the original through setModelObject, so the copy drops them
        // and builds its own on demand.
        BPDObjectImplAG clone = (BPDObjectImplAG) super.clone();
        clone.nameValidator = null;
        clone.documentationValidator = null;
        return clone;
    }

    /**
     * Nothing is added to the list at this level.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {

        // Returns false for every input and changes nothing.
        return false;
    }
}
