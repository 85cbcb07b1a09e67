/*
 * Holds the persistent fields of a task record and gives generic, name-based access to them. Each
 * field has a getter and a setter, and each setter routes through firePropertyChange. That call
 * both notifies the base class and records the property name in changedProperties, so
 * isPropertyModified and toString can report which values changed since the last
 * clearLocalModificationState. The string-keyed methods getPropertyNames, getPropertyValue,
 * setPropertyValue and getPropertyValidator map the PROPERTY_ constants onto these fields, and
 * each falls back to the superclass for any name it does not handle. The four Reference fields are
 * listed as outgoing dependencies and can be swapped in bulk; toXML and clonePO walk the same
 * field list in a fixed order.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract, so instances come from a concrete subclass; clonePO builds a Task, which is assigned
 * to this type as its return value. The POType.Task type argument ties the ID and Reference
 * generics of getId and setId to the task kind.
 */
public abstract class TaskAutoGen extends AbstractRootPO<POType.Task> implements Serializable, UnversionedPO {
	/**
	 * These 33 constants are the property names used as keys by every name-based method below and
	 * as element names in toXML, so renaming one changes the stored property name and the XML
	 * element name at once.
	 */
	public static final String PROPERTY_TASK_ID = "taskId";
	public static final String PROPERTY_TIP = "tip";
	public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
	public static final String PROPERTY_USER_ID = "userId";
	public static final String PROPERTY_GROUP_ID = "groupId";
	public static final String PROPERTY_STATUS = "status";
	public static final String PROPERTY_PRIORITY_ID = "priorityId";
	public static final String PROPERTY_DUE_DATE = "dueDate";
	public static final String PROPERTY_DUE_TIME = "dueTime";
	public static final String PROPERTY_SUBJECT = "subject";
	public static final String PROPERTY_RCVD_DATETIME = "rcvdDatetime";
	public static final String PROPERTY_RCVD_FROM = "rcvdFrom";
	public static final String PROPERTY_RCVD_TASK_ID = "rcvdTaskId";
	public static final String PROPERTY_SENT_DATETIME = "sentDatetime";
	public static final String PROPERTY_READ_DATETIME = "readDatetime";
	public static final String PROPERTY_CLOSE_DATETIME = "closeDatetime";
	public static final String PROPERTY_CLOSE_BY = "closeBy";
	public static final String PROPERTY_ORIG_TASK_ID = "origTaskId";
	public static final String PROPERTY_START_PROCESS_REF = "startProcessRef";
	public static final String PROPERTY_CACHED_PROCESS_VERSION_ID = "cachedProcessVersionId";
	public static final String PROPERTY_GROUP_ID_TYPE = "groupIdType";
	public static final String PROPERTY_EXECUTION_STATUS = "executionStatus";
	public static final String PROPERTY_BPD_INSTANCE_ID = "bpdInstanceId";
	public static final String PROPERTY_CREATED_BY_BPD_REF = "createdByBpdRef";
	public static final String PROPERTY_CACHED_CBB_VERSION_ID = "cachedCbbVersionId";
	public static final String PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID = "createdByBpdFlowObjectId";
	public static final String PROPERTY_ASSUMER_ID = "assumerId";
	public static final String PROPERTY_ATTACHED_FORM_REF = "attachedFormRef";
	public static final String PROPERTY_CACHED_FORM_VERSION_ID = "cachedFormVersionId";
	public static final String PROPERTY_ATTACHED_EXT_ACTIVITY_REF = "attachedExtActivityRef";
	public static final String PROPERTY_CACHED_EXTACT_VERSION_ID = "cachedExtactVersionId";
	public static final String PROPERTY_SHAREPOINT_DISCUSSION_URL = "sharepointDiscussionUrl";
	public static final String PROPERTY_ACTIVITY_NAME = "activityName";
	
	/**
	 * taskId doubles as the object's ID, because getId and setId forward to its getter and setter.
	 */
	protected ID<POType.Task> taskId;
	/**
	 * Validator fields are transient and created lazily in getPropertyValidator, so after Java
	 * deserialization they are null and are rebuilt on first request rather than restored.
	 */
	protected transient BigDecimalPropertyValidator taskIdValidator;
	
	protected boolean tip;
	protected transient BooleanPropertyValidator tipValidator;
	
	/**
	 * snapshotId has no validator field, so getPropertyValidator passes its name straight to the
	 * superclass.
	 */
	protected ID<POType.Snapshot> snapshotId;
	
	protected ID<POType.User> userId;
	protected transient BigDecimalPropertyValidator userIdValidator;
	
	protected ID<POType.UserGroup> groupId;
	protected transient BigDecimalPropertyValidator groupIdValidator;
	
	protected String status;
	protected transient StringPropertyValidator statusValidator;
	
	protected ID<POType.Priority> priorityId;
	protected transient BigDecimalPropertyValidator priorityIdValidator;
	
	protected Timestamp dueDate;
	protected transient DatePropertyValidator dueDateValidator;
	
	protected Timestamp dueTime;
	protected transient DatePropertyValidator dueTimeValidator;
	
	protected String subject;
	protected transient StringPropertyValidator subjectValidator;
	
	protected Timestamp rcvdDatetime;
	protected transient DatePropertyValidator rcvdDatetimeValidator;
	
	protected ID<POType.User> rcvdFrom;
	protected transient BigDecimalPropertyValidator rcvdFromValidator;
	
	protected ID<POType.Task> rcvdTaskId;
	protected transient BigDecimalPropertyValidator rcvdTaskIdValidator;
	
	protected Timestamp sentDatetime;
	protected transient DatePropertyValidator sentDatetimeValidator;
	
	protected Timestamp readDatetime;
	protected transient DatePropertyValidator readDatetimeValidator;
	
	protected Timestamp closeDatetime;
	protected transient DatePropertyValidator closeDatetimeValidator;
	
	protected ID<POType.User> closeBy;
	protected transient BigDecimalPropertyValidator closeByValidator;
	
	protected ID<POType.Task> origTaskId;
	protected transient BigDecimalPropertyValidator origTaskIdValidator;
	
	protected Reference<POType.TWProcess> startProcessRef;
	protected transient BigDecimalPropertyValidator startProcessRefValidator;
	
	/**
	 * The four cached version id fields (process, cbb, form, extact) have no validators either and
	 * are never listed as dependencies; they are plain values carried beside the references.
	 */
	protected TWUUID cachedProcessVersionId;

	protected BigDecimal groupIdType;
	protected transient BigDecimalPropertyValidator groupIdTypeValidator;
	
	protected BigDecimal executionStatus;
	protected transient BigDecimalPropertyValidator executionStatusValidator;
	
	protected ID<POType.BPDInstance> bpdInstanceId;
	protected transient BigDecimalPropertyValidator bpdInstanceIdValidator;
	
	protected Reference<POType.BPD> createdByBpdRef;
	protected transient BigDecimalPropertyValidator createdByBpdRefValidator;
	
	protected TWUUID cachedCbbVersionId;

	protected String createdByBpdFlowObjectId;
	protected transient StringPropertyValidator createdByBpdFlowObjectIdValidator;
	
	protected ID<POType.User> assumerId;
	protected transient BigDecimalPropertyValidator assumerIdValidator;
	
	protected Reference<POType.InfoPathForm> attachedFormRef;
	protected transient BigDecimalPropertyValidator attachedFormRefValidator;
	
	protected TWUUID cachedFormVersionId;

