/*
 * Holds the loop, multi-instance, metric, implementation-type and help-topic properties of a
 * process-diagram activity, and exposes them through a generic, name-keyed property interface.
 * getPropertyValidator, getPropertyNames, getPropertyValue and setPropertyValue each compare the
 * name string against a fixed set and hand anything unmatched to the superclass, so adding a
 * property means touching every one of them. propertiesToXML and propertiesFromXML write and read
 * one child element per property, after the superclass has handled its own. visitChildren walks
 * the simulation scenario configs and then the implementation, either from the live objects or
 * from an XML element; when driven from XML, configs that the XML no longer lists are removed.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.data.metric.MultipleMetricSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Subclasses must supply the config list, lookup by id and the factories used to rebuild configs
 * and the implementation from XML, since every visit and validate path goes through those abstract
 * methods.
 */
abstract public class BPDActivityImplAG extends BPDFlowComponentModelImpl implements Cloneable, Serializable  {

	/**
	 * Defaults to 0 on a new object; propertiesFromXML overwrites it only when a loopType element
	 * is present.
	 */
	protected Integer loopType = 0;

	/**
	 * Kept as text rather than a number, defaulting to "1", and written to and read from XML as a
	 * string.
	 */
	protected String loopMaximum = "1";

	protected String loopCondition = null;

	/**
	 * Held as a string like loopMaximum, defaulting to "1".
	 */
	protected String startQuantity = "1"; //$NON-NLS-1$

	protected Integer MIOrdering = 1;

	protected Integer MIFlowCondition = 0;

	protected String MIComplexCondition = null;

	/**
	 * Unlike the other properties, reading XML without a cancelRemainingInstances element resets
	 * this to FALSE instead of leaving the current value.
	 */
	protected Boolean cancelRemainingInstances = Boolean.FALSE;

	/**
	 * Created eagerly so a new activity never has null metric settings; clone deep-copies it and
	 * metricSettingsFromXML replaces the whole object.
	 */
	protected MultipleMetricSettings metricSettings = new MultipleMetricSettings(4);

	protected Integer implementationType = 0;

	/**
	 * No setter is declared here, and setPropertyValue has no branch for it. The object is cast to
	 * BPDVisitorHost when visited and to BPDBeanPropertiesImpl when cloned, so whatever is stored
	 * must be both.
	 */
	protected BPDActivityImplementation implementation;

	protected String helpTopic = null;

	/**
	 * Validators are built lazily by getPropertyValidator and bound to this instance. They are
	 * transient so they are not serialized and are rebuilt on demand. clone clears them so a copy
	 * never holds validators pointing at the original.
	 */
	protected transient IntegerPropertyValidator loopTypeValidator;
	protected transient StringPropertyValidator loopMaximumValidator;
	protected transient StringPropertyValidator loopConditionValidator;
	protected transient StringPropertyValidator startQuantityValidator;
	protected transient IntegerPropertyValidator MIOrderingValidator;
	protected transient IntegerPropertyValidator MIFlowConditionValidator;
	protected transient StringPropertyValidator MIComplexConditionValidator;
	protected transient BooleanPropertyValidator cancelRemainingInstancesValidator;
	protected transient IntegerPropertyValidator implementationTypeValidator;
	protected transient StringPropertyValidator helpTopicValidator;

	/**
	 * Raw list whose elements are cloned as BPDBeanPropertiesImpl in clone; validate and the
	 * visitors reach configs through the abstract getSimulationScenarioConfigs instead.
	 */
	protected ArrayList simulationScenarioConfigs = new ArrayList();


