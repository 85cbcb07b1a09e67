/*
 * Holds the properties and child collections of a business process diagram and moves them between
 * memory, a generic name-keyed property interface and JDOM XML. Scalar properties are reached by
 * name through getPropertyNames, getPropertyValue, setPropertyValue and lazily cached validators,
 * with any unmatched name handed to BPDObjectImpl; each setter passes old and new values to
 * firePropertyChange. propertiesToXML and propertiesFromXML write and read one element per
 * property. The two visitChildren overloads walk simulation scenarios, flows, pools and notes in
 * that fixed order, and the reading one reconciles live children with the XML. Subclasses provide
 * the child lists, lookups and factories.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnFlow;
import com.alvilin.bpd.model.bpmn.BpmnNote;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.bpmn.BpmnPool;
import com.alvilin.bpd.model.impl.validators.BPDNamePropertyValidator;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.data.metric.MultipleMetricSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Subclasses must implement the abstract list getters, the per-id lookups and the createForRestore
 * factories; validation, child visiting and dependency traversal reach children only through those
 * methods, while clone works on the collection fields directly. The class is declared Cloneable
 * and Serializable, so the transient validator fields below are the only state that Java
 * serialization skips.
 */
public abstract class BPDBusinessProcessDiagramImplAG
	extends BPDObjectImpl
	implements Cloneable, Serializable {

	/**
	* Name
	* @see #getName()
	* @see #setName(String)
	*/
	protected String name = null;

	/**
	* Dimension
	* @see #getDimension()
	*/
	protected BPDViewSize dimension;

	/**
	* Version
	* @see #getVersion()
	* @see #setVersion(String)
	*/
	protected String version = null;

	/**
	* Author
	* @see #getAuthor()
	* @see #setAuthor(String)
	*/
	protected String author = null;

	/**
	* Is tracking enabled
	* @see #getIsTrackingEnabled()
	* @see #setIsTrackingEnabled(Boolean)
	*/
	protected Boolean isTrackingEnabled = Boolean.FALSE;

	/**
	* Is SPC enabled
	* @see #getIsSpcEnabled()
	* @see #setIsSpcEnabled(Boolean)
	*/
	protected Boolean isSpcEnabled = Boolean.FALSE;

	/**
	* Language
	* @see #getLanguage()
	* @see #setLanguage(String)
	*/
	protected String language = null;

	/**
	* Expression language component
	* @see #getExpressionLanguage()
	* @see #setExpressionLanguage(String)
	*/
	protected String expressionLanguage = null;

	/**
	* Query language component
	* @see #getQueryLanguage()
	* @see #setQueryLanguage(String)
	*/
	protected String queryLanguage = null;

	/**
	* Creation Date
	* @see #getCreationDate()
	* @see #setCreationDate(Date)
	*/
	protected Date creationDate = new Date();

	/**
	* Modification Date
	* @see #getModificationDate()
	* @see #setModificationDate(Date)
	*/
	protected Date modificationDate = new Date();

	/**
	* Participant Reference
	* @see #getParticipantRef()
	* @see #setParticipantRef(Reference)
	*/
	protected Reference<POType.Participant> participantRef = null;
	
	/**
	* Business Data Participant Reference
	* @see #getBusinessDataParticipantRef()
	* @see #setBusinessDataParticipantRef(Reference)
	*/
	protected Reference<POType.Participant> businessDataParticipantRef = null;		

	/**
	* Perf Metric Participant Reference
	* @see #getPerfMetricParticipantRef()
	* @see #setPerfMetricParticipantRef(Reference)
	*/
	protected Reference<POType.Participant> perfMetricParticipantRef = null;		

	/**
	* Metric performance settings
	* @see #getMetricSettings()
	* @see #setMetricSettings(MultipleMetricSettings)
	*/
	protected MultipleMetricSettings metricSettings = new MultipleMetricSettings(2);

	/**
	* Current Simulation Scenario Id
	* @see #getCurrentSimulationScenarioId()
	* @see #setCurrentSimulationScenarioId(BpmnObjectId)
	*/
	protected BpmnObjectId currentSimulationScenarioId = null;

	/**
	* Instance Name Expression
	* @see #getInstanceNameExpression()
	* @see #setInstanceNameExpression(String)
	*/
	protected String instanceNameExpression = null;

	/**
	* Due Date Type
	* @see #getDueDateType()
	* @see #setDueDateType(Integer)
	*/
	protected Integer dueDateType = 0;

	/**
	* Due Date Time
	* @see #getDueDateTime()
	* @see #setDueDateTime(String)
	*/
	protected String dueDateTime = "1";

	/**
	* Due Date Time Resolution
	* @see #getDueDateTimeResolution()
	* @see #setDueDateTimeResolution(Integer)
	*/
	protected Integer dueDateTimeResolution = 1;

	/**
	* Due Date Time TOD
	* @see #getDueDateTimeTOD()
	* @see #setDueDateTimeTOD(String)
	*/
	protected String dueDateTimeTOD = "00:00";

	/**
	* Due Date Custom
	* @see #getDueDateCustom()
	* @see #setDueDateCustom(String)
	*/
	protected String dueDateCustom = null;

	/**
	* Office integration
	* @see #getOfficeIntegration()
	* @see #setOfficeIntegration(BPDOfficeIntegrationImpl)
	*/
	protected BPDOfficeIntegrationImpl officeIntegration = new BPDOfficeIntegrationImpl();

	/**
	* Time Schedule Type
	* @see #getTimeScheduleType()
	* @see #setTimeScheduleType(Integer)
	*/
	protected Integer timeScheduleType = 0;

	/**
	* Time Schedule Expression
	* @see #getTimeScheduleExpression()
	* @see #setTimeScheduleExpression(String)
	*/
	protected String timeScheduleExpression = null;

	/**
	* Time Schedule Name
	* @see #getTimeScheduleName()
	* @see #setTimeScheduleName(String)
	*/
	protected String timeScheduleName = null;

	/**
	* Holiday Schedule Name
	* @see #getHolidayScheduleName()
	* @see #setHolidayScheduleName(String)
	*/
	protected String holidayScheduleName = null;

	/**
	* Holiday Schedule Type
	* @see #getHolidayScheduleType()
	* @see #setHolidayScheduleType(Integer)
	*/
	protected Integer holidayScheduleType = 0;

	/**
	* Holiday Schedule Expression
	* @see #getHolidayScheduleExpression()
	* @see #setHolidayScheduleExpression(String)
	*/
	protected String holidayScheduleExpression = null;

	/**
	* Timezone
	* @see #getTimezone()
	* @see #setTimezone(String)
	*/
	protected String timezone = null;

	/**
	* Timezone Type
	* @see #getTimezoneType()
	* @see #setTimezoneType(Integer)
	*/
	protected Integer timezoneType = 0;

	/**
	* Timezone Expression
	* @see #getTimezoneExpression()
	* @see #setTimezoneExpression(String)
	*/
	protected String timezoneExpression = null;

	/** Transient fields */

	protected transient BPDNamePropertyValidator nameValidator;
	/**
	 * Each validator field stays null until getPropertyValidator first asks for it, and is then
	 * reused for this object. Because the fields are transient, default Java serialization does
	 * not write them and they come back null, which getPropertyValidator treats as not yet built.
	 * clone also resets them, so a copy never shares validators bound to the original.
	 */
	protected transient StringPropertyValidator versionValidator;
	protected transient StringPropertyValidator authorValidator;
	protected transient BooleanPropertyValidator isTrackingEnabledValidator;
	protected transient BooleanPropertyValidator isSpcEnabledValidator;
	protected transient StringPropertyValidator languageValidator;
	protected transient StringPropertyValidator expressionLanguageValidator;
	protected transient StringPropertyValidator queryLanguageValidator;
	/**
	 * Both date properties get DatePropertyValidator, matching their Date fields; setPropertyValue
	 * casts to Date for the same two names, so the validator type and the accepted value type
	 * agree.
	 */
	protected transient DatePropertyValidator creationDateValidator;
	protected transient DatePropertyValidator modificationDateValidator;
	protected transient StringPropertyValidator instanceNameExpressionValidator;
	/**
	 * Integer validators are used for the four type properties and for dueDateTimeResolution.
	 * dueDateTime and dueDateTimeTOD are String fields even though their defaults look numeric or
	 * clock-like, so they get string validators instead.
	 */
	protected transient IntegerPropertyValidator dueDateTypeValidator;
	protected transient StringPropertyValidator dueDateTimeValidator;
	protected transient IntegerPropertyValidator dueDateTimeResolutionValidator;
	protected transient StringPropertyValidator dueDateTimeTODValidator;
	protected transient StringPropertyValidator dueDateCustomValidator;
	protected transient IntegerPropertyValidator timeScheduleTypeValidator;
	protected transient StringPropertyValidator timeScheduleExpressionValidator;
	protected transient StringPropertyValidator timeScheduleNameValidator;
	protected transient StringPropertyValidator holidayScheduleNameValidator;
	protected transient IntegerPropertyValidator holidayScheduleTypeValidator;
	protected transient StringPropertyValidator holidayScheduleExpressionValidator;
	protected transient StringPropertyValidator timezoneValidator;
	protected transient IntegerPropertyValidator timezoneTypeValidator;
	protected transient StringPropertyValidator timezoneExpressionValidator;


	/** Type collections */
	protected ArrayList simulationScenarios = new ArrayList();
	/**
	 * This field is a HashMap while the other child fields are ArrayLists. clone replaces it with
	 * a new empty map rather than copying its entries, and every other method here reaches flows
	 * through getFlows() and getFlow(id) instead of this field.
	 */
	protected HashMap flows = new HashMap();
	/**
	 * clone swaps this list for a new empty one instead of copying the pools, so a cloned diagram
	 * starts with no pools in this field.
	 */
	protected ArrayList pools = new ArrayList();
	/**
	 * clone copies this list entry by entry, cloning each note through
	 * BPDBeanPropertiesImpl.clone(), so the copy owns separate note objects in the same order.
	 */
	protected ArrayList notes = new ArrayList();

	/**
	* Creates the diagram with the given object id.
	*/
	BPDBusinessProcessDiagramImplAG(BPDObjectIdImpl objectId) {
		// The constructor is package-private, so only classes in this package can extend the
		// diagram. Property fields keep their declared defaults: both flags FALSE, the four type
		// integers 0, dueDateTime "1", dueDateTimeResolution 1, dueDateTimeTOD "00:00", both dates
		// set to the moment of construction, a new metric settings object, a new office
		// integration object, and every other property null.
		super(objectId);
	}

	/**
	* Create the appropriate validator for the specified property.
	*/
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Each branch checks one property name; on a match the validator is built once, bound to
		// this object and the property name, cached in its transient field, and the same instance
		// is returned on later calls. Names without a branch here, such as dimension, the three
		// participant references, metricSettings, currentSimulationScenarioId and
		// officeIntegration, fall through to the superclass.
		TWPropertyValidator validator = null;
		// Comparing with the literal as receiver makes the test null-safe: a null propertyName
		// matches no branch and is passed on to the superclass instead of throwing.
		if ("name".equals(propertyName)) {
			if (nameValidator == null) {
				nameValidator = new BPDNamePropertyValidator();
				nameValidator.setModelObject(this);
				nameValidator.setPropertyName("name");
				// Only the name validator is given a length limit, 64; every other string
				// validator in this method is created without calling setLength.
				nameValidator.setLength(64);
			}
			validator = nameValidator;
		} else if ("version".equals(propertyName)) {
			if (versionValidator == null) {
				versionValidator = new StringPropertyValidator();
				versionValidator.setModelObject(this);
				versionValidator.setPropertyName("version");
			}
			validator = versionValidator;
		} else if ("author".equals(propertyName)) {
			if (authorValidator == null) {
				authorValidator = new StringPropertyValidator();
				authorValidator.setModelObject(this);
				authorValidator.setPropertyName("author");
			}
			validator = authorValidator;
		} else if ("isTrackingEnabled".equals(propertyName)) {
			if (isTrackingEnabledValidator == null) {
				isTrackingEnabledValidator = new BooleanPropertyValidator();
				isTrackingEnabledValidator.setModelObject(this);
				isTrackingEnabledValidator.setPropertyName("isTrackingEnabled");
			}
			validator = isTrackingEnabledValidator;
		} else if ("isSpcEnabled".equals(propertyName)) {
			if (isSpcEnabledValidator == null) {
				isSpcEnabledValidator = new BooleanPropertyValidator();
				isSpcEnabledValidator.setModelObject(this);
				isSpcEnabledValidator.setPropertyName("isSpcEnabled");
			}
			validator = isSpcEnabledValidator;
		} else if ("language".equals(propertyName)) {
			if (languageValidator == null) {
				languageValidator = new StringPropertyValidator();
				languageValidator.setModelObject(this);
				languageValidator.setPropertyName("language");
			}
			validator = languageValidator;
		} else if ("expressionLanguage".equals(propertyName)) {
			if (expressionLanguageValidator == null) {
				expressionLanguageValidator = new StringPropertyValidator();
				expressionLanguageValidator.setModelObject(this);
				expressionLanguageValidator.setPropertyName("expressionLanguage");
			}
			validator = expressionLanguageValidator;
		} else if ("queryLanguage".equals(propertyName)) {
			if (queryLanguageValidator == null) {
				queryLanguageValidator = new StringPropertyValidator();
				queryLanguageValidator.setModelObject(this);
				queryLanguageValidator.setPropertyName("queryLanguage");
			}
			validator = queryLanguageValidator;
		} else if ("creationDate".equals(propertyName)) {
			if (creationDateValidator == null) {
				creationDateValidator = new DatePropertyValidator();
				creationDateValidator.setModelObject(this);
				creationDateValidator.setPropertyName("creationDate");
			}
			validator = creationDateValidator;
		} else if ("modificationDate".equals(propertyName)) {
			if (modificationDateValidator == null) {
				modificationDateValidator = new DatePropertyValidator();
				modificationDateValidator.setModelObject(this);
				modificationDateValidator.setPropertyName("modificationDate");
			}
			validator = modificationDateValidator;
		} else if ("instanceNameExpression".equals(propertyName)) {
			if (instanceNameExpressionValidator == null) {
				instanceNameExpressionValidator = new StringPropertyValidator();
				instanceNameExpressionValidator.setModelObject(this);
				instanceNameExpressionValidator.setPropertyName("instanceNameExpression");
			}
			validator = instanceNameExpressionValidator;
		} else if ("dueDateType".equals(propertyName)) {
			if (dueDateTypeValidator == null) {
				dueDateTypeValidator = new IntegerPropertyValidator();
				dueDateTypeValidator.setModelObject(this);
				dueDateTypeValidator.setPropertyName("dueDateType");
			}
			validator = dueDateTypeValidator;
		} else if ("dueDateTime".equals(propertyName)) {
			if (dueDateTimeValidator == null) {
				dueDateTimeValidator = new StringPropertyValidator();
				dueDateTimeValidator.setModelObject(this);
				dueDateTimeValidator.setPropertyName("dueDateTime");
			}
			validator = dueDateTimeValidator;
		} else if ("dueDateTimeResolution".equals(propertyName)) {
			if (dueDateTimeResolutionValidator == null) {
				dueDateTimeResolutionValidator = new IntegerPropertyValidator();
				dueDateTimeResolutionValidator.setModelObject(this);
				dueDateTimeResolutionValidator.setPropertyName("dueDateTimeResolution");
			}
			validator = dueDateTimeResolutionValidator;
		} else if ("dueDateTimeTOD".equals(propertyName)) {
			if (dueDateTimeTODValidator == null) {
				dueDateTimeTODValidator = new StringPropertyValidator();
				dueDateTimeTODValidator.setModelObject(this);
				dueDateTimeTODValidator.setPropertyName("dueDateTimeTOD");
			}
			validator = dueDateTimeTODValidator;
		} else if ("dueDateCustom".equals(propertyName)) {
			if (dueDateCustomValidator == null) {
				dueDateCustomValidator = new StringPropertyValidator();
				dueDateCustomValidator.setModelObject(this);
				dueDateCustomValidator.setPropertyName("dueDateCustom");
			}
			validator = dueDateCustomValidator;
		} else if ("timeScheduleType".equals(propertyName)) {
			if (timeScheduleTypeValidator == null) {
				timeScheduleTypeValidator = new IntegerPropertyValidator();
				timeScheduleTypeValidator.setModelObject(this);
				timeScheduleTypeValidator.setPropertyName("timeScheduleType");
			}
			validator = timeScheduleTypeValidator;
		} else if ("timeScheduleExpression".equals(propertyName)) {
			if (timeScheduleExpressionValidator == null) {
				timeScheduleExpressionValidator = new StringPropertyValidator();
				timeScheduleExpressionValidator.setModelObject(this);
				timeScheduleExpressionValidator.setPropertyName("timeScheduleExpression");
			}
			validator = timeScheduleExpressionValidator;
		} else if ("timeScheduleName".equals(propertyName)) {
			if (timeScheduleNameValidator == null) {
				timeScheduleNameValidator = new StringPropertyValidator();
				timeScheduleNameValidator.setModelObject(this);
				timeScheduleNameValidator.setPropertyName("timeScheduleName");
			}
			validator = timeScheduleNameValidator;
		} else if ("holidayScheduleName".equals(propertyName)) {
			if (holidayScheduleNameValidator == null) {
				holidayScheduleNameValidator = new StringPropertyValidator();
				holidayScheduleNameValidator.setModelObject(this);
				holidayScheduleNameValidator.setPropertyName("holidayScheduleName");
			}
			validator = holidayScheduleNameValidator;
		} else if ("holidayScheduleType".equals(propertyName)) {
			if (holidayScheduleTypeValidator == null) {
				holidayScheduleTypeValidator = new IntegerPropertyValidator();
				holidayScheduleTypeValidator.setModelObject(this);
				holidayScheduleTypeValidator.setPropertyName("holidayScheduleType");
			}
			validator = holidayScheduleTypeValidator;
		} else if ("holidayScheduleExpression".equals(propertyName)) {
			if (holidayScheduleExpressionValidator == null) {
				holidayScheduleExpressionValidator = new StringPropertyValidator();
				holidayScheduleExpressionValidator.setModelObject(this);
				holidayScheduleExpressionValidator.setPropertyName("holidayScheduleExpression");
			}
			validator = holidayScheduleExpressionValidator;
		} else if ("timezone".equals(propertyName)) {
			if (timezoneValidator == null) {
				timezoneValidator = new StringPropertyValidator();
				timezoneValidator.setModelObject(this);
				timezoneValidator.setPropertyName("timezone");
			}
			validator = timezoneValidator;
		} else if ("timezoneType".equals(propertyName)) {
			if (timezoneTypeValidator == null) {
				timezoneTypeValidator = new IntegerPropertyValidator();
				timezoneTypeValidator.setModelObject(this);
				timezoneTypeValidator.setPropertyName("timezoneType");
			}
			validator = timezoneTypeValidator;
		} else if ("timezoneExpression".equals(propertyName)) {
			if (timezoneExpressionValidator == null) {
				timezoneExpressionValidator = new StringPropertyValidator();
				timezoneExpressionValidator.setModelObject(this);
				timezoneExpressionValidator.setPropertyName("timezoneExpression");
			}
			validator = timezoneExpressionValidator;
		}
		// validator is still null here only when no branch above matched, so the superclass
		// decides for inherited or unknown property names.
		if (validator == null) {
			validator = super.getPropertyValidator(propertyName);
		}
		return validator;
	}

	/**
	 * Adds this class's 32 property names to the collection returned by super, so that collection
	 * must accept additions. The order is the same as in propertiesToXML. The child collections
	 * (scenarios, flows, pools, notes) are not properties and are never listed here.
	 */
	@Override
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add("name");
		result.add("dimension");
		result.add("version");
		result.add("author");
		result.add("isTrackingEnabled");
		result.add("isSpcEnabled");
		result.add("language");
		result.add("expressionLanguage");
		result.add("queryLanguage");
		result.add("creationDate");
		result.add("modificationDate");
		result.add("participantRef");
		result.add("businessDataParticipantRef");
		result.add("perfMetricParticipantRef");
		result.add("metricSettings");
		result.add("currentSimulationScenarioId");
		result.add("instanceNameExpression");
		result.add("dueDateType");
		result.add("dueDateTime");
		result.add("dueDateTimeResolution");
		result.add("dueDateTimeTOD");
		result.add("dueDateCustom");
		result.add("officeIntegration");
		result.add("timeScheduleType");
		result.add("timeScheduleExpression");
		result.add("timeScheduleName");
		result.add("holidayScheduleName");
		result.add("holidayScheduleType");
		result.add("holidayScheduleExpression");
		result.add("timezone");
		result.add("timezoneType");
		result.add("timezoneExpression");
		return result;
	}

	/**
	 * Each branch reads through the getter rather than the field, so a subclass that overrides a
	 * getter also changes what generic callers see. Unmatched names return whatever the superclass
	 * returns; a property that is unset yields null, which callers cannot tell apart from a null
	 * returned by the superclass.
	 */
	@Override
	public Object getPropertyValue(String propertyName) {
		if ("name".equals(propertyName)) {
			return getName();
		} else if ("dimension".equals(propertyName)) {
			return getDimension();
		} else if ("version".equals(propertyName)) {
			return getVersion();
		} else if ("author".equals(propertyName)) {
			return getAuthor();
		} else if ("isTrackingEnabled".equals(propertyName)) {
			return getIsTrackingEnabled();
		} else if ("isSpcEnabled".equals(propertyName)) {
			return getIsSpcEnabled();
		} else if ("language".equals(propertyName)) {
			return getLanguage();
		} else if ("expressionLanguage".equals(propertyName)) {
			return getExpressionLanguage();
		} else if ("queryLanguage".equals(propertyName)) {
			return getQueryLanguage();
		} else if ("creationDate".equals(propertyName)) {
			return getCreationDate();
		} else if ("modificationDate".equals(propertyName)) {
			return getModificationDate();
		} else if ("participantRef".equals(propertyName)) {
			return getParticipantRef();
		} else if ("businessDataParticipantRef".equals(propertyName)) {
			return getBusinessDataParticipantRef();
		} else if ("perfMetricParticipantRef".equals(propertyName)) {
			return getPerfMetricParticipantRef();
		} else if ("metricSettings".equals(propertyName)) {
			return getMetricSettings();
		} else if ("currentSimulationScenarioId".equals(propertyName)) {
			return getCurrentSimulationScenarioId();
		} else if ("instanceNameExpression".equals(propertyName)) {
			return getInstanceNameExpression();
		} else if ("dueDateType".equals(propertyName)) {
			return getDueDateType();
		} else if ("dueDateTime".equals(propertyName)) {
			return getDueDateTime();
		} else if ("dueDateTimeResolution".equals(propertyName)) {
			return getDueDateTimeResolution();
		} else if ("dueDateTimeTOD".equals(propertyName)) {
			return getDueDateTimeTOD();
		} else if ("dueDateCustom".equals(propertyName)) {
			return getDueDateCustom();
		} else if ("officeIntegration".equals(propertyName)) {
			return getOfficeIntegration();
		} else if ("timeScheduleType".equals(propertyName)) {
			return getTimeScheduleType();
		} else if ("timeScheduleExpression".equals(propertyName)) {
			return getTimeScheduleExpression();
		} else if ("timeScheduleName".equals(propertyName)) {
			return getTimeScheduleName();
		} else if ("holidayScheduleName".equals(propertyName)) {
			return getHolidayScheduleName();
		} else if ("holidayScheduleType".equals(propertyName)) {
			return getHolidayScheduleType();
		} else if ("holidayScheduleExpression".equals(propertyName)) {
			return getHolidayScheduleExpression();
		} else if ("timezone".equals(propertyName)) {
			return getTimezone();
		} else if ("timezoneType".equals(propertyName)) {
			return getTimezoneType();
		} else if ("timezoneExpression".equals(propertyName)) {
			return getTimezoneExpression();
		}
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Casts the untyped value to the property's declared type and calls its setter, so a value of
	 * the wrong type throws ClassCastException, while null passes every cast and clears the
	 * property. Each name handled here returns true; dimension has no branch, so like unknown
	 * names it reaches the superclass, whose boolean is returned.
	 */
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if ("name".equals(propertyName)) {
			setName((String) propertyValue);
			return true;
		} else if ("version".equals(propertyName)) {
			setVersion((String) propertyValue);
			return true;
		} else if ("author".equals(propertyName)) {
			setAuthor((String) propertyValue);
			return true;
		} else if ("isTrackingEnabled".equals(propertyName)) {
			setIsTrackingEnabled((Boolean) propertyValue);
			return true;
		} else if ("isSpcEnabled".equals(propertyName)) {
			setIsSpcEnabled((Boolean) propertyValue);
			return true;
		} else if ("language".equals(propertyName)) {
			setLanguage((String) propertyValue);
			return true;
		} else if ("expressionLanguage".equals(propertyName)) {
			setExpressionLanguage((String) propertyValue);
			return true;
		} else if ("queryLanguage".equals(propertyName)) {
			setQueryLanguage((String) propertyValue);
			return true;
		} else if ("creationDate".equals(propertyName)) {
			setCreationDate((Date) propertyValue);
			return true;
		} else if ("modificationDate".equals(propertyName)) {
			setModificationDate((Date) propertyValue);
			return true;
		} else if ("participantRef".equals(propertyName)) {
			// The cast is to the raw Reference type, so the generic element type is not checked at
			// runtime; whatever Reference is given is stored in the participant field as is.
			setParticipantRef((Reference) propertyValue);
			return true;
		} else if ("businessDataParticipantRef".equals(propertyName)) {
			setBusinessDataParticipantRef((Reference) propertyValue);
			return true;
		} else if ("perfMetricParticipantRef".equals(propertyName)) {
			setPerfMetricParticipantRef((Reference) propertyValue);
			return true;
		} else if ("metricSettings".equals(propertyName)) {
			setMetricSettings((MultipleMetricSettings) propertyValue);
			return true;
		} else if ("currentSimulationScenarioId".equals(propertyName)) {
			setCurrentSimulationScenarioId((BpmnObjectId) propertyValue);
			return true;
		} else if ("instanceNameExpression".equals(propertyName)) {
			setInstanceNameExpression((String) propertyValue);
			return true;
		} else if ("dueDateType".equals(propertyName)) {
			setDueDateType((Integer) propertyValue);
			return true;
		} else if ("dueDateTime".equals(propertyName)) {
			setDueDateTime((String) propertyValue);
			return true;
		} else if ("dueDateTimeResolution".equals(propertyName)) {
			setDueDateTimeResolution((Integer) propertyValue);
			return true;
		} else if ("dueDateTimeTOD".equals(propertyName)) {
			setDueDateTimeTOD((String) propertyValue);
			return true;
		} else if ("dueDateCustom".equals(propertyName)) {
			setDueDateCustom((String) propertyValue);
			return true;
		} else if ("officeIntegration".equals(propertyName)) {
			setOfficeIntegration((BPDOfficeIntegrationImpl) propertyValue);
			return true;
		} else if ("timeScheduleType".equals(propertyName)) {
			setTimeScheduleType((Integer) propertyValue);
			return true;
		} else if ("timeScheduleExpression".equals(propertyName)) {
			setTimeScheduleExpression((String) propertyValue);
			return true;
		} else if ("timeScheduleName".equals(propertyName)) {
			setTimeScheduleName((String) propertyValue);
			return true;
		} else if ("holidayScheduleName".equals(propertyName)) {
			setHolidayScheduleName((String) propertyValue);
			return true;
		} else if ("holidayScheduleType".equals(propertyName)) {
			setHolidayScheduleType((Integer) propertyValue);
			return true;
		} else if ("holidayScheduleExpression".equals(propertyName)) {
			setHolidayScheduleExpression((String) propertyValue);
			return true;
		} else if ("timezone".equals(propertyName)) {
			setTimezone((String) propertyValue);
			return true;
		} else if ("timezoneType".equals(propertyName)) {
			setTimezoneType((Integer) propertyValue);
			return true;
		} else if ("timezoneExpression".equals(propertyName)) {
			setTimezoneExpression((String) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Runs the superclass checks first, then lets every child in scenarios, flows, pools and
	 * notes, in that order, append its own errors to the same collection. A collection whose
	 * getter returns null is skipped. Each element is cast to TWModelObject, so any other object
	 * in these lists would throw ClassCastException.
	 */
	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);

		if (getSimulationScenarios()!=null) {
			Iterator iter = getSimulationScenarios().iterator();
			while (iter.hasNext()) {
				TWModelObject child = (TWModelObject)iter.next();
				child.validate(validationErrors);
			}
		}
		if (getFlows()!=null) {
			Iterator iter = getFlows().iterator();
			while (iter.hasNext()) {
				TWModelObject child = (TWModelObject)iter.next();
				child.validate(validationErrors);
			}
		}
		if (getPools()!=null) {
			Iterator iter = getPools().iterator();
			while (iter.hasNext()) {
				TWModelObject child = (TWModelObject)iter.next();
				child.validate(validationErrors);
			}
		}
		if (getNotes()!=null) {
			Iterator iter = getNotes().iterator();
			while (iter.hasNext()) {
				TWModelObject child = (TWModelObject)iter.next();
				child.validate(validationErrors);
			}
		}
	}

	/**
	* Returns the Name.
	* @return String
	* @see #setName(String)
	*/
	@Override
	public String getName() {
		// Overrides an inherited getter, so code holding the diagram as a BPDObjectImpl still
		// reads this class's name field.
		return name;
	}

	/**
	* Sets the Name.
	* @param name The Name to set
	* @see #getName()
	*/
	@Override
	public void setName(String name) {
		// The old value is read before the field is overwritten so the change call can report
		// both. firePropertyChange is called even when the old and new names are equal, so whether
		// a no-op change is suppressed depends on that method.
		String oldValue = getName();
		this.name = name;
		firePropertyChange("name", oldValue, name);
	}

	/**
	* Returns the Dimension.
	* @return BPDViewSize
	*/
	public BPDViewSize getDimension() {
		// Dimension has a getter but no setter; within this class it is assigned only by
		// dimensionFromXML and by clone, and it starts as null.
		return dimension;
	}

	/**
	* Returns the Version.
	* @return String
	* @see #setVersion(String)
	*/
	public String getVersion() {
		return version;
	}

	/**
	* Sets the Version.
	* @param version The Version to set
	* @see #getVersion()
	*/
	public void setVersion(String version) {
		// Same pattern as every setter here: capture the old value through the getter, store the
		// new one, then report both under the property's name.
		String oldValue = getVersion();
		this.version = version;
		firePropertyChange("version", oldValue, version);
	}

	/**
	* Returns the Author.
	* @return String
	* @see #setAuthor(String)
	*/
	public String getAuthor() {
		return author;
	}

	/**
	* Sets the Author.
	* @param author The Author to set
	* @see #getAuthor()
	*/
	public void setAuthor(String author) {
		String oldValue = getAuthor();
		this.author = author;
		firePropertyChange("author", oldValue, author);
	}

	/**
	* Returns the Is tracking enabled.
	* @return Boolean
	* @see #setIsTrackingEnabled(Boolean)
	*/
	public Boolean getIsTrackingEnabled() {
		return isTrackingEnabled;
	}

	/**
	* Sets the Is tracking enabled.
	* @param isTrackingEnabled The Is tracking enabled to set
	* @see #getIsTrackingEnabled()
	*/
	public void setIsTrackingEnabled(Boolean isTrackingEnabled) {
		// null is accepted even though the field defaults to Boolean.FALSE. A null flag makes
		// isTrackingEnabledToXML write no element, and reading that XML back yields FALSE because
		// the missing element resets the flag.
		Boolean oldValue = getIsTrackingEnabled();
		this.isTrackingEnabled = isTrackingEnabled;
		firePropertyChange("isTrackingEnabled", oldValue, isTrackingEnabled);
	}

	/**
	* Returns the Is SPC enabled.
	* @return Boolean
	* @see #setIsSpcEnabled(Boolean)
	*/
	public Boolean getIsSpcEnabled() {
		return isSpcEnabled;
	}

	/**
	* Sets the Is SPC enabled.
	* @param isSpcEnabled The Is SPC enabled to set
	* @see #getIsSpcEnabled()
	*/
	public void setIsSpcEnabled(Boolean isSpcEnabled) {
		// Behaves like setIsTrackingEnabled: a null stored here is written as no element and comes
		// back as FALSE after a round trip through XML.
		Boolean oldValue = getIsSpcEnabled();
		this.isSpcEnabled = isSpcEnabled;
		firePropertyChange("isSpcEnabled", oldValue, isSpcEnabled);
	}

	/**
	* Returns the Language.
	* @return String
	* @see #setLanguage(String)
	*/
	public String getLanguage() {
		return language;
	}

	/**
	* Sets the Language.
	* @param language The Language to set
	* @see #getLanguage()
	*/
	public void setLanguage(String language) {
		String oldValue = getLanguage();
		this.language = language;
		// The three language strings are plain text with no default; each stays null until set or
		// read from XML, and a null one is simply omitted from the written XML.
		firePropertyChange("language", oldValue, language);
	}

	/**
	* Returns the Expression language component.
	* @return String
	* @see #setExpressionLanguage(String)
	*/
	public String getExpressionLanguage() {
		return expressionLanguage;
	}

	/**
	* Sets the Expression language component.
	* @param expressionLanguage The Expression language to set
	* @see #getExpressionLanguage()
	*/
	public void setExpressionLanguage(String expressionLanguage) {
		String oldValue = getExpressionLanguage();
		this.expressionLanguage = expressionLanguage;
		firePropertyChange("expressionLanguage", oldValue, expressionLanguage);
	}

	/**
	* Returns the Query language component.
	* @return String
	* @see #setQueryLanguage(String)
	*/
	public String getQueryLanguage() {
		return queryLanguage;
	}

	/**
	* Sets the Query language component.
	* @param queryLanguage The Query language to set
	* @see #getQueryLanguage()
	*/
	public void setQueryLanguage(String queryLanguage) {
		String oldValue = getQueryLanguage();
		this.queryLanguage = queryLanguage;
		firePropertyChange("queryLanguage", oldValue, queryLanguage);
	}

	/**
	* Returns the Creation Date.
	* @return Date
	* @see #setCreationDate(Date)
	*/
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	* Sets the Creation Date.
	* @param creationDate The Creation Date to set
	* @see #getCreationDate()
	*/
	public void setCreationDate(Date creationDate) {
		// The caller's Date object itself is stored, not a copy, so if the caller later mutates
		// that Date the creation date changes with no property change call. clone is the only
		// place in this class that makes independent Date copies.
		Date oldValue = getCreationDate();
		this.creationDate = creationDate;
		firePropertyChange("creationDate", oldValue, creationDate);
	}

	/**
	* Returns the Modification Date.
	* @return Date
	* @see #setModificationDate(Date)
	*/
	public Date getModificationDate() {
		return modificationDate;
	}

	/**
	* Sets the Modification Date.
	* @param modificationDate The Modification Date to set
	* @see #getModificationDate()
	*/
	public void setModificationDate(Date modificationDate) {
		// As with the creation date, the given Date is kept by reference; passing null removes the
		// element from the written XML, and a later read keeps whatever value the target already
		// holds.
		Date oldValue = getModificationDate();
		this.modificationDate = modificationDate;
		firePropertyChange("modificationDate", oldValue, modificationDate);
	}

	/**
	* Returns the Participant Reference.
	* @return Reference<POType.Participant>
	* @see #setParticipantRef(Reference)
	*/
	public Reference<POType.Participant> getParticipantRef() {
		return participantRef;
	}

	/**
	* Sets the Participant Reference.
	* @param participantRef The Participant Reference to set
	* @see #getParticipantRef()
	*/
	public void setParticipantRef(Reference<POType.Participant> participantRef) {
		// The three participant references are shared objects both here and in clone, so a copy
		// and its original point at the same Reference instances.
		Reference<POType.Participant> oldValue = getParticipantRef();
		this.participantRef = participantRef;
		firePropertyChange("participantRef", oldValue, participantRef);
	}

	/**
	* Returns the Business Data Participant Reference.
	* @return Reference<POType.Participant>
	* @see #setBusinessDataParticipantRef(Reference)
	*/
	public Reference<POType.Participant> getBusinessDataParticipantRef() {
		return businessDataParticipantRef;
	}

	/**
	* Sets the Business Data Participant Reference.
	* @param businessDataParticipantRef The Business Data Participant Reference to set
	* @see #getBusinessDataParticipantRef()
	*/
	public void setBusinessDataParticipantRef(Reference<POType.Participant> businessDataParticipantRef) {
		Reference<POType.Participant> oldValue = getBusinessDataParticipantRef();
		this.businessDataParticipantRef = businessDataParticipantRef;
		firePropertyChange("businessDataParticipantRef", oldValue, businessDataParticipantRef);
	}

	/**
	* Returns the Perf Metric Participant Reference.
	* @return Reference<POType.Participant>
	* @see #setPerfMetricParticipantRef(Reference)
	*/
	public Reference<POType.Participant> getPerfMetricParticipantRef() {
		return perfMetricParticipantRef;
	}

	/**
	* Sets the Perf Metric Participant Reference.
	* @param perfMetricParticipantRef The Perf Metric Participant Reference to set
	* @see #getPerfMetricParticipantRef()
	*/
	public void setPerfMetricParticipantRef(Reference<POType.Participant> perfMetricParticipantRef) {
		Reference<POType.Participant> oldValue = getPerfMetricParticipantRef();
		// Stores the given reference directly; a null value makes perfMetricParticipantRefToXML
		// write nothing.
		this.perfMetricParticipantRef = perfMetricParticipantRef;
		firePropertyChange("perfMetricParticipantRef", oldValue, perfMetricParticipantRef);
	}

	/**
	* Returns the Metric performance settings.
	* @return MultipleMetricSettings
	* @see #setMetricSettings(MultipleMetricSettings)
	*/
	public MultipleMetricSettings getMetricSettings() {
		return metricSettings;
	}

	/**
	* Sets the Metric performance settings.
	* @param metricSettings The Metric performance settings to set
	* @see #getMetricSettings()
	*/
	public void setMetricSettings(MultipleMetricSettings metricSettings) {
		// The given settings object is stored as is and null is allowed. With null,
		// metricSettingsToXML writes nothing, and reading that XML into a fresh object leaves the
		// default new MultipleMetricSettings(2) in place rather than null.
		MultipleMetricSettings oldValue = getMetricSettings();
		this.metricSettings = metricSettings;
		firePropertyChange("metricSettings", oldValue, metricSettings);
	}

	/** Access methods for relationship with BPDSimulationScenario */
	protected abstract List getSimulationScenarios();
	/**
	 * The restoring visitor treats a null result as a scenario not present yet and creates one,
	 * while its cleanup pass treats null as already gone and skips removal; implementations must
	 * therefore return null, not throw, for unknown ids.
	 */
	protected abstract BPDSimulationScenarioImpl getSimulationScenario(BpmnObjectId objectId);

	/**
	* Returns the Current Simulation Scenario Id.
	* @return BpmnObjectId
	* @see #setCurrentSimulationScenarioId(BpmnObjectId)
	*/
	public BpmnObjectId getCurrentSimulationScenarioId() {
		// Only the id is kept, not the scenario object; getSimulationScenario(id) resolves it.
		// clone does not copy this value but assigns the next id from
		// BPDBusinessProcessDiagramFactory.
		return currentSimulationScenarioId;
	}

	/**
	* Sets the Current Simulation Scenario Id.
	* @param currentSimulationScenarioId The Current Simulation Scenario Id to set
	* @see #getCurrentSimulationScenarioId()
	*/
	public void setCurrentSimulationScenarioId(BpmnObjectId currentSimulationScenarioId) {
		BpmnObjectId oldValue = getCurrentSimulationScenarioId();
		this.currentSimulationScenarioId = currentSimulationScenarioId;
		// Setting the id does not check that a scenario with that id exists among the children;
		// the value is stored and reported as given.
		firePropertyChange("currentSimulationScenarioId", oldValue, currentSimulationScenarioId);
	}

	/**
	* Returns the Instance Name Expression.
	* @return String
	* @see #setInstanceNameExpression(String)
	*/
	public String getInstanceNameExpression() {
		return instanceNameExpression;
	}

	/**
	* Sets the Instance Name Expression.
	* @param instanceNameExpression The Instance Name Expression to set
	* @see #getInstanceNameExpression()
	*/
	public void setInstanceNameExpression(String instanceNameExpression) {
		String oldValue = getInstanceNameExpression();
		this.instanceNameExpression = instanceNameExpression;
		// Stored as raw text; nothing in this class parses or evaluates the expression.
		firePropertyChange("instanceNameExpression", oldValue, instanceNameExpression);
	}

	/** Access methods for relationship with BPDFlow */
	protected abstract List getFlows();
	/**
	 * Declared to return the BpmnFlow interface, yet visitFlow casts the result to BPDFlowImpl, so
	 * implementations must return that class or null.
	 */
	protected abstract BpmnFlow getFlow(BpmnObjectId objectId);


	/** Access methods for relationship with BPDPool */
	protected abstract List getPools();
	/**
	 * visitPool casts the result to BPDPoolImpl, so implementations must return that class or null
	 * for ids they do not hold.
	 */
	protected abstract BpmnPool getPool(BpmnObjectId objectId);


	/**
	* Returns the Due Date Type.
	* @return Integer
	* @see #setDueDateType(Integer)
	*/
	public Integer getDueDateType() {
		// An Integer, defaulting to 0; the class stores and returns it without interpreting which
		// type a number stands for.
		return dueDateType;
	}

	/**
	* Sets the Due Date Type.
	* @param dueDateType The Due Date Type to set
	* @see #getDueDateType()
	*/
	public void setDueDateType(Integer dueDateType) {
		Integer oldValue = getDueDateType();
		this.dueDateType = dueDateType;
		// Because the field is an Integer, null can be stored; dueDateTypeToXML then omits the
		// element, and dueDateTypeFromXML leaves the reader's current value, 0 on a fresh object.
		firePropertyChange("dueDateType", oldValue, dueDateType);
	}

	/**
	* Returns the Due Date Time.
	* @return String
	* @see #setDueDateTime(String)
	*/
	public String getDueDateTime() {
		// Kept as text with default "1"; no getter here combines it with dueDateTimeResolution or
		// dueDateTimeTOD, so any calculation from the three happens elsewhere.
		return dueDateTime;
	}

	/**
	* Sets the Due Date Time.
	* @param dueDateTime The Due Date Time to set
	* @see #getDueDateTime()
	*/
	public void setDueDateTime(String dueDateTime) {
		String oldValue = getDueDateTime();
		this.dueDateTime = dueDateTime;
		firePropertyChange("dueDateTime", oldValue, dueDateTime);
	}

	/**
	* Returns the Due Date Time Resolution.
	* @return Integer
	* @see #setDueDateTimeResolution(Integer)
	*/
	public Integer getDueDateTimeResolution() {
		return dueDateTimeResolution;
	}

	/**
	* Sets the Due Date Time Resolution.
	* @param dueDateTimeResolution The Due Date Time Resolution to set
	* @see #getDueDateTimeResolution()
	*/
	public void setDueDateTimeResolution(Integer dueDateTimeResolution) {
		Integer oldValue = getDueDateTimeResolution();
		this.dueDateTimeResolution = dueDateTimeResolution;
		// Default 1; like the other Integer properties, null is accepted and is omitted when
		// writing XML.
		firePropertyChange("dueDateTimeResolution", oldValue, dueDateTimeResolution);
	}

	/**
	* Returns the Due Date Time TOD.
	* @return String
	* @see #setDueDateTimeTOD(String)
	*/
	public String getDueDateTimeTOD() {
		// A string with default "00:00"; no format check is made here, so any text, or null, is
		// stored as given.
		return dueDateTimeTOD;
	}

	/**
	* Sets the Due Date Time TOD.
	* @param dueDateTimeTOD The Due Date Time TOD to set
	* @see #getDueDateTimeTOD()
	*/
	public void setDueDateTimeTOD(String dueDateTimeTOD) {
		String oldValue = getDueDateTimeTOD();
		this.dueDateTimeTOD = dueDateTimeTOD;
		firePropertyChange("dueDateTimeTOD", oldValue, dueDateTimeTOD);
	}

	/**
	* Returns the Due Date Custom.
	* @return String
	* @see #setDueDateCustom(String)
	*/
	public String getDueDateCustom() {
		return dueDateCustom;
	}

	/**
	* Sets the Due Date Custom.
	* @param dueDateCustom The Due Date Custom to set
	* @see #getDueDateCustom()
	*/
	public void setDueDateCustom(String dueDateCustom) {
		String oldValue = getDueDateCustom();
		this.dueDateCustom = dueDateCustom;
		// No default, so it is null until set, and no element is written for it until then.
		firePropertyChange("dueDateCustom", oldValue, dueDateCustom);
	}

	/** Access methods for relationship with BPDNote */
	protected abstract List getNotes();
	/**
	 * visitNote casts the result to BPDNoteImpl, so implementations must return that class or null
	 * for unknown ids.
	 */
	protected abstract BpmnNote getNote(BpmnObjectId objectId);


	/**
	* Returns the Office integration.
	* @return BPDOfficeIntegrationImpl
	* @see #setOfficeIntegration(BPDOfficeIntegrationImpl)
	*/
	public BPDOfficeIntegrationImpl getOfficeIntegration() {
		// Non-null on a new object because the field starts with a new BPDOfficeIntegrationImpl;
		// setOfficeIntegration can still store null.
		return officeIntegration;
	}

	/**
	* Sets the Office integration.
	* @param officeIntegration The Office integration to set
	* @see #getOfficeIntegration()
	*/
	public void setOfficeIntegration(BPDOfficeIntegrationImpl officeIntegration) {
		BPDOfficeIntegrationImpl oldValue = getOfficeIntegration();
		this.officeIntegration = officeIntegration;
		// The given object replaces the one created at construction; the previous instance is only
		// reported as the old value, not modified.
		firePropertyChange("officeIntegration", oldValue, officeIntegration);
	}

	/**
	* Returns the Time Schedule Type.
	* @return Integer
	* @see #setTimeScheduleType(Integer)
	*/
	public Integer getTimeScheduleType() {
		return timeScheduleType;
	}

	/**
	* Sets the Time Schedule Type.
	* @param timeScheduleType The Time Schedule Type to set
	* @see #getTimeScheduleType()
	*/
	public void setTimeScheduleType(Integer timeScheduleType) {
		Integer oldValue = getTimeScheduleType();
		this.timeScheduleType = timeScheduleType;
		// Default 0, the same default as the holiday and timezone type fields; each type is
		// independent of its matching name or expression field in this class.
		firePropertyChange("timeScheduleType", oldValue, timeScheduleType);
	}

	/**
	* Returns the Time Schedule Expression.
	* @return String
	* @see #setTimeScheduleExpression(String)
	*/
	public String getTimeScheduleExpression() {
		return timeScheduleExpression;
	}

	/**
	* Sets the Time Schedule Expression.
	* @param timeScheduleExpression The Time Schedule Expression to set
	* @see #getTimeScheduleExpression()
	*/
	public void setTimeScheduleExpression(String timeScheduleExpression) {
		String oldValue = getTimeScheduleExpression();
		this.timeScheduleExpression = timeScheduleExpression;
		// Stored as text and written to XML only when non-null; no relation to timeScheduleType is
		// enforced when setting it.
		firePropertyChange("timeScheduleExpression", oldValue, timeScheduleExpression);
	}

	/**
	* Returns the Time Schedule Name.
	* @return String
	* @see #setTimeScheduleName(String)
	*/
	public String getTimeScheduleName() {
		return timeScheduleName;
	}

	/**
	* Sets the Time Schedule Name.
	* @param timeScheduleName The Time Schedule Name to set
	* @see #getTimeScheduleName()
	*/
	public void setTimeScheduleName(String timeScheduleName) {
		String oldValue = getTimeScheduleName();
		this.timeScheduleName = timeScheduleName;
		// Like the other schedule strings, a null name removes the element from written XML rather
		// than writing an empty one.
		firePropertyChange("timeScheduleName", oldValue, timeScheduleName);
	}

	/**
	* Returns the Holiday Schedule Name.
	* @return String
	* @see #setHolidayScheduleName(String)
	*/
	public String getHolidayScheduleName() {
		return holidayScheduleName;
	}

	/**
	* Sets the Holiday Schedule Name.
	* @param holidayScheduleName The Holiday Schedule Name to set
	* @see #getHolidayScheduleName()
	*/
	public void setHolidayScheduleName(String holidayScheduleName) {
		String oldValue = getHolidayScheduleName();
		this.holidayScheduleName = holidayScheduleName;
		firePropertyChange("holidayScheduleName", oldValue, holidayScheduleName);
	}

	/**
	* Returns the Holiday Schedule Type.
	* @return Integer
	* @see #setHolidayScheduleType(Integer)
	*/
	public Integer getHolidayScheduleType() {
		return holidayScheduleType;
	}

	/**
	* Sets the Holiday Schedule Type.
	* @param holidayScheduleType The Holiday Schedule Type to set
	* @see #getHolidayScheduleType()
	*/
	public void setHolidayScheduleType(Integer holidayScheduleType) {
		Integer oldValue = getHolidayScheduleType();
		this.holidayScheduleType = holidayScheduleType;
		// Default 0; setting a type here does not clear or require the holiday schedule name or
		// expression.
		firePropertyChange("holidayScheduleType", oldValue, holidayScheduleType);
	}

	/**
	* Returns the Holiday Schedule Expression.
	* @return String
	* @see #setHolidayScheduleExpression(String)
	*/
	public String getHolidayScheduleExpression() {
		return holidayScheduleExpression;
	}

	/**
	* Sets the Holiday Schedule Expression.
	* @param holidayScheduleExpression The Holiday Schedule Expression to set
	* @see #getHolidayScheduleExpression()
	*/
	public void setHolidayScheduleExpression(String holidayScheduleExpression) {
		String oldValue = getHolidayScheduleExpression();
		this.holidayScheduleExpression = holidayScheduleExpression;
		// Stored without parsing; the class never evaluates any of its expression properties.
		firePropertyChange("holidayScheduleExpression", oldValue, holidayScheduleExpression);
	}

	/**
	* Returns the Timezone.
	* @return String
	* @see #setTimezone(String)
	*/
	public String getTimezone() {
		return timezone;
	}

	/**
	* Sets the Timezone.
	* @param timezone The Timezone to set
	* @see #getTimezone()
	*/
	public void setTimezone(String timezone) {
		String oldValue = getTimezone();
		this.timezone = timezone;
		// The timezone is a free-form string; no identifier check is made when storing it.
		firePropertyChange("timezone", oldValue, timezone);
	}

	/**
	* Returns the Timezone Type.
	* @return Integer
	* @see #setTimezoneType(Integer)
	*/
	public Integer getTimezoneType() {
		return timezoneType;
	}

	/**
	* Sets the Timezone Type.
	* @param timezoneType The Timezone Type to set
	* @see #getTimezoneType()
	*/
	public void setTimezoneType(Integer timezoneType) {
		Integer oldValue = getTimezoneType();
		this.timezoneType = timezoneType;
		// Default 0, and null is accepted like every other Integer property of the diagram.
		firePropertyChange("timezoneType", oldValue, timezoneType);
	}

	/**
	* Returns the Timezone Expression.
	* @return String
	* @see #setTimezoneExpression(String)
	*/
	public String getTimezoneExpression() {
		return timezoneExpression;
	}

	/**
	* Sets the Timezone Expression.
	* @param timezoneExpression The Timezone Expression to set
	* @see #getTimezoneExpression()
	*/
	public void setTimezoneExpression(String timezoneExpression) {
		String oldValue = getTimezoneExpression();
		this.timezoneExpression = timezoneExpression;
		// Last of the setters; like the others it passes old and new values to firePropertyChange
		// after the field is updated.
		firePropertyChange("timezoneExpression", oldValue, timezoneExpression);
	}

	/** marshalling */
	@Override
	public void propertiesToXML(Element element) {
		// Writes the superclass properties first, then one element per property in the same order
		// as getPropertyNames. Each helper adds nothing for a null value, so an unset property is
		// absent from the XML rather than written empty. Child scenarios, flows, pools and notes
		// are not written here; visitChildren handles them.
		super.propertiesToXML(element);		
    	nameToXML(element);
		dimensionToXML(element);
		versionToXML(element);
		authorToXML(element);
		isTrackingEnabledToXML(element);
		isSpcEnabledToXML(element);
		languageToXML(element);
		expressionLanguageToXML(element);
		queryLanguageToXML(element);
		creationDateToXML(element);
		modificationDateToXML(element);
		participantRefToXML(element);
		businessDataParticipantRefToXML(element);
		perfMetricParticipantRefToXML(element);
		metricSettingsToXML(element);
		currentSimulationScenarioIdToXML(element);
		instanceNameExpressionToXML(element);
		dueDateTypeToXML(element);
		dueDateTimeToXML(element);
		dueDateTimeResolutionToXML(element);
		dueDateTimeTODToXML(element);
		dueDateCustomToXML(element);
		officeIntegrationToXML(element);
		timeScheduleTypeToXML(element);
		timeScheduleExpressionToXML(element);
		timeScheduleNameToXML(element);
		holidayScheduleNameToXML(element);
		holidayScheduleTypeToXML(element);
		holidayScheduleExpressionToXML(element);
		timezoneToXML(element);
		timezoneTypeToXML(element);
		timezoneExpressionToXML(element);
	}

	@Override
	protected void nameToXML(Element parent) {
	    // Overrides an inherited writer; this version adds a name element only for a non-null
	    // name, with the content produced by XMLHelper.toXML. Each writer's element name must
	    // match the one its FromXML reader looks up, or the value is lost on reload.
	    String value = getName();
	    if (value != null) {
	        Element element = new Element("name");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * dimension starts null and has no setter, so a newly constructed diagram writes no dimension
	 * element until dimensionFromXML or a subclass has assigned the field.
	 */
	protected void dimensionToXML(Element parent) {
		BPDViewSize value = getDimension();
	    if (value != null) {
	        Element element = new Element("dimension");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void versionToXML(Element parent) {
	    String value = getVersion();
	    if (value != null) {
	        Element element = new Element("version");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void authorToXML(Element parent) {
	    String value = getAuthor();
	    if (value != null) {
	        Element element = new Element("author");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * With the default FALSE the element is written; only an explicit null suppresses it, and the
	 * reader then restores FALSE.
	 */
	protected void isTrackingEnabledToXML(Element parent) {
		Boolean value = getIsTrackingEnabled();
	    if (value != null) {
	        Element element = new Element("isTrackingEnabled");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void isSpcEnabledToXML(Element parent) {
		Boolean value = getIsSpcEnabled();
	    if (value != null) {
	        Element element = new Element("isSpcEnabled");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void languageToXML(Element parent) {
	    String value = getLanguage();
	    if (value != null) {
	        Element element = new Element("language");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void expressionLanguageToXML(Element parent) {
	    String value = getExpressionLanguage();
	    if (value != null) {
	        Element element = new Element("expressionLanguage");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void queryLanguageToXML(Element parent) {
	    String value = getQueryLanguage();
	    if (value != null) {
	        Element element = new Element("queryLanguage");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * Both dates default to the construction time, so a new diagram always writes them unless a
	 * setter has cleared them with null.
	 */
	protected void creationDateToXML(Element parent) {
		Date value = getCreationDate();
	    if (value != null) {
	        Element element = new Element("creationDate");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void modificationDateToXML(Element parent) {
		Date value = getModificationDate();
	    if (value != null) {
	        Element element = new Element("modificationDate");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * The raw Reference type is used for the local value; the element name participantRef is the
	 * same one participantRefFromXML looks up.
	 */
	protected void participantRefToXML(Element parent) {
		Reference value = getParticipantRef();
	    if (value != null) {
	        Element element = new Element("participantRef");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void businessDataParticipantRefToXML(Element parent) {
		Reference value = getBusinessDataParticipantRef();
        if (value != null) {
	        Element element = new Element("businessDataParticipantRef");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
        }
	}

	protected void perfMetricParticipantRefToXML(Element parent) {
		Reference value = getPerfMetricParticipantRef();
        if (value != null) {
	        Element element = new Element("perfMetricParticipantRef");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
        }
	}

	/**
	 * A fresh diagram always has metric settings, so this element is written unless
	 * setMetricSettings stored null.
	 */
	protected void metricSettingsToXML(Element parent) {
		MultipleMetricSettings value = getMetricSettings();
	    if (value != null) {
	        Element element = new Element("metricSettings");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * Writes only the id; the scenario itself is written separately as a child by
	 * visitSimulationScenario.
	 */
	protected void currentSimulationScenarioIdToXML(Element parent) {
		BpmnObjectId value = getCurrentSimulationScenarioId();
	    if (value != null) {
	        Element element = new Element("currentSimulationScenarioId");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void instanceNameExpressionToXML(Element parent) {
	    String value = getInstanceNameExpression();
	    if (value != null) {
	        Element element = new Element("instanceNameExpression");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * The default 0 is non-null, so a new diagram writes the element with that value.
	 */
	protected void dueDateTypeToXML(Element parent) {
	    Integer value = getDueDateType();
	    if (value != null) {
	        Element element = new Element("dueDateType");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void dueDateTimeToXML(Element parent) {
	    String value = getDueDateTime();
	    if (value != null) {
	        Element element = new Element("dueDateTime");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void dueDateTimeResolutionToXML(Element parent) {
	    Integer value = getDueDateTimeResolution();
	    if (value != null) {
	        Element element = new Element("dueDateTimeResolution");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void dueDateTimeTODToXML(Element parent) {
	    String value = getDueDateTimeTOD();
	    if (value != null) {
	        Element element = new Element("dueDateTimeTOD");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void dueDateCustomToXML(Element parent) {
	    String value = getDueDateCustom();
	    if (value != null) {
	        Element element = new Element("dueDateCustom");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * Present by default because the field starts with a new object, so a new diagram writes this
	 * element.
	 */
	protected void officeIntegrationToXML(Element parent) {
		BPDOfficeIntegrationImpl value = getOfficeIntegration();
	    if (value != null) {
	        Element element = new Element("officeIntegration");
      	XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void timeScheduleTypeToXML(Element parent) {
	    Integer value = getTimeScheduleType();
	    if (value != null) {
	        Element element = new Element("timeScheduleType");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void timeScheduleExpressionToXML(Element parent) {
	    String value = getTimeScheduleExpression();
	    if (value != null) {
	        Element element = new Element("timeScheduleExpression");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void timeScheduleNameToXML(Element parent) {
	    String value = getTimeScheduleName();
	    if (value != null) {
	        Element element = new Element("timeScheduleName");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void holidayScheduleNameToXML(Element parent) {
	    String value = getHolidayScheduleName();
	    if (value != null) {
	        Element element = new Element("holidayScheduleName");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void holidayScheduleTypeToXML(Element parent) {
	    Integer value = getHolidayScheduleType();
	    if (value != null) {
	        Element element = new Element("holidayScheduleType");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void holidayScheduleExpressionToXML(Element parent) {
	    String value = getHolidayScheduleExpression();
	    if (value != null) {
	        Element element = new Element("holidayScheduleExpression");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void timezoneToXML(Element parent) {
	    String value = getTimezone();
	    if (value != null) {
	        Element element = new Element("timezone");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	protected void timezoneTypeToXML(Element parent) {
	    Integer value = getTimezoneType();
	    if (value != null) {
	        Element element = new Element("timezoneType");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}

	/**
	 * Last writer in the fixed order; any new property needs a writer added to propertiesToXML and
	 * a matching reader in propertiesFromXML.
	 */
	protected void timezoneExpressionToXML(Element parent) {
	    String value = getTimezoneExpression();
	    if (value != null) {
	        Element element = new Element("timezoneExpression");
	        XMLHelper.toXML(element, value);
	        parent.addContent(element);
	    }
	}





	/** unmarshalling */
	@Override
	public void propertiesFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		// Reads the superclass properties, then each property from its same-named child element,
		// in the same order as propertiesToXML. Every reader assigns the field directly instead of
		// calling the setter, so loading makes no firePropertyChange calls. When an element is
		// absent the current value stays, except for the two boolean flags, which fall back to
		// FALSE.
		super.propertiesFromXML(element);
		nameFromXML(element);
		dimensionFromXML(element);
		versionFromXML(element);
		authorFromXML(element);
		isTrackingEnabledFromXML(element);
		isSpcEnabledFromXML(element);
		languageFromXML(element);
		expressionLanguageFromXML(element);
		queryLanguageFromXML(element);
		creationDateFromXML(element);
		modificationDateFromXML(element);
		participantRefFromXML(element);
		businessDataParticipantRefFromXML(element);
		perfMetricParticipantRefFromXML(element);
		metricSettingsFromXML(element);
		currentSimulationScenarioIdFromXML(element);
		instanceNameExpressionFromXML(element);
		dueDateTypeFromXML(element);
		dueDateTimeFromXML(element);
		dueDateTimeResolutionFromXML(element);
		dueDateTimeTODFromXML(element);
		dueDateCustomFromXML(element);
		officeIntegrationFromXML(element);
		timeScheduleTypeFromXML(element);
		timeScheduleExpressionFromXML(element);
		timeScheduleNameFromXML(element);
		holidayScheduleNameFromXML(element);
		holidayScheduleTypeFromXML(element);
		holidayScheduleExpressionFromXML(element);
		timezoneFromXML(element);
		timezoneTypeFromXML(element);
		timezoneExpressionFromXML(element);
	}

	@Override
	protected void nameFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		// JDOM's getChild returns only the first direct child with that name and no namespace;
		// nested or repeated name elements are ignored.
		Element child = element.getChild("name");
		if (child!=null) {
			name = XMLHelper.stringFromXML(child);
		}
	}

	protected void dimensionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("dimension");
		if (child!=null)	{
			// Unlike the other readers, this one passes this diagram to XMLHelper together with
			// the element.
			dimension = XMLHelper.bPDViewSizeFromXML(this, child);
		}
	}

	protected void versionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("version");
		if (child!=null) {
			version = XMLHelper.stringFromXML(child);
		}
	}

	protected void authorFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("author");
		if (child!=null) {
			author = XMLHelper.stringFromXML(child);
		}
	}

	protected void isTrackingEnabledFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("isTrackingEnabled");
		if (child!=null) {
			// A missing element resets the flag to FALSE instead of keeping the current value. For
			// example, a diagram holding TRUE that reads XML without this element ends with FALSE.
			isTrackingEnabled = XMLHelper.BooleanFromXML(child);
		} else {
		    isTrackingEnabled = Boolean.FALSE;
		}
	}

	protected void isSpcEnabledFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("isSpcEnabled");
		if (child!=null) {
			// Same rule as the tracking flag: element present means the helper's parsed value,
			// element absent means FALSE.
			isSpcEnabled = XMLHelper.BooleanFromXML(child);
		} else {
		    isSpcEnabled = Boolean.FALSE;
		}
	}

	protected void languageFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("language");
		if (child!=null) {
			language = XMLHelper.stringFromXML(child);
		}
	}

	protected void expressionLanguageFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("expressionLanguage");
		if (child!=null) {
			expressionLanguage = XMLHelper.stringFromXML(child);
		}
	}

	protected void queryLanguageFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("queryLanguage");
		if (child!=null) {
			queryLanguage = XMLHelper.stringFromXML(child);
		}
	}

	protected void creationDateFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("creationDate");
		if (child!=null)	{
			// Without the element the field keeps its current value, which on a freshly
			// constructed object is the moment of construction rather than a stored date.
			creationDate = XMLHelper.dateFromXML(child);
		}
	}

	protected void modificationDateFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("modificationDate");
		if (child!=null)	{
			modificationDate = XMLHelper.dateFromXML(child);
		}
	}

	protected void participantRefFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("participantRef");
		if (child!=null)	{
			// All three participant readers pass POType.Participant to the helper as the reference
			// type, matching the declared type of the fields.
			participantRef = XMLHelper.referenceFromXML(POType.Participant, child);
		}
	}

	protected void businessDataParticipantRefFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("businessDataParticipantRef");
		if (child!=null)	{
			businessDataParticipantRef = XMLHelper.referenceFromXML(POType.Participant, child);
		}
	}

	protected void perfMetricParticipantRefFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("perfMetricParticipantRef");
		if (child!=null)	{
			perfMetricParticipantRef = XMLHelper.referenceFromXML(POType.Participant, child);
		}
	}

	protected void metricSettingsFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("metricSettings");
		if (child!=null)	{
			// The field is reassigned to the helper's result; anything that held the previous
			// settings object keeps it, and no change is reported.
			metricSettings = XMLHelper.multipleMetricSettingsFromXML(child);
		}
	}

	protected void currentSimulationScenarioIdFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("currentSimulationScenarioId");
		if (child!=null)	{
			// Reads only the id; the scenario it names is matched separately when children are
			// visited.
			currentSimulationScenarioId = XMLHelper.bpmnObjectIdFromXML(child);
		}
	}

	protected void instanceNameExpressionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("instanceNameExpression");
		if (child!=null) {
			instanceNameExpression = XMLHelper.stringFromXML(child);
		}
	}

	protected void dueDateTypeFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("dueDateType");
		if (child!=null) {
			// The helper's Integer result replaces the default 0 only when the element exists.
			dueDateType = XMLHelper.integerFromXML(child);
		}
	}

	protected void dueDateTimeFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("dueDateTime");
		if (child!=null) {
			dueDateTime = XMLHelper.stringFromXML(child);
		}
	}

	protected void dueDateTimeResolutionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("dueDateTimeResolution");
		if (child!=null) {
			dueDateTimeResolution = XMLHelper.integerFromXML(child);
		}
	}

	protected void dueDateTimeTODFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("dueDateTimeTOD");
		if (child!=null) {
			dueDateTimeTOD = XMLHelper.stringFromXML(child);
		}
	}

	protected void dueDateCustomFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("dueDateCustom");
		if (child!=null) {
			dueDateCustom = XMLHelper.stringFromXML(child);
		}
	}

	protected void officeIntegrationFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("officeIntegration");
		if (child!=null)	{
			// The object read from XML replaces the one created at construction; with no element
			// the original default object stays.
			officeIntegration = XMLHelper.bPDOfficeIntegrationImplFromXML(child);
		}
	}

	protected void timeScheduleTypeFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("timeScheduleType");
		if (child!=null) {
			timeScheduleType = XMLHelper.integerFromXML(child);
		}
	}

	protected void timeScheduleExpressionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("timeScheduleExpression");
		if (child!=null) {
			timeScheduleExpression = XMLHelper.stringFromXML(child);
		}
	}

	protected void timeScheduleNameFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("timeScheduleName");
		if (child!=null) {
			timeScheduleName = XMLHelper.stringFromXML(child);
		}
	}

	protected void holidayScheduleNameFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("holidayScheduleName");
		if (child!=null) {
			holidayScheduleName = XMLHelper.stringFromXML(child);
		}
	}

	protected void holidayScheduleTypeFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("holidayScheduleType");
		if (child!=null) {
			holidayScheduleType = XMLHelper.integerFromXML(child);
		}
	}

	protected void holidayScheduleExpressionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("holidayScheduleExpression");
		if (child!=null) {
			holidayScheduleExpression = XMLHelper.stringFromXML(child);
		}
	}

	protected void timezoneFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("timezone");
		if (child!=null) {
			timezone = XMLHelper.stringFromXML(child);
		}
	}

	protected void timezoneTypeFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("timezoneType");
		if (child!=null) {
			// As with the other type fields, a missing element leaves the current value, so a
			// fresh object keeps 0.
			timezoneType = XMLHelper.integerFromXML(child);
		}
	}

	protected void timezoneExpressionFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Element child = element.getChild("timezoneExpression");
		if (child!=null) {
			timezoneExpression = XMLHelper.stringFromXML(child);
		}
	}






	/** marshalling children */
	@Override
	public void visitChildren(BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		// Walks the superclass children first, then scenarios, flows, pools and notes. Each child
		// is handed to the visitor with a tag ("simulationScenario", "flow", "pool", "note") that
		// the reading overload below looks up again with getChildren, so the two sets of names
		// must stay in step.
		super.visitChildren(visitor);
		visitSimulationScenario(visitor);
		visitFlow(visitor);
		visitPool(visitor);
		visitNote(visitor);
	}

	/** unmarshalling children */
	@Override
	public void visitChildren(Element element, BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		// Reconciles each child collection with the XML in the same order as writing: superclass
		// children, then scenarios, flows, pools and notes. Each step may create or remove
		// children, so the live lists change while this runs.
		super.visitChildren(element, visitor);
		visitSimulationScenario(element, visitor);
		visitFlow(element, visitor);
		visitPool(element, visitor);
		visitNote(element, visitor);
	}



	/** marshalling children */
	protected void visitSimulationScenario(BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		// Indexes the live list by position and casts each entry to BPDSimulationScenarioImpl; a
		// null list throws NullPointerException here, whereas validate skips a null list.
		List hosts = getSimulationScenarios();
		for (int i=0; i<hosts.size(); i++) {
			BPDSimulationScenarioImpl host = (BPDSimulationScenarioImpl)hosts.get(i);
			host.accept("simulationScenario", visitor);
		}
	}

	/** unmarshalling children */
	protected abstract BPDSimulationScenarioImpl createForRestoreSimulationScenario(BPDObjectIdImpl objectId, Element element) throws com.alvilin.bpd.model.bpmn.BpmnException;

	protected void visitSimulationScenario(Element element, BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		// Starts from the ids of all scenarios currently present. Each XML child whose scenario
		// already exists removes that id from the set, so ids left after the loop name scenarios
		// absent from the XML, and those are removed. Example: existing A and B, XML holding B and
		// C: B is updated in place, C is created, A is removed.
		Set existingIds = getIdsOfExistingObjects(getSimulationScenarios());
		List children = element.getChildren("simulationScenario");
		for (int i=0; i<children.size(); i++) {
			Element child = (Element) children.get(i);
			// Points the visitor at the child element being processed; the final setParentElement
			// call restores the diagram element. If an exception escapes mid-loop, the visitor is
			// left pointing at the child.
			visitor.setParentElement(child);
			// getOrCreateObjectId supplies the id used both for the lookup and, when nothing is
			// found, for building the missing scenario.
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);
			BPDSimulationScenarioImpl simulationScenario = getSimulationScenario(objectId);
			if (simulationScenario != null) {
				// The id removed is the scenario's own BpmnId rather than the parsed objectId, so
				// the set must hold the same kind of id that getBpmnId returns for the match to
				// take effect.
				existingIds.remove(simulationScenario.getBpmnId());
				simulationScenario.accept(child, visitor);
			} else {
				// A scenario not found is built by the subclass factory from the id and element,
				// then fills itself from the same child element through accept.
				createForRestoreSimulationScenario(objectId, child).accept(child, visitor);
			}
		}
		// Cleanup waits until every XML child has been processed, so a scenario matched anywhere
		// in the XML keeps its id out of the set. Each leftover id is looked up again and removed
		// only if still found.
		for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
			BpmnObjectId objectId = (BpmnObjectId)iterator.next();
			BPDSimulationScenarioImpl bpmnObjectImpl = getSimulationScenario(objectId);
			if (bpmnObjectImpl != null) {
				bpmnObjectImpl.remove();
			}
		}
		// Restores the diagram element as the visitor's parent so the next child collection is
		// read in the right context.
		visitor.setParentElement(element);
	}




	/** marshalling children */
	protected void visitFlow(BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		List hosts = getFlows();
		for (int i=0; i<hosts.size(); i++) {
			// Each entry is cast to BPDFlowImpl, so the list from getFlows must hold only that
			// class.
			BPDFlowImpl host = (BPDFlowImpl)hosts.get(i);
			host.accept("flow", visitor);
		}
	}

	/** unmarshalling children */
	protected abstract BPDFlowImpl createForRestoreFlow(BPDObjectIdImpl objectId, Element element) throws com.alvilin.bpd.model.bpmn.BpmnException;

	/**
	 * Same reconciliation as for scenarios, keyed on elements named flow: matched flows are
	 * updated, unmatched XML elements become new flows through createForRestoreFlow, and flows
	 * missing from the XML are removed after the loop.
	 */
	protected void visitFlow(Element element, BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Set existingIds = getIdsOfExistingObjects(getFlows());
		List children = element.getChildren("flow");
		for (int i=0; i<children.size(); i++) {
			Element child = (Element) children.get(i);
			visitor.setParentElement(child);
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);

			// getFlow is declared to return BpmnFlow, so its result is cast before use; null
			// passes the cast and leads to creation.
			BPDFlowImpl flow = (BPDFlowImpl)getFlow(objectId);
			if (flow!=null) {
				existingIds.remove(flow.getBpmnId());
				flow.accept(child, visitor);
			}
			else {
				createForRestoreFlow(objectId, child).accept(child, visitor);
			}
		}
		// Leftover ids are resolved again through getFlow; an id that no longer resolves is
		// skipped rather than treated as an error.
		for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
			BpmnObjectId objectId = (BpmnObjectId)iterator.next();
			BPDFlowImpl bpmnObjectImpl = (BPDFlowImpl)getFlow(objectId);
			if (bpmnObjectImpl!=null) {
				bpmnObjectImpl.remove();
			}
		}
		// Resetting the parent element here keeps pools and notes, visited next, from seeing the
		// last flow element as their context.
		visitor.setParentElement(element);
	}






	/** marshalling children */
	protected void visitPool(BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		List hosts = getPools();
		for (int i=0; i<hosts.size(); i++) {
			// Pools are cast to BPDPoolImpl and visited under the tag pool, the same tag
			// visitPool(Element, ...) reads.
			BPDPoolImpl host = (BPDPoolImpl)hosts.get(i);
			host.accept("pool", visitor);
		}
	}

	/** unmarshalling children */
	protected abstract BPDPoolImpl createForRestorePool(BPDObjectIdImpl objectId, Element element) throws com.alvilin.bpd.model.bpmn.BpmnException;

	/**
	 * Reconciles pools with the XML exactly as flows are: existing ids collected, matched pools
	 * updated, new ones created through createForRestorePool, leftovers removed.
	 */
	protected void visitPool(Element element, BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Set existingIds = getIdsOfExistingObjects(getPools());
		List children = element.getChildren("pool");
		for (int i=0; i<children.size(); i++) {
			Element child = (Element) children.get(i);
			visitor.setParentElement(child);
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);

			// A null lookup result means no live pool has this id yet, which leads to creation in
			// the else branch.
			BPDPoolImpl pool = (BPDPoolImpl)getPool(objectId);
			if (pool!=null) {
				existingIds.remove(pool.getBpmnId());
				pool.accept(child, visitor);
			}
			else {
				createForRestorePool(objectId, child).accept(child, visitor);
			}
		}
		// Removal runs only after all pool elements are handled, so the order of pools in the XML
		// does not affect which ones survive.
		for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
			BpmnObjectId objectId = (BpmnObjectId)iterator.next();
			BPDPoolImpl bpmnObjectImpl = (BPDPoolImpl)getPool(objectId);
			if (bpmnObjectImpl!=null) {
				bpmnObjectImpl.remove();
			}
		}
		visitor.setParentElement(element);
	}






	/** marshalling children */
	protected void visitNote(BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		List hosts = getNotes();
		for (int i=0; i<hosts.size(); i++) {
			// Notes are cast to BPDNoteImpl and visited under the tag note, last in the fixed
			// child order.
			BPDNoteImpl host = (BPDNoteImpl)hosts.get(i);
			host.accept("note", visitor);
		}
	}

	/** unmarshalling children */
	protected abstract BPDNoteImpl createForRestoreNote(BPDObjectIdImpl objectId, Element element) throws com.alvilin.bpd.model.bpmn.BpmnException;

	/**
	 * Same reconciliation for notes: an element whose id matches a live note updates it, other
	 * elements create notes through createForRestoreNote, and notes absent from the XML are
	 * removed.
	 */
	protected void visitNote(Element element, BPDVisitor visitor) throws com.alvilin.bpd.model.bpmn.BpmnException {
		Set existingIds = getIdsOfExistingObjects(getNotes());
		List children = element.getChildren("note");
		for (int i=0; i<children.size(); i++) {
			Element child = (Element) children.get(i);
			visitor.setParentElement(child);
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);

			// The lookup result is cast to BPDNoteImpl before use; null passes the cast and leads
			// to creation.
			BPDNoteImpl note = (BPDNoteImpl)getNote(objectId);
			if (note!=null) {
				existingIds.remove(note.getBpmnId());
				note.accept(child, visitor);
			}
			else {
				createForRestoreNote(objectId, child).accept(child, visitor);
			}
		}
		for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
			BpmnObjectId objectId = (BpmnObjectId)iterator.next();
			BPDNoteImpl bpmnObjectImpl = (BPDNoteImpl)getNote(objectId);
			if (bpmnObjectImpl!=null) {
				bpmnObjectImpl.remove();
			}
		}
		// Restores the diagram element as parent after the last child collection, leaving the
		// visitor as it was on entry.
		visitor.setParentElement(element);
	}







	/** clone */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Starts from the object returned by super.clone(); fields not reassigned below still
		// refer to whatever that object holds, which is why mutable members are replaced one by
		// one.
		BPDBusinessProcessDiagramImplAG clone = (BPDBusinessProcessDiagramImplAG)super.clone();
		// Validators cached on the original were bound to it through setModelObject, so they are
		// cleared and the copy builds its own on first use in getPropertyValidator.
		clone.nameValidator = null;
		clone.versionValidator = null;
		clone.authorValidator = null;
		clone.isTrackingEnabledValidator = null;
		clone.isSpcEnabledValidator = null;
		clone.languageValidator = null;
		clone.expressionLanguageValidator = null;
		clone.queryLanguageValidator = null;
		clone.creationDateValidator = null;
		clone.modificationDateValidator = null;
		clone.instanceNameExpressionValidator = null;
		clone.dueDateTypeValidator = null;
		clone.dueDateTimeValidator = null;
		clone.dueDateTimeResolutionValidator = null;
		clone.dueDateTimeTODValidator = null;
		clone.dueDateCustomValidator = null;
		clone.timeScheduleTypeValidator = null;
		clone.timeScheduleExpressionValidator = null;
		clone.timeScheduleNameValidator = null;
		clone.holidayScheduleNameValidator = null;
		clone.holidayScheduleTypeValidator = null;
		clone.holidayScheduleExpressionValidator = null;
		clone.timezoneValidator = null;
		clone.timezoneTypeValidator = null;
		clone.timezoneExpressionValidator = null;
		//clone name - String: no clone

		//clone dimension - BPDViewSize: clone allowed
		if (clone.dimension != null) {
			// dimension is copied through BPDBeanPropertiesImpl.clone(), so at runtime the field
			// must hold a BPDBeanPropertiesImpl or the cast throws ClassCastException.
			clone.dimension = (BPDViewSize)((BPDBeanPropertiesImpl)clone.dimension).clone();
		}

		//clone version - String: no clone
		//clone author - String: no clone

		//clone isTrackingEnabled - Boolean: no clone

		//clone isSpcEnabled - Boolean: no clone

		//clone language - String: no clone
		//clone expressionLanguage - String: no clone
		//clone queryLanguage - String: no clone

		//clone creationDate - Date: clone allowed
		if (clone.creationDate != null) {
			// Dates are mutable, so each is rebuilt from its millisecond value: the copy keeps the
			// same instant, but changing one object's Date no longer affects the other.
			clone.creationDate = new Date(clone.creationDate.getTime());
		}

		//clone modificationDate - Date: clone allowed
		if (clone.modificationDate != null) {
			clone.modificationDate = new Date(clone.modificationDate.getTime());
		}

		//clone participantRef - Reference<POType.Participant>: no clone
		//clone businessDataParticipantRef - Reference<POType.Participant>: no clone
		//clone perfMetricParticipantRef - Reference<POType.Participant>: no clone
		//clone metricSettings - MultipleMetricSettings: clone allowed
		if (clone.metricSettings != null) {
			// The copy gets its own metric settings from MultipleMetricSettings.clone(); null is
			// left as null.
			clone.metricSettings = clone.metricSettings.clone();
		}

		//clone simulationScenarios - List: clone allowed
		ArrayList clonedSimulationScenario = new ArrayList();
		// Each scenario is cloned into a new list in its original order, so index i in the copy
		// matches index i in the original; entries must be BPDBeanPropertiesImpl for the cast to
		// pass.
		for (int i=0; i< clone.simulationScenarios.size(); i++) {
			clonedSimulationScenario.add(((BPDBeanPropertiesImpl)clone.simulationScenarios.get(i)).clone());
		}
		clone.simulationScenarios = clonedSimulationScenario;

		//clone currentSimulationScenarioId - BpmnObjectId: a fresh id is assigned
		clone.currentSimulationScenarioId = BPDBusinessProcessDiagramFactory.getInstance().getNextId();

		//clone instanceNameExpression - String: no clone

		//clone flows - reset to an empty map
		HashMap clonedFlow = new HashMap();
		// Flows are not copied: the copy gets a new empty map in this field, independent of the
		// original's flows.
		clone.flows = clonedFlow;


		//clone pools - reset to an empty list
		ArrayList clonedPool = new ArrayList();
		// Pools are not copied either; the copy's field holds a new empty list.
		clone.pools = clonedPool;


		//clone notes - List: clone allowed
		ArrayList clonedNote = new ArrayList();
		// Notes are cloned one by one, like scenarios, so the copy owns separate note objects in
		// the same order.
		for (int i=0; i< clone.notes.size(); i++) {
			clonedNote.add(((BPDBeanPropertiesImpl)clone.notes.get(i)).clone());
		}
		clone.notes = clonedNote;

		//clone dueDateType - Integer: no clone

		//clone dueDateTime - String: no clone

		//clone dueDateTimeResolution - Integer: no clone

		//clone dueDateTimeTOD - String: no clone

		//clone dueDateCustom - String: no clone

		//clone officeIntegration - BPDOfficeIntegrationImpl: clone allowed
		if (clone.officeIntegration != null) {
			// The copy gets its own office integration object from its clone(); null is left as
			// null.
			clone.officeIntegration = (BPDOfficeIntegrationImpl)clone.officeIntegration.clone();
		}

		//clone timeScheduleType - Integer: no clone

		//clone timeScheduleExpression - String: no clone

		//clone timeScheduleName - String: no clone

		//clone holidayScheduleName - String: no clone

		//clone holidayScheduleType - Integer: no clone

		//clone holidayScheduleExpression - String: no clone

		//clone timezone - String: no clone

		//clone timezoneType - Integer: no clone

		//clone timezoneExpression - String: no clone

		return clone;
	}

	/**
	 * Returns a fully qualified class name as a string, so that class is referenced by name rather
	 * than linked at compile time here; renaming it requires changing this literal.
	 */
	protected String getServerSideValidatorClassName() {
		return "com.alvilin.server.core.validator.BPDServerSideValidator";
	}

	/**
	 * Traverses collections to find dependencies on a given id.
	 */
	@Override
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
		// Builds a path for each child by appending its kind, a colon, its object id and a slash
		// to the incoming location, then lets the child search itself with that path. For example,
		// location "/" and a pool whose object id prints as 7 give "/pool:7/". Scenarios, pools
		// and notes are searched in that order, all adding to the same list.
		Iterator iter = getSimulationScenarios().iterator();
		while (iter.hasNext()) {
			BPDSimulationScenarioImpl o = (BPDSimulationScenarioImpl) iter.next();
			String newlocation = location + "simulationScenario:" + o.getBpmnId().getObjectId() + "/";
			o.internalFindDependencies(sourceId, newlocation, l);
		}
		iter = getPools().iterator();
		while (iter.hasNext()) {
			BPDPoolImpl o = (BPDPoolImpl) iter.next();
			String newlocation = location + "pool:" + o.getBpmnId().getObjectId() + "/";
			o.internalFindDependencies(sourceId, newlocation, l);
		}
		iter = getNotes().iterator();
		while (iter.hasNext()) {
			BPDNoteImpl o = (BPDNoteImpl) iter.next();
			String newlocation = location + "note:" + o.getBpmnId().getObjectId() + "/";
			o.internalFindDependencies(sourceId, newlocation, l);
		}
	}

	/**
	 * Traverses collections to update external dependencies.
	 */
	@Override
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		// Uses |= rather than ||, so every child is updated even after one reports a change; the
		// result is true if any child returned true, and false when there are no scenarios, pools
		// or notes.
		boolean rc = false;
		Iterator iter = getSimulationScenarios().iterator();
		while (iter.hasNext()) {
			BPDSimulationScenarioImpl o = (BPDSimulationScenarioImpl) iter.next();
			rc |= o.updateExternalDependencies(dependencyUpdates);
		}
		iter = getPools().iterator();
		while (iter.hasNext()) {
			BPDPoolImpl o = (BPDPoolImpl) iter.next();
			rc |= o.updateExternalDependencies(dependencyUpdates);
		}
		iter = getNotes().iterator();
		while (iter.hasNext()) {
			BPDNoteImpl o = (BPDNoteImpl) iter.next();
			rc |= o.updateExternalDependencies(dependencyUpdates);
		}
		return rc;
	}

}
