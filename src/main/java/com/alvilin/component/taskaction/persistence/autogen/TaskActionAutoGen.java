/*
 * Holds the persisted settings of one task action and moves them between Java fields, a generic
 * name-based property API, and XML. Reads and writes go through the typed getters and setters, or
 * through getPropertyValue and setPropertyValue, which match the name and then call those same
 * setters. Each setter calls firePropertyChange, and that call records the property name in
 * changedProperties, a set that clearLocalModificationState empties. export writes the XML
 * children that overlay reads back. toXML writes a fuller element set. clonePO builds a new
 * TaskAction by replaying every setter except the id one, then gives the copy a fresh GUID.
 */
package com.alvilin.component.taskaction.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.taskaction.persistence.TaskAction;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * <p>Persistent Object for TaskAction.</p>
 */
public abstract class TaskActionAutoGen extends TWComponentPOImpl<POType.Component.TaskAction>
		implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {
	/**
	 * Property names accepted by getPropertyValidator, getPropertyNames, getPropertyValue and
	 * setPropertyValue, and used as the keys in changedProperties and in toString. Each string is
	 * compared with equals, so a name in different case falls through to the superclass.
	 */
	public static final String PROPERTY_TASK_ACTION_ID = "taskActionId";
	public static final String PROPERTY_CAN_CHANGE_DUE_DATE = "canChangeDueDate";
	public static final String PROPERTY_DUE_IN_OPTION = "dueInOption";
	public static final String PROPERTY_DUE_DATE_INCR_DATA = "dueDateIncrData";
	public static final String PROPERTY_DUE_DATE_FIXED_DATA = "dueDateFixedData";
	public static final String PROPERTY_DUE_DATE_INCR_TYPE = "dueDateIncrType";
	public static final String PROPERTY_DUE_DATE_SPECIFIC_DATE = "dueDateSpecificDate";
	public static final String PROPERTY_IS_CHANGE_STATUS_ACTIVE = "isChangeStatusActive";
	public static final String PROPERTY_NEW_STATUS_OPTION = "newStatusOption";
	public static final String PROPERTY_NEW_STATUS = "newStatus";
	public static final String PROPERTY_IS_PRIORITY_ACTIVE = "isPriorityActive";
	public static final String PROPERTY_PRIORITY_OPTION = "priorityOption";
	public static final String PROPERTY_NEW_PRIORITY_ID = "newPriorityId";
	public static final String PROPERTY_NEW_PRIORITY_SCRIPT = "newPriorityScript";
	public static final String PROPERTY_IS_SUBJECT_ACTIVE = "isSubjectActive";
	public static final String PROPERTY_SUBJECT_OPTION = "subjectOption";
	public static final String PROPERTY_SUBJECT_SCRIPT = "subjectScript";
	public static final String PROPERTY_IS_NARRATIVE_ACTIVE = "isNarrativeActive";
	public static final String PROPERTY_NARRATIVE_OPTION = "narrativeOption";
	public static final String PROPERTY_NARRATIVE_SCRIPT = "narrativeScript";
	public static final String PROPERTY_IS_IGNORE_EXCEPTION = "isIgnoreException";
	public static final String PROPERTY_SUSPEND_PROCESS = "suspendProcess";
	public static final String PROPERTY_IS_ACTION_OTHER_TASK = "isActionOtherTask";
	public static final String PROPERTY_OTHER_TASK_ID = "otherTaskId";
	public static final String PROPERTY_IS_REASSIGN_ACTIVE = "isReassignActive";
	public static final String PROPERTY_REASSIGN_OPTION = "reassignOption";
	public static final String PROPERTY_REASSIGN_TO = "reassignTo";
	public static final String PROPERTY_TIME_SCHEDULE_NAME = "timeScheduleName";
	public static final String PROPERTY_HOLIDAY_SCHEDULE_NAME = "holidayScheduleName";
	public static final String PROPERTY_TIMEZONE = "timezone";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * XML child element names used by export, overlay and toXML. Each holds the same string as its
	 * PROPERTY_ twin, but export and overlay use only these constants, so renaming one set alone
	 * would split the XML name from the property name.
	 */
	public static final String TAG_TASK_ACTION_ID = "taskActionId";
	public static final String TAG_CAN_CHANGE_DUE_DATE = "canChangeDueDate";
	public static final String TAG_DUE_IN_OPTION = "dueInOption";
	public static final String TAG_DUE_DATE_INCR_DATA = "dueDateIncrData";
	public static final String TAG_DUE_DATE_FIXED_DATA = "dueDateFixedData";
	public static final String TAG_DUE_DATE_INCR_TYPE = "dueDateIncrType";
	public static final String TAG_DUE_DATE_SPECIFIC_DATE = "dueDateSpecificDate";
	public static final String TAG_IS_CHANGE_STATUS_ACTIVE = "isChangeStatusActive";
	public static final String TAG_NEW_STATUS_OPTION = "newStatusOption";
	public static final String TAG_NEW_STATUS = "newStatus";
	public static final String TAG_IS_PRIORITY_ACTIVE = "isPriorityActive";
	public static final String TAG_PRIORITY_OPTION = "priorityOption";
	public static final String TAG_NEW_PRIORITY_ID = "newPriorityId";
	public static final String TAG_NEW_PRIORITY_SCRIPT = "newPriorityScript";
	public static final String TAG_IS_SUBJECT_ACTIVE = "isSubjectActive";
	public static final String TAG_SUBJECT_OPTION = "subjectOption";
	public static final String TAG_SUBJECT_SCRIPT = "subjectScript";
	public static final String TAG_IS_NARRATIVE_ACTIVE = "isNarrativeActive";
	public static final String TAG_NARRATIVE_OPTION = "narrativeOption";
	public static final String TAG_NARRATIVE_SCRIPT = "narrativeScript";
	public static final String TAG_IS_IGNORE_EXCEPTION = "isIgnoreException";
	public static final String TAG_SUSPEND_PROCESS = "suspendProcess";
	public static final String TAG_IS_ACTION_OTHER_TASK = "isActionOtherTask";
	public static final String TAG_OTHER_TASK_ID = "otherTaskId";
	public static final String TAG_IS_REASSIGN_ACTIVE = "isReassignActive";
	public static final String TAG_REASSIGN_OPTION = "reassignOption";
	public static final String TAG_REASSIGN_TO = "reassignTo";
	public static final String TAG_TIME_SCHEDULE_NAME = "timeScheduleName";
	public static final String TAG_HOLIDAY_SCHEDULE_NAME = "holidayScheduleName";
	public static final String TAG_TIMEZONE = "timezone";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";


	/**
	 * Primary identifier of this object; getId and setId read and write it through the typed
	 * accessors. clonePO does not copy it, and overlay does not set it.
	 */
	protected ID<POType.Component.TaskAction> taskActionId;
	/**
	 * Validator fields are transient and start as null. getPropertyValidator creates each one on
	 * first request, so after Java deserialization they are null again and are rebuilt on demand.
	 */
	protected transient BigDecimalPropertyValidator taskActionIdValidator;

	/**
	 * Boolean settings are primitives that default to false. The name-based API boxes them:
	 * getPropertyValue returns Boolean.TRUE or Boolean.FALSE, and setPropertyValue unboxes its
	 * argument.
	 */
	protected boolean canChangeDueDate;
	protected transient BooleanPropertyValidator canChangeDueDateValidator;

	/**
	 * BigDecimal settings may be null. Any null before or after a set counts as a change in
	 * firePropertyChange.
	 */
	protected BigDecimal dueInOption;
	protected transient BigDecimalPropertyValidator dueInOptionValidator;

	protected String dueDateIncrData;
	protected transient StringPropertyValidator dueDateIncrDataValidator;

	protected String dueDateFixedData;
	protected transient StringPropertyValidator dueDateFixedDataValidator;

	protected BigDecimal dueDateIncrType;
	protected transient BigDecimalPropertyValidator dueDateIncrTypeValidator;

	protected String dueDateSpecificDate;
	protected transient StringPropertyValidator dueDateSpecificDateValidator;

	protected boolean isChangeStatusActive;
	protected transient BooleanPropertyValidator isChangeStatusActiveValidator;

	protected BigDecimal newStatusOption;
	protected transient BigDecimalPropertyValidator newStatusOptionValidator;

	/**
	 * getPropertyValidator configures the validator for this field with setLength(2), the shortest
	 * length given to any string field here.
	 */
	protected String newStatus;
	protected transient StringPropertyValidator newStatusValidator;

	protected boolean isPriorityActive;
	protected transient BooleanPropertyValidator isPriorityActiveValidator;

	protected BigDecimal priorityOption;
	protected transient BigDecimalPropertyValidator priorityOptionValidator;

	/**
	 * Has no validator field, so getPropertyValidator passes this name on to the superclass.
	 * overlay reads it with ExportImportUtil.getID typed as POType.Priority, not with getString.
	 */
	protected ID<POType.Priority> newPriorityId;

	protected String newPriorityScript;
	protected transient StringPropertyValidator newPriorityScriptValidator;

	protected boolean isSubjectActive;
	protected transient BooleanPropertyValidator isSubjectActiveValidator;

	protected BigDecimal subjectOption;
	protected transient BigDecimalPropertyValidator subjectOptionValidator;

	protected String subjectScript;
	protected transient StringPropertyValidator subjectScriptValidator;

	protected boolean isNarrativeActive;
	protected transient BooleanPropertyValidator isNarrativeActiveValidator;

	protected BigDecimal narrativeOption;
	protected transient BigDecimalPropertyValidator narrativeOptionValidator;

	protected String narrativeScript;
	protected transient StringPropertyValidator narrativeScriptValidator;

	protected boolean isIgnoreException;
	protected transient BooleanPropertyValidator isIgnoreExceptionValidator;

	protected boolean suspendProcess;
	protected transient BooleanPropertyValidator suspendProcessValidator;

	protected boolean isActionOtherTask;
	protected transient BooleanPropertyValidator isActionOtherTaskValidator;

	protected String otherTaskId;
	protected transient StringPropertyValidator otherTaskIdValidator;

	protected boolean isReassignActive;
	protected transient BooleanPropertyValidator isReassignActiveValidator;

	protected BigDecimal reassignOption;
	protected transient BigDecimalPropertyValidator reassignOptionValidator;

	protected String reassignTo;
	protected transient StringPropertyValidator reassignToValidator;

	/**
	 * timeScheduleName, holidayScheduleName and timezone have no validator fields. For these names
	 * getPropertyValidator falls through to the superclass.
	 */
	protected String timeScheduleName;

	protected String holidayScheduleName;

	protected String timezone;

	/**
	 * Every new instance gets a generated GUID as soon as it is constructed. overlay then either
	 * keeps the GUID from the XML or generates another one, and clonePO always gives the copy a
	 * new one.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;

	/**
	 * Exposed through the property API and written by export and toXML, but overlay does not read
	 * it back. clonePO copies the same reference to the clone.
	 */
	protected TWUUID versionId;

	/**
	 * lastModified and lastModifiedByUserId appear in toXML, toString, the property API and
	 * clonePO, but export does not write them and overlay does not read them.
	 */
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/** provides a handle to to the versional info for this PO **/
	TWUUID versionSummaryId;

	/**
	 * Names of properties changed since the last clearLocalModificationState. A null set means
	 * nothing is recorded, and isPropertyModified then answers false. It is not transient, so it
	 * goes with the object when it is serialized.
	 */
	protected Set<String> changedProperties;

	@Override
	public ID<POType.Component.TaskAction> getId() {
		// The generic id and taskActionId are the same value, so code that calls getId and code
		// that calls getTaskActionId always agree.
		return getTaskActionId();
	}

	public void setId(ID<POType.Component.TaskAction> newValue) {
		// Goes through setTaskActionId, so setting the id also fires a change and marks
		// taskActionId modified.
		setTaskActionId(newValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		// Adds no checks for the fields declared here. All validation that runs comes from the
		// superclass call.
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
	}

	/**
	 * Builds a fresh list and passes it to internalFindDependencies with this object's id and an
	 * empty location. That method is empty in this class, so the list comes back empty unless a
	 * subclass overrides it.
	 */
	public List<PODependency> getExternalDependencies()  {
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(taskActionId, "", ret);
		return ret;
	}

	/**
	 * Final, so subclasses always report the TaskAction component type, matching the generic type
	 * argument of the superclass.
	 */
	public final POType getPOType() {
		return POType.Component.TaskAction;
	}

	/**
	 * Plain accessors for versionSummaryId with no change notification. Setting it never marks
	 * anything in changedProperties, and clonePO does not copy it.
	 */
	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId( TWUUID versionSummaryId ) {
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * Empty in this class, so it adds nothing to the dependencies list passed in by
	 * getExternalDependencies.
	 */
	@Override
	public void internalFindDependencies(ID sourceId, final String location, final List<PODependency> dependencies) {
	}

	@Override
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		return false;
	}

	/**
	 * Returns one cached validator per property name, creating it on the first call for that name.
	 * Each new validator gets the property name and this object as its model. String validators
	 * also get a length. The chain of equals tests runs in declaration order, and the first match
	 * returns. A null propertyName throws NullPointerException at the first equals call.
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Pattern used by every branch below: the null check makes creation lazy, and later calls
		// for the same name return the same instance.
		if (propertyName.equals(PROPERTY_TASK_ACTION_ID)) {
			if (taskActionIdValidator == null) {
				taskActionIdValidator = new BigDecimalPropertyValidator();
				taskActionIdValidator.setPropertyName(propertyName);
				taskActionIdValidator.setModelObject(this);
			}
			return taskActionIdValidator;
		}
		if (propertyName.equals(PROPERTY_CAN_CHANGE_DUE_DATE)) {
			if (canChangeDueDateValidator == null) {
				canChangeDueDateValidator = new BooleanPropertyValidator();
				canChangeDueDateValidator.setPropertyName(propertyName);
				canChangeDueDateValidator.setModelObject(this);
			}
			return canChangeDueDateValidator;
		}
		if (propertyName.equals(PROPERTY_DUE_IN_OPTION)) {
			if (dueInOptionValidator == null) {
				dueInOptionValidator = new BigDecimalPropertyValidator();
				dueInOptionValidator.setPropertyName(propertyName);
				dueInOptionValidator.setModelObject(this);
			}
			return dueInOptionValidator;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_INCR_DATA)) {
			if (dueDateIncrDataValidator == null) {
				dueDateIncrDataValidator = new StringPropertyValidator();
				dueDateIncrDataValidator.setPropertyName(propertyName);
				dueDateIncrDataValidator.setModelObject(this);
				// String validators get their length once, at creation. Changing a number here
				// affects only validators created after the change, not those already cached on a
				// live object.
				dueDateIncrDataValidator.setLength(255);
			}
			return dueDateIncrDataValidator;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_FIXED_DATA)) {
			if (dueDateFixedDataValidator == null) {
				dueDateFixedDataValidator = new StringPropertyValidator();
				dueDateFixedDataValidator.setPropertyName(propertyName);
				dueDateFixedDataValidator.setModelObject(this);
				dueDateFixedDataValidator.setLength(255);
			}
			return dueDateFixedDataValidator;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_INCR_TYPE)) {
			if (dueDateIncrTypeValidator == null) {
				dueDateIncrTypeValidator = new BigDecimalPropertyValidator();
				dueDateIncrTypeValidator.setPropertyName(propertyName);
				dueDateIncrTypeValidator.setModelObject(this);
			}
			return dueDateIncrTypeValidator;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_SPECIFIC_DATE)) {
			if (dueDateSpecificDateValidator == null) {
				dueDateSpecificDateValidator = new StringPropertyValidator();
				dueDateSpecificDateValidator.setPropertyName(propertyName);
				dueDateSpecificDateValidator.setModelObject(this);
				dueDateSpecificDateValidator.setLength(255);
			}
			return dueDateSpecificDateValidator;
		}
		if (propertyName.equals(PROPERTY_IS_CHANGE_STATUS_ACTIVE)) {
			if (isChangeStatusActiveValidator == null) {
				isChangeStatusActiveValidator = new BooleanPropertyValidator();
				isChangeStatusActiveValidator.setPropertyName(propertyName);
				isChangeStatusActiveValidator.setModelObject(this);
			}
			return isChangeStatusActiveValidator;
		}
		if (propertyName.equals(PROPERTY_NEW_STATUS_OPTION)) {
			if (newStatusOptionValidator == null) {
				newStatusOptionValidator = new BigDecimalPropertyValidator();
				newStatusOptionValidator.setPropertyName(propertyName);
				newStatusOptionValidator.setModelObject(this);
			}
			return newStatusOptionValidator;
		}
		if (propertyName.equals(PROPERTY_NEW_STATUS)) {
			if (newStatusValidator == null) {
				newStatusValidator = new StringPropertyValidator();
				newStatusValidator.setPropertyName(propertyName);
				newStatusValidator.setModelObject(this);
				// Two is the length set for newStatus, far shorter than the 255 used for most
				// scripts and data strings.
				newStatusValidator.setLength(2);
			}
			return newStatusValidator;
		}
		if (propertyName.equals(PROPERTY_IS_PRIORITY_ACTIVE)) {
			if (isPriorityActiveValidator == null) {
				isPriorityActiveValidator = new BooleanPropertyValidator();
				isPriorityActiveValidator.setPropertyName(propertyName);
				isPriorityActiveValidator.setModelObject(this);
			}
			return isPriorityActiveValidator;
		}
		if (propertyName.equals(PROPERTY_PRIORITY_OPTION)) {
			if (priorityOptionValidator == null) {
				priorityOptionValidator = new BigDecimalPropertyValidator();
				priorityOptionValidator.setPropertyName(propertyName);
				priorityOptionValidator.setModelObject(this);
			}
			return priorityOptionValidator;
		}
		if (propertyName.equals(PROPERTY_NEW_PRIORITY_SCRIPT)) {
			if (newPriorityScriptValidator == null) {
				newPriorityScriptValidator = new StringPropertyValidator();
				newPriorityScriptValidator.setPropertyName(propertyName);
				newPriorityScriptValidator.setModelObject(this);
				newPriorityScriptValidator.setLength(255);
			}
			return newPriorityScriptValidator;
		}
		if (propertyName.equals(PROPERTY_IS_SUBJECT_ACTIVE)) {
			if (isSubjectActiveValidator == null) {
				isSubjectActiveValidator = new BooleanPropertyValidator();
				isSubjectActiveValidator.setPropertyName(propertyName);
				isSubjectActiveValidator.setModelObject(this);
			}
			return isSubjectActiveValidator;
		}
		if (propertyName.equals(PROPERTY_SUBJECT_OPTION)) {
			if (subjectOptionValidator == null) {
				subjectOptionValidator = new BigDecimalPropertyValidator();
				subjectOptionValidator.setPropertyName(propertyName);
				subjectOptionValidator.setModelObject(this);
			}
			return subjectOptionValidator;
		}
		if (propertyName.equals(PROPERTY_SUBJECT_SCRIPT)) {
			if (subjectScriptValidator == null) {
				subjectScriptValidator = new StringPropertyValidator();
				subjectScriptValidator.setPropertyName(propertyName);
				subjectScriptValidator.setModelObject(this);
				subjectScriptValidator.setLength(255);
			}
			return subjectScriptValidator;
		}
		if (propertyName.equals(PROPERTY_IS_NARRATIVE_ACTIVE)) {
			if (isNarrativeActiveValidator == null) {
				isNarrativeActiveValidator = new BooleanPropertyValidator();
				isNarrativeActiveValidator.setPropertyName(propertyName);
				isNarrativeActiveValidator.setModelObject(this);
			}
			return isNarrativeActiveValidator;
		}
		if (propertyName.equals(PROPERTY_NARRATIVE_OPTION)) {
			if (narrativeOptionValidator == null) {
				narrativeOptionValidator = new BigDecimalPropertyValidator();
				narrativeOptionValidator.setPropertyName(propertyName);
				narrativeOptionValidator.setModelObject(this);
			}
			return narrativeOptionValidator;
		}
		if (propertyName.equals(PROPERTY_NARRATIVE_SCRIPT)) {
			if (narrativeScriptValidator == null) {
				narrativeScriptValidator = new StringPropertyValidator();
				narrativeScriptValidator.setPropertyName(propertyName);
				narrativeScriptValidator.setModelObject(this);
				// narrativeScript is given 4000, the largest length passed to any validator in
				// this class.
				narrativeScriptValidator.setLength(4000);
			}
			return narrativeScriptValidator;
		}
		if (propertyName.equals(PROPERTY_IS_IGNORE_EXCEPTION)) {
			if (isIgnoreExceptionValidator == null) {
				isIgnoreExceptionValidator = new BooleanPropertyValidator();
				isIgnoreExceptionValidator.setPropertyName(propertyName);
				isIgnoreExceptionValidator.setModelObject(this);
			}
			return isIgnoreExceptionValidator;
		}
		if (propertyName.equals(PROPERTY_SUSPEND_PROCESS)) {
			if (suspendProcessValidator == null) {
				suspendProcessValidator = new BooleanPropertyValidator();
				suspendProcessValidator.setPropertyName(propertyName);
				suspendProcessValidator.setModelObject(this);
			}
			return suspendProcessValidator;
		}
		if (propertyName.equals(PROPERTY_IS_ACTION_OTHER_TASK)) {
			if (isActionOtherTaskValidator == null) {
				isActionOtherTaskValidator = new BooleanPropertyValidator();
				isActionOtherTaskValidator.setPropertyName(propertyName);
				isActionOtherTaskValidator.setModelObject(this);
			}
			return isActionOtherTaskValidator;
		}
		if (propertyName.equals(PROPERTY_OTHER_TASK_ID)) {
			if (otherTaskIdValidator == null) {
				otherTaskIdValidator = new StringPropertyValidator();
				otherTaskIdValidator.setPropertyName(propertyName);
				otherTaskIdValidator.setModelObject(this);
				// otherTaskId is held as a String and is given a length of 64, unlike the ID-typed
				// identifier fields.
				otherTaskIdValidator.setLength(64);
			}
			return otherTaskIdValidator;
		}
		if (propertyName.equals(PROPERTY_IS_REASSIGN_ACTIVE)) {
			if (isReassignActiveValidator == null) {
				isReassignActiveValidator = new BooleanPropertyValidator();
				isReassignActiveValidator.setPropertyName(propertyName);
				isReassignActiveValidator.setModelObject(this);
			}
			return isReassignActiveValidator;
		}
		if (propertyName.equals(PROPERTY_REASSIGN_OPTION)) {
			if (reassignOptionValidator == null) {
				reassignOptionValidator = new BigDecimalPropertyValidator();
				reassignOptionValidator.setPropertyName(propertyName);
				reassignOptionValidator.setModelObject(this);
			}
			return reassignOptionValidator;
		}
		if (propertyName.equals(PROPERTY_REASSIGN_TO)) {
			if (reassignToValidator == null) {
				reassignToValidator = new StringPropertyValidator();
				reassignToValidator.setPropertyName(propertyName);
				reassignToValidator.setModelObject(this);
				reassignToValidator.setLength(255);
			}
			return reassignToValidator;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				// The GUID validator gets length 128. A GUID loaded by overlay or set by setGuid
				// is not checked against it until this validator is used.
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			if (lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		// Names with no branch above, such as newPriorityId, timezone or any superclass property,
		// are handled by the superclass.
		return super.getPropertyValidator(propertyName);
	}

	@Override
	public Collection<String> getPropertyNames() {
		// The superclass collection must accept add. If it were unmodifiable, this method would
		// throw on its first add.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_TASK_ACTION_ID);
		result.add(PROPERTY_CAN_CHANGE_DUE_DATE);
		result.add(PROPERTY_DUE_IN_OPTION);
		result.add(PROPERTY_DUE_DATE_INCR_DATA);
		result.add(PROPERTY_DUE_DATE_FIXED_DATA);
		result.add(PROPERTY_DUE_DATE_INCR_TYPE);
		result.add(PROPERTY_DUE_DATE_SPECIFIC_DATE);
		result.add(PROPERTY_IS_CHANGE_STATUS_ACTIVE);
		result.add(PROPERTY_NEW_STATUS_OPTION);
		result.add(PROPERTY_NEW_STATUS);
		result.add(PROPERTY_IS_PRIORITY_ACTIVE);
		result.add(PROPERTY_PRIORITY_OPTION);
		result.add(PROPERTY_NEW_PRIORITY_ID);
		result.add(PROPERTY_NEW_PRIORITY_SCRIPT);
		result.add(PROPERTY_IS_SUBJECT_ACTIVE);
		result.add(PROPERTY_SUBJECT_OPTION);
		result.add(PROPERTY_SUBJECT_SCRIPT);
		result.add(PROPERTY_IS_NARRATIVE_ACTIVE);
		result.add(PROPERTY_NARRATIVE_OPTION);
		result.add(PROPERTY_NARRATIVE_SCRIPT);
		result.add(PROPERTY_IS_IGNORE_EXCEPTION);
		result.add(PROPERTY_SUSPEND_PROCESS);
		result.add(PROPERTY_IS_ACTION_OTHER_TASK);
		result.add(PROPERTY_OTHER_TASK_ID);
		result.add(PROPERTY_IS_REASSIGN_ACTIVE);
		result.add(PROPERTY_REASSIGN_OPTION);
		result.add(PROPERTY_REASSIGN_TO);
		result.add(PROPERTY_TIME_SCHEDULE_NAME);
		result.add(PROPERTY_HOLIDAY_SCHEDULE_NAME);
		result.add(PROPERTY_TIMEZONE);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_TASK_ACTION_ID)) {
			return taskActionId;
		}
		if (propertyName.equals(PROPERTY_CAN_CHANGE_DUE_DATE)) {
			// Wraps the primitive in one of the two shared Boolean constants, so the caller never
			// receives null for a flag.
			return (canChangeDueDate ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_DUE_IN_OPTION)) {
			return dueInOption;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_INCR_DATA)) {
			return dueDateIncrData;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_FIXED_DATA)) {
			return dueDateFixedData;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_INCR_TYPE)) {
			return dueDateIncrType;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_SPECIFIC_DATE)) {
			return dueDateSpecificDate;
		}
		if (propertyName.equals(PROPERTY_IS_CHANGE_STATUS_ACTIVE)) {
			return (isChangeStatusActive ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_NEW_STATUS_OPTION)) {
			return newStatusOption;
		}
		if (propertyName.equals(PROPERTY_NEW_STATUS)) {
			return newStatus;
		}
		if (propertyName.equals(PROPERTY_IS_PRIORITY_ACTIVE)) {
			return (isPriorityActive ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_PRIORITY_OPTION)) {
			return priorityOption;
		}
		if (propertyName.equals(PROPERTY_NEW_PRIORITY_ID)) {
			return newPriorityId;
		}
		if (propertyName.equals(PROPERTY_NEW_PRIORITY_SCRIPT)) {
			return newPriorityScript;
		}
		if (propertyName.equals(PROPERTY_IS_SUBJECT_ACTIVE)) {
			return (isSubjectActive ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_SUBJECT_OPTION)) {
			return subjectOption;
		}
		if (propertyName.equals(PROPERTY_SUBJECT_SCRIPT)) {
			return subjectScript;
		}
		if (propertyName.equals(PROPERTY_IS_NARRATIVE_ACTIVE)) {
			return (isNarrativeActive ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_NARRATIVE_OPTION)) {
			return narrativeOption;
		}
		if (propertyName.equals(PROPERTY_NARRATIVE_SCRIPT)) {
			return narrativeScript;
		}
		if (propertyName.equals(PROPERTY_IS_IGNORE_EXCEPTION)) {
			return (isIgnoreException ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_SUSPEND_PROCESS)) {
			return (suspendProcess ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_IS_ACTION_OTHER_TASK)) {
			return (isActionOtherTask ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_OTHER_TASK_ID)) {
			return otherTaskId;
		}
		if (propertyName.equals(PROPERTY_IS_REASSIGN_ACTIVE)) {
			return (isReassignActive ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals(PROPERTY_REASSIGN_OPTION)) {
			return reassignOption;
		}
		if (propertyName.equals(PROPERTY_REASSIGN_TO)) {
			return reassignTo;
		}
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_NAME)) {
			return timeScheduleName;
		}
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_NAME)) {
			return holidayScheduleName;
		}
		if (propertyName.equals(PROPERTY_TIMEZONE)) {
			return timezone;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			return guid;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID)) {
			return versionId;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			return lastModified;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			return lastModifiedByUserId;
		}
		// Reached only when no name above matched.
		return super.getPropertyValue(propertyName);
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_TASK_ACTION_ID)) {
			// The cast to a generic ID is unchecked. A wrong ID type is stored without error at
			// this point and shows up only when the value is later used as the declared type.
			setTaskActionId((ID<POType.Component.TaskAction>) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_CAN_CHANGE_DUE_DATE)) {
			// The value is cast to Boolean and unboxed. A null value throws NullPointerException,
			// and a non-Boolean value throws ClassCastException, before the field is changed.
			setCanChangeDueDate(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_DUE_IN_OPTION)) {
			setDueInOption((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_INCR_DATA)) {
			setDueDateIncrData((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_FIXED_DATA)) {
			setDueDateFixedData((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_INCR_TYPE)) {
			setDueDateIncrType((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DUE_DATE_SPECIFIC_DATE)) {
			setDueDateSpecificDate((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_CHANGE_STATUS_ACTIVE)) {
			setIsChangeStatusActive(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_NEW_STATUS_OPTION)) {
			setNewStatusOption((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_NEW_STATUS)) {
			setNewStatus((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_PRIORITY_ACTIVE)) {
			setIsPriorityActive(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_PRIORITY_OPTION)) {
			setPriorityOption((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_NEW_PRIORITY_ID)) {
			setNewPriorityId((ID<POType.Priority>) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_NEW_PRIORITY_SCRIPT)) {
			setNewPriorityScript((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_SUBJECT_ACTIVE)) {
			setIsSubjectActive(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_SUBJECT_OPTION)) {
			setSubjectOption((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_SUBJECT_SCRIPT)) {
			setSubjectScript((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_NARRATIVE_ACTIVE)) {
			setIsNarrativeActive(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_NARRATIVE_OPTION)) {
			setNarrativeOption((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_NARRATIVE_SCRIPT)) {
			setNarrativeScript((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_IGNORE_EXCEPTION)) {
			setIsIgnoreException(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_SUSPEND_PROCESS)) {
			setSuspendProcess(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_ACTION_OTHER_TASK)) {
			setIsActionOtherTask(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_OTHER_TASK_ID)) {
			setOtherTaskId((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_REASSIGN_ACTIVE)) {
			setIsReassignActive(((Boolean) propertyValue).booleanValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_REASSIGN_OPTION)) {
			setReassignOption((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_REASSIGN_TO)) {
			setReassignTo((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_NAME)) {
			setTimeScheduleName((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_NAME)) {
			setHolidayScheduleName((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_TIMEZONE)) {
			setTimezone((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			setGuid((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}
		// Names not matched above, including names declared by the superclass, are resolved there.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replacing the set, rather than calling clear, leaves any caller that held the old set
		// with the old contents.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange( String propName, Object oldValue, Object newValue ) {
		// The superclass is told before the name is recorded, so anything triggered there still
		// sees the property as unmodified.
		super.firePropertyChange( propName, oldValue, newValue );

		// A null on either side always counts as a change. For example, setting dueInOption to
		// null when it is already null still marks it. Two non-null values count only if equals is
		// false, so setting canChangeDueDate from false to false, both boxed, marks nothing.
		if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
			setPropertyModified(propName, true);
		}
	}

	/**
	 * Adds or removes a single name. Passing false is the only way in this class to unmark one
	 * property without clearing all of them.
	 */
	protected void setPropertyModified( String property, boolean modified ) {
		// Creates the set on first use, because changedProperties is null until the first change
		// or the first clearLocalModificationState.
		if( changedProperties == null )
			changedProperties = CollectionsFactory.newHashSet();

		if( modified )
			changedProperties.add(property);
		else
			changedProperties.remove(property);
	}

	/**
	 * The null check lets this answer false on an object whose set was never created, for example
	 * before any setter has run.
	 */
	public boolean isPropertyModified( String property ) {
		return ( changedProperties != null && changedProperties.contains( property ) );
	}

	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	public ID<POType.Component.TaskAction> getTaskActionId() {
		return taskActionId;
	}

	public void setTaskActionId(ID<POType.Component.TaskAction> newValue) {
		// The old value is kept in a raw ID local only to pass it to firePropertyChange, which
		// compares it with the new value through equals.
		ID oldValue = this.taskActionId;
		this.taskActionId = newValue;
		firePropertyChange(PROPERTY_TASK_ACTION_ID, oldValue, newValue);
	}

	public boolean getCanChangeDueDate() {
		return canChangeDueDate;
	}

	public void setCanChangeDueDate(boolean newValue) {
		// Boxes the old primitive before the assignment, then passes the updated field, boxed, as
		// the new value. Boolean.equals then decides whether the property is marked modified. The
		// other boolean setters follow the same steps.
		Boolean oldValue = canChangeDueDate;
		this.canChangeDueDate = newValue;
		firePropertyChange(PROPERTY_CAN_CHANGE_DUE_DATE, oldValue, canChangeDueDate);
	}

	public BigDecimal getDueInOption() {
		return dueInOption;
	}

	public void setDueInOption(BigDecimal newValue) {
		// BigDecimal.equals also compares scale. Replacing a value of 1 with 1.0 therefore marks
		// dueInOption modified even though the two are numerically equal. The same applies to
		// every BigDecimal setter.
		BigDecimal oldValue = this.dueInOption;
		this.dueInOption = newValue;
		firePropertyChange(PROPERTY_DUE_IN_OPTION, oldValue, newValue);
	}

	public String getDueDateIncrData() {
		return dueDateIncrData;
	}

	public void setDueDateIncrData(String newValue) {
		String oldValue = this.dueDateIncrData;
		this.dueDateIncrData = newValue;
		firePropertyChange(PROPERTY_DUE_DATE_INCR_DATA, oldValue, newValue);
	}

	public String getDueDateFixedData() {
		return dueDateFixedData;
	}

	public void setDueDateFixedData(String newValue) {
		String oldValue = this.dueDateFixedData;
		this.dueDateFixedData = newValue;
		firePropertyChange(PROPERTY_DUE_DATE_FIXED_DATA, oldValue, newValue);
	}

	public BigDecimal getDueDateIncrType() {
		return dueDateIncrType;
	}

	public void setDueDateIncrType(BigDecimal newValue) {
		BigDecimal oldValue = this.dueDateIncrType;
		this.dueDateIncrType = newValue;
		firePropertyChange(PROPERTY_DUE_DATE_INCR_TYPE, oldValue, newValue);
	}

	public String getDueDateSpecificDate() {
		return dueDateSpecificDate;
	}

	public void setDueDateSpecificDate(String newValue) {
		String oldValue = this.dueDateSpecificDate;
		this.dueDateSpecificDate = newValue;
		firePropertyChange(PROPERTY_DUE_DATE_SPECIFIC_DATE, oldValue, newValue);
	}

	public boolean getIsChangeStatusActive() {
		return isChangeStatusActive;
	}

	public void setIsChangeStatusActive(boolean newValue) {
		Boolean oldValue = isChangeStatusActive;
		this.isChangeStatusActive = newValue;
		firePropertyChange(PROPERTY_IS_CHANGE_STATUS_ACTIVE, oldValue, isChangeStatusActive);
	}

	public BigDecimal getNewStatusOption() {
		return newStatusOption;
	}

	public void setNewStatusOption(BigDecimal newValue) {
		BigDecimal oldValue = this.newStatusOption;
		this.newStatusOption = newValue;
		firePropertyChange(PROPERTY_NEW_STATUS_OPTION, oldValue, newValue);
	}

	public String getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(String newValue) {
		String oldValue = this.newStatus;
		this.newStatus = newValue;
		firePropertyChange(PROPERTY_NEW_STATUS, oldValue, newValue);
	}

	public boolean getIsPriorityActive() {
		return isPriorityActive;
	}

	public void setIsPriorityActive(boolean newValue) {
		Boolean oldValue = isPriorityActive;
		this.isPriorityActive = newValue;
		firePropertyChange(PROPERTY_IS_PRIORITY_ACTIVE, oldValue, isPriorityActive);
	}

	public BigDecimal getPriorityOption() {
		return priorityOption;
	}

	public void setPriorityOption(BigDecimal newValue) {
		BigDecimal oldValue = this.priorityOption;
		this.priorityOption = newValue;
		firePropertyChange(PROPERTY_PRIORITY_OPTION, oldValue, newValue);
	}

	public ID<POType.Priority> getNewPriorityId() {
		return newPriorityId;
	}

	public void setNewPriorityId(ID<POType.Priority> newValue) {
		ID oldValue = this.newPriorityId;
		this.newPriorityId = newValue;
		firePropertyChange(PROPERTY_NEW_PRIORITY_ID, oldValue, newValue);
	}

	public String getNewPriorityScript() {
		return newPriorityScript;
	}

	public void setNewPriorityScript(String newValue) {
		String oldValue = this.newPriorityScript;
		this.newPriorityScript = newValue;
		firePropertyChange(PROPERTY_NEW_PRIORITY_SCRIPT, oldValue, newValue);
	}

	public boolean getIsSubjectActive() {
		return isSubjectActive;
	}

	public void setIsSubjectActive(boolean newValue) {
		Boolean oldValue = isSubjectActive;
		this.isSubjectActive = newValue;
		firePropertyChange(PROPERTY_IS_SUBJECT_ACTIVE, oldValue, isSubjectActive);
	}

	public BigDecimal getSubjectOption() {
		return subjectOption;
	}

	public void setSubjectOption(BigDecimal newValue) {
		BigDecimal oldValue = this.subjectOption;
		this.subjectOption = newValue;
		firePropertyChange(PROPERTY_SUBJECT_OPTION, oldValue, newValue);
	}

	public String getSubjectScript() {
		return subjectScript;
	}

	public void setSubjectScript(String newValue) {
		String oldValue = this.subjectScript;
		this.subjectScript = newValue;
		firePropertyChange(PROPERTY_SUBJECT_SCRIPT, oldValue, newValue);
	}

	public boolean getIsNarrativeActive() {
		return isNarrativeActive;
	}

	public void setIsNarrativeActive(boolean newValue) {
		Boolean oldValue = isNarrativeActive;
		this.isNarrativeActive = newValue;
		firePropertyChange(PROPERTY_IS_NARRATIVE_ACTIVE, oldValue, isNarrativeActive);
	}

	public BigDecimal getNarrativeOption() {
		return narrativeOption;
	}

	public void setNarrativeOption(BigDecimal newValue) {
		BigDecimal oldValue = this.narrativeOption;
		this.narrativeOption = newValue;
		firePropertyChange(PROPERTY_NARRATIVE_OPTION, oldValue, newValue);
	}

	public String getNarrativeScript() {
		return narrativeScript;
	}

	public void setNarrativeScript(String newValue) {
		String oldValue = this.narrativeScript;
		this.narrativeScript = newValue;
		firePropertyChange(PROPERTY_NARRATIVE_SCRIPT, oldValue, newValue);
	}

	public boolean getIsIgnoreException() {
		return isIgnoreException;
	}

	public void setIsIgnoreException(boolean newValue) {
		Boolean oldValue = isIgnoreException;
		this.isIgnoreException = newValue;
		firePropertyChange(PROPERTY_IS_IGNORE_EXCEPTION, oldValue, isIgnoreException);
	}

	public boolean getSuspendProcess() {
		return suspendProcess;
	}

	public void setSuspendProcess(boolean newValue) {
		Boolean oldValue = suspendProcess;
		this.suspendProcess = newValue;
		firePropertyChange(PROPERTY_SUSPEND_PROCESS, oldValue, suspendProcess);
	}

	public boolean getIsActionOtherTask() {
		return isActionOtherTask;
	}

	public void setIsActionOtherTask(boolean newValue) {
		Boolean oldValue = isActionOtherTask;
		this.isActionOtherTask = newValue;
		firePropertyChange(PROPERTY_IS_ACTION_OTHER_TASK, oldValue, isActionOtherTask);
	}

	public String getOtherTaskId() {
		return otherTaskId;
	}

	public void setOtherTaskId(String newValue) {
		String oldValue = this.otherTaskId;
		this.otherTaskId = newValue;
		firePropertyChange(PROPERTY_OTHER_TASK_ID, oldValue, newValue);
	}

	public boolean getIsReassignActive() {
		return isReassignActive;
	}

	public void setIsReassignActive(boolean newValue) {
		Boolean oldValue = isReassignActive;
		this.isReassignActive = newValue;
		firePropertyChange(PROPERTY_IS_REASSIGN_ACTIVE, oldValue, isReassignActive);
	}

	public BigDecimal getReassignOption() {
		return reassignOption;
	}

	public void setReassignOption(BigDecimal newValue) {
		BigDecimal oldValue = this.reassignOption;
		this.reassignOption = newValue;
		firePropertyChange(PROPERTY_REASSIGN_OPTION, oldValue, newValue);
	}

	public String getReassignTo() {
		return reassignTo;
	}

	public void setReassignTo(String newValue) {
		String oldValue = this.reassignTo;
		this.reassignTo = newValue;
		firePropertyChange(PROPERTY_REASSIGN_TO, oldValue, newValue);
	}

	public String getTimeScheduleName() {
		return timeScheduleName;
	}

	public void setTimeScheduleName(String newValue) {
		String oldValue = this.timeScheduleName;
		this.timeScheduleName = newValue;
		firePropertyChange(PROPERTY_TIME_SCHEDULE_NAME, oldValue, newValue);
	}

	public String getHolidayScheduleName() {
		return holidayScheduleName;
	}

	public void setHolidayScheduleName(String newValue) {
		String oldValue = this.holidayScheduleName;
		this.holidayScheduleName = newValue;
		firePropertyChange(PROPERTY_HOLIDAY_SCHEDULE_NAME, oldValue, newValue);
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String newValue) {
		String oldValue = this.timezone;
		this.timezone = newValue;
		firePropertyChange(PROPERTY_TIMEZONE, oldValue, newValue);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String newValue) {
		// Replacing the GUID fires a change like any other field, so overlay and clonePO always
		// leave guid marked as modified, because each of them calls this setter.
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId(TWUUID newValue) {
		// Stores the reference directly, so the clone made by clonePO and the original share the
		// same TWUUID object.
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp newValue) {
		// The Timestamp is stored by reference, not copied. A caller who mutates it afterwards
		// changes this object's field without firing any change.
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	@Override
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Children are added straight to the caller's element, so if a later line fails, the
			// element keeps the children already added.
			element.addContent(  ExportImportUtil.exportToElement( TAG_TASK_ACTION_ID, getTaskActionId()  )  );
			// Primitive booleans are passed to exportToElement after autoboxing.
			element.addContent(  ExportImportUtil.exportToElement( TAG_CAN_CHANGE_DUE_DATE, getCanChangeDueDate()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_DUE_IN_OPTION, getDueInOption()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_DUE_DATE_INCR_DATA, getDueDateIncrData()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_DUE_DATE_FIXED_DATA, getDueDateFixedData()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_DUE_DATE_INCR_TYPE, getDueDateIncrType()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_DUE_DATE_SPECIFIC_DATE, getDueDateSpecificDate()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_CHANGE_STATUS_ACTIVE, getIsChangeStatusActive()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_NEW_STATUS_OPTION, getNewStatusOption()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_NEW_STATUS, getNewStatus()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_PRIORITY_ACTIVE, getIsPriorityActive()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_PRIORITY_OPTION, getPriorityOption()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_NEW_PRIORITY_ID, getNewPriorityId()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_NEW_PRIORITY_SCRIPT, getNewPriorityScript()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_SUBJECT_ACTIVE, getIsSubjectActive()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_SUBJECT_OPTION, getSubjectOption()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_SUBJECT_SCRIPT, getSubjectScript()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_NARRATIVE_ACTIVE, getIsNarrativeActive()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_NARRATIVE_OPTION, getNarrativeOption()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_NARRATIVE_SCRIPT, getNarrativeScript()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_IGNORE_EXCEPTION, getIsIgnoreException()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_SUSPEND_PROCESS, getSuspendProcess()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_ACTION_OTHER_TASK, getIsActionOtherTask()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_OTHER_TASK_ID, getOtherTaskId()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_IS_REASSIGN_ACTIVE, getIsReassignActive()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_REASSIGN_OPTION, getReassignOption()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_REASSIGN_TO, getReassignTo()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_TIME_SCHEDULE_NAME, getTimeScheduleName()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_HOLIDAY_SCHEDULE_NAME, getHolidayScheduleName()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_TIMEZONE, getTimezone()  )  );
			element.addContent(  ExportImportUtil.exportToElement( TAG_GUID, getGuid()  )  );
			// Last child written. overlay does not read versionId back, so it makes only a one-way
			// trip through export.
			element.addContent( ExportImportUtil.exportToElement( TAG_VERSION_ID, getVersionId()  ) );
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Fields are set in order, one at a time. If reading one child throws, the fields
			// already set keep their new values and the rest keep their old ones.
			setCanChangeDueDate(ExportImportUtil.getBoolean(element, TAG_CAN_CHANGE_DUE_DATE));
			setDueInOption(ExportImportUtil.getBigDecimal(element, TAG_DUE_IN_OPTION));
			setDueDateIncrData(ExportImportUtil.getString(element, TAG_DUE_DATE_INCR_DATA));
			setDueDateFixedData(ExportImportUtil.getString(element, TAG_DUE_DATE_FIXED_DATA));
			setDueDateIncrType(ExportImportUtil.getBigDecimal(element, TAG_DUE_DATE_INCR_TYPE));
			setDueDateSpecificDate(ExportImportUtil.getString(element, TAG_DUE_DATE_SPECIFIC_DATE));
			setIsChangeStatusActive(ExportImportUtil.getBoolean(element, TAG_IS_CHANGE_STATUS_ACTIVE));
			setNewStatusOption(ExportImportUtil.getBigDecimal(element, TAG_NEW_STATUS_OPTION));
			setNewStatus(ExportImportUtil.getString(element, TAG_NEW_STATUS));
			setIsPriorityActive(ExportImportUtil.getBoolean(element, TAG_IS_PRIORITY_ACTIVE));
			setPriorityOption(ExportImportUtil.getBigDecimal(element, TAG_PRIORITY_OPTION));
			// The priority id is read from the child element and typed as POType.Priority, unlike
			// the string and number fields, which are read by tag name.
			setNewPriorityId(ExportImportUtil.getID(POType.Priority, ExportImportUtil.getChildElement(element, TAG_NEW_PRIORITY_ID)));
			setNewPriorityScript(ExportImportUtil.getString(element, TAG_NEW_PRIORITY_SCRIPT));
			setIsSubjectActive(ExportImportUtil.getBoolean(element, TAG_IS_SUBJECT_ACTIVE));
			setSubjectOption(ExportImportUtil.getBigDecimal(element, TAG_SUBJECT_OPTION));
			setSubjectScript(ExportImportUtil.getString(element, TAG_SUBJECT_SCRIPT));
			setIsNarrativeActive(ExportImportUtil.getBoolean(element, TAG_IS_NARRATIVE_ACTIVE));
			setNarrativeOption(ExportImportUtil.getBigDecimal(element, TAG_NARRATIVE_OPTION));
			setNarrativeScript(ExportImportUtil.getString(element, TAG_NARRATIVE_SCRIPT));
			setIsIgnoreException(ExportImportUtil.getBoolean(element, TAG_IS_IGNORE_EXCEPTION));
			setSuspendProcess(ExportImportUtil.getBoolean(element, TAG_SUSPEND_PROCESS));
			setIsActionOtherTask(ExportImportUtil.getBoolean(element, TAG_IS_ACTION_OTHER_TASK));
			setOtherTaskId(ExportImportUtil.getString(element, TAG_OTHER_TASK_ID));
			setIsReassignActive(ExportImportUtil.getBoolean(element, TAG_IS_REASSIGN_ACTIVE));
			setReassignOption(ExportImportUtil.getBigDecimal(element, TAG_REASSIGN_OPTION));
			setReassignTo(ExportImportUtil.getString(element, TAG_REASSIGN_TO));
			setTimeScheduleName(ExportImportUtil.getString(element, TAG_TIME_SCHEDULE_NAME));
			setHolidayScheduleName(ExportImportUtil.getString(element, TAG_HOLIDAY_SCHEDULE_NAME));
			setTimezone(ExportImportUtil.getString(element, TAG_TIMEZONE));
			// Only the presence of the GUID child is checked. A present but empty child still goes
			// through getString, and a missing one gives the object a new GUID, replacing the one
			// made at construction.
			if (element.getChild(TAG_GUID) == null) {
				// generate a GUID if the xml doesn't include one
				setGuid(GUID.generateGUID());
			} else {
				// don't regenerate a guid if the xml includes a guid
				setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}
		} catch (Exception e) {
			// Wraps any failure, including a failure in GUID generation, as an
			// ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// The first entry has no leading comma. Each later append starts with ", ".
		buf.append(PROPERTY_TASK_ACTION_ID +  "(" + isPropertyModified(PROPERTY_TASK_ACTION_ID) + ") = " + taskActionId);
		buf.append(", " + PROPERTY_CAN_CHANGE_DUE_DATE +  "(" + isPropertyModified(PROPERTY_CAN_CHANGE_DUE_DATE) + ") = " + canChangeDueDate);
		buf.append(", " + PROPERTY_DUE_IN_OPTION +  "(" + isPropertyModified(PROPERTY_DUE_IN_OPTION) + ") = " + dueInOption);
		buf.append(", " + PROPERTY_DUE_DATE_INCR_DATA +  "(" + isPropertyModified(PROPERTY_DUE_DATE_INCR_DATA) + ") = " + dueDateIncrData);
		buf.append(", " + PROPERTY_DUE_DATE_FIXED_DATA +  "(" + isPropertyModified(PROPERTY_DUE_DATE_FIXED_DATA) + ") = " + dueDateFixedData);
		buf.append(", " + PROPERTY_DUE_DATE_INCR_TYPE +  "(" + isPropertyModified(PROPERTY_DUE_DATE_INCR_TYPE) + ") = " + dueDateIncrType);
		buf.append(", " + PROPERTY_DUE_DATE_SPECIFIC_DATE +  "(" + isPropertyModified(PROPERTY_DUE_DATE_SPECIFIC_DATE) + ") = " + dueDateSpecificDate);
		buf.append(", " + PROPERTY_IS_CHANGE_STATUS_ACTIVE +  "(" + isPropertyModified(PROPERTY_IS_CHANGE_STATUS_ACTIVE) + ") = " + isChangeStatusActive);
		buf.append(", " + PROPERTY_NEW_STATUS_OPTION +  "(" + isPropertyModified(PROPERTY_NEW_STATUS_OPTION) + ") = " + newStatusOption);
		buf.append(", " + PROPERTY_NEW_STATUS +  "(" + isPropertyModified(PROPERTY_NEW_STATUS) + ") = " + newStatus);
		buf.append(", " + PROPERTY_IS_PRIORITY_ACTIVE +  "(" + isPropertyModified(PROPERTY_IS_PRIORITY_ACTIVE) + ") = " + isPriorityActive);
		buf.append(", " + PROPERTY_PRIORITY_OPTION +  "(" + isPropertyModified(PROPERTY_PRIORITY_OPTION) + ") = " + priorityOption);
		buf.append(", " + PROPERTY_NEW_PRIORITY_ID +  "(" + isPropertyModified(PROPERTY_NEW_PRIORITY_ID) + ") = " + newPriorityId);
		buf.append(", " + PROPERTY_NEW_PRIORITY_SCRIPT +  "(" + isPropertyModified(PROPERTY_NEW_PRIORITY_SCRIPT) + ") = " + newPriorityScript);
		buf.append(", " + PROPERTY_IS_SUBJECT_ACTIVE +  "(" + isPropertyModified(PROPERTY_IS_SUBJECT_ACTIVE) + ") = " + isSubjectActive);
		buf.append(", " + PROPERTY_SUBJECT_OPTION +  "(" + isPropertyModified(PROPERTY_SUBJECT_OPTION) + ") = " + subjectOption);
		buf.append(", " + PROPERTY_SUBJECT_SCRIPT +  "(" + isPropertyModified(PROPERTY_SUBJECT_SCRIPT) + ") = " + subjectScript);
		buf.append(", " + PROPERTY_IS_NARRATIVE_ACTIVE +  "(" + isPropertyModified(PROPERTY_IS_NARRATIVE_ACTIVE) + ") = " + isNarrativeActive);
		buf.append(", " + PROPERTY_NARRATIVE_OPTION +  "(" + isPropertyModified(PROPERTY_NARRATIVE_OPTION) + ") = " + narrativeOption);
		buf.append(", " + PROPERTY_NARRATIVE_SCRIPT +  "(" + isPropertyModified(PROPERTY_NARRATIVE_SCRIPT) + ") = " + narrativeScript);
		buf.append(", " + PROPERTY_IS_IGNORE_EXCEPTION +  "(" + isPropertyModified(PROPERTY_IS_IGNORE_EXCEPTION) + ") = " + isIgnoreException);
		buf.append(", " + PROPERTY_SUSPEND_PROCESS +  "(" + isPropertyModified(PROPERTY_SUSPEND_PROCESS) + ") = " + suspendProcess);
		buf.append(", " + PROPERTY_IS_ACTION_OTHER_TASK +  "(" + isPropertyModified(PROPERTY_IS_ACTION_OTHER_TASK) + ") = " + isActionOtherTask);
		buf.append(", " + PROPERTY_OTHER_TASK_ID +  "(" + isPropertyModified(PROPERTY_OTHER_TASK_ID) + ") = " + otherTaskId);
		buf.append(", " + PROPERTY_IS_REASSIGN_ACTIVE +  "(" + isPropertyModified(PROPERTY_IS_REASSIGN_ACTIVE) + ") = " + isReassignActive);
		buf.append(", " + PROPERTY_REASSIGN_OPTION +  "(" + isPropertyModified(PROPERTY_REASSIGN_OPTION) + ") = " + reassignOption);
		buf.append(", " + PROPERTY_REASSIGN_TO +  "(" + isPropertyModified(PROPERTY_REASSIGN_TO) + ") = " + reassignTo);
		buf.append(", " + PROPERTY_TIME_SCHEDULE_NAME +  "(" + isPropertyModified(PROPERTY_TIME_SCHEDULE_NAME) + ") = " + timeScheduleName);
		buf.append(", " + PROPERTY_HOLIDAY_SCHEDULE_NAME +  "(" + isPropertyModified(PROPERTY_HOLIDAY_SCHEDULE_NAME) + ") = " + holidayScheduleName);
		buf.append(", " + PROPERTY_TIMEZONE +  "(" + isPropertyModified(PROPERTY_TIMEZONE) + ") = " + timezone);
		buf.append(", " + PROPERTY_GUID +  "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID +  "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED +  "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID +  "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		// The superclass text comes last, after all thirty-four fields of this class.
		buf.append(", " + super.toString());
		return buf.toString();
	}

	@Override
	public void toXML(Element root) {
		// Reads the fields directly, not through the getters, so an overriding getter in a
		// subclass does not affect this output, unlike in export.
		root.addContent(createElementWithContent(TAG_TASK_ACTION_ID, taskActionId));
		root.addContent(createElementWithContent(TAG_CAN_CHANGE_DUE_DATE, canChangeDueDate));
		root.addContent(createElementWithContent(TAG_DUE_IN_OPTION, dueInOption));
		root.addContent(createElementWithContent(TAG_DUE_DATE_INCR_DATA, dueDateIncrData));
		root.addContent(createElementWithContent(TAG_DUE_DATE_FIXED_DATA, dueDateFixedData));
		root.addContent(createElementWithContent(TAG_DUE_DATE_INCR_TYPE, dueDateIncrType));
		root.addContent(createElementWithContent(TAG_DUE_DATE_SPECIFIC_DATE, dueDateSpecificDate));
		root.addContent(createElementWithContent(TAG_IS_CHANGE_STATUS_ACTIVE, isChangeStatusActive));
		root.addContent(createElementWithContent(TAG_NEW_STATUS_OPTION, newStatusOption));
		root.addContent(createElementWithContent(TAG_NEW_STATUS, newStatus));
		root.addContent(createElementWithContent(TAG_IS_PRIORITY_ACTIVE, isPriorityActive));
		root.addContent(createElementWithContent(TAG_PRIORITY_OPTION, priorityOption));
		root.addContent(createElementWithContent(TAG_NEW_PRIORITY_ID, newPriorityId));
		root.addContent(createElementWithContent(TAG_NEW_PRIORITY_SCRIPT, newPriorityScript));
		root.addContent(createElementWithContent(TAG_IS_SUBJECT_ACTIVE, isSubjectActive));
		root.addContent(createElementWithContent(TAG_SUBJECT_OPTION, subjectOption));
		root.addContent(createElementWithContent(TAG_SUBJECT_SCRIPT, subjectScript));
		root.addContent(createElementWithContent(TAG_IS_NARRATIVE_ACTIVE, isNarrativeActive));
		root.addContent(createElementWithContent(TAG_NARRATIVE_OPTION, narrativeOption));
		root.addContent(createElementWithContent(TAG_NARRATIVE_SCRIPT, narrativeScript));
		root.addContent(createElementWithContent(TAG_IS_IGNORE_EXCEPTION, isIgnoreException));
		root.addContent(createElementWithContent(TAG_SUSPEND_PROCESS, suspendProcess));
		root.addContent(createElementWithContent(TAG_IS_ACTION_OTHER_TASK, isActionOtherTask));
		root.addContent(createElementWithContent(TAG_OTHER_TASK_ID, otherTaskId));
		root.addContent(createElementWithContent(TAG_IS_REASSIGN_ACTIVE, isReassignActive));
		root.addContent(createElementWithContent(TAG_REASSIGN_OPTION, reassignOption));
		root.addContent(createElementWithContent(TAG_REASSIGN_TO, reassignTo));
		root.addContent(createElementWithContent(TAG_TIME_SCHEDULE_NAME, timeScheduleName));
		root.addContent(createElementWithContent(TAG_HOLIDAY_SCHEDULE_NAME, holidayScheduleName));
		root.addContent(createElementWithContent(TAG_TIMEZONE, timezone));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		// These two elements appear in toXML output only; export and overlay never carry them.
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		// The superclass writes its children after this class's fields, so in the resulting XML
		// the superclass elements follow the task-action elements.
		super.toXML(root);
	}

	/**
	 * Creates a new TaskAction and copies every field except taskActionId through the setters,
	 * then gives the copy a new GUID and a record state of 1. versionSummaryId is not copied.
	 * Object values such as BigDecimal, ID, TWUUID and Timestamp are shared, not duplicated.
	 */
	public AbstractPO clonePO() throws AlraNoException {
		// The concrete TaskAction type is created directly, so a clone of any subclass instance is
		// a plain TaskAction.
		TaskAction cloning = new TaskAction();
		// The versioning context is set on the copy before any field, so the copy carries it by
		// the time the setters run.
		cloning.setVersioningContext( getVersioningContext() );
		// Each setter on the clone fires a change. A field copied as null is marked modified
		// because of the null rule in firePropertyChange. A false boolean copied onto a false
		// default is not marked.
		cloning.setCanChangeDueDate(canChangeDueDate);
		cloning.setDueInOption(dueInOption);
		cloning.setDueDateIncrData(dueDateIncrData);
		cloning.setDueDateFixedData(dueDateFixedData);
		cloning.setDueDateIncrType(dueDateIncrType);
		cloning.setDueDateSpecificDate(dueDateSpecificDate);
		cloning.setIsChangeStatusActive(isChangeStatusActive);
		cloning.setNewStatusOption(newStatusOption);
		cloning.setNewStatus(newStatus);
		cloning.setIsPriorityActive(isPriorityActive);
		cloning.setPriorityOption(priorityOption);
		cloning.setNewPriorityId(newPriorityId);
		cloning.setNewPriorityScript(newPriorityScript);
		cloning.setIsSubjectActive(isSubjectActive);
		cloning.setSubjectOption(subjectOption);
		cloning.setSubjectScript(subjectScript);
		cloning.setIsNarrativeActive(isNarrativeActive);
		cloning.setNarrativeOption(narrativeOption);
		cloning.setNarrativeScript(narrativeScript);
		cloning.setIsIgnoreException(isIgnoreException);
		cloning.setSuspendProcess(suspendProcess);
		cloning.setIsActionOtherTask(isActionOtherTask);
		cloning.setOtherTaskId(otherTaskId);
		cloning.setIsReassignActive(isReassignActive);
		cloning.setReassignOption(reassignOption);
		cloning.setReassignTo(reassignTo);
		cloning.setTimeScheduleName(timeScheduleName);
		cloning.setHolidayScheduleName(holidayScheduleName);
		cloning.setTimezone(timezone);
		// The copy never shares the original's GUID. The fresh value replaces the one the clone
		// generated when it was constructed.
		cloning.setGuid(GUID.generateGUID());
		// versionId and the last-modified values are copied as they are, so only the id and the
		// GUID tell the clone apart from the original.
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// The record state is set to the literal 1 only after all fields are copied. The clone's
		// changedProperties keeps whatever the setters above recorded.
		cloning.setRecordState(1);
		return cloning;
	}

}
