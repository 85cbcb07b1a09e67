/*
 * Holds an external activity's persisted fields (id, name, description, GUID, version id,
 * last-modified time and user) together with three owned child lists: input parameters, output
 * parameters and custom properties. Each setter of the seven named properties sends the change
 * through firePropertyChange, which records the property name in changedProperties so that
 * isPropertyModified and toString can report it. Tree-wide operations (validation, versioning
 * context, record state, save preparation, server sync, dependency search and update) walk the
 * three child lists in one fixed order, several of them after first calling the superclass
 * version. Children removed through the remove methods wait in per-list removed_ lists until
 * syncWithServer puts them in record state 2 and discards those lists. The object is written to
 * XML by export and toXML, rebuilt from XML by overlay, and deep-copied by clonePO.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityParameter;
import com.alvilin.client.persistence.ExternalActivityProperty;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The add methods cast this to ExternalActivity when they create or parent children, so those
 * methods work only when the runtime object is an ExternalActivity.
 */
public abstract class  ExternalActivityAutoGen extends AbstractLibraryPO<POType.ExternalActivity> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

////////////////////////////////////////////////////////////////////////////////
// Static properties

	public static final String PROPERTY_EXTERNAL_ACTIVITY_ID = "externalActivityId";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Element and attribute names for XML. export writes the name as the ATTR_NAME attribute and
	 * toXML as a TAG_NAME child element, while overlay reads it back through
	 * ExportImportUtil.getString with TAG_NAME; both constants hold the same string.
	 */
	public static final String TAG_EXTERNAL_ACTIVITY_ID = "externalActivityId";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_INPUT_PARAMETER = "inputParameter";
	public static final String TAG_OUTPUT_PARAMETER = "outputParameter";
	public static final String TAG_CUSTOM_PROPERTY = "customProperty";


////////////////////////////////////////////////////////////////////////////////
// Instance variables

	protected ID<POType.ExternalActivity> 	externalActivityId;
	/**
	 * Validators are built lazily by getPropertyValidator and cached in these fields. Because they
	 * are transient they are not serialized, and the first request after deserialization builds
	 * them again.
	 */
	protected transient BigDecimalPropertyValidator externalActivityIdValidator;

	protected String 	name;
	protected transient StringPropertyValidator nameValidator;

	protected String 	description;
	protected transient StringPropertyValidator descriptionValidator;

	/**
	 * Every new instance gets a freshly generated GUID at construction; clonePO also generates a
	 * new one instead of copying this value.
	 */
	protected String 	guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;

	/**
	 * versionId has no validator field, so a validator request for it falls through to the
	 * superclass.
	 */
	protected TWUUID 	versionId;

	protected Timestamp 	lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> 	lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and set without firePropertyChange, so changing it never marks the object
	 * modified. It is also absent from getPropertyNames and from the XML output.
	 */
	TWUUID versionSummaryId;

	/**
	 * Each child list starts null and is created by its getter or add method on first use. The
	 * matching removed_ list gathers children detached through the remove methods until
	 * syncWithServer clears it.
	 */
	protected List<ExternalActivityParameter> inputParameters;
	protected List<ExternalActivityParameter> removed_inputParameters;

	protected List<ExternalActivityParameter> outputParameters;
	protected List<ExternalActivityParameter> removed_outputParameters;

	protected List<ExternalActivityProperty> customProperties;
	protected List<ExternalActivityProperty> removed_customProperties;


	/**
	 * Holds the names of properties changed since the last clearLocalModificationState. It stays
	 * null until the first recorded change, and isPropertyModified treats null as nothing
	 * modified.
	 */
	protected Set<String> changedProperties;


