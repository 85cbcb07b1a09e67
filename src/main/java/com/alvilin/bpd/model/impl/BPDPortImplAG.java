/*
 * Base for ports that holds a position id, an input flag and a flow reference and exposes them as
 * generic properties. They are written to and read from XML as child elements in the order
 * positionId, input, flow, and flow handling is left to subclasses. Only positionId can be changed
 * through setPropertyValue; input and flow are read-only along that path. Cloning drops the
 * validator and replaces the flow with a clone of it.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFlow;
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

public abstract class BPDPortImplAG extends BPDObjectImpl implements Cloneable, Serializable {

    /**
     * Null until set; BPDPortImpl's constructors set it to "topLeft".
     */
    protected String positionId = null;
    
    /**
     * True when a flow attaches to this port as target, false when it is the source.
     */
    protected boolean input;
    
    /**
     * Set by the subclass, for example through BPDPortImpl.setFlow.
     */
    protected BPDFlow flow;
    
    protected transient StringPropertyValidator positionIdValidator;
   
    BPDPortImplAG(BPDObjectIdImpl oid) {
    	super(oid);
    }
    
    // -----[ OVERRIDDEN PROPERTY METHODS ]---------------------------------
    
    public TWPropertyValidator getPropertyValidator(final String name) {
        TWPropertyValidator validator = null;
        if ("positionId".equals(name)) {
            if (this.positionIdValidator == null) {
                this.positionIdValidator = new StringPropertyValidator();
                this.positionIdValidator.setModelObject(this);
                this.positionIdValidator.setPropertyName(name);
            }
            validator = this.positionIdValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(name);
        }
        return validator;
    }
    
    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        result.add("positionId");
        result.add("input");
        result.add("flow");
        return result;
    }
    
    public Object getPropertyValue(final String name) {
        if ("positionId".equals(name)) {
            return getPositionId();
            
        } else if ("input".equals(name)) {
        	// Boxed so the generic accessor always returns an object.
        	return isInput() ? Boolean.TRUE : Boolean.FALSE;
        } else if ("flow".equals(name)) {
        	return getFlow();
        } else {
            return super.getPropertyValue(name);
        }
    }
    
    /**
     * input and flow are not handled here, so setting them is passed on to super.
     */
    public boolean setPropertyValue(String name, Object value) {
        if ("positionId".equals(name)) {
            setPositionId((String)value);
            return true;
            
        } else {
            return super.setPropertyValue(name, value);
        }
    }
    
	public String getPositionId() {
		return positionId;
	}
	
	public void setPositionId(String positionId) {
		String oldValue = getPositionId();
		this.positionId = positionId;
		firePropertyChange("positionId", oldValue, positionId);
	}
	
	public boolean isInput() { return input; }
	
	public BPDFlow getFlow() { return flow; }
    
    // ===========================[ PERSISTENCE / XML ]===========================
    
    /**
     * Writes this object's properties to the XML Element for persistence.
     * Counterpart of {@link #propertiesFromXML(Element)}.
     */
    public void propertiesToXML(final Element element) {
        super.propertiesToXML(element);
        positionIdToXML(element);
        inputToXML(element);
        flowToXML(element);
    }
    
    /**
     * Writes the positionId to xml, if it is set.
     */
    protected void positionIdToXML(final Element parent) {
        String value = this.getPositionId();
        
        if (value != null) {
            Element element = new Element("positionId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }
    
    protected void inputToXML(final Element parent) {
    	boolean value = isInput();
    	
    	// Only true is written. For example, an output port writes no input element, and
    	// inputFromXML reads that absence back as false.
    	if (value) {
    		Element element = new Element("input");
    		XMLHelper.toXML(element, value);
    		parent.addContent(element);
    	}
    }
    
    protected abstract void flowToXML(final Element parent);

    /**
     * Resets this object's property values based on the XML Element.
     * Counterpart of {@link #propertiesToXML(Element)}.
     */
    public void propertiesFromXML(final Element element) 
            throws BpmnException
    {
        super.propertiesFromXML(element);
        positionIdFromXML(element);
        inputFromXML(element);
        // flowFromXML runs last so that input is already known when the subclass decides between
        // target and source.
        flowFromXML(element);
    }
    
    /**
     * Restores the positionId from xml, if present.
     */
    protected void positionIdFromXML(final Element element) throws BpmnException {
        Element child = element.getChild("positionId");
        if (child != null) {
            // A missing element leaves the current positionId untouched, unlike input.
            this.positionId = XMLHelper.stringFromXML(child);
        }
    }
    
    protected void inputFromXML(final Element element) throws BpmnException {
    	Element child = element.getChild("input");
    	if (child != null) {
            this.input = XMLHelper.booleanFromXML(child);
            
        } else {
            // Absence always means false, mirroring inputToXML, which writes only true.
            this.input = false;
        }
    }
    
    protected abstract void flowFromXML(final Element element) throws BpmnException;
    

    // ==============================[ VISITOR METHODS ]=========================
   
    
    public void visitChildren(BPDVisitor anVisitor) throws BpmnException {
        super.visitChildren(anVisitor);
    }
    
    public void visitChildren(Element element, BPDVisitor anVisitor) throws BpmnException {
        super.visitChildren(element, anVisitor);
    }
    
    // ===========================[ CLONING ]=======================
    public Object clone() throws CloneNotSupportedException {
        BPDPortImplAG clone = (BPDPortImplAG)super.clone();
        clone.positionIdValidator = null;
        if (clone.flow != null) {
            // The flow must be a BPDBeanPropertiesImpl, or the cast throws ClassCastException.
            clone.flow = (BPDFlow)((BPDBeanPropertiesImpl)clone.flow).clone();
        }
        return clone;
    }

    /**
     * Ports report no dependencies and do not call super.
     */
    public void internalFindDependencies(ID containerId, String propertyName, List<PODependency> dependencies) {
    }
    
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
        // Always false: ports hold no external references to update.
        return false;
    }
    
}
