package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Implementation class for BPDSimulationScenarioConfig.
*/
public abstract class BPDSimulationScenarioConfigImplAG extends BPDBeanPropertiesWithIdImpl
		implements Cloneable, Serializable {
	/**
	 * Links this config to its scenario by BPMN id; it stays null until set or read from XML.
	 */
	protected BpmnObjectId owningSimulationScenarioId = null;

	BPDSimulationScenarioConfigImplAG(BPDObjectIdImpl id) {
		super(id);
	}

	/**
	 * Get the TWPropertyValidator for the specified property.
	 * 
	 * @param propertyName
	 *            The property name
	 * @return The property validator
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		TWPropertyValidator validator = null;
		
		// This level defines no validators of its own, so every lookup goes to the superclass.
		if (validator == null)
			validator = super.getPropertyValidator(propertyName);
	
		return validator;
	}

	/**
	 * Get all of the property names supported by this model object.
	 * 
	 * @return The List of property names objects
	 */
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		// The superclass's collection is added to, so each subclass level appends its own names in
		// turn.
		result.add("owningSimulationScenarioId");
		return result;
	}

	/**
	 * Get the value for the specified property.
	 * 
	 * @param propertyName
	 *            The name of the property
	 * @return The value of the property
	 */
	public Object getPropertyValue(String propertyName) {
		// Names not handled here pass up the hierarchy, so each level handles only its own
		// properties.
		if ("owningSimulationScenarioId".equals(propertyName))
			return getOwningSimulationScenarioId();
		else
			return super.getPropertyValue(propertyName);
	}

	/**
	 * Set the value for the specified property.
	 * 
	 * @param propertyName
	 *            The name of the property
	 * @param propertyValue
	 *            The value of the property
	 * @return True if the property was handled, otherwise false
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if ("owningSimulationScenarioId".equals(propertyName)) {
			// A value of any type other than BpmnObjectId throws ClassCastException here, not a
			// silent false.
			setOwningSimulationScenarioId((BpmnObjectId) propertyValue);
			return true;
		} else
			return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Get the value for the specified property.
	 * @return The value of the property
	 */
	public BpmnObjectId getOwningSimulationScenarioId() {
		return owningSimulationScenarioId;
	}

	/**
	 * Set the value for the specified property.
	 * 
	 * @param owningSimulationScenarioId The new value of the property
	 */
	public void setOwningSimulationScenarioId(BpmnObjectId owningSimulationScenarioId) {
        // The old value is read before assignment so that listeners receive both values.
        BpmnObjectId oldValue = getOwningSimulationScenarioId();
		this.owningSimulationScenarioId = owningSimulationScenarioId;
        firePropertyChange("owningSimulationScenarioId", oldValue, owningSimulationScenarioId);
	}

	/**
	 * Converts the model object properties to XML.
	 * @param element The parent element.
	 */
	public void propertiesToXML(Element element) {
		super.propertiesToXML(element);
		// The superclass writes first, so child elements appear in hierarchy order, base
		// properties first.
		owningSimulationScenarioIdToXML(element);
	}

	protected void owningSimulationScenarioIdToXML(Element parent) {
		BpmnObjectId value = getOwningSimulationScenarioId();
		// A null id writes no element, and on reading, a missing element leaves the field as it
		// is.
		if (value != null) {
			Element element = new Element("owningSimulationScenarioId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	/**
	 * Converts the XML and sets the corresponding model object properties.
	 * 
	 * @param element The parent XML element
	 * @throws BpmnException Can't restore object from XML
	 */
	public void propertiesFromXML(Element element) throws BpmnException {
		super.propertiesFromXML(element);
		owningSimulationScenarioIdFromXML(element);
	}

	protected void owningSimulationScenarioIdFromXML(Element element) throws BpmnException {
	    // Only the first child with this name is read; any repeated elements are ignored.
	    Element child = element.getChild("owningSimulationScenarioId");
		if (child != null) {
			// The field is assigned directly, so no property change event fires while restoring
			// from XML.
			owningSimulationScenarioId = XMLHelper.bpmnObjectIdFromXML(child);
		}
	}

	/**
	 * Visits the children of this object; delegates to the superclass.
	 * 
	 * @param visitor
	 *            The callback visitor
	 * @throws BpmnException
	 *             Exception visiting one of the children
	 */
	public void visitChildren(BPDVisitor visitor) throws BpmnException {
		super.visitChildren(visitor);

	}

	/**
	 * Visits the children of this object; delegates to the superclass.
	 * 
	 * @param visitor
	 *            The callback visitor
	 * @param element
	 *          The element that will receive the nested children
	 * @throws BpmnException
	 *             Exception visiting one of the children
	 */
	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
		super.visitChildren(element, visitor);

	}

	/**
	 * Clones this object, keeping the owning scenario id of the original.
	 */
	public Object clone()
        throws CloneNotSupportedException
    {
        BPDSimulationScenarioConfigImplAG clone = (BPDSimulationScenarioConfigImplAG)super.clone();
        // The clone keeps the original's owning scenario id, so it still points to the same
        // scenario.
        clone.owningSimulationScenarioId = this.owningSimulationScenarioId;
        return clone;
    }

	/**
	 * This object has no dependencies to find.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
	}

	/**
	 * This object has no external dependencies to update.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
	   	// Always false: this level has no references for updateExternalDependencies to change.
	   	return false;
	}
}