	protected Reference<POType.ExternalActivity> attachedExtActivityRef;
	protected transient BigDecimalPropertyValidator attachedExtActivityRefValidator;
	
	protected TWUUID cachedExtactVersionId;

	protected String sharepointDiscussionUrl;
	protected transient StringPropertyValidator sharepointDiscussionUrlValidator;
	
	protected String activityName;
	protected transient StringPropertyValidator activityNameValidator;
	
	/**
	 * Set of property names changed since the last clearLocalModificationState. It stays null
	 * until the first change or clear, and every reader treats null as "nothing changed".
	 */
	protected Set<String> changedProperties;
	
	/**
	 * Returns taskId, which may be null, for example in an object produced by clonePO, because
	 * that method never copies taskId.
	 */
	public ID<POType.Task> getId() {
		return getTaskId();
	}
	
	/**
	 * Goes through setTaskId, so assigning the ID fires a change event and marks taskId as
	 * modified like any other property.
	 */
	public void setId(ID<POType.Task> newValue) {
		setTaskId(newValue);
	}
	
	/**
	 * Adds no checks of its own; property-level checks come from the validators returned by
	 * getPropertyValidator, which the superclass may consult.
	 */
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}
	
	/**
	 * Only forwards to the superclass; clonePO reads the context back through getVersioningContext
	 * and hands it to the clone.
	 */
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
	}

	/**
	 * Builds a fresh list on each call, using this task's taskId as the source and an empty
	 * location prefix, so each dependency's location is just the bare property name, such as
	 * "attachedFormRef".
	 */
	public List<PODependency> getExternalDependencies() {
		List<PODependency> ret = CollectionsFactory.newArrayList();
		// A null taskId is passed through unchanged as the source of each dependency.
		internalFindDependencies(taskId, "", ret);
		return ret;
	}
	
	/**
	 * Final, so subclasses cannot report a different type, which keeps it consistent with the
	 * POType.Task type argument.
	 */
	public final POType getPOType() {
		return POType.Task;
	}

	/**
	 * Appends one PODependency for each non-null Reference field, in the fixed order start
	 * process, creating BPD, attached form, external activity, so a list grows by zero to four
	 * entries. The location string is the caller's prefix followed directly by the property name,
	 * with no separator added. With location "" and only createdByBpdRef set, exactly one entry
	 * located at "createdByBpdRef" is added. The caller's list is mutated in place and nothing is
	 * removed from it.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
		// Null references are skipped rather than recorded, so a task without a start process
		// contributes no entry for it.
		if(startProcessRef != null) {
			PODependency dependency = new PODependency(sourceId, location + PROPERTY_START_PROCESS_REF, startProcessRef);
			dependencies.add(dependency);
		}
		if(createdByBpdRef != null) {
			PODependency dependency = new PODependency(sourceId, location + PROPERTY_CREATED_BY_BPD_REF, createdByBpdRef);
			dependencies.add(dependency);
		}
		if(attachedFormRef != null) {
			PODependency dependency = new PODependency(sourceId, location + PROPERTY_ATTACHED_FORM_REF, attachedFormRef);
			dependencies.add(dependency);
		}
		if(attachedExtActivityRef != null) {
			PODependency dependency = new PODependency(sourceId, location + PROPERTY_ATTACHED_EXT_ACTIVITY_REF, attachedExtActivityRef);
			dependencies.add(dependency);
		}
	}
	
	/**
	 * For each non-null Reference field whose current value is a key of dependencyUpdates,
	 * replaces the field with the mapped value through its setter, which fires a change event and
	 * marks that property modified. Fields are checked independently, so one call can replace any
	 * subset of the four. Example: if only attachedFormRef and startProcessRef are keys, both are
	 * replaced, the other two are left alone, and the result is true. Fields with no matching key
	 * are not touched.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		// Becomes true as soon as any one reference is replaced and is never reset, so the result
		// means at least one replacement happened, not that all of them did.
		boolean rc = false;
		if(startProcessRef != null) {
			Reference key = startProcessRef;
			// The match relies on the map's key lookup for Reference, so the current field value
			// must be equal to a key as the map sees it, not merely point to the same target in
			// some other sense.
			if(dependencyUpdates.containsKey(key)) {
				// The mapped value is passed through the typed cast of the matching POType
				// constant before reaching the setter; a key mapped to null would set the field to
				// null, and the next dependency scan would then skip it.
				setStartProcessRef(POType.TWProcess.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		if(createdByBpdRef != null) {
			Reference key = createdByBpdRef;
			if(dependencyUpdates.containsKey(key)) {
				setCreatedByBpdRef(POType.BPD.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		if(attachedFormRef != null) {
			Reference key = attachedFormRef;
			if(dependencyUpdates.containsKey(key)) {
				setAttachedFormRef(POType.InfoPathForm.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		if(attachedExtActivityRef != null) {
			Reference key = attachedExtActivityRef;
			if(dependencyUpdates.containsKey(key)) {
				setAttachedExtActivityRef(POType.ExternalActivity.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		// A false result means the object was left unchanged by this call, which lets callers skip
		// saving tasks that hold none of the updated references.
		return rc;
	}

	/**
	 * Returns a validator bound to this object for the named property, creating it on the first
	 * request and caching it in the matching transient field so later calls return the same
	 * instance. String properties also get a maximum length, and the Reference-typed properties
	 * use the same BigDecimal validator as the ID properties. Names with no branch here, including
	 * snapshotId and the four cached version ids, or names unknown to this class, go to the
	 * superclass. A null name throws NullPointerException at the first equals call.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if(propertyName.equals(PROPERTY_TASK_ID)){
			// The null check makes creation happen once per object lifetime or once after
			// deserialization, since the field is transient.
			if(taskIdValidator == null){
				taskIdValidator = new BigDecimalPropertyValidator();
				taskIdValidator.setPropertyName(propertyName);
				// The validator is given this object as its model, so it belongs to this task and
				// should not be shared with another one.
				taskIdValidator.setModelObject(this);
			}
			return taskIdValidator;
		}
		if(propertyName.equals(PROPERTY_TIP)){
			if(tipValidator == null){
				tipValidator = new BooleanPropertyValidator();
				tipValidator.setPropertyName(propertyName);
				tipValidator.setModelObject(this);
			}
			return tipValidator;
		}
		if(propertyName.equals(PROPERTY_USER_ID)){
			if(userIdValidator == null){
				userIdValidator = new BigDecimalPropertyValidator();
				userIdValidator.setPropertyName(propertyName);
				userIdValidator.setModelObject(this);
			}
			return userIdValidator;
		}
		if(propertyName.equals(PROPERTY_GROUP_ID)){
			if(groupIdValidator == null){
				groupIdValidator = new BigDecimalPropertyValidator();
				groupIdValidator.setPropertyName(propertyName);
				groupIdValidator.setModelObject(this);
			}
			return groupIdValidator;
		}
		if(propertyName.equals(PROPERTY_STATUS)){
			if(statusValidator == null){
				statusValidator = new StringPropertyValidator();
				statusValidator.setPropertyName(propertyName);
				statusValidator.setModelObject(this);
				// status is checked against a length of 2, the shortest limit among the string
				// properties.
				statusValidator.setLength(2);
			}
			return statusValidator;
		}
		if(propertyName.equals(PROPERTY_PRIORITY_ID)){
			if(priorityIdValidator == null){
				priorityIdValidator = new BigDecimalPropertyValidator();
				priorityIdValidator.setPropertyName(propertyName);
				priorityIdValidator.setModelObject(this);
			}
			return priorityIdValidator;
		}
		if(propertyName.equals(PROPERTY_DUE_DATE)){
			if(dueDateValidator == null){
				dueDateValidator = new DatePropertyValidator();
				dueDateValidator.setPropertyName(propertyName);
				dueDateValidator.setModelObject(this);
			}
			return dueDateValidator;
		}
		if(propertyName.equals(PROPERTY_DUE_TIME)){
			if(dueTimeValidator == null){
				dueTimeValidator = new DatePropertyValidator();
				dueTimeValidator.setPropertyName(propertyName);
				dueTimeValidator.setModelObject(this);
			}
			return dueTimeValidator;
		}
		if(propertyName.equals(PROPERTY_SUBJECT)){
			if(subjectValidator == null){
				subjectValidator = new StringPropertyValidator();
				subjectValidator.setPropertyName(propertyName);
				subjectValidator.setModelObject(this);
				// subject is given a length of 255; the other string limits below are 128 for the
				// flow object id and activity name and 512 for the discussion URL.
				subjectValidator.setLength(255);
			}
			return subjectValidator;
		}
		if(propertyName.equals(PROPERTY_RCVD_DATETIME)){
			if(rcvdDatetimeValidator == null){
				rcvdDatetimeValidator = new DatePropertyValidator();
				rcvdDatetimeValidator.setPropertyName(propertyName);
				rcvdDatetimeValidator.setModelObject(this);
			}
			return rcvdDatetimeValidator;
		}
		if(propertyName.equals(PROPERTY_RCVD_FROM)){
			if(rcvdFromValidator == null){
				rcvdFromValidator = new BigDecimalPropertyValidator();
				rcvdFromValidator.setPropertyName(propertyName);
				rcvdFromValidator.setModelObject(this);
			}
			return rcvdFromValidator;
		}
		if(propertyName.equals(PROPERTY_RCVD_TASK_ID)){
			if(rcvdTaskIdValidator == null){
				rcvdTaskIdValidator = new BigDecimalPropertyValidator();
				rcvdTaskIdValidator.setPropertyName(propertyName);
				rcvdTaskIdValidator.setModelObject(this);
			}
			return rcvdTaskIdValidator;
		}
		if(propertyName.equals(PROPERTY_SENT_DATETIME)){
			if(sentDatetimeValidator == null){
				sentDatetimeValidator = new DatePropertyValidator();
				sentDatetimeValidator.setPropertyName(propertyName);
				sentDatetimeValidator.setModelObject(this);
			}
			return sentDatetimeValidator;
		}
		if(propertyName.equals(PROPERTY_READ_DATETIME)){
			if(readDatetimeValidator == null){
				readDatetimeValidator = new DatePropertyValidator();
				readDatetimeValidator.setPropertyName(propertyName);
				readDatetimeValidator.setModelObject(this);
			}
			return readDatetimeValidator;
		}
		if(propertyName.equals(PROPERTY_CLOSE_DATETIME)){
			if(closeDatetimeValidator == null){
				closeDatetimeValidator = new DatePropertyValidator();
				closeDatetimeValidator.setPropertyName(propertyName);
				closeDatetimeValidator.setModelObject(this);
			}
			return closeDatetimeValidator;
		}
		if(propertyName.equals(PROPERTY_CLOSE_BY)){
			if(closeByValidator == null){
				closeByValidator = new BigDecimalPropertyValidator();
				closeByValidator.setPropertyName(propertyName);
				closeByValidator.setModelObject(this);
			}
			return closeByValidator;
		}
		if(propertyName.equals(PROPERTY_ORIG_TASK_ID)){
			if(origTaskIdValidator == null){
				origTaskIdValidator = new BigDecimalPropertyValidator();
				origTaskIdValidator.setPropertyName(propertyName);
				origTaskIdValidator.setModelObject(this);
			}
			return origTaskIdValidator;
		}
		if(propertyName.equals(PROPERTY_START_PROCESS_REF)){
			if(startProcessRefValidator == null){
				startProcessRefValidator = new BigDecimalPropertyValidator();
				startProcessRefValidator.setPropertyName(propertyName);
				startProcessRefValidator.setModelObject(this);
			}
			return startProcessRefValidator;
		}
		if(propertyName.equals(PROPERTY_GROUP_ID_TYPE)){
			if(groupIdTypeValidator == null){
				groupIdTypeValidator = new BigDecimalPropertyValidator();
				groupIdTypeValidator.setPropertyName(propertyName);
				groupIdTypeValidator.setModelObject(this);
			}
			return groupIdTypeValidator;
		}
		if(propertyName.equals(PROPERTY_EXECUTION_STATUS)){
			if(executionStatusValidator == null){
				executionStatusValidator = new BigDecimalPropertyValidator();
				executionStatusValidator.setPropertyName(propertyName);
				executionStatusValidator.setModelObject(this);
			}
			return executionStatusValidator;
		}
		if(propertyName.equals(PROPERTY_BPD_INSTANCE_ID)){
			if(bpdInstanceIdValidator == null){
				bpdInstanceIdValidator = new BigDecimalPropertyValidator();
				bpdInstanceIdValidator.setPropertyName(propertyName);
				bpdInstanceIdValidator.setModelObject(this);
			}
			return bpdInstanceIdValidator;
		}
		if(propertyName.equals(PROPERTY_CREATED_BY_BPD_REF)){
			if(createdByBpdRefValidator == null){
				createdByBpdRefValidator = new BigDecimalPropertyValidator();
				createdByBpdRefValidator.setPropertyName(propertyName);
				createdByBpdRefValidator.setModelObject(this);
			}
			return createdByBpdRefValidator;
		}
		if(propertyName.equals(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID)){
			if(createdByBpdFlowObjectIdValidator == null){
				createdByBpdFlowObjectIdValidator = new StringPropertyValidator();
				createdByBpdFlowObjectIdValidator.setPropertyName(propertyName);
				createdByBpdFlowObjectIdValidator.setModelObject(this);
				createdByBpdFlowObjectIdValidator.setLength(128);
			}
			return createdByBpdFlowObjectIdValidator;
		}
		if(propertyName.equals(PROPERTY_ASSUMER_ID)){
			if(assumerIdValidator == null){
				assumerIdValidator = new BigDecimalPropertyValidator();
				assumerIdValidator.setPropertyName(propertyName);
				assumerIdValidator.setModelObject(this);
			}
			return assumerIdValidator;
		}
		if(propertyName.equals(PROPERTY_ATTACHED_FORM_REF)){
			if(attachedFormRefValidator == null){
				attachedFormRefValidator = new BigDecimalPropertyValidator();
				attachedFormRefValidator.setPropertyName(propertyName);
				attachedFormRefValidator.setModelObject(this);
			}
			return attachedFormRefValidator;
		}
		if(propertyName.equals(PROPERTY_ATTACHED_EXT_ACTIVITY_REF)){
			if(attachedExtActivityRefValidator == null){
				attachedExtActivityRefValidator = new BigDecimalPropertyValidator();
				attachedExtActivityRefValidator.setPropertyName(propertyName);
				attachedExtActivityRefValidator.setModelObject(this);
			}
			return attachedExtActivityRefValidator;
		}
		if(propertyName.equals(PROPERTY_SHAREPOINT_DISCUSSION_URL)){
			if(sharepointDiscussionUrlValidator == null){
				sharepointDiscussionUrlValidator = new StringPropertyValidator();
				sharepointDiscussionUrlValidator.setPropertyName(propertyName);
				sharepointDiscussionUrlValidator.setModelObject(this);
				// The discussion URL gets the largest string length in this class, 512.
				sharepointDiscussionUrlValidator.setLength(512);
			}
			return sharepointDiscussionUrlValidator;
		}
		if(propertyName.equals(PROPERTY_ACTIVITY_NAME)){
			if(activityNameValidator == null){
				activityNameValidator = new StringPropertyValidator();
				activityNameValidator.setPropertyName(propertyName);
				activityNameValidator.setModelObject(this);
				activityNameValidator.setLength(128);
			}
			return activityNameValidator;
		}
		// Reached for any name not handled above, so subclasses or the base class can add
		// validators for names this class does not define.
		return super.getPropertyValidator(propertyName);
	}
	
	/**
	 * Extends the superclass's collection with all 33 names of this class, in the same order as
	 * the constants; it adds every name, including those that have no validator.
	 */
	public Collection<String> getPropertyNames() {
		// The collection returned by the superclass is mutated and returned, so whether repeated
		// names are kept or merged depends on the collection type it supplies.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_TASK_ID);
		result.add(PROPERTY_TIP);
		result.add(PROPERTY_SNAPSHOT_ID);
		result.add(PROPERTY_USER_ID);
		result.add(PROPERTY_GROUP_ID);
		result.add(PROPERTY_STATUS);
		result.add(PROPERTY_PRIORITY_ID);
		result.add(PROPERTY_DUE_DATE);
		result.add(PROPERTY_DUE_TIME);
		result.add(PROPERTY_SUBJECT);
		result.add(PROPERTY_RCVD_DATETIME);
		result.add(PROPERTY_RCVD_FROM);
		result.add(PROPERTY_RCVD_TASK_ID);
		result.add(PROPERTY_SENT_DATETIME);
		result.add(PROPERTY_READ_DATETIME);
		result.add(PROPERTY_CLOSE_DATETIME);
		result.add(PROPERTY_CLOSE_BY);
		result.add(PROPERTY_ORIG_TASK_ID);
		result.add(PROPERTY_START_PROCESS_REF);
		result.add(PROPERTY_CACHED_PROCESS_VERSION_ID);
		result.add(PROPERTY_GROUP_ID_TYPE);
		result.add(PROPERTY_EXECUTION_STATUS);
		result.add(PROPERTY_BPD_INSTANCE_ID);
		result.add(PROPERTY_CREATED_BY_BPD_REF);
		result.add(PROPERTY_CACHED_CBB_VERSION_ID);
		result.add(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID);
		result.add(PROPERTY_ASSUMER_ID);
		result.add(PROPERTY_ATTACHED_FORM_REF);
		result.add(PROPERTY_CACHED_FORM_VERSION_ID);
		result.add(PROPERTY_ATTACHED_EXT_ACTIVITY_REF);
		result.add(PROPERTY_CACHED_EXTACT_VERSION_ID);
		result.add(PROPERTY_SHAREPOINT_DISCUSSION_URL);
		result.add(PROPERTY_ACTIVITY_NAME);
		return result;
	}
	
	/**
	 * Looks the name up against each constant in turn and returns the raw field, so
	 * reference-typed values are returned as the stored object itself, not a copy. Unknown names
	 * go to the superclass.
	 */
	public Object getPropertyValue(String propertyName) {
		if(propertyName.equals(PROPERTY_TASK_ID)) return taskId;
		// The primitive tip is boxed to one of the two shared Boolean constants, so the result is
		// never null.
		if(propertyName.equals(PROPERTY_TIP)) return tip ? Boolean.TRUE : Boolean.FALSE;
		if(propertyName.equals(PROPERTY_SNAPSHOT_ID)) return snapshotId;
		if(propertyName.equals(PROPERTY_USER_ID)) return userId;
		if(propertyName.equals(PROPERTY_GROUP_ID)) return groupId;
		if(propertyName.equals(PROPERTY_STATUS)) return status;
		if(propertyName.equals(PROPERTY_PRIORITY_ID)) return priorityId;
		if(propertyName.equals(PROPERTY_DUE_DATE)) return dueDate;
		if(propertyName.equals(PROPERTY_DUE_TIME)) return dueTime;
		if(propertyName.equals(PROPERTY_SUBJECT)) return subject;
		if(propertyName.equals(PROPERTY_RCVD_DATETIME)) return rcvdDatetime;
		if(propertyName.equals(PROPERTY_RCVD_FROM)) return rcvdFrom;
		if(propertyName.equals(PROPERTY_RCVD_TASK_ID)) return rcvdTaskId;
		if(propertyName.equals(PROPERTY_SENT_DATETIME)) return sentDatetime;
		if(propertyName.equals(PROPERTY_READ_DATETIME)) return readDatetime;
		if(propertyName.equals(PROPERTY_CLOSE_DATETIME)) return closeDatetime;
		if(propertyName.equals(PROPERTY_CLOSE_BY)) return closeBy;
		if(propertyName.equals(PROPERTY_ORIG_TASK_ID)) return origTaskId;
		if(propertyName.equals(PROPERTY_START_PROCESS_REF)) return startProcessRef;
		if(propertyName.equals(PROPERTY_CACHED_PROCESS_VERSION_ID)) return cachedProcessVersionId;
		if(propertyName.equals(PROPERTY_GROUP_ID_TYPE)) return groupIdType;
		if(propertyName.equals(PROPERTY_EXECUTION_STATUS)) return executionStatus;
		if(propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) return bpdInstanceId;
		if(propertyName.equals(PROPERTY_CREATED_BY_BPD_REF)) return createdByBpdRef;
		if(propertyName.equals(PROPERTY_CACHED_CBB_VERSION_ID)) return cachedCbbVersionId;
		if(propertyName.equals(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID)) return createdByBpdFlowObjectId;
		if(propertyName.equals(PROPERTY_ASSUMER_ID)) return assumerId;
		if(propertyName.equals(PROPERTY_ATTACHED_FORM_REF)) return attachedFormRef;
		if(propertyName.equals(PROPERTY_CACHED_FORM_VERSION_ID)) return cachedFormVersionId;
		if(propertyName.equals(PROPERTY_ATTACHED_EXT_ACTIVITY_REF)) return attachedExtActivityRef;
		if(propertyName.equals(PROPERTY_CACHED_EXTACT_VERSION_ID)) return cachedExtactVersionId;
		if(propertyName.equals(PROPERTY_SHAREPOINT_DISCUSSION_URL)) return sharepointDiscussionUrl;
		if(propertyName.equals(PROPERTY_ACTIVITY_NAME)) return activityName;
		// Names not matched above are answered by the superclass, so this class's names take
		// precedence over any identical name the base class might define.
		return super.getPropertyValue(propertyName);
	}
	
	/**
	 * Casts the value to the field's type and applies it through the property's setter, so every
	 * successful write fires a change event and may mark the property modified. A value of the
	 * wrong runtime class throws ClassCastException. For the generic ID and Reference casts, only
	 * the raw class is checked, so a wrong type argument is not detected here. Returns true for
	 * any name of this class; other names go to the superclass, whose result is returned.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if(propertyName.equals(PROPERTY_TASK_ID)) {
			// Writing taskId by name has the same effect as setId, since both end in setTaskId.
			setTaskId((ID<POType.Task>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_TIP)) {
			// The value is unboxed, so passing null for tip throws NullPointerException, unlike
			// the object-typed properties, which accept null.
			setTip(((Boolean)propertyValue).booleanValue());
			return true;
		}
		if(propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
			setSnapshotId((ID<POType.Snapshot>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_USER_ID)) {
			setUserId((ID<POType.User>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_GROUP_ID)) {
			setGroupId((ID<POType.UserGroup>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_STATUS)) {
			setStatus((String)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_PRIORITY_ID)) {
			setPriorityId((ID<POType.Priority>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_DUE_DATE)) {
			setDueDate((Timestamp)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_DUE_TIME)) {
			setDueTime((Timestamp)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_SUBJECT)) {
			setSubject((String)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_RCVD_DATETIME)) {
			setRcvdDatetime((Timestamp)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_RCVD_FROM)) {
			setRcvdFrom((ID<POType.User>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_RCVD_TASK_ID)) {
			setRcvdTaskId((ID<POType.Task>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_SENT_DATETIME)) {
			setSentDatetime((Timestamp)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_READ_DATETIME)) {
			setReadDatetime((Timestamp)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CLOSE_DATETIME)) {
			setCloseDatetime((Timestamp)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CLOSE_BY)) {
			setCloseBy((ID<POType.User>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_ORIG_TASK_ID)) {
			setOrigTaskId((ID<POType.Task>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_START_PROCESS_REF)) {
			setStartProcessRef((Reference<POType.TWProcess>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CACHED_PROCESS_VERSION_ID)) {
			setCachedProcessVersionId((TWUUID)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_GROUP_ID_TYPE)) {
			setGroupIdType((BigDecimal)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_EXECUTION_STATUS)) {
			setExecutionStatus((BigDecimal)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) {
			setBpdInstanceId((ID<POType.BPDInstance>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CREATED_BY_BPD_REF)) {
			setCreatedByBpdRef((Reference<POType.BPD>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CACHED_CBB_VERSION_ID)) {
			setCachedCbbVersionId((TWUUID)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID)) {
			setCreatedByBpdFlowObjectId((String)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_ASSUMER_ID)) {
			setAssumerId((ID<POType.User>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_ATTACHED_FORM_REF)) {
			setAttachedFormRef((Reference<POType.InfoPathForm>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CACHED_FORM_VERSION_ID)) {
			setCachedFormVersionId((TWUUID)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_ATTACHED_EXT_ACTIVITY_REF)) {
			setAttachedExtActivityRef((Reference<POType.ExternalActivity>)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_CACHED_EXTACT_VERSION_ID)) {
			setCachedExtactVersionId((TWUUID)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_SHAREPOINT_DISCUSSION_URL)) {
			setSharepointDiscussionUrl((String)propertyValue);
			return true;
		}
		if(propertyName.equals(PROPERTY_ACTIVITY_NAME)) {
			setActivityName((String)propertyValue);
			return true;
		}
		// Delegating unknown names lets the base class decide both the effect and the true or
		// false result.
		return super.setPropertyValue(propertyName, propertyValue);
	}
	
	/**
	 * Clears the superclass's state first, then replaces the changed-name set with an empty one,
	 * so right after this call isPropertyModified is false for every property of this class.
	 */
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// A new set is assigned instead of clearing the old one, so a set obtained earlier is not
		// emptied by this call.
		changedProperties = CollectionsFactory.newHashSet();
	}
	
	/**
	 * Notifies the superclass on every call, even when nothing changed, and then marks the
	 * property modified unless both values are non-null and equal. Setting status from "AB" to
	 * "AB" leaves it unmarked, while setting it from null to null still marks it, because the
	 * equality test runs only when both sides are non-null.
	 */
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass notification comes before the modified check, so listeners there also
		// hear about writes that leave the value unchanged.
		super.firePropertyChange(propName, oldValue, newValue);
		// Equality uses equals, so for tip the two Boolean values built by setTip compare equal
		// when the flag did not change, and BigDecimal values with different scales, such as 1.0
		// and 1.00, count as different.
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
			return;
		setPropertyModified(propName, true);
	}
	
	/**
	 * Adds the name to the changed set when modified is true and removes it when false; the set is
	 * created on first use so callers need not clear state beforehand. Adding a name that is
	 * already present has no further effect, since it is a set.
	 */
	protected void setPropertyModified(String property, boolean modified) {
		// Lazy creation covers objects whose first event arrives before any
		// clearLocalModificationState call.
		if(changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if(modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}
	
	/**
	 * A null set, meaning no change recorded yet, reads as not modified for every name.
	 */
	public boolean isPropertyModified(String property) {
		return changedProperties != null && changedProperties.contains(property);
	}
	
	/**
	 * Adds nothing to the superclass behaviour and is kept as an explicit override point.
	 */
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}
	
	public ID<POType.Task> getTaskId(){
		return taskId;
	}
	
	/**
	 * Keeps the previous value so the change event can report old and new, which
	 * firePropertyChange uses to decide whether to mark taskId modified; the same three-step
	 * pattern repeats in every setter below.
	 */
	public void setTaskId(ID<POType.Task> newValue) {
		ID<POType.Task> oldValue = taskId;
		this.taskId = newValue;
		firePropertyChange(PROPERTY_TASK_ID, oldValue, newValue);
	}
	public boolean getTip(){
		return tip;
	}
	
	/**
	 * The flag is boxed before and after assignment so the event carries objects that
	 * firePropertyChange can compare with equals; setting true when tip is already true fires an
	 * event but does not mark tip modified.
	 */
	public void setTip(boolean newValue) {
		Boolean oldValue = Boolean.valueOf(tip);
		this.tip = newValue;
		// The new value is read back from the field rather than taken from the parameter, so the
		// event reports the stored state.
		firePropertyChange(PROPERTY_TIP, oldValue, Boolean.valueOf(tip));
	}
	public ID<POType.Snapshot> getSnapshotId(){
		return snapshotId;
	}
	
	public void setSnapshotId(ID<POType.Snapshot> newValue) {
		ID<POType.Snapshot> oldValue = snapshotId;
		this.snapshotId = newValue;
		firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
	}
	public ID<POType.User> getUserId(){
		return userId;
	}
	
	public void setUserId(ID<POType.User> newValue) {
		ID<POType.User> oldValue = userId;
		this.userId = newValue;
		firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
	}
	public ID<POType.UserGroup> getGroupId(){
		return groupId;
	}
	
	public void setGroupId(ID<POType.UserGroup> newValue) {
		ID<POType.UserGroup> oldValue = groupId;
		this.groupId = newValue;
		firePropertyChange(PROPERTY_GROUP_ID, oldValue, newValue);
	}
	public String getStatus(){
		return status;
	}
	
	public void setStatus(String newValue) {
		String oldValue = status;
		this.status = newValue;
		firePropertyChange(PROPERTY_STATUS, oldValue, newValue);
	}
	public ID<POType.Priority> getPriorityId(){
		return priorityId;
	}
	
	public void setPriorityId(ID<POType.Priority> newValue) {
		ID<POType.Priority> oldValue = priorityId;
		this.priorityId = newValue;
		firePropertyChange(PROPERTY_PRIORITY_ID, oldValue, newValue);
	}
	public Timestamp getDueDate(){
		return dueDate;
	}
	
	public void setDueDate(Timestamp newValue) {
		Timestamp oldValue = dueDate;
		this.dueDate = newValue;
		firePropertyChange(PROPERTY_DUE_DATE, oldValue, newValue);
	}
	public Timestamp getDueTime(){
		return dueTime;
	}
	
	public void setDueTime(Timestamp newValue) {
		Timestamp oldValue = dueTime;
		this.dueTime = newValue;
		firePropertyChange(PROPERTY_DUE_TIME, oldValue, newValue);
	}
	public String getSubject(){
		return subject;
	}
	
	public void setSubject(String newValue) {
		String oldValue = subject;
		this.subject = newValue;
		firePropertyChange(PROPERTY_SUBJECT, oldValue, newValue);
	}
	public Timestamp getRcvdDatetime(){
		return rcvdDatetime;
	}
	
	public void setRcvdDatetime(Timestamp newValue) {
		Timestamp oldValue = rcvdDatetime;
		this.rcvdDatetime = newValue;
		firePropertyChange(PROPERTY_RCVD_DATETIME, oldValue, newValue);
	}
	public ID<POType.User> getRcvdFrom(){
		return rcvdFrom;
	}
	
	public void setRcvdFrom(ID<POType.User> newValue) {
		ID<POType.User> oldValue = rcvdFrom;
		this.rcvdFrom = newValue;
		firePropertyChange(PROPERTY_RCVD_FROM, oldValue, newValue);
	}
	public ID<POType.Task> getRcvdTaskId(){
		return rcvdTaskId;
	}
	
	public void setRcvdTaskId(ID<POType.Task> newValue) {
		ID<POType.Task> oldValue = rcvdTaskId;
		this.rcvdTaskId = newValue;
		firePropertyChange(PROPERTY_RCVD_TASK_ID, oldValue, newValue);
	}
	public Timestamp getSentDatetime(){
		return sentDatetime;
	}
	
	public void setSentDatetime(Timestamp newValue) {
		Timestamp oldValue = sentDatetime;
		this.sentDatetime = newValue;
		firePropertyChange(PROPERTY_SENT_DATETIME, oldValue, newValue);
	}
	public Timestamp getReadDatetime(){
		return readDatetime;
	}
	
	public void setReadDatetime(Timestamp newValue) {
		Timestamp oldValue = readDatetime;
		this.readDatetime = newValue;
		firePropertyChange(PROPERTY_READ_DATETIME, oldValue, newValue);
	}
	public Timestamp getCloseDatetime(){
		return closeDatetime;
	}
	
	public void setCloseDatetime(Timestamp newValue) {
		Timestamp oldValue = closeDatetime;
		this.closeDatetime = newValue;
		firePropertyChange(PROPERTY_CLOSE_DATETIME, oldValue, newValue);
	}
	public ID<POType.User> getCloseBy(){
		return closeBy;
	}
	
	public void setCloseBy(ID<POType.User> newValue) {
		ID<POType.User> oldValue = closeBy;
		this.closeBy = newValue;
		firePropertyChange(PROPERTY_CLOSE_BY, oldValue, newValue);
	}
	public ID<POType.Task> getOrigTaskId(){
		return origTaskId;
	}
	
	public void setOrigTaskId(ID<POType.Task> newValue) {
		ID<POType.Task> oldValue = origTaskId;
		this.origTaskId = newValue;
		firePropertyChange(PROPERTY_ORIG_TASK_ID, oldValue, newValue);
	}
	public Reference<POType.TWProcess> getStartProcessRef(){
		return startProcessRef;
	}
	
	/**
	 * startProcessRef is one of the four fields scanned by internalFindDependencies and replaced
	 * by updateExternalDependencies, which calls this setter, so a bulk update also marks it
	 * modified.
	 */
	public void setStartProcessRef(Reference<POType.TWProcess> newValue) {
		Reference<POType.TWProcess> oldValue = startProcessRef;
		this.startProcessRef = newValue;
		firePropertyChange(PROPERTY_START_PROCESS_REF, oldValue, newValue);
	}
	public TWUUID getCachedProcessVersionId(){
		return cachedProcessVersionId;
	}
	
	public void setCachedProcessVersionId(TWUUID newValue) {
		TWUUID oldValue = cachedProcessVersionId;
		this.cachedProcessVersionId = newValue;
		firePropertyChange(PROPERTY_CACHED_PROCESS_VERSION_ID, oldValue, newValue);
	}
	public BigDecimal getGroupIdType(){
		return groupIdType;
	}
	
	public void setGroupIdType(BigDecimal newValue) {
		BigDecimal oldValue = groupIdType;
		this.groupIdType = newValue;
		firePropertyChange(PROPERTY_GROUP_ID_TYPE, oldValue, newValue);
	}
	public BigDecimal getExecutionStatus(){
		return executionStatus;
	}
	
	public void setExecutionStatus(BigDecimal newValue) {
		BigDecimal oldValue = executionStatus;
		this.executionStatus = newValue;
		firePropertyChange(PROPERTY_EXECUTION_STATUS, oldValue, newValue);
	}
	public ID<POType.BPDInstance> getBpdInstanceId(){
		return bpdInstanceId;
	}
	
	public void setBpdInstanceId(ID<POType.BPDInstance> newValue) {
		ID<POType.BPDInstance> oldValue = bpdInstanceId;
		this.bpdInstanceId = newValue;
		firePropertyChange(PROPERTY_BPD_INSTANCE_ID, oldValue, newValue);
	}
	public Reference<POType.BPD> getCreatedByBpdRef(){
		return createdByBpdRef;
	}
	
	public void setCreatedByBpdRef(Reference<POType.BPD> newValue) {
		Reference<POType.BPD> oldValue = createdByBpdRef;
		this.createdByBpdRef = newValue;
		firePropertyChange(PROPERTY_CREATED_BY_BPD_REF, oldValue, newValue);
	}
	public TWUUID getCachedCbbVersionId(){
		return cachedCbbVersionId;
	}
	
	public void setCachedCbbVersionId(TWUUID newValue) {
		TWUUID oldValue = cachedCbbVersionId;
		this.cachedCbbVersionId = newValue;
		firePropertyChange(PROPERTY_CACHED_CBB_VERSION_ID, oldValue, newValue);
	}
	public String getCreatedByBpdFlowObjectId(){
		return createdByBpdFlowObjectId;
	}
	
	public void setCreatedByBpdFlowObjectId(String newValue) {
		String oldValue = createdByBpdFlowObjectId;
		this.createdByBpdFlowObjectId = newValue;
		firePropertyChange(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID, oldValue, newValue);
	}
	public ID<POType.User> getAssumerId(){
		return assumerId;
	}
	
	public void setAssumerId(ID<POType.User> newValue) {
		ID<POType.User> oldValue = assumerId;
		this.assumerId = newValue;
		firePropertyChange(PROPERTY_ASSUMER_ID, oldValue, newValue);
	}
	public Reference<POType.InfoPathForm> getAttachedFormRef(){
		return attachedFormRef;
	}
	
	public void setAttachedFormRef(Reference<POType.InfoPathForm> newValue) {
		Reference<POType.InfoPathForm> oldValue = attachedFormRef;
		this.attachedFormRef = newValue;
		firePropertyChange(PROPERTY_ATTACHED_FORM_REF, oldValue, newValue);
	}
	public TWUUID getCachedFormVersionId(){
		return cachedFormVersionId;
	}
	
	public void setCachedFormVersionId(TWUUID newValue) {
		TWUUID oldValue = cachedFormVersionId;
		this.cachedFormVersionId = newValue;
		firePropertyChange(PROPERTY_CACHED_FORM_VERSION_ID, oldValue, newValue);
	}
	public Reference<POType.ExternalActivity> getAttachedExtActivityRef(){
		return attachedExtActivityRef;
	}
	
	public void setAttachedExtActivityRef(Reference<POType.ExternalActivity> newValue) {
		Reference<POType.ExternalActivity> oldValue = attachedExtActivityRef;
		this.attachedExtActivityRef = newValue;
		firePropertyChange(PROPERTY_ATTACHED_EXT_ACTIVITY_REF, oldValue, newValue);
	}
	public TWUUID getCachedExtactVersionId(){
		return cachedExtactVersionId;
	}
	
	public void setCachedExtactVersionId(TWUUID newValue) {
		TWUUID oldValue = cachedExtactVersionId;
		this.cachedExtactVersionId = newValue;
		firePropertyChange(PROPERTY_CACHED_EXTACT_VERSION_ID, oldValue, newValue);
	}
	public String getSharepointDiscussionUrl(){
		return sharepointDiscussionUrl;
	}
	
	public void setSharepointDiscussionUrl(String newValue) {
		String oldValue = sharepointDiscussionUrl;
		this.sharepointDiscussionUrl = newValue;
		firePropertyChange(PROPERTY_SHAREPOINT_DISCUSSION_URL, oldValue, newValue);
	}
	public String getActivityName(){
		return activityName;
	}
	
	public void setActivityName(String newValue) {
		String oldValue = activityName;
		this.activityName = newValue;
		firePropertyChange(PROPERTY_ACTIVITY_NAME, oldValue, newValue);
	}
	/**
	 * Lists every property of this class as name(modified flag) = value, separated by commas, then
	 * appends the superclass's text. For example, a freshly cleared task with tip set to true
	 * would begin "taskId(false) = null, tip(true) = true".
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// The flag comes from isPropertyModified, so before any change or clear every property
		// prints as false.
		buf.append(PROPERTY_TASK_ID).append("(" + isPropertyModified(PROPERTY_TASK_ID) + ")").append(" = ").append(taskId);
		buf.append(", ").append(PROPERTY_TIP).append("(" + isPropertyModified(PROPERTY_TIP) + ")").append(" = ").append(tip);
		buf.append(", ").append(PROPERTY_SNAPSHOT_ID).append("(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ")").append(" = ").append(snapshotId);
		buf.append(", ").append(PROPERTY_USER_ID).append("(" + isPropertyModified(PROPERTY_USER_ID) + ")").append(" = ").append(userId);
		buf.append(", ").append(PROPERTY_GROUP_ID).append("(" + isPropertyModified(PROPERTY_GROUP_ID) + ")").append(" = ").append(groupId);
		buf.append(", ").append(PROPERTY_STATUS).append("(" + isPropertyModified(PROPERTY_STATUS) + ")").append(" = ").append(status);
		buf.append(", ").append(PROPERTY_PRIORITY_ID).append("(" + isPropertyModified(PROPERTY_PRIORITY_ID) + ")").append(" = ").append(priorityId);
		buf.append(", ").append(PROPERTY_DUE_DATE).append("(" + isPropertyModified(PROPERTY_DUE_DATE) + ")").append(" = ").append(dueDate);
		buf.append(", ").append(PROPERTY_DUE_TIME).append("(" + isPropertyModified(PROPERTY_DUE_TIME) + ")").append(" = ").append(dueTime);
		buf.append(", ").append(PROPERTY_SUBJECT).append("(" + isPropertyModified(PROPERTY_SUBJECT) + ")").append(" = ").append(subject);
		buf.append(", ").append(PROPERTY_RCVD_DATETIME).append("(" + isPropertyModified(PROPERTY_RCVD_DATETIME) + ")").append(" = ").append(rcvdDatetime);
		buf.append(", ").append(PROPERTY_RCVD_FROM).append("(" + isPropertyModified(PROPERTY_RCVD_FROM) + ")").append(" = ").append(rcvdFrom);
		buf.append(", ").append(PROPERTY_RCVD_TASK_ID).append("(" + isPropertyModified(PROPERTY_RCVD_TASK_ID) + ")").append(" = ").append(rcvdTaskId);
		buf.append(", ").append(PROPERTY_SENT_DATETIME).append("(" + isPropertyModified(PROPERTY_SENT_DATETIME) + ")").append(" = ").append(sentDatetime);
		buf.append(", ").append(PROPERTY_READ_DATETIME).append("(" + isPropertyModified(PROPERTY_READ_DATETIME) + ")").append(" = ").append(readDatetime);
		buf.append(", ").append(PROPERTY_CLOSE_DATETIME).append("(" + isPropertyModified(PROPERTY_CLOSE_DATETIME) + ")").append(" = ").append(closeDatetime);
		buf.append(", ").append(PROPERTY_CLOSE_BY).append("(" + isPropertyModified(PROPERTY_CLOSE_BY) + ")").append(" = ").append(closeBy);
		buf.append(", ").append(PROPERTY_ORIG_TASK_ID).append("(" + isPropertyModified(PROPERTY_ORIG_TASK_ID) + ")").append(" = ").append(origTaskId);
		buf.append(", ").append(PROPERTY_START_PROCESS_REF).append("(" + isPropertyModified(PROPERTY_START_PROCESS_REF) + ")").append(" = ").append(startProcessRef);
		buf.append(", ").append(PROPERTY_CACHED_PROCESS_VERSION_ID).append("(" + isPropertyModified(PROPERTY_CACHED_PROCESS_VERSION_ID) + ")").append(" = ").append(cachedProcessVersionId);
		buf.append(", ").append(PROPERTY_GROUP_ID_TYPE).append("(" + isPropertyModified(PROPERTY_GROUP_ID_TYPE) + ")").append(" = ").append(groupIdType);
		buf.append(", ").append(PROPERTY_EXECUTION_STATUS).append("(" + isPropertyModified(PROPERTY_EXECUTION_STATUS) + ")").append(" = ").append(executionStatus);
		buf.append(", ").append(PROPERTY_BPD_INSTANCE_ID).append("(" + isPropertyModified(PROPERTY_BPD_INSTANCE_ID) + ")").append(" = ").append(bpdInstanceId);
		buf.append(", ").append(PROPERTY_CREATED_BY_BPD_REF).append("(" + isPropertyModified(PROPERTY_CREATED_BY_BPD_REF) + ")").append(" = ").append(createdByBpdRef);
		buf.append(", ").append(PROPERTY_CACHED_CBB_VERSION_ID).append("(" + isPropertyModified(PROPERTY_CACHED_CBB_VERSION_ID) + ")").append(" = ").append(cachedCbbVersionId);
		buf.append(", ").append(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID).append("(" + isPropertyModified(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID) + ")").append(" = ").append(createdByBpdFlowObjectId);
		buf.append(", ").append(PROPERTY_ASSUMER_ID).append("(" + isPropertyModified(PROPERTY_ASSUMER_ID) + ")").append(" = ").append(assumerId);
		buf.append(", ").append(PROPERTY_ATTACHED_FORM_REF).append("(" + isPropertyModified(PROPERTY_ATTACHED_FORM_REF) + ")").append(" = ").append(attachedFormRef);
		buf.append(", ").append(PROPERTY_CACHED_FORM_VERSION_ID).append("(" + isPropertyModified(PROPERTY_CACHED_FORM_VERSION_ID) + ")").append(" = ").append(cachedFormVersionId);
		buf.append(", ").append(PROPERTY_ATTACHED_EXT_ACTIVITY_REF).append("(" + isPropertyModified(PROPERTY_ATTACHED_EXT_ACTIVITY_REF) + ")").append(" = ").append(attachedExtActivityRef);
		buf.append(", ").append(PROPERTY_CACHED_EXTACT_VERSION_ID).append("(" + isPropertyModified(PROPERTY_CACHED_EXTACT_VERSION_ID) + ")").append(" = ").append(cachedExtactVersionId);
		buf.append(", ").append(PROPERTY_SHAREPOINT_DISCUSSION_URL).append("(" + isPropertyModified(PROPERTY_SHAREPOINT_DISCUSSION_URL) + ")").append(" = ").append(sharepointDiscussionUrl);
		buf.append(", ").append(PROPERTY_ACTIVITY_NAME).append("(" + isPropertyModified(PROPERTY_ACTIVITY_NAME) + ")").append(" = ").append(activityName);
		// The superclass text always comes last, after all 33 properties of this class.
		buf.append(", ").append(super.toString());
		return buf.toString();
	}
	
	/**
	 * Adds one child element per property to root, named by its constant, in declaration order,
	 * then lets the superclass add its own elements after them. Null fields are still passed in,
	 * so how absent values appear depends on createElementWithContent.
	 */
	public void toXML(Element root) {
		root.addContent(createElementWithContent(PROPERTY_TASK_ID, taskId));
		// tip is passed as a primitive boolean, so a different overload of
		// createElementWithContent may handle it than the one used for the object-typed fields.
		root.addContent(createElementWithContent(PROPERTY_TIP, tip));
		root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
		root.addContent(createElementWithContent(PROPERTY_USER_ID, userId));
		root.addContent(createElementWithContent(PROPERTY_GROUP_ID, groupId));
		root.addContent(createElementWithContent(PROPERTY_STATUS, status));
		root.addContent(createElementWithContent(PROPERTY_PRIORITY_ID, priorityId));
		root.addContent(createElementWithContent(PROPERTY_DUE_DATE, dueDate));
		root.addContent(createElementWithContent(PROPERTY_DUE_TIME, dueTime));
		root.addContent(createElementWithContent(PROPERTY_SUBJECT, subject));
		root.addContent(createElementWithContent(PROPERTY_RCVD_DATETIME, rcvdDatetime));
		root.addContent(createElementWithContent(PROPERTY_RCVD_FROM, rcvdFrom));
		root.addContent(createElementWithContent(PROPERTY_RCVD_TASK_ID, rcvdTaskId));
		root.addContent(createElementWithContent(PROPERTY_SENT_DATETIME, sentDatetime));
		root.addContent(createElementWithContent(PROPERTY_READ_DATETIME, readDatetime));
		root.addContent(createElementWithContent(PROPERTY_CLOSE_DATETIME, closeDatetime));
		root.addContent(createElementWithContent(PROPERTY_CLOSE_BY, closeBy));
		root.addContent(createElementWithContent(PROPERTY_ORIG_TASK_ID, origTaskId));
		root.addContent(createElementWithContent(PROPERTY_START_PROCESS_REF, startProcessRef));
		root.addContent(createElementWithContent(PROPERTY_CACHED_PROCESS_VERSION_ID, cachedProcessVersionId));
		root.addContent(createElementWithContent(PROPERTY_GROUP_ID_TYPE, groupIdType));
		root.addContent(createElementWithContent(PROPERTY_EXECUTION_STATUS, executionStatus));
		root.addContent(createElementWithContent(PROPERTY_BPD_INSTANCE_ID, bpdInstanceId));
		root.addContent(createElementWithContent(PROPERTY_CREATED_BY_BPD_REF, createdByBpdRef));
		root.addContent(createElementWithContent(PROPERTY_CACHED_CBB_VERSION_ID, cachedCbbVersionId));
		root.addContent(createElementWithContent(PROPERTY_CREATED_BY_BPD_FLOW_OBJECT_ID, createdByBpdFlowObjectId));
		root.addContent(createElementWithContent(PROPERTY_ASSUMER_ID, assumerId));
		root.addContent(createElementWithContent(PROPERTY_ATTACHED_FORM_REF, attachedFormRef));
		root.addContent(createElementWithContent(PROPERTY_CACHED_FORM_VERSION_ID, cachedFormVersionId));
		root.addContent(createElementWithContent(PROPERTY_ATTACHED_EXT_ACTIVITY_REF, attachedExtActivityRef));
		root.addContent(createElementWithContent(PROPERTY_CACHED_EXTACT_VERSION_ID, cachedExtactVersionId));
		root.addContent(createElementWithContent(PROPERTY_SHAREPOINT_DISCUSSION_URL, sharepointDiscussionUrl));
		root.addContent(createElementWithContent(PROPERTY_ACTIVITY_NAME, activityName));
		// Running the superclass last places its elements after the task fields within the same
		// root.
		super.toXML(root);
	}

	/**
	 * Builds a new Task and copies every property except taskId through the setters, so the clone
	 * shares the same value objects, including the mutable Timestamp instances, and changing one
	 * of those objects in place affects both tasks. Because each copy runs through a setter, the
	 * clone's change tracking records each property whose copied value was null or differed from
	 * its starting value. The clone receives no taskId from here.
	 */
	public AbstractPO clonePO()
			throws AlraNoException {
		// A concrete Task is created here because this class is abstract; the result is returned
		// as AbstractPO.
		Task cloning = new Task();
		// The versioning context is set before any property, so every later setter runs with the
		// source's context already in place.
		cloning.setVersioningContext(this.getVersioningContext());
		// Copying starts at tip; leaving taskId out lets the clone be stored under a different ID
		// than the source.
		cloning.setTip(tip);
		cloning.setSnapshotId(snapshotId);
		cloning.setUserId(userId);
		cloning.setGroupId(groupId);
		cloning.setStatus(status);
		cloning.setPriorityId(priorityId);
		cloning.setDueDate(dueDate);
		cloning.setDueTime(dueTime);
		cloning.setSubject(subject);
		cloning.setRcvdDatetime(rcvdDatetime);
		cloning.setRcvdFrom(rcvdFrom);
		cloning.setRcvdTaskId(rcvdTaskId);
		cloning.setSentDatetime(sentDatetime);
		cloning.setReadDatetime(readDatetime);
		cloning.setCloseDatetime(closeDatetime);
		cloning.setCloseBy(closeBy);
		cloning.setOrigTaskId(origTaskId);
		// The Reference fields are copied as the same objects, so the clone reports the same four
		// dependencies as the source until one side is updated.
		cloning.setStartProcessRef(startProcessRef);
		cloning.setCachedProcessVersionId(cachedProcessVersionId);
		cloning.setGroupIdType(groupIdType);
		cloning.setExecutionStatus(executionStatus);
		cloning.setBpdInstanceId(bpdInstanceId);
		cloning.setCreatedByBpdRef(createdByBpdRef);
		cloning.setCachedCbbVersionId(cachedCbbVersionId);
		cloning.setCreatedByBpdFlowObjectId(createdByBpdFlowObjectId);
		cloning.setAssumerId(assumerId);
		cloning.setAttachedFormRef(attachedFormRef);
		cloning.setCachedFormVersionId(cachedFormVersionId);
		cloning.setAttachedExtActivityRef(attachedExtActivityRef);
		cloning.setCachedExtactVersionId(cachedExtactVersionId);
		cloning.setSharepointDiscussionUrl(sharepointDiscussionUrl);
		cloning.setActivityName(activityName);
		
		// The record state is set only after all setters have run, so it is the final value the
		// clone carries, whatever the setters may have changed before.
		cloning.setRecordState(1);
		return cloning;
	}
}
