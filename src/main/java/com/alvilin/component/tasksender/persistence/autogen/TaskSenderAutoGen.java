/*
 * Holds the persisted state of a task-sender component. That state is a set of scalar properties
 * (subject, message, due-date settings, several flags) plus four owned child lists: excluded
 * variables, addresses, files and parameter mappings. Every setter stores its value and then calls
 * firePropertyChange, which records the property name in changedProperties until
 * clearLocalModificationState resets it. Children enter and leave through per-list add, unlist and
 * remove methods, and removed children wait in removed_* lists until syncWithServer gives them
 * record state 2. Validation, versioning context, save preparation, record state, sync and
 * modification checks call the superclass first and then walk the four lists in the same fixed
 * order. Export/overlay and toXML write this tree to JDOM elements, and clonePO builds a deep copy
 * with a new guid.
 */
package com.alvilin.component.tasksender.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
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
import com.alvilin.component.tasksender.persistence.TaskSender;
import com.alvilin.component.tasksender.persistence.TaskSenderAddr;
import com.alvilin.component.tasksender.persistence.TaskSenderExcludedVar;
import com.alvilin.component.tasksender.persistence.TaskSenderFile;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract: a subclass must supply updateDependencyAttachedProcessRef. The add methods cast this
 * to TaskSender and clonePO instantiates TaskSender, so the runtime object is expected to be a
 * TaskSender.
 */