	/**
	 * The first request for a supported name creates the matching typed validator, records this
	 * object and the property name on it, and caches it in its field; later requests return that
	 * same instance. Names not handled here, including metricSettings and implementation, are
	 * resolved by the superclass.
	 */
	public TWPropertyValidator getPropertyValidator( String propertyName ) 
	{
		TWPropertyValidator validator = null;

		if ( "loopType".equals(propertyName) ) {
			if (loopTypeValidator == null) {
				loopTypeValidator = new IntegerPropertyValidator();
				loopTypeValidator.setModelObject(this);
				loopTypeValidator.setPropertyName("loopType");
			}
			validator = loopTypeValidator;
		} else if ( "loopMaximum".equals(propertyName) ) {
			if (loopMaximumValidator == null) {
				loopMaximumValidator = new StringPropertyValidator();
				loopMaximumValidator.setModelObject(this);
				loopMaximumValidator.setPropertyName("loopMaximum");
			}
			validator = loopMaximumValidator;
		} else if ( "loopCondition".equals(propertyName) ) {
			if (loopConditionValidator == null) {
				loopConditionValidator = new StringPropertyValidator();
				loopConditionValidator.setModelObject(this);
				loopConditionValidator.setPropertyName("loopCondition");
			}
			validator = loopConditionValidator;
		} else if ( "startQuantity".equals(propertyName) ) {
			if (startQuantityValidator == null) {
				startQuantityValidator = new StringPropertyValidator();
				startQuantityValidator.setModelObject(this);
				startQuantityValidator.setPropertyName("startQuantity");
			}
			validator = startQuantityValidator;
		} else if ( "MIOrdering".equals(propertyName) ) {
			if (MIOrderingValidator == null) {
				MIOrderingValidator = new IntegerPropertyValidator();
				MIOrderingValidator.setModelObject(this);
				MIOrderingValidator.setPropertyName("MIOrdering");
			}
			validator = MIOrderingValidator;
		} else if ( "MIFlowCondition".equals(propertyName) ) {
			if (MIFlowConditionValidator == null) {
				MIFlowConditionValidator = new IntegerPropertyValidator();
				MIFlowConditionValidator.setModelObject(this);
				MIFlowConditionValidator.setPropertyName("MIFlowCondition");
			}
			validator = MIFlowConditionValidator;
		} else if ( "MIComplexCondition".equals(propertyName) ) {
			if (MIComplexConditionValidator == null) {
				MIComplexConditionValidator = new StringPropertyValidator();
				MIComplexConditionValidator.setModelObject(this);
				MIComplexConditionValidator.setPropertyName("MIComplexCondition");
			}
			validator = MIComplexConditionValidator;
		} else if ( "cancelRemainingInstances".equals(propertyName) ) {
			if (cancelRemainingInstancesValidator == null) {
				cancelRemainingInstancesValidator = new BooleanPropertyValidator();
				cancelRemainingInstancesValidator.setModelObject(this);
				cancelRemainingInstancesValidator.setPropertyName("cancelRemainingInstances");
			}
			validator = cancelRemainingInstancesValidator;
		} else if ( "implementationType".equals(propertyName) ) {
			if (implementationTypeValidator == null) {
				implementationTypeValidator = new IntegerPropertyValidator();
				implementationTypeValidator.setModelObject(this);
				implementationTypeValidator.setPropertyName("implementationType");
			}
			validator = implementationTypeValidator;
		} else if ( "helpTopic".equals(propertyName) ) {
			if (helpTopicValidator == null) {
				helpTopicValidator = new StringPropertyValidator();
				helpTopicValidator.setModelObject(this);
				helpTopicValidator.setPropertyName("helpTopic");
			}
			validator = helpTopicValidator;
		}

		// A null result after the chain means the name is not one of this class's ten validated
		// properties, so the superclass decides, possibly returning null itself.
		if (validator == null)
			validator = super.getPropertyValidator(propertyName);

		return validator;
	}

