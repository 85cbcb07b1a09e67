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

/**
 * Implementation class for BPDSimulationScenarioFlowConfig.
*/
public abstract class BPDSimulationScenarioFlowConfigImplAG extends BPDSimulationScenarioConfigImpl
		implements Cloneable, Serializable {
	/**
	 * New flow configs start at 10 when no percentage is read from XML.
	 */
	protected Integer percentage = 10;
	
	/**
	 * Transient and created on first request, so a deserialized object rebuilds its validator on
	 * demand.
	 */
	protected transient IntegerPropertyValidator percentageValidator;

	BPDSimulationScenarioFlowConfigImplAG(BPDObjectIdImpl id) {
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
		
		if ("percentage".equals(propertyName)) {
			if (percentageValidator == null) {
				percentageValidator = new IntegerPropertyValidator();
				percentageValidator.setModelObject(this);
				percentageValidator.setPropertyName("percentage");
			}
			// Each call returns the same cached validator, which is bound to this object.
			validator = percentageValidator;
		}

		// Names other than "percentage" are looked up by the superclass.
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
		result.add("percentage");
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
		if ("percentage".equals(propertyName))
			return getPercentage();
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
		if ("percentage".equals(propertyName)) {
			// Only an Integer or null is accepted; any other type throws ClassCastException.
			setPercentage((Integer) propertyValue);
			return true;
		} else
			return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Get the value for the specified property.
	 * @return The value of the property
	 */
	public Integer getPercentage() {
		return percentage;
	}

	/**
	 * Set the value for the specified property.
	 * 
	 * @param percentage The new value of the property
	 */
	public void setPercentage(Integer percentage) {
        Integer oldValue = getPercentage();
		this.percentage = percentage;
        firePropertyChange("percentage", oldValue, percentage);
	}

	/**
	 * Converts the model object properties to XML.
	 * @param element The parent element.
	 */
	public void propertiesToXML(Element element) {
		super.propertiesToXML(element);
		percentageToXML(element);
	}

	protected void percentageToXML(Element parent) {
		Integer value = getPercentage();
		// A null percentage writes no element, so reading that XML back leaves the default of 10.
		if (value != null) {
			Element element = new Element("percentage");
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
		percentageFromXML(element);
	}

	protected void percentageFromXML(Element element) throws BpmnException {
	    Element child = element.getChild("percentage");
		if (child != null) {
			// Set directly, with no change event, while restoring from XML.
			percentage = XMLHelper.integerFromXML(child);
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
	 * Clones this object.
	 */
	public Object clone()
        throws CloneNotSupportedException
    {
        BPDSimulationScenarioFlowConfigImplAG clone = (BPDSimulationScenarioFlowConfigImplAG)super.clone();
        clone.percentageValidator = null;
        // The superclass clone keeps the owning scenario id.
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
	   	// Always false, as there are no references to rewrite.
	   	return false;
	}
}