////////////////////////////////////////////////////////////////////////////////
// ModelObject methods

	/**
	 * Returns the id.
	 */
	@Override
	public ID<POType.ExternalActivity> getId() {

		// Delegates to the externalActivityId accessor, so the generic id and that property are
		// always the same value.
		return getExternalActivityId();
	}

	/**
	 * Sets the id.
	 */
	public void setId(ID<POType.ExternalActivity> newValue) {

		// Goes through the property setter, so the change is recorded under
		// PROPERTY_EXTERNAL_ACTIVITY_ID.
		setExternalActivityId(newValue);
	}


	@Override
	public void validate(Collection<ValidationError> validationErrors) {

		// Errors from the superclass come first, then those of each input parameter, output
		// parameter and custom property in list order. All of them go into the same collection the
		// caller passed in.
		super.validate(validationErrors);

		if (getInputParameters() != null) {
			for (Iterator iterator = getInputParameters().iterator(); iterator.hasNext(); ) {
				ExternalActivityParameter child = (ExternalActivityParameter)iterator.next();
				child.validate(validationErrors);
			}
		}

		if (getOutputParameters() != null) {
			for (Iterator iterator = getOutputParameters().iterator(); iterator.hasNext(); ) {
				ExternalActivityParameter child = (ExternalActivityParameter)iterator.next();
				child.validate(validationErrors);
			}
		}

		if (getCustomProperties() != null) {
			for (Iterator iterator = getCustomProperties().iterator(); iterator.hasNext(); ) {
				ExternalActivityProperty child = (ExternalActivityProperty)iterator.next();
				child.validate(validationErrors);
			}
		}
	}

	/**
	 * Sets the versioning context for that object.
	 *
	 * @param context VersioningContext
	 */
	@Override
	public void setVersioningContext(VersioningContext context) {

		// Every child already in the lists gets this object's context. Children created later
		// through the no-argument add methods copy the context when they are created.
		super.setVersioningContext(context);

		if (getInputParameters() != null) {
			for (ExternalActivityParameter child : getInputParameters()) {
				child.setVersioningContext(context);
			}
		}
		if (getOutputParameters() != null) {
			for (ExternalActivityParameter child : getOutputParameters()) {
				child.setVersioningContext(context);
			}
		}
		if (getCustomProperties() != null) {
			for (ExternalActivityProperty child : getCustomProperties()) {
				child.setVersioningContext(context);
			}
		}
	}

	/**
	 * Utility method to find this POs external dependencies.
	 * These are dependencies to objects outside this portion of the PO hierarchy
	 *
	 * @return the dependencies found
	 */
	public List<PODependency> getExternalDependencies() {

		// Starts from an empty list, uses this activity's own id as the source of every dependency
		// found, and passes an empty location prefix so child paths begin at the top.
		List<PODependency> ret = CollectionsFactory.newArrayList();

		internalFindDependencies(externalActivityId, "", ret);

		return ret;
	}

	/**
	 * Return the POType value for this POJO which should be compile time constant
	 *
	 * @return POType The POType enum value for this POJO
	 */
	@Override
	public final POType getPOType() {
		return POType.ExternalActivity;
	}


	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * runs through all the External Dependencies of the children of this PO and adds them
	 * to the list l
	 * @param location  the location of the dependancy
	 * @param l the list to add the dependany too
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {

		// Builds a slash-terminated path segment for each child and hands it to that child as its
		// location prefix. For example, a location of "" and an input parameter whose external id
		// string is X give "inputParameter:X/".
		if (getInputParameters() != null) {
			for (ExternalActivityParameter child : getInputParameters()) {
				String newlocation = location + "inputParameter:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}
		if (getOutputParameters() != null) {
			for (ExternalActivityParameter child : getOutputParameters()) {
				String newlocation = location + "outputParameter:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}
		if (getCustomProperties() != null) {
			for (ExternalActivityProperty child : getCustomProperties()) {
				String newlocation = location + "customProperty:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
		}
	}

	/**
	 * Update dependencies on this object simultaneously in a hierarchy of Library objects.
	 *
	 * @param dependencyUpdates A map of PODependency instances to updated PODependency instances.
	 * @return True if any of the dependencies changed because of this operation
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {

		// Stays false when all three lists are empty or when no child reports a change.
		boolean rc = false;

		if (getInputParameters() != null) {
			for (ExternalActivityParameter child : getInputParameters()) {
				// The non-short-circuit | makes sure every child still gets its update after an
				// earlier child has already returned true.
				rc = rc | child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (getOutputParameters() != null) {
			for (ExternalActivityParameter child : getOutputParameters()) {
				rc = rc | child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (getCustomProperties() != null) {
			for (ExternalActivityProperty child : getCustomProperties()) {
				rc = rc | child.updateExternalDependencies(dependencyUpdates);
			}
		}

		return rc;
	}

	protected String getServerSideValidatorClassName() {
		// Names the server-side validator by a string, so this class does not need that class on
		// its compile-time classpath.
		return "com.alvilin.server.core.validator.ExternalActivityServerSideValidator";
	}

	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {

		// Each validator is created on the first request for its property and then cached, so
		// repeated calls return the same instance bound to this object.
		if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID)) {
			if (externalActivityIdValidator == null) {
				externalActivityIdValidator = new BigDecimalPropertyValidator();
				externalActivityIdValidator.setPropertyName(propertyName);
				externalActivityIdValidator.setModelObject(this);
			}
			return externalActivityIdValidator;
		} else if (propertyName.equals(PROPERTY_NAME)) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				// The string validators get length limits of 64 for name, 4000 for description and
				// 128 for guid.
				nameValidator.setLength(64);
			}
			return nameValidator;
		} else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength(4000);
			}
			return descriptionValidator;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			if (lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}

		// Names not handled here, including versionId, are left to the superclass.
		return super.getPropertyValidator(propertyName);
	}

	@Override
	public Collection<String> getPropertyNames() {

		// Adds to the collection the superclass returns, so that collection must be modifiable.
		// This class's seven names follow the inherited ones.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_EXTERNAL_ACTIVITY_ID);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) {

		// Reads the fields directly rather than through the getters; any other name goes to the
		// superclass.
		if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID)) {
			return externalActivityId;
		} else if (propertyName.equals(PROPERTY_NAME)) {
			return name;
		} else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			return description;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			return guid;
		} else if (propertyName.equals(PROPERTY_VERSION_ID)) {
			return versionId;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			return lastModified;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			return lastModifiedByUserId;
		} else {
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {

		// Each branch casts the value to the field's type, so a value of the wrong type throws
		// ClassCastException before any field changes. Going through the setters means each
		// assignment is also recorded as a modification. True is returned only for the seven names
		// handled here.
		if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID)) {
			setExternalActivityId((ID<POType.ExternalActivity>)propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_NAME)) {
			setName((String)propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			setDescription((String)propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			setGuid((String)propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID)propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp)propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID<POType.User>)propertyValue);
			return true;
		} else {
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

////////////////////////////////////////////////////////////////////////////////
// ModificationAwarePO methods


	/**
	 * Return true if this PO or any of its nearest-neighbours have been locally modified.
	 *
	 * @return boolean
	 */
	@Override
	public boolean isLocallyModified() {

		// Returns at the first modified object found. The getters create empty lists when needed,
		// so these loops never see null.
		if (super.isLocallyModified()) return true;
		for (ExternalActivityParameter current : getInputParameters())
			if (current.isLocallyModified()) return true;
		for (ExternalActivityParameter current : getOutputParameters())
			if (current.isLocallyModified()) return true;
		for (ExternalActivityProperty current : getCustomProperties())
			if (current.isLocallyModified()) return true;
		return false;
	}

	/**
	 * Prepare this PO and its nearest-neighbours for a dto save operation.
	 *
	 */
	@Override
	public void prepareSave() {

		// The superclass prepares this object before any child is prepared.
		super.prepareSave();

		for (ExternalActivityParameter current : getInputParameters())
			current.prepareSave();
		for (ExternalActivityParameter current : getOutputParameters())
			current.prepareSave();
		for (ExternalActivityProperty current : getCustomProperties())
			current.prepareSave();
	}

	/**
	 * Clear the locally modified state of this object and all of its referenced objects.
	 *
	 */
	@Override
	public void clearLocalModificationState() {

		// Children are cleared too, and changedProperties is then replaced with a fresh empty set
		// rather than emptied in place.
		super.clearLocalModificationState();
		for (ExternalActivityParameter current : getInputParameters())
			current.clearLocalModificationState();
		for (ExternalActivityParameter current : getOutputParameters())
			current.clearLocalModificationState();
		for (ExternalActivityProperty current : getCustomProperties())
			current.clearLocalModificationState();
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {

		// The superclass hears about every call, including unchanged values. The property is then
		// recorded as modified unless both values are non-null and equal. For example,
		// setName("a") when name is already "a" records nothing, while null to null or "a" to null
		// is recorded.
		super.firePropertyChange(propName, oldValue, newValue);
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) return;
		setPropertyModified(propName, true);
	}

	protected void setPropertyModified(String property, boolean modified) {

		// Creates the set on first use, so an object that never changes never allocates one.
		if (changedProperties == null) changedProperties = CollectionsFactory.newHashSet();
		if (modified) changedProperties.add(property);
		else changedProperties.remove(property);
	}

	public boolean isPropertyModified(String property) {

		if (changedProperties == null) return false;
		return changedProperties.contains(property);
	}

	/**
	 * Set all nested properties with the specified record state.
	 *
	 * @param newState the record state to set
	 */
	@Override
	public void setRecordStateRecursively(int newState) {

		// The superclass applies the state to this object first; then each child receives the same
		// state through its own recursive call.
		super.setRecordStateRecursively(newState);
		if (getInputParameters() != null) {
			for (Iterator iterator = getInputParameters().iterator(); iterator.hasNext(); ) {
				AbstractPO po = (ExternalActivityParameter)iterator.next();
				po.setRecordStateRecursively(newState);
			}
		}
		if (getOutputParameters() != null) {
			for (Iterator iterator = getOutputParameters().iterator(); iterator.hasNext(); ) {
				AbstractPO po = (ExternalActivityParameter)iterator.next();
				po.setRecordStateRecursively(newState);
			}
		}
		if (getCustomProperties() != null) {
			for (Iterator iterator = getCustomProperties().iterator(); iterator.hasNext(); ) {
				AbstractPO po = (ExternalActivityProperty)iterator.next();
				po.setRecordStateRecursively(newState);
			}
		}
	}

	/**
	 * Synchronize this object with a server update result.
	 */
	@Override
	public void syncWithServer(Map updates) {

		// For each list, the live children sync first. Then every child removed since the last
		// sync is given record state 2, and the removed list is dropped so that a later sync does
		// not touch those children again.
		super.syncWithServer(updates);
		for (ExternalActivityParameter current : getInputParameters())
			current.syncWithServer(updates);
		if (removed_inputParameters != null) {
			for (ExternalActivityParameter current : removed_inputParameters)
				current.setRecordState(2);
			removed_inputParameters = null;
		}
		for (ExternalActivityParameter current : getOutputParameters())
			current.syncWithServer(updates);
		if (removed_outputParameters != null) {
			for (ExternalActivityParameter current : removed_outputParameters)
				current.setRecordState(2);
			removed_outputParameters = null;
		}
		for (ExternalActivityProperty current : getCustomProperties())
			current.syncWithServer(updates);
		if (removed_customProperties != null) {
			for (ExternalActivityProperty current : removed_customProperties)
				current.setRecordState(2);
			removed_customProperties = null;
		}
	}


////////////////////////////////////////////////////////////////////////////////
// Accessor methods


	public ID<POType.ExternalActivity> getExternalActivityId() {

		return externalActivityId;
	}

	public void setExternalActivityId(ID<POType.ExternalActivity> newValue) {

		// The old value is captured before the assignment so the change event carries both the old
		// and the new value.
		ID oldValue = this.externalActivityId;
		this.externalActivityId = newValue;
		firePropertyChange(PROPERTY_EXTERNAL_ACTIVITY_ID, oldValue, newValue);
	}

	@Override
	public String getName() {

		return this.name;
	}

	@Override
	public void setName(String newValue) {

		// The superclass setter runs before this class's field is assigned, so the field still
		// holds the old name while that setter runs.
		super.setName(newValue);
		String oldValue = this.name;
		this.name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	public String getDescription() {

		return this.description;
	}

	public void setDescription(String newValue) {

		String oldValue = this.description;
		this.description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	@Override
	public String getGuid() {

		return this.guid;
	}

	public void setGuid(String newValue) {

		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	public  TWUUID getVersionId() {

		return this.versionId;
	}

	public void setVersionId(TWUUID newValue) {

		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public Timestamp getLastModified() {

		return lastModified;
	}

	public void setLastModified(Timestamp newValue) {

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

	public List<ExternalActivityParameter> getInputParameters() {

		// Never returns null. The list is created on first access and the same live list is
		// returned after that, so callers that change it change this object's children directly.
		if (inputParameters == null) {
			inputParameters = CollectionsFactory.newArrayList();
		}
		return inputParameters;
	}

	public List<ExternalActivityParameter> getRemovedInputParameters() {

		// May be null when nothing has been removed through removeInputParameter since the last
		// sync.
		return removed_inputParameters;
	}

	public ExternalActivityParameter addInputParameter() {

		// The new child is added to the list, parented to this object, given this object's
		// versioning context, and announced through fireObjectAdded, in that order.
		ExternalActivityParameter result = new ExternalActivityParameter((ExternalActivity)this);
		if (inputParameters == null) {
			inputParameters = CollectionsFactory.newArrayList();
		}
		inputParameters.add(result);
		result.setParent((ExternalActivity)this);
		result.setVersioningContext(((ExternalActivity)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	public ExternalActivityParameter addInputParameter(ExternalActivityParameter result) {

		if (inputParameters == null) {
			inputParameters = CollectionsFactory.newArrayList();
		}
		// A child removed since the last sync is taken off the removed list and set to record
		// state 3, so syncWithServer will not give it state 2. A child found in state 2 is reset
		// to state 1 throughout its subtree.
		if (removed_inputParameters != null) {
			if (removed_inputParameters.remove(result)) {
				result.setRecordState(3);
			}
		}
		if (result.getRecordState() == 2)
			result.setRecordStateRecursively(1);
		inputParameters.add(result);
		result.setParent((ExternalActivity)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistInputParameter(ExternalActivityParameter obj) {

		// Drops the child without recording it, so syncWithServer never changes its record state.
		// No event fires if the list was never created.
		if (inputParameters != null) {
			inputParameters.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	public void removeInputParameter(ExternalActivityParameter obj) {

		// Unlike unlistInputParameter, this keeps the child in removed_inputParameters, so the
		// next syncWithServer sets its record state to 2.
		if (inputParameters != null) {
			inputParameters.remove(obj);
			if (removed_inputParameters == null)
				removed_inputParameters = new ArrayList();
			removed_inputParameters.add(obj);
			fireObjectRemoved(obj);
		}
	}

	public List<ExternalActivityParameter> getOutputParameters() {

		// Created lazily, like the input list, so the getter never returns null.
		if (outputParameters == null) {
			outputParameters = CollectionsFactory.newArrayList();
		}
		return outputParameters;
	}

	public List<ExternalActivityParameter> getRemovedOutputParameters() {

		return removed_outputParameters;
	}

	public ExternalActivityParameter addOutputParameter() {

		// Works the same way as addInputParameter(): the new child is added, parented, given the
		// versioning context and announced.
		ExternalActivityParameter result = new ExternalActivityParameter((ExternalActivity)this);
		if (outputParameters == null) {
			outputParameters = CollectionsFactory.newArrayList();
		}
		outputParameters.add(result);
		result.setParent((ExternalActivity)this);
		result.setVersioningContext(((ExternalActivity)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	public ExternalActivityParameter addOutputParameter(ExternalActivityParameter result) {

		if (outputParameters == null) {
			outputParameters = CollectionsFactory.newArrayList();
		}
		// Uses the same re-add rules as input parameters: a pending removal becomes record state
		// 3, and state 2 becomes 1 throughout the subtree.
		if (removed_outputParameters != null) {
			if (removed_outputParameters.remove(result)) {
				result.setRecordState(3);
			}
		}
		if (result.getRecordState() == 2)
			result.setRecordStateRecursively(1);
		outputParameters.add(result);
		result.setParent((ExternalActivity)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistOutputParameter(ExternalActivityParameter obj) {

		// Drops the child without tracking it for the next sync.
		if (outputParameters != null) {
			outputParameters.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	public void removeOutputParameter(ExternalActivityParameter obj) {

		// Tracks the child in removed_outputParameters so that syncWithServer marks it with record
		// state 2.
		if (outputParameters != null) {
			outputParameters.remove(obj);
			if (removed_outputParameters == null)
				removed_outputParameters = new ArrayList();
			removed_outputParameters.add(obj);
			fireObjectRemoved(obj);
		}
	}

	public List<ExternalActivityProperty> getCustomProperties() {

		// Created lazily, like the parameter lists, so the getter never returns null.
		if (customProperties == null) {
			customProperties = CollectionsFactory.newArrayList();
		}
		return customProperties;
	}

	public List<ExternalActivityProperty> getRemovedCustomProperties() {

		return removed_customProperties;
	}

	public ExternalActivityProperty addCustomProperty() {

		// Creates, parents and announces the new property, and copies this object's versioning
		// context onto it.
		ExternalActivityProperty result = new ExternalActivityProperty((ExternalActivity)this);
		if (customProperties == null) {
			customProperties = CollectionsFactory.newArrayList();
		}
		customProperties.add(result);
		result.setParent((ExternalActivity)this);
		result.setVersioningContext(((ExternalActivity)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	public ExternalActivityProperty addCustomProperty(ExternalActivityProperty result) {

		if (customProperties == null) {
			customProperties = CollectionsFactory.newArrayList();
		}
		// Uses the same re-add rules as the parameter lists: a pending removal becomes record
		// state 3, and state 2 becomes 1 throughout the subtree.
		if (removed_customProperties != null) {
			if (removed_customProperties.remove(result)) {
				result.setRecordState(3);
			}
		}
		if (result.getRecordState() == 2)
			result.setRecordStateRecursively(1);
		customProperties.add(result);
		result.setParent((ExternalActivity)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistCustomProperty(ExternalActivityProperty obj) {

		// Drops the property without tracking it for the next sync.
		if (customProperties != null) {
			customProperties.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	public void removeCustomProperty(ExternalActivityProperty obj) {

		// Tracks the property in removed_customProperties so that syncWithServer marks it with
		// record state 2.
		if (customProperties != null) {
			customProperties.remove(obj);
			if (removed_customProperties == null)
				removed_customProperties = new ArrayList();
			removed_customProperties.add(obj);
			fireObjectRemoved(obj);
		}
	}


////////////////////////////////////////////////////////////////////////////////
// Object methods

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {

		// Writes the id, description, guid and version id as child elements and the name as an
		// attribute, then one element per child of each list in list order; the two last-modified
		// fields are not written. Any exception, checked or unchecked, is rethrown as an
		// ExportImportException.
		try {
			element.addContent(ExportImportUtil.exportToElement(TAG_EXTERNAL_ACTIVITY_ID,
							 getExternalActivityId()));
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION,
							 getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID,
							 getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID,
					 getVersionId()));
			// Each child exports into its own fresh element, which is attached to the parent
			// element after the child has filled it.
			for (ExternalActivityParameter current : getInputParameters()) {
				Element newElement = new Element(TAG_INPUT_PARAMETER);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
			for (ExternalActivityParameter current : getOutputParameters()) {
				Element newElement = new Element(TAG_OUTPUT_PARAMETER);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
			for (ExternalActivityProperty current : getCustomProperties()) {
				Element newElement = new Element(TAG_CUSTOM_PROPERTY);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {

		try {
			// Only name, description and guid are read back; the id, version id and last-modified
			// fields keep their current values.
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));
			// Loops over a copy of the list, since each remove() call may change the live list
			// while the loop runs. The replacements are then created through addInputParameter in
			// document order, so each one gets this object as parent and its versioning context.
			for (AbstractPO current : CollectionsFactory.newArrayList(getInputParameters())) {
				current.remove();
			}
			for (Element currentElement : (List<Element>) element.getChildren(TAG_INPUT_PARAMETER)) {
				ExternalActivityParameter current = addInputParameter();
				current.overlay(currentElement, exportImportContext);
			}
			for (AbstractPO current : CollectionsFactory.newArrayList(getOutputParameters())) {
				current.remove();
			}
			// The output parameters are rebuilt the same way, one new child per
			// TAG_OUTPUT_PARAMETER element in document order.
			for (Element currentElement : (List<Element>) element.getChildren(TAG_OUTPUT_PARAMETER)) {
				ExternalActivityParameter current = addOutputParameter();
				current.overlay(currentElement, exportImportContext);
			}
			for (AbstractPO current : CollectionsFactory.newArrayList(getCustomProperties())) {
				current.remove();
			}
			// The custom properties are rebuilt last, one per TAG_CUSTOM_PROPERTY element.
			for (Element currentElement : (List<Element>) element.getChildren(TAG_CUSTOM_PROPERTY)) {
				ExternalActivityProperty current = addCustomProperty();
				current.overlay(currentElement, exportImportContext);
			}

		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public String toString() {

		StringBuilder buf = new StringBuilder();
		// Each entry has the form name(modified flag) = value. For example, after setName("Foo")
		// on a fresh object the entry reads name(true) = Foo, because null to "Foo" is recorded.
		// The superclass's text ends the string.
		buf.append(PROPERTY_EXTERNAL_ACTIVITY_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_ACTIVITY_ID) + ") = " + externalActivityId);
		buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	@Override
	public void toXML(Element root) {

		// Writes all seven fields, including the last-modified ones, then the children of each
		// list, and only after that lets the superclass append its own content.
		root.addContent(createElementWithContent(TAG_EXTERNAL_ACTIVITY_ID, externalActivityId));
		root.addContent(createElementWithContent(TAG_NAME, name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

		for (ExternalActivityParameter current : getInputParameters()) {
			// Each element is attached to root before the child fills it, the reverse of the order
			// export uses.
			Element newElement = new Element(TAG_INPUT_PARAMETER);
			root.addContent(newElement);
			current.toXML(newElement);
		}
		for (ExternalActivityParameter current : getOutputParameters()) {
			Element newElement = new Element(TAG_OUTPUT_PARAMETER);
			root.addContent(newElement);
			current.toXML(newElement);
		}
		for (ExternalActivityProperty current : getCustomProperties()) {
			Element newElement = new Element(TAG_CUSTOM_PROPERTY);
			root.addContent(newElement);
			current.toXML(newElement);
		}

		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException {

		// Copies the name, description, version id and last-modified fields but not the id, and
		// gives the copy a new GUID.
		ExternalActivity cloning = new ExternalActivity();
		cloning.setVersioningContext(getVersioningContext());
		cloning.setName(this.name);
		cloning.setDescription(this.description);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(this.versionId);
		cloning.setLastModified(this.lastModified);
		cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
		// The child lists are assigned and filled directly, and each child clone's parent field is
		// set directly, so no fireObjectAdded events fire for the copied children.
		cloning.inputParameters = CollectionsFactory.newArrayList();
		for (ExternalActivityParameter current : getInputParameters()) {
			ExternalActivityParameter currentCloning = (ExternalActivityParameter)current.clonePO();
			currentCloning.parent = cloning;
			cloning.inputParameters.add(currentCloning);
		}
		cloning.outputParameters = CollectionsFactory.newArrayList();
		for (ExternalActivityParameter current : getOutputParameters()) {
			ExternalActivityParameter currentCloning = (ExternalActivityParameter)current.clonePO();
			currentCloning.parent = cloning;
			cloning.outputParameters.add(currentCloning);
		}
		cloning.customProperties = CollectionsFactory.newArrayList();
		for (ExternalActivityProperty current : getCustomProperties()) {
			ExternalActivityProperty currentCloning = (ExternalActivityProperty)current.clonePO();
			currentCloning.parent = cloning;
			cloning.customProperties.add(currentCloning);
		}

		// Record state 1 is set last, after every field and child of the copy is in place.
		cloning.setRecordState(1);
		return cloning;
	}
}