	/**
	 * Relies on the superclass returning a mutable collection, then appends this class's twelve
	 * names in a fixed order after the inherited ones.
	 */
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add( "loopType" );
		result.add( "loopMaximum" );
		result.add( "loopCondition" );
		result.add( "startQuantity" );
		result.add( "MIOrdering" );
		result.add( "MIFlowCondition" );
		result.add( "MIComplexCondition" );
		result.add( "cancelRemainingInstances" );
		result.add( "metricSettings" );
		result.add( "implementationType" );
		result.add( "implementation" );
		result.add( "helpTopic" );
		return result;
	}

	/**
	 * "x".equals(null) is false, so a null name falls through every check and reaches the
	 * superclass.
	 */
	public Object getPropertyValue( String propertyName ) {
		if ( "loopType".equals(propertyName) )
			return getLoopType();
		if ( "loopMaximum".equals(propertyName) )
			return getLoopMaximum();
		if ( "loopCondition".equals(propertyName) )
			return getLoopCondition();
		if ( "startQuantity".equals(propertyName) )
			return getStartQuantity();
		if ( "MIOrdering".equals(propertyName) )
			return getMIOrdering();
		if ( "MIFlowCondition".equals(propertyName) )
			return getMIFlowCondition();
		if ( "MIComplexCondition".equals(propertyName) )
			return getMIComplexCondition();
		if ( "cancelRemainingInstances".equals(propertyName) )
			return getCancelRemainingInstances();
		if ( "metricSettings".equals(propertyName) )
			return getMetricSettings();
		if ( "implementationType".equals(propertyName) )
			return getImplementationType();
		if ( "implementation".equals(propertyName) )
			return getImplementation();
		if ( "helpTopic".equals(propertyName) )
			return getHelpTopic();
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Each branch casts before calling the setter, so a value of the wrong type throws
	 * ClassCastException and leaves the field unchanged. Returning true signals the name was
	 * handled here. implementation has no branch and goes to the superclass.
	 */
	public boolean setPropertyValue( String propertyName, Object propertyValue ) {
		if ( "loopType".equals(propertyName) ) {
			setLoopType( (Integer) propertyValue );
			return true;
		}
		if ( "loopMaximum".equals(propertyName) ) {
			setLoopMaximum( (String) propertyValue );
			return true;
		}
		if ( "loopCondition".equals(propertyName) ) {
			setLoopCondition( (String) propertyValue );
			return true;
		}
		if ( "startQuantity".equals(propertyName) ) {
			setStartQuantity( (String) propertyValue );
			return true;
		}
		if ( "MIOrdering".equals(propertyName) ) {
			setMIOrdering( (Integer) propertyValue );
			return true;
		}
		if ( "MIFlowCondition".equals(propertyName) ) {
			setMIFlowCondition( (Integer) propertyValue );
			return true;
		}
		if ( "MIComplexCondition".equals(propertyName) ) {
			setMIComplexCondition( (String) propertyValue );
			return true;
		}
		if ( "cancelRemainingInstances".equals(propertyName) ) {
			setCancelRemainingInstances( (Boolean) propertyValue );
			return true;
		}
		if ( "metricSettings".equals(propertyName) ) {
			setMetricSettings( (MultipleMetricSettings) propertyValue );
			return true;
		}
		if ( "implementationType".equals(propertyName) ) {
			setImplementationType( (Integer) propertyValue );
			return true;
		}
		if ( "helpTopic".equals(propertyName) ) {
			setHelpTopic( (String) propertyValue );
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Superclass checks run first, then each config validates itself in list order, adding to the
	 * same collection; a null list skips the child step. Elements must be TWModelObject or the
	 * cast fails.
	 */
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
		if (getSimulationScenarioConfigs() != null) {
			for(Iterator iter = getSimulationScenarioConfigs().iterator(); iter.hasNext();) {
				TWModelObject child = (TWModelObject) iter.next();
				child.validate(validationErrors);
			}
		}
	}

	// loopType

	/**
	* Returns the loop type. 
	*/
	public Integer getLoopType() {
		return loopType;
	}

	/**
	* Sets the loop type. 
	*/
	public void setLoopType(Integer loopType) {
		// The old value is read before assignment so the change event carries both values. The
		// same capture, assign, fire order is used by every setter below.
		Integer oldValue = getLoopType();
		this.loopType = loopType;
		firePropertyChange("loopType", oldValue, loopType);
	}

	// loopMaximum

	/**
	* Returns the loop maximum. 
	*/
	public String getLoopMaximum() {
		return loopMaximum;
	}

	/**
	* Sets the loop maximum. 
	*/
	public void setLoopMaximum(String loopMaximum) {
		String oldValue = getLoopMaximum();
		this.loopMaximum = loopMaximum;
		firePropertyChange("loopMaximum", oldValue, loopMaximum);
	}

	// loopCondition

	/**
	* Returns the loop condition. 
	*/
	public String getLoopCondition() {
		return loopCondition;
	}

	/**
	* Sets the loop condition. 
	*/
	public void setLoopCondition(String loopCondition) {
		String oldValue = getLoopCondition();
		this.loopCondition = loopCondition;
		firePropertyChange("loopCondition", oldValue, loopCondition);
	}

	// startQuantity

	/**
	* Returns the start quantity. 
	*/
	public String getStartQuantity() {
		return startQuantity;
	}

	/**
	* Sets the start quantity. 
	*/
	public void setStartQuantity(String startQuantity) {
		String oldValue = getStartQuantity();
		this.startQuantity = startQuantity;
		firePropertyChange("startQuantity", oldValue, startQuantity);
	}

	// MIOrdering

	/**
	* Returns the m i ordering. 
	*/
	public Integer getMIOrdering() {
		return MIOrdering;
	}

	/**
	* Sets the m i ordering. 
	*/
	public void setMIOrdering(Integer MIOrdering) {
		Integer oldValue = getMIOrdering();
		this.MIOrdering = MIOrdering;
		firePropertyChange("MIOrdering", oldValue, MIOrdering);
	}

	// MIFlowCondition

	/**
	* Returns the m i flow condition. 
	*/
	public Integer getMIFlowCondition() {
		return MIFlowCondition;
	}

	/**
	* Sets the m i flow condition. 
	*/
	public void setMIFlowCondition(Integer MIFlowCondition) {
		Integer oldValue = getMIFlowCondition();
		this.MIFlowCondition = MIFlowCondition;
		firePropertyChange("MIFlowCondition", oldValue, MIFlowCondition);
	}

	// MIComplexCondition

	/**
	* Returns the m i complex condition. 
	*/
	public String getMIComplexCondition() {
		return MIComplexCondition;
	}

	/**
	* Sets the m i complex condition. 
	*/
	public void setMIComplexCondition(String MIComplexCondition) {
		String oldValue = getMIComplexCondition();
		this.MIComplexCondition = MIComplexCondition;
		firePropertyChange("MIComplexCondition", oldValue, MIComplexCondition);
	}

	// cancelRemainingInstances

	/**
	* Returns the cancel remaining instances. 
	*/
	public Boolean getCancelRemainingInstances() {
		return cancelRemainingInstances;
	}

	/**
	* Sets the cancel remaining instances. 
	*/
	public void setCancelRemainingInstances(Boolean cancelRemainingInstances) {
		Boolean oldValue = getCancelRemainingInstances();
		this.cancelRemainingInstances = cancelRemainingInstances;
		firePropertyChange("cancelRemainingInstances", oldValue, cancelRemainingInstances);
	}

	// simulationScenarioConfig

	protected abstract List getSimulationScenarioConfigs();
	/**
	 * Returns null when no config has the given id; both visitor paths rely on that null to choose
	 * between reusing, creating or skipping a config.
	 */
	protected abstract BPDSimulationScenarioActivityConfigImpl getSimulationScenarioConfig(BpmnObjectId objectId);

	// metricSettings

	public MultipleMetricSettings getMetricSettings() {
		return metricSettings;
	}

	public void setMetricSettings(MultipleMetricSettings metricSettings) {
		MultipleMetricSettings oldValue = getMetricSettings();
		this.metricSettings = metricSettings;
		firePropertyChange("metricSettings", oldValue, metricSettings);
	}

	// implementationType

	/**
	* Returns the implementation type. 
	*/
	public Integer getImplementationType() {
		return implementationType;
	}

	/**
	* Sets the implementation type. 
	*/
	public void setImplementationType(Integer implementationType) {
		Integer oldValue = getImplementationType();
		this.implementationType = implementationType;
		firePropertyChange("implementationType", oldValue, implementationType);
	}

	// implementation

	/**
	* Returns the implementation. 
	*/
	public BPDActivityImplementation getImplementation() {
		return implementation;
	}

	// helpTopic

	/**
	* Returns the help topic. 
	*/
	public String getHelpTopic() {
		return helpTopic;
	}

	/**
	* Sets the help topic. 
	*/
	public void setHelpTopic(String helpTopic) {
		String oldValue = getHelpTopic();
		this.helpTopic = helpTopic;
		firePropertyChange("helpTopic", oldValue, helpTopic);
	}

	/**
	 * Properties are appended after the superclass content in a fixed order; any property whose
	 * value is null produces no element at all.
	 */
	public void propertiesToXML( Element element ) {
		super.propertiesToXML( element );
		loopTypeToXML( element );
		loopMaximumToXML( element );
		loopConditionToXML( element );
		startQuantityToXML( element );
		MIOrderingToXML( element );
		MIFlowConditionToXML( element );
		MIComplexConditionToXML( element );
		cancelRemainingInstancesToXML( element );
		metricSettingsToXML( element );
		implementationTypeToXML( element );
		helpTopicToXML( element );
	}

	protected void loopTypeToXML( Element parent ) {
		Integer value = getLoopType();
		// Skipping null means a null property leaves no trace in the XML. For example, with
		// loopCondition null no element is written, and loopConditionFromXML later leaves the
		// target's field as it was.
		if (value != null) {
			Element element = new Element("loopType");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void loopMaximumToXML( Element parent ) {
		String value = getLoopMaximum();
		if (value != null) {
			Element element = new Element("loopMaximum");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void loopConditionToXML( Element parent ) {
		String value = getLoopCondition();
		if (value != null) {
			Element element = new Element("loopCondition");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void startQuantityToXML( Element parent ) {
		String value = getStartQuantity();
		if (value != null) {
			Element element = new Element("startQuantity");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void MIOrderingToXML( Element parent ) {
		Integer value = getMIOrdering();
		if (value != null) {
			Element element = new Element("MIOrdering");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void MIFlowConditionToXML( Element parent ) {
		Integer value = getMIFlowCondition();
		if (value != null) {
			Element element = new Element("MIFlowCondition");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void MIComplexConditionToXML( Element parent ) {
		String value = getMIComplexCondition();
		if (value != null) {
			Element element = new Element("MIComplexCondition");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void cancelRemainingInstancesToXML( Element parent ) {
		Boolean value = getCancelRemainingInstances();
		if (value != null) {
			Element element = new Element("cancelRemainingInstances");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void metricSettingsToXML( Element parent ) {
		MultipleMetricSettings value = getMetricSettings();
		if (value != null) {
			Element element = new Element("metricSettings");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void implementationTypeToXML( Element parent ) {
		Integer value = getImplementationType();
		if (value != null) {
			Element element = new Element("implementationType");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	protected void helpTopicToXML( Element parent ) {
		String value = getHelpTopic();
		if (value != null) {
			Element element = new Element("helpTopic");
			XMLHelper.toXML(element, value);	
			parent.addContent(element);
		}
	}

	/**
	 * Fields are assigned directly rather than through the setters, so loading fires no property
	 * change events. Absent elements leave current values in place, except
	 * cancelRemainingInstances.
	 */
	public void propertiesFromXML( Element element ) throws BpmnException {
		super.propertiesFromXML( element );
		loopTypeFromXML( element );
		loopMaximumFromXML( element );
		loopConditionFromXML( element );
		startQuantityFromXML( element );
		MIOrderingFromXML( element );
		MIFlowConditionFromXML( element );
		MIComplexConditionFromXML( element );
		cancelRemainingInstancesFromXML( element );
		metricSettingsFromXML( element );
		implementationTypeFromXML( element );
		helpTopicFromXML( element );
	}

	protected void loopTypeFromXML( Element element ) throws BpmnException {
		// JDOM getChild returns the first direct child with that name or null, so only one
		// loopType element is ever read.
		Element child = element.getChild("loopType");
		if (child != null)
			loopType = XMLHelper.integerFromXML(child);
	}

	protected void loopMaximumFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("loopMaximum");
		if (child != null)
			loopMaximum = XMLHelper.stringFromXML(child);
	}

	protected void loopConditionFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("loopCondition");
		if (child != null)
			loopCondition = XMLHelper.stringFromXML(child);
	}

	protected void startQuantityFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("startQuantity");
		if (child != null)
			startQuantity = XMLHelper.stringFromXML(child);
	}

	protected void MIOrderingFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("MIOrdering");
		if (child != null)
			MIOrdering = XMLHelper.integerFromXML(child);
	}

	protected void MIFlowConditionFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("MIFlowCondition");
		if (child != null)
			MIFlowCondition = XMLHelper.integerFromXML(child);
	}

	protected void MIComplexConditionFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("MIComplexCondition");
		if (child != null)
			MIComplexCondition = XMLHelper.stringFromXML(child);
	}

	/**
	 * The else branch makes the stored value depend only on the XML: a missing element always
	 * yields FALSE, whatever the object held before.
	 */
	protected void cancelRemainingInstancesFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("cancelRemainingInstances");
		if (child != null)
			cancelRemainingInstances = XMLHelper.BooleanFromXML(child);
		else
			cancelRemainingInstances = Boolean.FALSE;
	}

	/**
	 * When the element is present the existing settings object is replaced, not merged.
	 */
	protected void metricSettingsFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("metricSettings");
		if (child != null)
			metricSettings = XMLHelper.multipleMetricSettingsFromXML(child);
	}

	protected void implementationTypeFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("implementationType");
		if (child != null)
			implementationType = XMLHelper.integerFromXML(child);
	}

	protected void helpTopicFromXML( Element element ) throws BpmnException {
		Element child = element.getChild("helpTopic");
		if (child != null)
			helpTopic = XMLHelper.stringFromXML(child);
	}

	public void visitChildren( BPDVisitor visitor ) throws BpmnException {
		// Order is superclass children first, then every simulation scenario config, then the
		// implementation.
		super.visitChildren( visitor );		visitSimulationScenarioConfig( visitor );
		visitImplementation( visitor );	}

	public void visitChildren( Element element, BPDVisitor visitor ) throws BpmnException {
		super.visitChildren( element, visitor );		visitSimulationScenarioConfig( element, visitor );
		visitImplementation( element, visitor );	}

	/**
	 * Every config is accepted under the name "simulationScenarioConfig" in list order. The list
	 * must be non-null, because size is called on it without a check, unlike validate.
	 */
	protected void visitSimulationScenarioConfig( BPDVisitor visitor ) throws BpmnException {
		List hosts = getSimulationScenarioConfigs();
		for (int i = 0; i < hosts.size(); ++i) {
			BPDSimulationScenarioActivityConfigImpl host = (BPDSimulationScenarioActivityConfigImpl) hosts.get(i);
			host.accept( "simulationScenarioConfig", visitor );
		}
	}

	protected abstract BPDSimulationScenarioActivityConfigImpl createForRestoreSimulationScenarioConfig(BPDObjectIdImpl objectId, Element element) throws BpmnException;
	/**
	 * Reconciles the live configs with the XML. Every current id starts in existingIds; each XML
	 * child that matches a live config is removed from that set and visited, and each one with no
	 * match is created through the factory and visited. Whatever ids remain afterwards are
	 * removed. Example: live {A,B}, XML lists A and C; A is reused, C is created, B is left in the
	 * set and removed, so the result is {A,C}.
	 */
	protected void visitSimulationScenarioConfig( Element element, BPDVisitor visitor ) throws BpmnException {
		Set existingIds = getIdsOfExistingObjects(getSimulationScenarioConfigs());
		List children = element.getChildren("simulationScenarioConfig");
		for (int i = 0; i < children.size(); ++i) {
			Element child = (Element) children.get(i);
			// The visitor's parent element is switched to the child before that child is visited,
			// and restored to the outer element after the loop.
			visitor.setParentElement(child);
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);
			BPDSimulationScenarioActivityConfigImpl simulationScenarioConfig = getSimulationScenarioConfig(objectId);
			if (simulationScenarioConfig != null) {
				// Dropping the matched id here is what protects this config from the removal pass
				// below.
				existingIds.remove(simulationScenarioConfig.getBpmnId());
				simulationScenarioConfig.accept( child, visitor );
			} else {
				// A newly created config was never in existingIds, so the removal pass cannot
				// touch it.
				createForRestoreSimulationScenarioConfig(objectId, child).accept( child, visitor );
			}
		}
		// remove configs that are no longer present in the XML
		for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
			BpmnObjectId objectId = (BpmnObjectId) iterator.next();
			// Each leftover id is looked up again, and a null result is simply skipped.
			BPDSimulationScenarioActivityConfigImpl bpmnObjectImpl = getSimulationScenarioConfig(objectId);
			if (bpmnObjectImpl != null)
				bpmnObjectImpl.remove();
		}
		// Restoring the outer element is needed because visitImplementation runs next with the
		// same visitor and expects the activity's element as parent.
		visitor.setParentElement(element);
	}

	/**
	 * Visits the live implementation only when one is set; the cast requires it to be a
	 * BPDVisitorHost.
	 */
	protected void visitImplementation( BPDVisitor visitor ) throws BpmnException {
		BPDActivityImplementation value = getImplementation();
		if (value != null)
			((BPDVisitorHost)value).accept( "implementation", visitor );
	}

	protected abstract BPDVisitorHost createForRestoreImplementation( Element element ) throws BpmnException;
	/**
	 * Unlike configs, the implementation is never matched against the existing one: each present
	 * child gets a fresh object from the subclass factory. With no implementation child nothing is
	 * visited and the visitor's parent element is left untouched.
	 */
	protected void visitImplementation( Element element, BPDVisitor visitor ) throws BpmnException {
		Element child = element.getChild("implementation");
		if (child != null) {
			visitor.setParentElement(child);
			BPDVisitorHost value = createForRestoreImplementation(child);
			value.accept(child, visitor);
			visitor.setParentElement(element);
		}
	}

	/**
	 * super.clone copies fields shallowly. This method then clears every cached validator so the
	 * copy builds its own, bound to the copy. It replaces the config list with a new list of
	 * cloned elements, and deep-copies the metric settings and implementation when they are
	 * non-null.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		BPDActivityImplAG clone = (BPDActivityImplAG)super.clone();
		clone.loopTypeValidator = null;
		clone.loopMaximumValidator = null;
		clone.loopConditionValidator = null;
		clone.startQuantityValidator = null;
		clone.MIOrderingValidator = null;
		clone.MIFlowConditionValidator = null;
		clone.MIComplexConditionValidator = null;
		clone.cancelRemainingInstancesValidator = null;
		clone.implementationTypeValidator = null;
		clone.helpTopicValidator = null;
		ArrayList clonedSimulationScenarioConfig = new ArrayList();
		// At this point clone.simulationScenarioConfigs is still the same list object as the
		// original's, so the loop clones the original's elements into a fresh list before swapping
		// it in.
		for (int i=0; i<clone.simulationScenarioConfigs.size(); i++) {
			clonedSimulationScenarioConfig.add(((BPDBeanPropertiesImpl)clone.simulationScenarioConfigs.get(i)).clone());
		}
		clone.simulationScenarioConfigs = clonedSimulationScenarioConfig;
		if (clone.metricSettings != null)
			clone.metricSettings = clone.metricSettings.clone();
		if (clone.implementation != null)
			clone.implementation = (BPDActivityImplementation)((BPDBeanPropertiesImpl)clone.implementation).clone();
		return clone;
	}
	/**
	 * The empty body adds no dependencies to the list at this level.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
	{
	}

	/**
	 * Returning false reports that no references held here were changed by the given update map.
	 */
	@Override
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		return false; 
	}


}