public abstract class TaskSenderAutoGen extends TWComponentPOImpl<POType.Component.TaskSender> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

	/**
	 * Names used by the generic property accessors. PROPERTY_PRIORITY_ID holds "priority", while
	 * the matching TAG_PRIORITY_ID is "priorityId", so the bean name and the export element name
	 * for priority differ.
	 */
	public static final String PROPERTY_TASK_SENDER_ID = "taskSenderId";
	public static final String PROPERTY_ACTION = "action";
	public static final String PROPERTY_SUBJECT = "subject";
	public static final String PROPERTY_PRIORITY_ID = "priority";
	public static final String PROPERTY_IS_ORIGINAL_DATE_KEPT = "isOriginalDateKept";
	public static final String PROPERTY_DUE_IN_OPTION = "dueInOption";
	public static final String PROPERTY_DUE_DATE_INCR_TYPE = "dueDateIncrType";
	public static final String PROPERTY_DUE_DATE_INCR_DATA = "dueDateIncrData";
	public static final String PROPERTY_DUE_DATE_FIXED_DATA = "dueDateFixedData";
	public static final String PROPERTY_DUE_DATE_SPECIFIC_DATE = "dueDateSpecificDate";
	public static final String PROPERTY_ATTACHED_PROCESS_REF = "attachedProcessRef";
	public static final String PROPERTY_IS_SEND_OTHER_TASK = "isSendOtherTask";
	public static final String PROPERTY_OTHER_TASK_ID = "otherTaskId";
	public static final String PROPERTY_MESSAGE = "message";
	public static final String PROPERTY_IS_IGNORE_EXCEPTION = "isIgnoreException";
	public static final String PROPERTY_IS_REPARENT_TASK = "isReparentTask";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";


	/**
	 * Element names written by export and read by overlay. Those methods spell the names as string
	 * literals with the same values, so any change here has to be mirrored in both methods.
	 */
	public static final String TAG_TASK_SENDER_ID = "taskSenderId";
	public static final String TAG_ACTION = "action";
	public static final String TAG_SUBJECT = "subject";
	public static final String TAG_PRIORITY_ID = "priorityId";
	public static final String TAG_IS_ORIGINAL_DATE_KEPT = "isOriginalDateKept";
	public static final String TAG_DUE_IN_OPTION = "dueInOption";
	public static final String TAG_DUE_DATE_INCR_TYPE = "dueDateIncrType";
	public static final String TAG_DUE_DATE_INCR_DATA = "dueDateIncrData";
	public static final String TAG_DUE_DATE_FIXED_DATA = "dueDateFixedData";
	public static final String TAG_DUE_DATE_SPECIFIC_DATE = "dueDateSpecificDate";
	public static final String TAG_ATTACHED_PROCESS_REF = "attachedProcessRef";
	public static final String TAG_IS_SEND_OTHER_TASK = "isSendOtherTask";
	public static final String TAG_OTHER_TASK_ID = "otherTaskId";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_IS_IGNORE_EXCEPTION = "isIgnoreException";
	public static final String TAG_IS_REPARENT_TASK = "isReparentTask";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Element names for exported children: export writes one element with this name per child, and
     * overlay rebuilds children from every child element with the same name, so both sides must
     * agree. toXML uses different, lowercase singular names.
     */
    public static final String TAG_TASK_SENDER_EXCLUDED_VAR = "TaskSenderExcludedVars";
    public static final String TAG_TASK_SENDER_ADDR = "TaskSenderAddrs";
    public static final String TAG_TASK_SENDER_FILE = "TaskSenderFiles";
    public static final String TAG_PARAMETER_MAPPING = "parameterMapping";

	/**
	 * Primary key, exposed through getId/setId and passed as the source id by
	 * getExternalDependencies. It is neither overlaid from an import nor copied by clonePO.
	 */
	protected ID<POType.Component.TaskSender> taskSenderId;
	/**
	 * Validator fields are transient and built lazily by getPropertyValidator, so after
	 * deserialization they are null and are rebuilt on the first request for that property.
	 */
	protected transient BigDecimalPropertyValidator taskSenderIdValidator;
	protected BigDecimal action;
	protected transient BigDecimalPropertyValidator actionValidator;
	protected String subject;
	protected transient StringPropertyValidator subjectValidator;
	/**
	 * priority, attachedProcessRef and versionId have no validator field here;
	 * getPropertyValidator passes their names on to the superclass.
	 */
	protected ID<POType.Priority> priority;
	protected boolean isOriginalDateKept;
	protected transient BooleanPropertyValidator isOriginalDateKeptValidator;
	protected BigDecimal dueInOption;
	protected transient BigDecimalPropertyValidator dueInOptionValidator;
	protected BigDecimal dueDateIncrType;
	protected transient BigDecimalPropertyValidator dueDateIncrTypeValidator;
	protected String dueDateIncrData;
	protected transient StringPropertyValidator dueDateIncrDataValidator;
	protected String dueDateFixedData;
	protected transient StringPropertyValidator dueDateFixedDataValidator;
	protected String dueDateSpecificDate;
	protected transient StringPropertyValidator dueDateSpecificDateValidator;
	/**
	 * The only reference this class itself reports as an external dependency or rewrites in
	 * updateExternalDependencies; null means nothing is reported for it.
	 */
	protected Reference<POType.TWProcess> attachedProcessRef;
	protected boolean isSendOtherTask;
	protected transient BooleanPropertyValidator isSendOtherTaskValidator;
	protected String otherTaskId;
	protected transient StringPropertyValidator otherTaskIdValidator;
	protected String message;
	protected transient StringPropertyValidator messageValidator;
	protected boolean isIgnoreException;
	protected transient BooleanPropertyValidator isIgnoreExceptionValidator;
	protected boolean isReparentTask;
	protected transient BooleanPropertyValidator isReparentTaskValidator;
	/**
	 * Every new instance gets a generated guid at construction. overlay replaces it, or generates
	 * another when the imported element has no guid, and clonePO always assigns a fresh one.
	 */
	protected String guid=GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Version summary id held separately from the version id.
	 */
	TWUUID versionSummaryId;
	/**
	 * Live child lists, created lazily by their getters and add methods. Each matching removed_
	 * list collects children taken out by the remove method; it stays null until the first removal
	 * and is set back to null by syncWithServer.
	 */
	protected List<TaskSenderExcludedVar> taskSenderExcludedVars;
	protected List<TaskSenderExcludedVar> removed_taskSenderExcludedVars;
	protected List<TaskSenderAddr> taskSenderAddrs;
	protected List<TaskSenderAddr> removed_taskSenderAddrs;
	protected List<TaskSenderFile> taskSenderFiles;
	protected List<TaskSenderFile> removed_taskSenderFiles;
	protected List<ParameterMapping> parameterMappings;
	protected List<ParameterMapping> removed_parameterMappings;
	/**
	 * Names of properties whose setters reported a real change. Null until the first change, and
	 * replaced with a new empty set by clearLocalModificationState.
	 */
	protected Set<String> changedProperties;

    /**
     * Delegates to the task-sender id, so getId and getTaskSenderId always return the same value,
     * and setId goes through the same change tracking.
     */
    @Override
    public ID<POType.Component.TaskSender> getId() {
        return getTaskSenderId();
    }

    public void setId(ID<POType.Component.TaskSender> newValue) {
        setTaskSenderId(newValue);
    }



    /**
	 * Called by validation
	 */
	public void validate(Collection<ValidationError> validationErrors) {

		// Superclass checks run first. Every child then appends its own errors to the same
		// collection, so validation does not stop at the first error and the caller sees all of
		// them afterwards.
		super.validate(validationErrors);

		// The list getters create an empty list when none exists, so an object without children
		// simply adds no errors here.
		if (getTaskSenderExcludedVars() != null) {
			for (Iterator iterator = getTaskSenderExcludedVars().iterator(); iterator.hasNext();) {
				TaskSenderExcludedVar child = (TaskSenderExcludedVar)iterator.next();
				child.validate(validationErrors);
			}
		}

		if (getTaskSenderAddrs() != null) {
			for (Iterator iterator = getTaskSenderAddrs().iterator(); iterator.hasNext();) {
				TaskSenderAddr child = (TaskSenderAddr)iterator.next();
				child.validate(validationErrors);
			}
		}

		if (getTaskSenderFiles() != null) {
			for (Iterator iterator = getTaskSenderFiles().iterator(); iterator.hasNext();) {
				TaskSenderFile child = (TaskSenderFile)iterator.next();
				child.validate(validationErrors);
			}
		}

		if (getParameterMappings() != null) {
			for (Iterator iterator = getParameterMappings().iterator(); iterator.hasNext();) {
				ParameterMapping child = (ParameterMapping)iterator.next();
				child.validate(validationErrors);
			}
		}
	}

	public void setVersioningContext(VersioningContext context) {
		// The context is pushed down to every child present now. Children created later by the
		// no-argument add methods get the parent's context at creation, but the add methods that
		// take an existing child do not set it.
		super.setVersioningContext(context);

		if (getTaskSenderExcludedVars() != null) {
			for (TaskSenderExcludedVar child : getTaskSenderExcludedVars()) {
				child.setVersioningContext(context);
			}
		}
		if (getTaskSenderAddrs() != null) {
			for (TaskSenderAddr child : getTaskSenderAddrs()) {
				child.setVersioningContext(context);
			}
		}
		if (getTaskSenderFiles() != null) {
			for (TaskSenderFile child : getTaskSenderFiles()) {
				child.setVersioningContext(context);
			}
		}
		if (getParameterMappings() != null) {
			for (ParameterMapping child : getParameterMappings()) {
				child.setVersioningContext(context);
			}
		}
	}

	/**
	 * Return a list of all outside references of this object and its children,
	 * collected with an empty base location string.
	 * 
	 * @return a list of all outside PO dependencies
	 */
	public List<PODependency> getExternalDependencies() {

		// The task-sender id becomes the source of every dependency found. The empty base location
		// means a file child yields locations starting "taskSenderFile:" + its external id + "/",
		// and the process reference is reported as just "attachedProcessRef".
		List<PODependency> ret = CollectionsFactory.<PODependency> newArrayList();
		internalFindDependencies(taskSenderId, "", ret);

		return ret;

	}

	public final POType getPOType(){
		return POType.Component.TaskSender;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}
	
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
		/*
		 * child location strings are of the form:
		 * child_mapping_name ":" id "/"
		 * appended to the given location; locations always end in "/"
		 */
		if (getTaskSenderExcludedVars() != null) {
			for (TaskSenderExcludedVar child : getTaskSenderExcludedVars()) {
				// With location "" a child of this list gets the prefix "taskSenderExcludedVar:" +
				// its external id + "/" and adds its own entries under that prefix; sourceId is
				// passed on unchanged, so every entry shares the caller's source id.
				String newlocation = location + "taskSenderExcludedVar:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}

		if (getTaskSenderAddrs() != null) {
			for (TaskSenderAddr child : getTaskSenderAddrs()) {
				String newlocation = location + "taskSenderAddr:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}

		if (getTaskSenderFiles() != null) {
			for (TaskSenderFile child : getTaskSenderFiles()) {
				String newlocation = location + "taskSenderFile:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}

		if (getParameterMappings() != null) {
			for (ParameterMapping child : getParameterMappings()) {
				String newlocation = location + "parameterMapping:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}
		// This location has no trailing slash, unlike child prefixes. Because children are visited
		// first, this entry is the last one this call adds to the list.
		if (attachedProcessRef != null) {
			PODependency dependency = new PODependency(sourceId, location + "attachedProcessRef", attachedProcessRef);
			l.add(dependency);
		}
	}

	/**
	 * Allow this object to update external dependencies based on the map given
	 * 
	 * @param dependencyUpdates - a map of old references to new references. 
	 * @return true if any changes were actually made.
	 */
	public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {

		// Results are combined with |= rather than ||, so every child is visited and updated even
		// after an earlier one has reported a change.
		boolean rc = false;

		if (getTaskSenderExcludedVars() != null) {
			for (TaskSenderExcludedVar child : getTaskSenderExcludedVars()) {
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (getTaskSenderAddrs() != null) {
			for (TaskSenderAddr child : getTaskSenderAddrs()) {
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (getTaskSenderFiles() != null) {
			for (TaskSenderFile child : getTaskSenderFiles()) {
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (getParameterMappings() != null) {
			for (ParameterMapping child : getParameterMappings()) {
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (attachedProcessRef != null) {
			// The current reference itself is the lookup key. When the map has no entry for it,
			// the reference is left as it is and the subclass hook is not called.
			Reference key = attachedProcessRef;

			if (dependencyUpdates.containsKey(key)) {
				// This result is or-ed into the accumulated result, so changes reported by
				// children are kept whenever the key is present.
				rc |= updateDependencyAttachedProcessRef(dependencyUpdates, dependencyUpdates.get(key));
			}
		}

		return rc;
	}

	/**
	 * @see AbstractPO#getPropertyValidator(String)
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {

		// Each branch builds its validator once and caches it in the matching transient field;
		// later calls return that same instance. propertyName must not be null, since equals is
		// called on it.
		if (propertyName.equals("taskSenderId")) {
			if (taskSenderIdValidator == null) {
				taskSenderIdValidator = new BigDecimalPropertyValidator();
				taskSenderIdValidator.setPropertyName(propertyName);
				taskSenderIdValidator.setModelObject(this);
			}
			
			return taskSenderIdValidator;
		}

		
		if (propertyName.equals("action")) {
			if (actionValidator == null) {
				actionValidator = new BigDecimalPropertyValidator();
				actionValidator.setPropertyName(propertyName);
				actionValidator.setModelObject(this);
			}
			
			return actionValidator;
		}

		
		if (propertyName.equals("subject")) {
			if (subjectValidator == null) {
				subjectValidator = new StringPropertyValidator();
				subjectValidator.setPropertyName(propertyName);
				subjectValidator.setModelObject(this);
				// Length limits set through the validators are: subject and the three due-date
				// strings 255, otherTaskId 64 and guid 128. message gets no length limit here.
				subjectValidator.setLength(255);
			}
			
			return subjectValidator;
		}

		
		if (propertyName.equals("isOriginalDateKept")) {
			if (isOriginalDateKeptValidator == null) {
				isOriginalDateKeptValidator = new BooleanPropertyValidator();
				isOriginalDateKeptValidator.setPropertyName(propertyName);
				isOriginalDateKeptValidator.setModelObject(this);
			}
			
			return isOriginalDateKeptValidator;
		}

		
		if (propertyName.equals("dueInOption")) {
			if (dueInOptionValidator == null) {
				dueInOptionValidator = new BigDecimalPropertyValidator();
				dueInOptionValidator.setPropertyName(propertyName);
				dueInOptionValidator.setModelObject(this);
			}
			
			return dueInOptionValidator;
		}

		
		if (propertyName.equals("dueDateIncrType")) {
			if (dueDateIncrTypeValidator == null) {
				dueDateIncrTypeValidator = new BigDecimalPropertyValidator();
				dueDateIncrTypeValidator.setPropertyName(propertyName);
				dueDateIncrTypeValidator.setModelObject(this);
			}
			
			return dueDateIncrTypeValidator;
		}

		
		if (propertyName.equals("dueDateIncrData")) {
			if (dueDateIncrDataValidator == null) {
				dueDateIncrDataValidator = new StringPropertyValidator();
				dueDateIncrDataValidator.setPropertyName(propertyName);
				dueDateIncrDataValidator.setModelObject(this);
				dueDateIncrDataValidator.setLength(255);
			}
			
			return dueDateIncrDataValidator;
		}

		
		if (propertyName.equals("dueDateFixedData")) {
			if (dueDateFixedDataValidator == null) {
				dueDateFixedDataValidator = new StringPropertyValidator();
				dueDateFixedDataValidator.setPropertyName(propertyName);
				dueDateFixedDataValidator.setModelObject(this);
				dueDateFixedDataValidator.setLength(255);
			}
			
			return dueDateFixedDataValidator;
		}

		
		if (propertyName.equals("dueDateSpecificDate")) {
			if (dueDateSpecificDateValidator == null) {
				dueDateSpecificDateValidator = new StringPropertyValidator();
				dueDateSpecificDateValidator.setPropertyName(propertyName);
				dueDateSpecificDateValidator.setModelObject(this);
				dueDateSpecificDateValidator.setLength(255);
			}
			
			return dueDateSpecificDateValidator;
		}

		
		if (propertyName.equals("isSendOtherTask")) {
			if (isSendOtherTaskValidator == null) {
				isSendOtherTaskValidator = new BooleanPropertyValidator();
				isSendOtherTaskValidator.setPropertyName(propertyName);
				isSendOtherTaskValidator.setModelObject(this);
			}
			
			return isSendOtherTaskValidator;
		}

		
		if (propertyName.equals("otherTaskId")) {
			if (otherTaskIdValidator == null) {
				otherTaskIdValidator = new StringPropertyValidator();
				otherTaskIdValidator.setPropertyName(propertyName);
				otherTaskIdValidator.setModelObject(this);
				otherTaskIdValidator.setLength(64);
			}
			
			return otherTaskIdValidator;
		}

		
		if (propertyName.equals("message")) {
			if (messageValidator == null) {
				messageValidator = new StringPropertyValidator();
				messageValidator.setPropertyName(propertyName);
				messageValidator.setModelObject(this);
			}
			
			return messageValidator;
		}

		
		if (propertyName.equals("isIgnoreException")) {
			if (isIgnoreExceptionValidator == null) {
				isIgnoreExceptionValidator = new BooleanPropertyValidator();
				isIgnoreExceptionValidator.setPropertyName(propertyName);
				isIgnoreExceptionValidator.setModelObject(this);
			}
			
			return isIgnoreExceptionValidator;
		}

		
		if (propertyName.equals("isReparentTask")) {
			if (isReparentTaskValidator == null) {
				isReparentTaskValidator = new BooleanPropertyValidator();
				isReparentTaskValidator.setPropertyName(propertyName);
				isReparentTaskValidator.setModelObject(this);
			}
			
			return isReparentTaskValidator;
		}

		if (propertyName.equals("guid")) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			
			return guidValidator;
		}

		
		if (propertyName.equals("lastModified")) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			
			return lastModifiedValidator;
		}

		
		if (propertyName.equals("lastModifiedByUserId")) {
			if (lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			
			return lastModifiedByUserIdValidator;
		}

		
		// Names without a branch above, such as priority, attachedProcessRef and versionId, are
		// resolved by the superclass.
		return super.getPropertyValidator(propertyName);
	}

	/**
	 * @see AbstractPO
	 */
	public Collection<String> getPropertyNames() {


		// Adds to the collection returned by the superclass, which therefore has to be mutable.
		// The names follow field order and include priority, attachedProcessRef and versionId,
		// which have no validator here.
		Collection<String> result = super.getPropertyNames();
		result.add("taskSenderId");
		result.add("action");
		result.add("subject");
		result.add("priority");
		result.add("isOriginalDateKept");
		result.add("dueInOption");
		result.add("dueDateIncrType");
		result.add("dueDateIncrData");
		result.add("dueDateFixedData");
		result.add("dueDateSpecificDate");
		result.add("attachedProcessRef");
		result.add("isSendOtherTask");
		result.add("otherTaskId");
		result.add("message");
		result.add("isIgnoreException");
		result.add("isReparentTask");
		result.add("guid");
		result.add("versionId");
		result.add("lastModified");
		result.add("lastModifiedByUserId");


		return result;
	}

	/**
	 * @see AbstractPO
	 */
	public Object getPropertyValue(String propertyName) {


		if (propertyName.equals("taskSenderId")) {
			return taskSenderId;
		}

		
		if (propertyName.equals("action")) {
			return action;
		}

		
		if (propertyName.equals("subject")) {
			return subject;
		}

		
		if (propertyName.equals("priority")) {
			return priority;
		}

		
		if (propertyName.equals("isOriginalDateKept")) {
			// The four boolean fields come back as the shared Boolean constants, so callers always
			// get an object, never null, for these names.
			return isOriginalDateKept ? Boolean.TRUE : Boolean.FALSE;
		}

		
		if (propertyName.equals("dueInOption")) {
			return dueInOption;
		}

		
		if (propertyName.equals("dueDateIncrType")) {
			return dueDateIncrType;
		}

		
		if (propertyName.equals("dueDateIncrData")) {
			return dueDateIncrData;
		}

		
		if (propertyName.equals("dueDateFixedData")) {
			return dueDateFixedData;
		}

		
		if (propertyName.equals("dueDateSpecificDate")) {
			return dueDateSpecificDate;
		}

		
		if (propertyName.equals("attachedProcessRef")) {
			return attachedProcessRef;
		}

		
		if (propertyName.equals("isSendOtherTask")) {
			return isSendOtherTask ? Boolean.TRUE : Boolean.FALSE;
		}

		
		if (propertyName.equals("otherTaskId")) {
			return otherTaskId;
		}

		
		if (propertyName.equals("message")) {
			return message;
		}

		
		if (propertyName.equals("isIgnoreException")) {
			return isIgnoreException ? Boolean.TRUE : Boolean.FALSE;
		}

		
		if (propertyName.equals("isReparentTask")) {
			return isReparentTask ? Boolean.TRUE : Boolean.FALSE;
		}

		
		if (propertyName.equals("guid")) {
			return guid;
		}

		
		if (propertyName.equals("versionId")) {
			return versionId;
		}

		
		if (propertyName.equals("lastModified")) {
			return lastModified;
		}

		
		if (propertyName.equals("lastModifiedByUserId")) {
			return lastModifiedByUserId;
		}

		
		// Any name not matched above is answered by the superclass.
		return super.getPropertyValue(propertyName);
	}

	/**
	 * @see AbstractPO
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {


		// Every branch goes through the public setter, so change events and modification tracking
		// happen exactly as for direct calls. A value of the wrong type fails with
		// ClassCastException at the cast.
		if (propertyName.equals("taskSenderId")) {
			setTaskSenderId((ID)propertyValue);
			return true;
		}

		
		if (propertyName.equals("action")) {
			setAction((BigDecimal)propertyValue);
			return true;
		}

		
		if (propertyName.equals("subject")) {
			setSubject((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("priority")) {
			setPriority((ID)propertyValue);
			return true;
		}

		
		if (propertyName.equals("isOriginalDateKept")) {
			// Boolean properties are unboxed, so passing null for any of the four flags throws
			// NullPointerException before the setter runs.
			setIsOriginalDateKept(((Boolean)propertyValue).booleanValue());
			return true;
		}

		
		if (propertyName.equals("dueInOption")) {
			setDueInOption((BigDecimal)propertyValue);
			return true;
		}

		
		if (propertyName.equals("dueDateIncrType")) {
			setDueDateIncrType((BigDecimal)propertyValue);
			return true;
		}

		
		if (propertyName.equals("dueDateIncrData")) {
			setDueDateIncrData((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("dueDateFixedData")) {
			setDueDateFixedData((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("dueDateSpecificDate")) {
			setDueDateSpecificDate((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("attachedProcessRef")) {
			setAttachedProcessRef((Reference)propertyValue);
			return true;
		}

		
		if (propertyName.equals("isSendOtherTask")) {
			setIsSendOtherTask(((Boolean)propertyValue).booleanValue());
			return true;
		}

		
		if (propertyName.equals("otherTaskId")) {
			setOtherTaskId((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("message")) {
			setMessage((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("isIgnoreException")) {
			setIsIgnoreException(((Boolean)propertyValue).booleanValue());
			return true;
		}

		
		if (propertyName.equals("isReparentTask")) {
			setIsReparentTask(((Boolean)propertyValue).booleanValue());
			return true;
		}

		
		if (propertyName.equals("guid")) {
			setGuid((String)propertyValue);
			return true;
		}

		
		if (propertyName.equals("versionId")) {
			setVersionId((TWUUID)propertyValue);
			return true;
		}

		
		if (propertyName.equals("lastModified")) {
			setLastModified((java.sql.Timestamp)propertyValue);
			return true;
		}

		
		if (propertyName.equals("lastModifiedByUserId")) {
			setLastModifiedByUserId((ID)propertyValue);
			return true;
		}

		
		// Returns true for each name handled above, and otherwise whatever the superclass reports.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	public boolean isLocallyModified() {
		// Checks this object first and then each list in order, returning at the first modified
		// item. The result is false only when nothing in the whole tree reports a modification.
		if (super.isLocallyModified()) {
			return true;
		}

		// No null check is needed here because the getter creates an empty list on demand.
		for(TaskSenderExcludedVar current: getTaskSenderExcludedVars()){
			if (current.isLocallyModified()) {
				return true;
			}
		}

		for(TaskSenderAddr current: getTaskSenderAddrs()){
			if (current.isLocallyModified()) {
				return true;
			}
		}

		for(TaskSenderFile current: getTaskSenderFiles()){
			if (current.isLocallyModified()) {
				return true;
			}
		}

		for(ParameterMapping current: getParameterMappings()){
			if (current.isLocallyModified()) {
				return true;
			}
		}

		return false;
	}


	public void prepareSave() {
		// This object is prepared through the superclass before any child, and the children follow
		// the same list order as everywhere else.
		super.prepareSave();

		for(TaskSenderExcludedVar current: getTaskSenderExcludedVars()){
			current.prepareSave();
		}

		for(TaskSenderAddr current: getTaskSenderAddrs()){
			current.prepareSave();
		}

		for(TaskSenderFile current: getTaskSenderFiles()){
			current.prepareSave();
		}

		for(ParameterMapping current: getParameterMappings()){
			current.prepareSave();
		}

	}

	/**
	 * Clears the local modification state of this object and its children.
	 */
	public void clearLocalModificationState() {
		// The superclass state is cleared first, then each child's. Last, the property set is
		// replaced by a new empty set, so isPropertyModified reports false for every name
		// afterwards.
		super.clearLocalModificationState();

		for(TaskSenderExcludedVar current: getTaskSenderExcludedVars()){
			current.clearLocalModificationState();
		}

		for(TaskSenderAddr current: getTaskSenderAddrs()){
			current.clearLocalModificationState();
		}

		for(TaskSenderFile current: getTaskSenderFiles()){
			current.clearLocalModificationState();
		}

		for(ParameterMapping current: getParameterMappings()){
			current.clearLocalModificationState();
		}

		changedProperties = CollectionsFactory.<String>newHashSet();
	}

	protected void firePropertyChange( String propName, Object oldValue, Object newValue ) {
		// The superclass is notified on every call, even when the value did not change; only the
		// modification record below depends on the values.
		super.firePropertyChange( propName, oldValue, newValue );
		// Recording is skipped only when both values are non-null and equal. For example, "a" to
		// "a" records nothing, while null to null and null to "a" both mark the property as
		// modified.
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
			return;
		setPropertyModified( propName, true );
	}

	protected void setPropertyModified( String property, boolean modified ) {
		// The set is created on first use, so an object that never changes a property carries no
		// set.
		if (changedProperties == null)
			changedProperties = CollectionsFactory.<String>newHashSet();
		if (modified)
			changedProperties.add(property);
		else
			changedProperties.remove(property);
	}

	public boolean isPropertyModified( String property) {
		// Returns false when nothing has been recorded yet, because the set may still be null.
		return changedProperties != null && changedProperties.contains(property);
	}

	public void setRecordStateRecursively( int newState ) {
		// The new state is applied to this object through the superclass, then to every child,
		// which passes it further down its own tree.
		super.setRecordStateRecursively( newState );


		if (getTaskSenderExcludedVars() != null) {
			for (Iterator iterator = getTaskSenderExcludedVars().iterator(); iterator.hasNext();) {
				AbstractPO po = (AbstractPO)iterator.next();
				po.setRecordStateRecursively( newState );
			}
		}


		if (getTaskSenderAddrs() != null) {
			for (Iterator iterator = getTaskSenderAddrs().iterator(); iterator.hasNext();) {
				AbstractPO po = (AbstractPO)iterator.next();
				po.setRecordStateRecursively( newState );
			}
		}


		if (getTaskSenderFiles() != null) {
			for (Iterator iterator = getTaskSenderFiles().iterator(); iterator.hasNext();) {
				AbstractPO po = (AbstractPO)iterator.next();
				po.setRecordStateRecursively( newState );
			}
		}


		if (getParameterMappings() != null) {
			for (Iterator iterator = getParameterMappings().iterator(); iterator.hasNext();) {
				AbstractPO po = (AbstractPO)iterator.next();
				po.setRecordStateRecursively( newState );
			}
		}

	}

	/* 
	 * Syncs this object and its children with the given updates and marks removed children
	 */
	public void syncWithServer(Map updates) {
		// Each list is synced child by child. Then its removed children are set to record state 2
		// and the removed list is dropped. Removed children are not given the updates map.
		super.syncWithServer(updates);

		for (TaskSenderExcludedVar current : getTaskSenderExcludedVars()) {
			current.syncWithServer(updates);
		}

		if (removed_taskSenderExcludedVars != null) {
			for (TaskSenderExcludedVar current : removed_taskSenderExcludedVars) {
				current.setRecordState(2);
			}
			// Once the list is null, a later sync does not mark these children again, and
			// getRemovedTaskSenderExcludedVars returns null until the next removal.
			removed_taskSenderExcludedVars = null;
		}

		for (TaskSenderAddr current : getTaskSenderAddrs()) {
			current.syncWithServer(updates);
		}

		if (removed_taskSenderAddrs != null) {
			for (TaskSenderAddr current : removed_taskSenderAddrs) {
				current.setRecordState(2);
			}
			// Same handling as for excluded variables: after this point the removed addresses are
			// no longer tracked by this object.
			removed_taskSenderAddrs = null;
		}

		for (TaskSenderFile current : getTaskSenderFiles()) {
			current.syncWithServer(updates);
		}

		if (removed_taskSenderFiles != null) {
			for (TaskSenderFile current : removed_taskSenderFiles) {
				current.setRecordState(2);
			}
			removed_taskSenderFiles = null;
		}

		for (ParameterMapping current : getParameterMappings()) {
			current.syncWithServer(updates);
		}

		if (removed_parameterMappings != null) {
			for (ParameterMapping current : removed_parameterMappings) {
				current.setRecordState(2);
			}
			removed_parameterMappings = null;
		}

	}

	public ID<POType.Component.TaskSender> getTaskSenderId() {
		return taskSenderId;
	}

	public void setTaskSenderId(ID<POType.Component.TaskSender> newValue) {
		ID oldValue = taskSenderId;
		taskSenderId = newValue;
		
		// Fires after the field is written, so a listener that reads the property sees the new
		// value.
		firePropertyChange("taskSenderId", (Object) oldValue, (Object) newValue);
	}

	public BigDecimal getAction() {
		return action;
	}

	public void setAction(BigDecimal newValue) {
		BigDecimal oldValue = action;
		action = newValue;
		
		firePropertyChange("action", (Object) oldValue, (Object) newValue);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String newValue) {
		String oldValue = subject;
		subject = newValue;
		
		firePropertyChange("subject", (Object) oldValue, (Object) newValue);
	}

	public ID<POType.Priority> getPriority() {
		return priority;
	}

	public void setPriority(ID<POType.Priority> newValue) {
		ID oldValue = priority;
		priority = newValue;
		
		firePropertyChange("priority", (Object) oldValue, (Object) newValue);
	}

	public boolean getIsOriginalDateKept() {
		return isOriginalDateKept;
	}

	public void setIsOriginalDateKept(boolean newValue) {
		// Old and new values are boxed to Boolean so firePropertyChange can compare them with
		// equals; setting true over true records no change.
		Boolean oldValue = isOriginalDateKept;
		isOriginalDateKept = newValue;
		
		firePropertyChange("isOriginalDateKept", (Object) oldValue, (Object) isOriginalDateKept);
	}

	public BigDecimal getDueInOption() {
		return dueInOption;
	}

	public void setDueInOption(BigDecimal newValue) {
		BigDecimal oldValue = dueInOption;
		dueInOption = newValue;
		
		firePropertyChange("dueInOption", (Object) oldValue, (Object) newValue);
	}

	public BigDecimal getDueDateIncrType() {
		return dueDateIncrType;
	}

	public void setDueDateIncrType(BigDecimal newValue) {
		BigDecimal oldValue = dueDateIncrType;
		dueDateIncrType = newValue;
		
		firePropertyChange("dueDateIncrType", (Object) oldValue, (Object) newValue);
	}

	public String getDueDateIncrData() {
		return dueDateIncrData;
	}

	public void setDueDateIncrData(String newValue) {
		String oldValue = dueDateIncrData;
		dueDateIncrData = newValue;
		
		firePropertyChange("dueDateIncrData", (Object) oldValue, (Object) newValue);
	}

	public String getDueDateFixedData() {
		return dueDateFixedData;
	}

	public void setDueDateFixedData(String newValue) {
		String oldValue = dueDateFixedData;
		dueDateFixedData = newValue;
		
		firePropertyChange("dueDateFixedData", (Object) oldValue, (Object) newValue);
	}

	public String getDueDateSpecificDate() {
		return dueDateSpecificDate;
	}

	public void setDueDateSpecificDate(String newValue) {
		String oldValue = dueDateSpecificDate;
		dueDateSpecificDate = newValue;
		
		firePropertyChange("dueDateSpecificDate", (Object) oldValue, (Object) newValue);
	}

	public Reference<POType.TWProcess> getAttachedProcessRef() {
		return attachedProcessRef;
	}

	public void setAttachedProcessRef(Reference<POType.TWProcess> newValue) {
		Reference oldValue = attachedProcessRef;
		attachedProcessRef = newValue;
		
		firePropertyChange("attachedProcessRef", (Object) oldValue, (Object) newValue);
	}

	/**
	 * Called by updateExternalDependencies only when the current attachedProcessRef is a key of
	 * the map, and given the mapped new reference; its result is or-ed into the overall return
	 * value.
	 */
	protected abstract boolean updateDependencyAttachedProcessRef(Map<Reference,Reference> dependencyUpdates, Reference updatedRef);

	public boolean getIsSendOtherTask() {
		return isSendOtherTask;
	}

	public void setIsSendOtherTask(boolean newValue) {
		Boolean oldValue = isSendOtherTask;
		isSendOtherTask = newValue;
		
		firePropertyChange("isSendOtherTask", (Object) oldValue, (Object) isSendOtherTask);
	}

	public String getOtherTaskId() {
		return otherTaskId;
	}

	public void setOtherTaskId(String newValue) {
		String oldValue = otherTaskId;
		otherTaskId = newValue;
		
		firePropertyChange("otherTaskId", (Object) oldValue, (Object) newValue);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String newValue) {
		String oldValue = message;
		message = newValue;
		
		firePropertyChange("message", (Object) oldValue, (Object) newValue);
	}

	public boolean getIsIgnoreException() {
		return isIgnoreException;
	}

	public void setIsIgnoreException(boolean newValue) {
		Boolean oldValue = isIgnoreException;
		isIgnoreException = newValue;
		
		firePropertyChange("isIgnoreException", (Object) oldValue, (Object) isIgnoreException);
	}

	public boolean getIsReparentTask() {
		return isReparentTask;
	}

	public void setIsReparentTask(boolean newValue) {
		Boolean oldValue = isReparentTask;
		isReparentTask = newValue;
		
		firePropertyChange("isReparentTask", (Object) oldValue, (Object) isReparentTask);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String newValue) {
		String oldValue = guid;
		guid = newValue;
		
		firePropertyChange("guid", (Object) oldValue, (Object) newValue);
	}

	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = versionId;
		versionId = newValue;
		
		firePropertyChange("versionId", (Object) oldValue, (Object) newValue);
	}

	public java.sql.Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(java.sql.Timestamp newValue) {
		java.sql.Timestamp oldValue = lastModified;
		lastModified = newValue;
		
		firePropertyChange("lastModified", (Object) oldValue, (Object) newValue);
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID oldValue = lastModifiedByUserId;
		lastModifiedByUserId = newValue;
		
		firePropertyChange("lastModifiedByUserId", (Object) oldValue, (Object) newValue);
	}

	public List<TaskSenderExcludedVar> getTaskSenderExcludedVars() {
		// Lazily creates the list, so callers always get a non-null live list. Edits made directly
		// on it bypass the add and remove methods, their events and the removed list.
		if (taskSenderExcludedVars == null) {
			taskSenderExcludedVars = CollectionsFactory.<TaskSenderExcludedVar>newArrayList();
		}
		return taskSenderExcludedVars;
	}

	public List<TaskSenderExcludedVar> getRemovedTaskSenderExcludedVars() {
		// Null until a child has been removed, and again after syncWithServer.
		return removed_taskSenderExcludedVars;
	}


	public TaskSenderExcludedVar addTaskSenderExcludedVar() {

		// Creates a new child bound to this object, then attaches it, gives it this object's
		// versioning context and announces it, in that order. The child is returned for the caller
		// to fill in; the cast requires this object to be a TaskSender.
		TaskSenderExcludedVar result = new TaskSenderExcludedVar ((TaskSender)this );

		if (taskSenderExcludedVars == null) {
			taskSenderExcludedVars = CollectionsFactory.<TaskSenderExcludedVar>newArrayList();
		}

		taskSenderExcludedVars.add(result);
		result.setParent((TaskSender)this);
		result.setVersioningContext(((TaskSender)this).getVersioningContext());
		fireObjectAdded( result );

		return result;
	}


	public TaskSenderExcludedVar addTaskSenderExcludedVar(TaskSenderExcludedVar result ) {
		
		if (taskSenderExcludedVars == null) {
			taskSenderExcludedVars = CollectionsFactory.<TaskSenderExcludedVar>newArrayList();
		}

		// Re-adding a child that was removed but not yet synced takes it out of the removed list,
		// matched with equals, so syncWithServer will not mark it; its record state becomes 3.
		if (removed_taskSenderExcludedVars != null) {
			if (removed_taskSenderExcludedVars.remove(result)) {
				// This TaskSenderExcludedVar was in the removed list and is being added back.
				result.setRecordState(3);
			}
		}
		
		// A child already in record state 2, for example after a sync, is reset to 1 along with
		// its descendants. A child restored just above now has state 3 and skips this step.
		if (result.getRecordState() == 2) {
			// Reset the record state of the child and all of its descendants.
			result.setRecordStateRecursively(1);
		}

		// No duplicate check is made, so adding an object already in the list lists it twice.
		// Unlike the no-argument version, this method does not set the child's versioning context.
		taskSenderExcludedVars.add(result);

		result.setParent((TaskSender)this);
		fireObjectAdded( result );
		return result;
	}

	/**
	 * Removes the TaskSenderExcludedVar from the list without traversing 
	 * the bin or adding the item to the delete list.
	*/
	public void unlistTaskSenderExcludedVar(TaskSenderExcludedVar obj) {
		// Takes the child out and fires the removal event without recording it in the removed
		// list, so syncWithServer will not mark it. The event fires even if obj was not listed;
		// nothing happens while the list is still null.
		if (taskSenderExcludedVars != null) {
			taskSenderExcludedVars.remove(obj);
			fireObjectRemoved( obj );
		}
	}


	public void removeTaskSenderExcludedVar(TaskSenderExcludedVar obj) {


		// The child goes into the removed list whether or not it was found in the live list.
		// Nothing happens, and no event fires, while the live list is still null.
		if (taskSenderExcludedVars != null) {
			taskSenderExcludedVars.remove(obj);
			
			if (removed_taskSenderExcludedVars == null) {
				removed_taskSenderExcludedVars = new ArrayList<TaskSenderExcludedVar>();
			}

			removed_taskSenderExcludedVars.add(obj);
			fireObjectRemoved( obj );
		}
	}

	/**
	 * Address children follow the same lazy-list, add, unlist and remove rules as the excluded
	 * variables above, and are tracked in their own removed list.
	 */
	public List<TaskSenderAddr> getTaskSenderAddrs() {
		if (taskSenderAddrs == null) {
			taskSenderAddrs = CollectionsFactory.<TaskSenderAddr>newArrayList();
		}
		return taskSenderAddrs;
	}

	public List<TaskSenderAddr> getRemovedTaskSenderAddrs() {
		return removed_taskSenderAddrs;
	}


	public TaskSenderAddr addTaskSenderAddr() {

		// Same sequence as addTaskSenderExcludedVar: bind to this object, list, set the parent,
		// copy the versioning context, then fire the add event.
		TaskSenderAddr result = new TaskSenderAddr ((TaskSender)this );

		if (taskSenderAddrs == null) {
			taskSenderAddrs = CollectionsFactory.<TaskSenderAddr>newArrayList();
		}

		taskSenderAddrs.add(result);
		result.setParent((TaskSender)this);
		result.setVersioningContext(((TaskSender)this).getVersioningContext());
		fireObjectAdded( result );

		return result;
	}


	public TaskSenderAddr addTaskSenderAddr(TaskSenderAddr result ) {
		
		if (taskSenderAddrs == null) {
			taskSenderAddrs = CollectionsFactory.<TaskSenderAddr>newArrayList();
		}

		// A removed but unsynced address that is added back leaves the removed list and gets
		// record state 3; otherwise a state-2 address is reset to 1 recursively.
		if (removed_taskSenderAddrs != null) {
			if (removed_taskSenderAddrs.remove(result)) {
				// This TaskSenderAddr was in the removed list and is being added back.
				result.setRecordState(3);
			}
		}
		
		if (result.getRecordState() == 2) {
			// Reset the record state of the child and all of its descendants.
			result.setRecordStateRecursively(1);
		}

		taskSenderAddrs.add(result);

		result.setParent((TaskSender)this);
		fireObjectAdded( result );
		return result;
	}

	/**
	 * Removes the TaskSenderAddr from the list without traversing 
	 * the bin or adding the item to the delete list.
	*/
	public void unlistTaskSenderAddr(TaskSenderAddr obj) {
		if (taskSenderAddrs != null) {
			taskSenderAddrs.remove(obj);
			fireObjectRemoved( obj );
		}
	}


	/**
	 * Records the address for syncWithServer to mark with state 2, even if it was not in the live
	 * list.
	 */
	public void removeTaskSenderAddr(TaskSenderAddr obj) {


		if (taskSenderAddrs != null) {
			taskSenderAddrs.remove(obj);
			
			if (removed_taskSenderAddrs == null) {
				removed_taskSenderAddrs = new ArrayList<TaskSenderAddr>();
			}

			removed_taskSenderAddrs.add(obj);
			fireObjectRemoved( obj );
		}
	}

	/**
	 * File children use the same lifecycle as the other lists; getRemovedTaskSenderFiles stays
	 * null until the first removeTaskSenderFile.
	 */
	public List<TaskSenderFile> getTaskSenderFiles() {
		if (taskSenderFiles == null) {
			taskSenderFiles = CollectionsFactory.<TaskSenderFile>newArrayList();
		}
		return taskSenderFiles;
	}

	public List<TaskSenderFile> getRemovedTaskSenderFiles() {
		return removed_taskSenderFiles;
	}


	public TaskSenderFile addTaskSenderFile() {

		TaskSenderFile result = new TaskSenderFile ((TaskSender)this );

		if (taskSenderFiles == null) {
			taskSenderFiles = CollectionsFactory.<TaskSenderFile>newArrayList();
		}

		taskSenderFiles.add(result);
		result.setParent((TaskSender)this);
		result.setVersioningContext(((TaskSender)this).getVersioningContext());
		fireObjectAdded( result );

		return result;
	}


	public TaskSenderFile addTaskSenderFile(TaskSenderFile result ) {
		
		if (taskSenderFiles == null) {
			taskSenderFiles = CollectionsFactory.<TaskSenderFile>newArrayList();
		}

		// Restoring a removed file takes it out of the pending removals, so the next sync will not
		// give it state 2.
		if (removed_taskSenderFiles != null) {
			if (removed_taskSenderFiles.remove(result)) {
				// This TaskSenderFile was in the removed list and is being added back.
				result.setRecordState(3);
			}
		}
		
		if (result.getRecordState() == 2) {
			// Reset the record state of the child and all of its descendants.
			result.setRecordStateRecursively(1);
		}

		taskSenderFiles.add(result);

		result.setParent((TaskSender)this);
		fireObjectAdded( result );
		return result;
	}

	/**
	 * Removes the TaskSenderFile from the list without traversing 
	 * the bin or adding the item to the delete list.
	*/
	public void unlistTaskSenderFile(TaskSenderFile obj) {
		// Unlisting leaves no trace in removed_taskSenderFiles, unlike removeTaskSenderFile below.
		if (taskSenderFiles != null) {
			taskSenderFiles.remove(obj);
			fireObjectRemoved( obj );
		}
	}


	public void removeTaskSenderFile(TaskSenderFile obj) {


		if (taskSenderFiles != null) {
			taskSenderFiles.remove(obj);
			
			if (removed_taskSenderFiles == null) {
				removed_taskSenderFiles = new ArrayList<TaskSenderFile>();
			}

			removed_taskSenderFiles.add(obj);
			fireObjectRemoved( obj );
		}
	}

	/**
	 * Parameter mappings follow the same lifecycle; they are also the fourth and last list in
	 * every traversal, export and clone.
	 */
	public List<ParameterMapping> getParameterMappings() {
		if (parameterMappings == null) {
			parameterMappings = CollectionsFactory.<ParameterMapping>newArrayList();
		}
		return parameterMappings;
	}

	public List<ParameterMapping> getRemovedParameterMappings() {
		return removed_parameterMappings;
	}


	public ParameterMapping addParameterMapping() {

		ParameterMapping result = new ParameterMapping ((TaskSender)this );

		if (parameterMappings == null) {
			parameterMappings = CollectionsFactory.<ParameterMapping>newArrayList();
		}

		parameterMappings.add(result);
		result.setParent((TaskSender)this);
		result.setVersioningContext(((TaskSender)this).getVersioningContext());
		fireObjectAdded( result );

		return result;
	}


	public ParameterMapping addParameterMapping(ParameterMapping result ) {
		
		if (parameterMappings == null) {
			parameterMappings = CollectionsFactory.<ParameterMapping>newArrayList();
		}

		// A mapping that was removed and is now added back is dropped from the pending removals
		// and gets record state 3, which also keeps it out of the reset below.
		if (removed_parameterMappings != null) {
			if (removed_parameterMappings.remove(result)) {
				// This ParameterMapping was in the removed list and is being added back.
				result.setRecordState(3);
			}
		}
		
		if (result.getRecordState() == 2) {
			// Reset the record state of the child and all of its descendants.
			result.setRecordStateRecursively(1);
		}

		parameterMappings.add(result);

		result.setParent((TaskSender)this);
		fireObjectAdded( result );
		return result;
	}

	/**
	 * Removes the ParameterMapping from the list without traversing 
	 * the bin or adding the item to the delete list.
	*/
	public void unlistParameterMapping(ParameterMapping obj) {
		if (parameterMappings != null) {
			parameterMappings.remove(obj);
			fireObjectRemoved( obj );
		}
	}


	public void removeParameterMapping(ParameterMapping obj) {


		// Records the mapping for syncWithServer even when it was not in the live list, so
		// removing the same object twice lists it twice there.
		if (parameterMappings != null) {
			parameterMappings.remove(obj);
			
			if (removed_parameterMappings == null) {
				removed_parameterMappings = new ArrayList<ParameterMapping>();
			}

			removed_parameterMappings.add(obj);
			fireObjectRemoved( obj );
		}
	}


	/**
	 * Add this object to the given element for exporting.
	 */
	public void export(Element element, ExportImportContext exportImportContext) throws com.alvilin.expimp.ExportImportException {
		try {
			// Writes each property as a child element in this fixed order; priority goes under
			// "priorityId", the name overlay reads back. lastModified and lastModifiedByUserId are
			// not written.
			element.addContent( ExportImportUtil.exportToElement( "taskSenderId", getTaskSenderId() ) );
			element.addContent( ExportImportUtil.exportToElement( "action", getAction() ) );
			element.addContent( ExportImportUtil.exportToElement( "subject", getSubject() ) );
			element.addContent( ExportImportUtil.exportToElement( "priorityId", getPriority() ) );
			element.addContent( ExportImportUtil.exportToElement( "isOriginalDateKept", getIsOriginalDateKept() ) );
			element.addContent( ExportImportUtil.exportToElement( "dueInOption", getDueInOption() ) );
			element.addContent( ExportImportUtil.exportToElement( "dueDateIncrType", getDueDateIncrType() ) );
			element.addContent( ExportImportUtil.exportToElement( "dueDateIncrData", getDueDateIncrData() ) );
			element.addContent( ExportImportUtil.exportToElement( "dueDateFixedData", getDueDateFixedData() ) );
			element.addContent( ExportImportUtil.exportToElement( "dueDateSpecificDate", getDueDateSpecificDate() ) );
			element.addContent( ExportImportUtil.exportToElement( "attachedProcessRef", getAttachedProcessRef() ) );
			element.addContent( ExportImportUtil.exportToElement( "isSendOtherTask", getIsSendOtherTask() ) );
			element.addContent( ExportImportUtil.exportToElement( "otherTaskId", getOtherTaskId() ) );
			element.addContent( ExportImportUtil.exportToElement( "message", getMessage() ) );
			element.addContent( ExportImportUtil.exportToElement( "isIgnoreException", getIsIgnoreException() ) );
			element.addContent( ExportImportUtil.exportToElement( "isReparentTask", getIsReparentTask() ) );
			element.addContent( ExportImportUtil.exportToElement( "guid", getGuid() ) );
			element.addContent( ExportImportUtil.exportToElement( "versionId", getVersionId() ) );
			// Each child gets its own element named by the TAG_ constant and fills it through its
			// own export, so child content follows all scalar properties.
			for (TaskSenderExcludedVar current : getTaskSenderExcludedVars()) {
				Element newElement = new Element(TAG_TASK_SENDER_EXCLUDED_VAR);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for (TaskSenderAddr current : getTaskSenderAddrs()) {
				Element newElement = new Element(TAG_TASK_SENDER_ADDR);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for (TaskSenderFile current : getTaskSenderFiles()) {
				Element newElement = new Element(TAG_TASK_SENDER_FILE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for (ParameterMapping current : getParameterMappings()) {
				Element newElement = new Element(TAG_PARAMETER_MAPPING);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

		} catch (Exception e) {
			// Any failure, including one thrown by a child export, is rethrown as an
			// ExportImportException; content added before the failure stays on the element.
			throw ExportImportException.asExportImportException(e);

		}
	}

	/**
	 * Copy information from the passed in element to this object.
	 */
	public void overlay(Element element, ExportImportContext exportImportContext) throws com.alvilin.expimp.ExportImportException {
		// Sets every property except the id and the version id from the element. Each setter fires
		// its change event, so an overlay marks properties modified.
		try {
			// we will never set our id
			setAction( ExportImportUtil.getBigDecimal( element, "action" ) );
			setSubject( ExportImportUtil.getString( element, "subject" ) );
			setPriority( ExportImportUtil.getID( POType.Priority, ExportImportUtil.getChildElement( element, "priorityId" ) ) );
			setIsOriginalDateKept( ExportImportUtil.getBoolean( element, "isOriginalDateKept" ) );
			setDueInOption( ExportImportUtil.getBigDecimal( element, "dueInOption" ) );
			setDueDateIncrType( ExportImportUtil.getBigDecimal( element, "dueDateIncrType" ) );
			setDueDateIncrData( ExportImportUtil.getString( element, "dueDateIncrData" ) );
			setDueDateFixedData( ExportImportUtil.getString( element, "dueDateFixedData" ) );
			setDueDateSpecificDate( ExportImportUtil.getString( element, "dueDateSpecificDate" ) );
			setAttachedProcessRef( ExportImportUtil.getReference( POType.TWProcess, ExportImportUtil.getChildElement( element, "attachedProcessRef" ) ) );
			setIsSendOtherTask( ExportImportUtil.getBoolean( element, "isSendOtherTask" ) );
			setOtherTaskId( ExportImportUtil.getString( element, "otherTaskId" ) );
			setMessage( ExportImportUtil.getString( element, "message" ) );
			setIsIgnoreException( ExportImportUtil.getBoolean( element, "isIgnoreException" ) );
			setIsReparentTask( ExportImportUtil.getBoolean( element, "isReparentTask" ) );
			// An element without a guid child gets a newly generated guid instead of keeping the
			// current one.
			if( element.getChild("guid") == null ) {
				setGuid(GUID.generateGUID());
			} else {
				setGuid( ExportImportUtil.getString(element, "guid") );
			}
			// never overlay the version id


			// Overlay of child taskSenderExcludedVars 
			for (AbstractPO current : CollectionsFactory.<TaskSenderExcludedVar>newArrayList(getTaskSenderExcludedVars())) {
				// The loop walks a copy of the list, so the live list is not being iterated while
				// remove() runs on each existing child.
				current.remove();
			}
			// Each element with this tag becomes a new child from the no-argument add method,
			// which attaches it and gives it this object's versioning context before its own
			// overlay runs. An element with no such children leaves the list empty.
			for (Element currentElement : (java.util.List<Element>) element.getChildren(TAG_TASK_SENDER_EXCLUDED_VAR)) {
				TaskSenderExcludedVar current = addTaskSenderExcludedVar();
				current.overlay(currentElement, exportImportContext);
			}

			// Overlay of child taskSenderAddrs 
			for (AbstractPO current : CollectionsFactory.<TaskSenderAddr>newArrayList(getTaskSenderAddrs())) {
				current.remove();
			}
			// Existing addresses were all removed first, so the resulting list holds exactly the
			// imported ones, in element order.
			for (Element currentElement : (java.util.List<Element>) element.getChildren(TAG_TASK_SENDER_ADDR)) {
				TaskSenderAddr current = addTaskSenderAddr();
				current.overlay(currentElement, exportImportContext);
			}

			// Overlay of child taskSenderFiles 
			for (AbstractPO current : CollectionsFactory.<TaskSenderFile>newArrayList(getTaskSenderFiles())) {
				current.remove();
			}
			for (Element currentElement : (java.util.List<Element>) element.getChildren(TAG_TASK_SENDER_FILE)) {
				TaskSenderFile current = addTaskSenderFile();
				current.overlay(currentElement, exportImportContext);
			}

			// Overlay of child parameterMappings 
			for (AbstractPO current : CollectionsFactory.<ParameterMapping>newArrayList(getParameterMappings())) {
				current.remove();
			}
			// As for the other lists, imported parameter mappings fully replace the previous ones
			// rather than merging by id.
			for (Element currentElement : (java.util.List<Element>) element.getChildren(TAG_PARAMETER_MAPPING)) {
				ParameterMapping current = addParameterMapping();
				current.overlay(currentElement, exportImportContext);
			}

		} catch (Exception e) {
			// Any failure, in a setter, a child removal or a child overlay, is rethrown as an
			// ExportImportException; changes applied before it are not undone.
			throw ExportImportException.asExportImportException(e);

		}
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Output begins like "taskSenderId(false) = null, action(true) = 2", where the bracketed
		// flag is isPropertyModified for that name. The superclass text comes last.
		buf.append( "taskSenderId(" + isPropertyModified("taskSenderId") + ") = " + taskSenderId);
		buf.append( ", action(" + isPropertyModified("action") + ") = " + action);
		buf.append( ", subject(" + isPropertyModified("subject") + ") = " + subject);
		buf.append( ", priority(" + isPropertyModified("priority") + ") = " + priority);
		buf.append( ", isOriginalDateKept(" + isPropertyModified("isOriginalDateKept") + ") = " + isOriginalDateKept);
		buf.append( ", dueInOption(" + isPropertyModified("dueInOption") + ") = " + dueInOption);
		buf.append( ", dueDateIncrType(" + isPropertyModified("dueDateIncrType") + ") = " + dueDateIncrType);
		buf.append( ", dueDateIncrData(" + isPropertyModified("dueDateIncrData") + ") = " + dueDateIncrData);
		buf.append( ", dueDateFixedData(" + isPropertyModified("dueDateFixedData") + ") = " + dueDateFixedData);
		buf.append( ", dueDateSpecificDate(" + isPropertyModified("dueDateSpecificDate") + ") = " + dueDateSpecificDate);
		buf.append( ", attachedProcessRef(" + isPropertyModified("attachedProcessRef") + ") = " + attachedProcessRef);
		buf.append( ", isSendOtherTask(" + isPropertyModified("isSendOtherTask") + ") = " + isSendOtherTask);
		buf.append( ", otherTaskId(" + isPropertyModified("otherTaskId") + ") = " + otherTaskId);
		buf.append( ", message(" + isPropertyModified("message") + ") = " + message);
		buf.append( ", isIgnoreException(" + isPropertyModified("isIgnoreException") + ") = " + isIgnoreException);
		buf.append( ", isReparentTask(" + isPropertyModified("isReparentTask") + ") = " + isReparentTask);
		buf.append( ", guid(" + isPropertyModified("guid") + ") = " + guid);
		buf.append( ", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
		buf.append( ", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
		buf.append( ", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
		buf.append( ", " + super.toString() );
		return buf.toString();
	}

	public void toXML(Element root) {
		// Unlike export, this writes every field, including lastModified and lastModifiedByUserId,
		// and uses "priority" rather than "priorityId". Boolean fields are boxed before the
		// Serializable cast.
		root.addContent( createElementWithContent( "taskSenderId", (java.io.Serializable) taskSenderId ) );
		root.addContent( createElementWithContent( "action", (java.io.Serializable) action ) );
		root.addContent( createElementWithContent( "subject", (java.io.Serializable) subject ) );
		root.addContent( createElementWithContent( "priority", (java.io.Serializable) priority ) );
		root.addContent( createElementWithContent( "isOriginalDateKept", (java.io.Serializable) isOriginalDateKept ) );
		root.addContent( createElementWithContent( "dueInOption", (java.io.Serializable) dueInOption ) );
		root.addContent( createElementWithContent( "dueDateIncrType", (java.io.Serializable) dueDateIncrType ) );
		root.addContent( createElementWithContent( "dueDateIncrData", (java.io.Serializable) dueDateIncrData ) );
		root.addContent( createElementWithContent( "dueDateFixedData", (java.io.Serializable) dueDateFixedData ) );
		root.addContent( createElementWithContent( "dueDateSpecificDate", (java.io.Serializable) dueDateSpecificDate ) );
		root.addContent( createElementWithContent( "attachedProcessRef", (java.io.Serializable) attachedProcessRef ) );
		root.addContent( createElementWithContent( "isSendOtherTask", (java.io.Serializable) isSendOtherTask ) );
		root.addContent( createElementWithContent( "otherTaskId", (java.io.Serializable) otherTaskId ) );
		root.addContent( createElementWithContent( "message", (java.io.Serializable) message ) );
		root.addContent( createElementWithContent( "isIgnoreException", (java.io.Serializable) isIgnoreException ) );
		root.addContent( createElementWithContent( "isReparentTask", (java.io.Serializable) isReparentTask ) );
		root.addContent( createElementWithContent( "guid", (java.io.Serializable) guid ) );
		root.addContent( createElementWithContent( "versionId", (java.io.Serializable) versionId ) );
		root.addContent( createElementWithContent( "lastModified", (java.io.Serializable) lastModified ) );
		root.addContent( createElementWithContent( "lastModifiedByUserId", (java.io.Serializable) lastModifiedByUserId ) );


		// Each child element is added to root before the child fills it. The names are lowercase
		// singular rather than the TAG_ constants used by export.
		for (TaskSenderExcludedVar current : getTaskSenderExcludedVars()) {
			Element newElement = new Element("taskSenderExcludedVar");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for (TaskSenderAddr current : getTaskSenderAddrs()) {
			Element newElement = new Element("taskSenderAddr");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for (TaskSenderFile current : getTaskSenderFiles()) {
			Element newElement = new Element("taskSenderFile");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for (ParameterMapping current : getParameterMappings()) {
			Element newElement = new Element("parameterMapping");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		// Superclass content is appended after this class's properties and children.
		super.toXML( root );
	}


	/**
	 * Return a copy of this object with a new guid. Children are cloned,
	 * not references copied.
	 */
	public AbstractPO clonePO () throws AlraNoException {
		// The copy is built through setters, so each copied property fires a change event and is
		// recorded as modified on the clone.
		TaskSender cloning = new TaskSender ();

		// The context is set while the clone's child lists are still being built. The children
		// below are attached by direct list assignment from their own clonePO, not through the add
		// methods, so no add events fire for them.
		cloning.setVersioningContext(getVersioningContext());
		// taskSenderId is not copied. Reference values such as priority, attachedProcessRef and
		// the BigDecimal fields are handed over as the same objects, so the clone shares them.
		cloning.setAction(action);
		cloning.setSubject(subject);
		cloning.setPriority(priority);
		cloning.setIsOriginalDateKept(isOriginalDateKept);
		cloning.setDueInOption(dueInOption);
		cloning.setDueDateIncrType(dueDateIncrType);
		cloning.setDueDateIncrData(dueDateIncrData);
		cloning.setDueDateFixedData(dueDateFixedData);
		cloning.setDueDateSpecificDate(dueDateSpecificDate);
		cloning.setAttachedProcessRef(attachedProcessRef);
		cloning.setIsSendOtherTask(isSendOtherTask);
		cloning.setOtherTaskId(otherTaskId);
		cloning.setMessage(message);
		cloning.setIsIgnoreException(isIgnoreException);
		cloning.setIsReparentTask(isReparentTask);
		// The guid is the only property given a new value; versionId and the last-modified fields
		// are copied unchanged.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);

		// Each list is replaced with a new list of child clones. Three lists set the clone's
		// parent field directly, while parameter mappings use setParent.
		cloning.taskSenderExcludedVars = CollectionsFactory.<TaskSenderExcludedVar>newArrayList();
		for (TaskSenderExcludedVar current : getTaskSenderExcludedVars() ) {
			TaskSenderExcludedVar currentCloning= (TaskSenderExcludedVar)current.clonePO ();
			currentCloning.parent = cloning;
			cloning.taskSenderExcludedVars.add(currentCloning);
		}

		cloning.taskSenderAddrs = CollectionsFactory.<TaskSenderAddr>newArrayList();
		for (TaskSenderAddr current : getTaskSenderAddrs() ) {
			TaskSenderAddr currentCloning= (TaskSenderAddr)current.clonePO ();
			currentCloning.parent = cloning;
			cloning.taskSenderAddrs.add(currentCloning);
		}

		cloning.taskSenderFiles = CollectionsFactory.<TaskSenderFile>newArrayList();
		for (TaskSenderFile current : getTaskSenderFiles() ) {
			TaskSenderFile currentCloning= (TaskSenderFile)current.clonePO ();
			currentCloning.parent = cloning;
			cloning.taskSenderFiles.add(currentCloning);
		}

		cloning.parameterMappings = CollectionsFactory.<ParameterMapping>newArrayList();
		for (ParameterMapping current : getParameterMappings() ) {
			ParameterMapping currentCloning= (ParameterMapping)current.clonePO ();
			currentCloning.setParent(cloning);
			cloning.parameterMappings.add(currentCloning);
		}

		// Record state 1 is set last, after all child lists have been filled.
		cloning.setRecordState(1);
		return cloning;
	}

}
