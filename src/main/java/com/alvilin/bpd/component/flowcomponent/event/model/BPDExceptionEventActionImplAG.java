/*
 * Adds two optional string properties, exceptionCode and exceptionString, to an event
 * implementation, and wires them into the inherited name-based property protocol. Property names
 * are matched against literals here, and any name not matched is handed to the superclass. Setters
 * report old and new values through firePropertyChange. XML output and input run the superclass
 * step first and then one step per field, and validators are created on first request and cached
 * in transient fields.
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
 * Abstract, with a package-private constructor, so instances come only from subclasses in this
 * package.
 */
public abstract class BPDExceptionEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable {

    // Properties
    protected String  exceptionCode = null;
    /**
     * A null value for either string means unset: that field is omitted from XML and stays null
     * after a read that finds no element for it.
     */
    protected String  exceptionString = null;

    
    /**
     * The validators are transient and created lazily, so after deserialization or clone they
     * start null and getPropertyValidator rebuilds them on the next request.
     */
    protected transient StringPropertyValidator exceptionCodeValidator;
    protected transient StringPropertyValidator exceptionStringValidator;

    BPDExceptionEventActionImplAG (BPDObjectIdImpl bpmnId, BPDEventActionImpl action) {
        super(bpmnId, action);
    }

    /**
     * Each validator is created once per instance and bound to this object and its property name.
     * Later calls return the cached one. A null or unknown name matches neither literal and falls
     * through to the superclass lookup.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("exceptionCode".equals(propertyName)) {
            if (exceptionCodeValidator == null) {
                exceptionCodeValidator =  new StringPropertyValidator();
                exceptionCodeValidator.setModelObject(this);
                exceptionCodeValidator.setPropertyName("exceptionCode");
            }
            validator = exceptionCodeValidator;
        } else
        if ("exceptionString".equals(propertyName)) {
            if (exceptionStringValidator == null) {
                exceptionStringValidator =  new StringPropertyValidator();
                exceptionStringValidator.setModelObject(this);
                exceptionStringValidator.setPropertyName("exceptionString");
            }
            validator = exceptionStringValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        // The two names are added to the collection the superclass returns, after its entries, so
        // that collection must accept additions.
        Collection<String> result = super.getPropertyNames();
        result.add("exceptionCode"); 
        result.add("exceptionString"); 
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("exceptionCode".equals(propertyName)) {
            return getExceptionCode();
        } else
        if ("exceptionString".equals(propertyName)) {
            return getExceptionString();
        } else
        return super.getPropertyValue(propertyName);
    }

    /**
     * Returns true once one of this class's names is handled. A value that is not a String fails
     * the cast with ClassCastException, while null passes and clears the field.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("exceptionCode".equals(propertyName)) {
            setExceptionCode((String)propertyValue);
            return true;
        } else
        if ("exceptionString".equals(propertyName)) {
            setExceptionString((String)propertyValue);
            return true;
        } else
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        // The old value is read before assignment so listeners receive both values. For example,
        // changing "E1" to "E2" fires ("exceptionCode", "E1", "E2").
        String oldValue = getExceptionCode();
        this.exceptionCode = exceptionCode;
        firePropertyChange("exceptionCode", oldValue, exceptionCode);
    }

    public String getExceptionString() {
        return exceptionString;
    }

    public void setExceptionString(String exceptionString) {
        String oldValue = getExceptionString();
        this.exceptionString = exceptionString;
        firePropertyChange("exceptionString", oldValue, exceptionString);
    }

    public void propertiesToXML(Element element) {
        // The superclass properties are written first, then exceptionCode, then exceptionString,
        // which fixes the order of child elements.
        super.propertiesToXML(element);
        exceptionCodeToXML(element);
        exceptionStringToXML(element);
    }

    protected void exceptionCodeToXML(Element parent) {
        String value = getExceptionCode();
        // Null is skipped, so an unset code produces no element at all instead of an empty one.
        if (value != null) {
            Element element = new Element("exceptionCode");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void exceptionStringToXML(Element parent) {
        String value = getExceptionString();
        if (value != null) {
            Element element = new Element("exceptionString");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    public void propertiesFromXML(Element element) throws BpmnException {
        // Reads in the same order propertiesToXML writes.
        super.propertiesFromXML(element);
        exceptionCodeFromXML(element);
        exceptionStringFromXML(element);
    }

    protected void exceptionCodeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("exceptionCode");
        // When the element is missing, the current value is kept rather than reset to null.
        // Reading into an already populated object therefore keeps the old code.
        if (child != null) {
            // The field is assigned directly rather than through setExceptionCode, so loading from
            // XML fires no property change.
            exceptionCode = XMLHelper.stringFromXML(child);
        }
    }

    protected void exceptionStringFromXML(Element element) throws BpmnException {
        Element child = element.getChild("exceptionString");
        if (child != null) {
            exceptionString = XMLHelper.stringFromXML(child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    /**
     * Neither property holds a reference, so no dependency is reported.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
    }

    /**
     * A shallow copy is enough here because both fields are immutable Strings; the cached
     * validators are reset so the clone builds its own.
     */
    public Object clone() throws CloneNotSupportedException {
    BPDExceptionEventActionImplAG clone = (BPDExceptionEventActionImplAG)super.clone();
        clone.exceptionCodeValidator = null;
        clone.exceptionStringValidator = null;
        return clone;
    }

    /**
     * Returns false because there is no reference here for the update map to replace.
     */
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
        return false;
    }

}
