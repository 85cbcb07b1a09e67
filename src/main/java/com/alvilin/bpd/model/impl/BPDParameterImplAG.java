/*
 * Adds an isInput boolean property on top of the local-variable base. It lists the name in
 * getPropertyNames and routes it through getPropertyValue and setPropertyValue, so overrides of
 * getIsInput and setIsInput in subclasses are what the generic calls reach. It builds a validator
 * on demand and writes and reads an isInput element after the base class's properties. The
 * visitor, dependency and update methods only delegate to the superclass.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDParameterImplAG
        extends BPDLocalVariableImpl 
        implements Cloneable, Serializable
{
    
    /**
     * Starts as FALSE and is reset to FALSE when the xml has no isInput element.
     */
    protected Boolean isInput = Boolean.FALSE;

    /**
     * Transient and built on first request, so it is rebuilt after deserialization and after
     * cloning.
     */
    protected transient BooleanPropertyValidator isInputValidator;
    
    BPDParameterImplAG(final BPDObjectIdImpl bpmnId, BPDPoolImpl pool) {
        super(bpmnId, pool);
    }
    // -----[ OVERRIDDEN PROPERTY METHODS ]---------------------------------
    
    @Override
    public TWPropertyValidator getPropertyValidator(final String name) {
        // Only isInput is handled here; every other name falls through to super.
        TWPropertyValidator validator = null;
        if ("isInput".equals(name)) { 
            if (this.isInputValidator == null) {
                this.isInputValidator = new BooleanPropertyValidator();
                this.isInputValidator.setModelObject(this);
                this.isInputValidator.setPropertyName("isInput");
            }
            validator = this.isInputValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(name);
        }
        return validator;
    }

    @Override
    public Collection<String> getPropertyNames() {
        // Adds to the collection super returns, so that collection must be mutable.
        Collection<String> result = super.getPropertyNames();
        result.add("isInput");
        return result;
    }
    
    @Override
    public Object getPropertyValue(final String name) {
        
        if ("isInput".equals(name)) {
            return getIsInput();
            
        } else {
            return super.getPropertyValue(name);
        }
    }
    
    @Override
    public boolean setPropertyValue(String name, Object value) {
        if ("isInput".equals(name)) {
            // Values that are not Boolean fail the cast with ClassCastException; null passes
            // through to setIsInput.
            setIsInput((Boolean)value);
            return true;
            
        } else {
            return super.setPropertyValue(name, value);
        }
    }
    
    /**
     * Whether this parameter is an input.
     */
    public Boolean getIsInput( ) {
        // Can be null if setIsInput was given null.
        return isInput;
    }
    
    public void setIsInput(Boolean isInput ) {
        Boolean oldvalue = getIsInput();
        this.isInput = isInput;
        firePropertyChange("isInput", oldvalue, isInput);
    }
    
    // ------------[ STORAGE / RETRIEVAL MECHANISM ]-----------------
    
    /**
     * Writes this object's properties to the XML Element for persistence.
     * Counterpart of {@link #propertiesFromXML(Element)}.
     */
    public void propertiesToXML(final Element element) {
        // Base properties are written first, then isInput, matching the order used in
        // propertiesFromXML.
        super.propertiesToXML(element);
        isInputToXML(element);
    }
    
    /**
     * Writes the isInput field to xml, if it is set.
     */
    protected void isInputToXML(final Element parent) {
        Boolean value = this.getIsInput();
        
        // Skipped only when the value is null, so FALSE is still written as an element.
        if (value != null) {
            Element element = new Element("isInput");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }
    
    /**
     * Resets this object's property values based on the XML Element.
     * Counterpart of {@link #propertiesToXML(Element)}.
     */
    public void propertiesFromXML(final Element element) 
            throws BpmnException
    {
        super.propertiesFromXML(element);
        isInputFromXML(element);
    }
    
    /**
     * Restores the isInput field from xml; defaults to false when absent.
     */
    protected void isInputFromXML(final Element element) throws BpmnException {
        Element child = element.getChild("isInput");
        if (child != null) {
            isInput = XMLHelper.BooleanFromXML(child);
            
        } else {
            // A missing element means false rather than unchanged, so restoring always overwrites
            // the field.
            isInput = Boolean.FALSE;
        }
    }

    public void visitChildren(BPDVisitor anVisitor) throws BpmnException {
        super.visitChildren(anVisitor);
    }
    
    public void visitChildren(Element element, BPDVisitor anVisitor) throws BpmnException {
        super.visitChildren(element, anVisitor);
    }
    
    public Object clone() throws CloneNotSupportedException {
        BPDParameterImplAG clone = (BPDParameterImplAG)super.clone();
        // The original's validator was bound to the original through setModelObject, so the clone
        // drops it and builds its own when asked.
        clone.isInputValidator = null;
        return clone;
    }

    public void internalFindDependencies(ID containerId, String propertyName, List<PODependency> dependencies) {
        super.internalFindDependencies(containerId, propertyName, dependencies);
    }
    
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
    	boolean rc = false;
    	rc = super.updateExternalDependencies(dependencyUpdates);
    		
    	return rc;
    }
    

}
