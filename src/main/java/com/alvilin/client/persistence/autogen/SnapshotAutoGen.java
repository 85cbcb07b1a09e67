/*
 * Holds the persistent fields of a snapshot record on top of AbstractRootPO and exposes each field
 * two ways: through typed getters and setters, and through string-keyed access via
 * getPropertyNames, getPropertyValue and setPropertyValue. Every setter passes through
 * firePropertyChange, which notifies the superclass and then adds the property name to
 * changedProperties unless the old and new values are equal; isPropertyModified and toString read
 * that set, and clearLocalModificationState empties it. getPropertyValidator builds one transient
 * validator per supported property on first request and caches it in a field. toXML writes each
 * field as a child element before the superclass adds its own content, and clonePO copies every
 * field except snapshotId into a new Snapshot.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ArchivablePO;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class SnapshotAutoGen extends AbstractRootPO<POType.Snapshot> implements Serializable, NamedPO, DescribedPO, UnversionedPO, CreationAwarePO, ArchivablePO {
	/**
	 * These strings are the keys shared by getPropertyNames, getPropertyValue, setPropertyValue,
	 * getPropertyValidator, firePropertyChange and isPropertyModified, so changing one value
	 * changes the key in all of them at once; toXML writes literal element names that match these
	 * values but does not read the constants.
	 */
	public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

public static final String PROPERTY_REPOSITORY_BRANCH_ID = "repositoryBranchId";

public static final String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";

public static final String PROPERTY_CREATED_ON = "createdOn";

public static final String PROPERTY_NAME = "name";

public static final String PROPERTY_DESCRIPTION = "description";

public static final String PROPERTY_BRANCH_ID = "branchId";

public static final String PROPERTY_PROJECT_ID = "projectId";

public static final String PROPERTY_SEQ_NUM = "seqNum";

public static final String PROPERTY_IS_ACTIVE = "isActive";

public static final String PROPERTY_IS_INSTALLED = "isInstalled";

public static final String PROPERTY_IS_DEFAULT = "isDefault";

public static final String PROPERTY_ERROR_COUNTER = "errorCounter";

public static final String PROPERTY_CHANGE_DATA = "changeData";

public static final String PROPERTY_ORIG_CREATED_ON = "origCreatedOn";

public static final String PROPERTY_IS_ARCHIVED = "isArchived";

public static final String PROPERTY_ARCHIVED_ON = "archivedOn";

	/**
	 * Identity of the record, returned by getId and written by setId; it is the only field that
	 * clonePO does not copy.
	 */
	protected ID<POType.Snapshot> snapshotId;
                        	protected ID<POType.Branch> repositoryBranchId;
                        	protected ID<POType.User> createdByUserId;
                        	/**
                        	 * Validator fields are transient, so a deserialized instance starts
                        	 * with them null and getPropertyValidator rebuilds each one on its
                        	 * next request; snapshotId, repositoryBranchId, branchId, projectId
                        	 * and changeData have no validator field here and fall through to the
                        	 * superclass lookup.
                        	 */
                        	protected transient BigDecimalPropertyValidator createdByUserIdValidator;
                        	protected Timestamp createdOn;
                        	protected transient DatePropertyValidator createdOnValidator;
                        	protected String name;
                        	protected transient StringPropertyValidator nameValidator;
                        	protected String description;
                        	protected transient StringPropertyValidator descriptionValidator;
                        	protected ID<POType.Branch> branchId;
                        	protected ID<POType.Project> projectId;
                        	/**
                        	 * Primitive, so it is never null; getPropertyValue autoboxes it to
                        	 * Long, and setPropertyValue casts its argument to Long and unboxes
                        	 * it, so a null argument there throws NullPointerException.
                        	 */
                        	protected long seqNum;
                        	protected transient BigDecimalPropertyValidator seqNumValidator;
                        	/**
                        	 * The boolean flags are primitives like seqNum: setPropertyValue
                        	 * unboxes the Boolean it receives, so a null value for any flag throws
                        	 * NullPointerException rather than clearing it.
                        	 */
                        	protected boolean isActive;
                        	protected transient BooleanPropertyValidator isActiveValidator;
                        	protected boolean isInstalled;
                        	protected transient BooleanPropertyValidator isInstalledValidator;
                        	protected boolean isDefault;
                        	protected transient BooleanPropertyValidator isDefaultValidator;
                        	/**
                        	 * Boxed Integer, so unlike seqNum it can be null, and setPropertyValue
                        	 * accepts null for it.
                        	 */
                        	protected Integer errorCounter;
                        	protected transient BigDecimalPropertyValidator errorCounterValidator;
                        	protected String changeData;
                        	protected Timestamp origCreatedOn;
                        	protected transient DatePropertyValidator origCreatedOnValidator;
                        	protected boolean isArchived;
                        	protected transient BooleanPropertyValidator isArchivedValidator;
                        	protected Timestamp archivedOn;
                        	protected transient DatePropertyValidator archivedOnValidator;
                        	/**
                        	 * Names of properties changed since the last
                        	 * clearLocalModificationState; null until the first change or clear,
                        	 * and declared without transient, unlike the validators.
                        	 */
                        	protected Set<String> changedProperties;

	@Override
	public ID<POType.Snapshot> getId() {
		return getSnapshotId();
	}
	
	/**
	 * Routes through setSnapshotId so an id change is tracked under the snapshotId key like any
	 * other property.
	 */
	public void setId(ID<POType.Snapshot> newValue) {
		setSnapshotId(newValue);
	}
	
	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}
	
	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
	}

	public List<PODependency> getExternalDependencies() {
		// Starts from an empty list and lets internalFindDependencies fill it, using snapshotId as
		// the source and an empty location; with the empty body below, the result is an empty list
		// unless a subclass overrides that method.
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(snapshotId,"",ret);
		return ret;
	}

	public final POType getPOType() {
		return POType.Snapshot;
	}

	/**
	 * Body is empty, so nothing is added to l here; callers receive whatever was already in the
	 * list.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
	
	}
	
	public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
		// Returns false for every input and leaves all fields unchanged, whatever
		// dependencyUpdates contains.
		return false;
	}
	
	
	protected String getServerSideValidatorClassName() {
		// Given as a fully qualified class name string rather than a class reference, so this
		// client class has no compile-time dependency on that server type.
		return "com.alvilin.server.core.validator.SnapshotServerSideValidator";
	}
		
	/**
	 * Create a property validator for the given property name
	 * @param propertyName the name of the property to find the validator for
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Each branch compares with propertyName.equals, so a null name throws
		// NullPointerException at this first test; on a match the validator is created, bound to
		// the property name and to this object, stored, and returned, and later calls return the
		// same instance without reconfiguring it.
		if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
			if (this.createdByUserIdValidator == null) {
				this.createdByUserIdValidator = new BigDecimalPropertyValidator();
				this.createdByUserIdValidator.setPropertyName(propertyName);
				this.createdByUserIdValidator.setModelObject(this);
			}
			return this.createdByUserIdValidator;
		}
				else if (propertyName.equals(PROPERTY_CREATED_ON)) {
			if (this.createdOnValidator == null) {
				this.createdOnValidator = new DatePropertyValidator();
				this.createdOnValidator.setPropertyName(propertyName);
				this.createdOnValidator.setModelObject(this);
			}
			return this.createdOnValidator;
		}
				else if (propertyName.equals(PROPERTY_NAME)) {
			if (this.nameValidator == null) {
				this.nameValidator = new StringPropertyValidator();
				this.nameValidator.setPropertyName(propertyName);
				this.nameValidator.setModelObject(this);
				// Only name gets a length limit; for example, the first
				// getPropertyValidator("name") call creates a StringPropertyValidator with length
				// 64, while the description validator is created with no length set.
				this.nameValidator.setLength(64);
			}
			return this.nameValidator;
		}
				else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if (this.descriptionValidator == null) {
				this.descriptionValidator = new StringPropertyValidator();
				this.descriptionValidator.setPropertyName(propertyName);
				this.descriptionValidator.setModelObject(this);
			}
			return this.descriptionValidator;
		}
					else if (propertyName.equals(PROPERTY_SEQ_NUM)) {
			if (this.seqNumValidator == null) {
				this.seqNumValidator = new BigDecimalPropertyValidator();
				this.seqNumValidator.setPropertyName(propertyName);
				this.seqNumValidator.setModelObject(this);
			}
			return this.seqNumValidator;
		}
				else if (propertyName.equals(PROPERTY_IS_ACTIVE)) {
			if (this.isActiveValidator == null) {
				this.isActiveValidator = new BooleanPropertyValidator();
				this.isActiveValidator.setPropertyName(propertyName);
				this.isActiveValidator.setModelObject(this);
			}
			return this.isActiveValidator;
		}
				else if (propertyName.equals(PROPERTY_IS_INSTALLED)) {
			if (this.isInstalledValidator == null) {
				this.isInstalledValidator = new BooleanPropertyValidator();
				this.isInstalledValidator.setPropertyName(propertyName);
				this.isInstalledValidator.setModelObject(this);
			}
			return this.isInstalledValidator;
		}
				else if (propertyName.equals(PROPERTY_IS_DEFAULT)) {
			if (this.isDefaultValidator == null) {
				this.isDefaultValidator = new BooleanPropertyValidator();
				this.isDefaultValidator.setPropertyName(propertyName);
				this.isDefaultValidator.setModelObject(this);
			}
			return this.isDefaultValidator;
		}
				else if (propertyName.equals(PROPERTY_ERROR_COUNTER)) {
			if (this.errorCounterValidator == null) {
				this.errorCounterValidator = new BigDecimalPropertyValidator();
				this.errorCounterValidator.setPropertyName(propertyName);
				this.errorCounterValidator.setModelObject(this);
			}
			return this.errorCounterValidator;
		}
					else if (propertyName.equals(PROPERTY_ORIG_CREATED_ON)) {
			if (this.origCreatedOnValidator == null) {
				this.origCreatedOnValidator = new DatePropertyValidator();
				this.origCreatedOnValidator.setPropertyName(propertyName);
				this.origCreatedOnValidator.setModelObject(this);
			}
			return this.origCreatedOnValidator;
		}
				else if (propertyName.equals(PROPERTY_IS_ARCHIVED)) {
			if (this.isArchivedValidator == null) {
				this.isArchivedValidator = new BooleanPropertyValidator();
				this.isArchivedValidator.setPropertyName(propertyName);
				this.isArchivedValidator.setModelObject(this);
			}
			return this.isArchivedValidator;
		}
				else if (propertyName.equals(PROPERTY_ARCHIVED_ON)) {
			if (this.archivedOnValidator == null) {
				this.archivedOnValidator = new DatePropertyValidator();
				this.archivedOnValidator.setPropertyName(propertyName);
				this.archivedOnValidator.setModelObject(this);
			}
			return this.archivedOnValidator;
		}
				else {
			// Names without a branch above, including properties of this class that have no
			// validator field, are resolved by the superclass.
			return super.getPropertyValidator(propertyName);
		}
	}

		/**
	 * getPropertyNames Used for dynamic interogation of property names.
	 * @return Collection of the property names of this object.
	 */
	@Override
	public Collection<String> getPropertyNames() {
		// Appends all 17 names of this class to the superclass collection, so that collection must
		// accept add; whether a name the superclass already lists would appear twice depends on
		// the kind of collection it returns.
		Collection<String> result = super.getPropertyNames();
		
	result.add(PROPERTY_SNAPSHOT_ID);
	
	result.add(PROPERTY_REPOSITORY_BRANCH_ID);
	
	result.add(PROPERTY_CREATED_BY_USER_ID);
	
	result.add(PROPERTY_CREATED_ON);
	
	result.add(PROPERTY_NAME);
	
	result.add(PROPERTY_DESCRIPTION);
	
	result.add(PROPERTY_BRANCH_ID);
	
	result.add(PROPERTY_PROJECT_ID);
	
	result.add(PROPERTY_SEQ_NUM);
	
	result.add(PROPERTY_IS_ACTIVE);
	
	result.add(PROPERTY_IS_INSTALLED);
	
	result.add(PROPERTY_IS_DEFAULT);
	
	result.add(PROPERTY_ERROR_COUNTER);
	
	result.add(PROPERTY_CHANGE_DATA);
	
	result.add(PROPERTY_ORIG_CREATED_ON);
	
	result.add(PROPERTY_IS_ARCHIVED);
	
	result.add(PROPERTY_ARCHIVED_ON);
	
		return result;		
	}
	
		/**
	 * getPropertyValue Used to dynamically retrieve property values.
	 * @param propertyName - the name of the property to retrieve
	 * @return property value for this object.
	 */
	@Override
	public Object getPropertyValue(String propertyName) {
		// Returns the field itself with no copy; seqNum is autoboxed to Long, and the boolean
		// flags come back as the Boolean.TRUE or Boolean.FALSE constants, so callers always get a
		// non-null Boolean for them.
		if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
			return snapshotId;
		}else
						if (propertyName.equals(PROPERTY_REPOSITORY_BRANCH_ID)) {
			return repositoryBranchId;
		}else
						if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
			return createdByUserId;
		}else
						if (propertyName.equals(PROPERTY_CREATED_ON)) {
			return createdOn;
		}else
						if (propertyName.equals(PROPERTY_NAME)) {
			return name;
		}else
						if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			return description;
		}else
						if (propertyName.equals(PROPERTY_BRANCH_ID)) {
			return branchId;
		}else
						if (propertyName.equals(PROPERTY_PROJECT_ID)) {
			return projectId;
		}else
						if (propertyName.equals(PROPERTY_SEQ_NUM)) {
			return seqNum;
		}else
						if (propertyName.equals(PROPERTY_IS_ACTIVE)) {
			return isActive ? Boolean.TRUE : Boolean.FALSE;
		}	else
				if (propertyName.equals(PROPERTY_IS_INSTALLED)) {
			return isInstalled ? Boolean.TRUE : Boolean.FALSE;
		}	else
				if (propertyName.equals(PROPERTY_IS_DEFAULT)) {
			return isDefault ? Boolean.TRUE : Boolean.FALSE;
		}	else
				if (propertyName.equals(PROPERTY_ERROR_COUNTER)) {
			return errorCounter;
		}else
						if (propertyName.equals(PROPERTY_CHANGE_DATA)) {
			return changeData;
		}else
						if (propertyName.equals(PROPERTY_ORIG_CREATED_ON)) {
			return origCreatedOn;
		}else
						if (propertyName.equals(PROPERTY_IS_ARCHIVED)) {
			return isArchived ? Boolean.TRUE : Boolean.FALSE;
		}	else
				if (propertyName.equals(PROPERTY_ARCHIVED_ON)) {
			return archivedOn;
		}else {
			// Unknown names, or names owned by the superclass, are answered there.
			return super.getPropertyValue(propertyName);
		}
	}
	
		@Override
		public boolean setPropertyValue(String propertyName, Object propertyValue) {
		// Each branch calls the typed setter, so change tracking applies exactly as for direct
		// calls; a value of the wrong class throws ClassCastException, and because the ID casts
		// are unchecked, an ID with a different type argument is not caught here.
		if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
			setSnapshotId((ID<POType.Snapshot>)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_REPOSITORY_BRANCH_ID)) {
			setRepositoryBranchId((ID<POType.Branch>)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
			setCreatedByUserId((ID<POType.User>)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_CREATED_ON)) {
			setCreatedOn((java.sql.Timestamp)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_NAME)) {
			setName((java.lang.String)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			setDescription((java.lang.String)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_BRANCH_ID)) {
			setBranchId((ID<POType.Branch>)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_PROJECT_ID)) {
			setProjectId((ID<POType.Project>)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_SEQ_NUM)) {
			// The value must be a Long: passing Integer 5 throws ClassCastException even though 5
			// fits in a long, and passing null throws NullPointerException on unboxing.
			setSeqNum((java.lang.Long)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_IS_ACTIVE)) {
			setIsActive((java.lang.Boolean)propertyValue);
			return true;
		}	else
				if (propertyName.equals(PROPERTY_IS_INSTALLED)) {
			setIsInstalled((java.lang.Boolean)propertyValue);
			return true;
		}	else
				if (propertyName.equals(PROPERTY_IS_DEFAULT)) {
			setIsDefault((java.lang.Boolean)propertyValue);
			return true;
		}	else
				if (propertyName.equals(PROPERTY_ERROR_COUNTER)) {
			setErrorCounter((java.lang.Integer)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_CHANGE_DATA)) {
			setChangeData((java.lang.String)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_ORIG_CREATED_ON)) {
			setOrigCreatedOn((java.sql.Timestamp)propertyValue);
			return true;
		}else
						if (propertyName.equals(PROPERTY_IS_ARCHIVED)) {
			setIsArchived((java.lang.Boolean)propertyValue);
			return true;
		}	else
				if (propertyName.equals(PROPERTY_ARCHIVED_ON)) {
			setArchivedOn((java.sql.Timestamp)propertyValue);
			return true;
		}else {
			// Returns true for every name handled above; for any other name, the result and
			// behavior come from the superclass.
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}
				
	/**
	 * clearModificationState clears the modification state of this
	 *   object.
	 */
	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replaces the set with a new empty one, so isPropertyModified returns false for every
		// name until the next recorded change.
		changedProperties = CollectionsFactory.newHashSet();
	}
	/**
	 * Marks the property as modified unless the old and new values are equal.
	 */
	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass is always notified first; a property is then marked when either value is
		// null or the values differ by equals. For example, setName("a") when name is already "a"
		// marks nothing, but setName(null) when name is already null marks name, because a null
		// old value counts as a change. Marks are only added here, so setting a value back to its
		// original leaves it marked.
		super.firePropertyChange(propName,oldValue,newValue);
		if ((oldValue == null || newValue ==null || !oldValue.equals(newValue))) {
			setPropertyModified(propName,true);
		}
	}	
	
	protected void setPropertyModified(String property, boolean modified) {
		// Created on demand, because nothing guarantees clearLocalModificationState ran before the
		// first change.
		if (changedProperties == null) changedProperties = CollectionsFactory.newHashSet();
		if (modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}
	
	public boolean isPropertyModified(String property) {
		// Null-safe: before any change or clear, the set is null and every property reports
		// unmodified.
		return changedProperties != null && changedProperties.contains(property);
	}
	
	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}
	public ID<POType.Snapshot> getSnapshotId( ){
		return snapshotId;  
	}
	public void setSnapshotId(ID<POType.Snapshot> newValue) {
		// The old value is captured before assignment so that the change event carries both
		// values; the same pattern repeats in every setter below.
		ID<POType.Snapshot> oldValue = snapshotId;
		snapshotId = newValue;
		firePropertyChange(PROPERTY_SNAPSHOT_ID,oldValue,newValue);
   	}

	public ID<POType.Branch> getRepositoryBranchId( ){
		return repositoryBranchId;  
	}
	public void setRepositoryBranchId(ID<POType.Branch> newValue) {
		ID<POType.Branch> oldValue = repositoryBranchId;
		repositoryBranchId = newValue;
		firePropertyChange(PROPERTY_REPOSITORY_BRANCH_ID,oldValue,newValue);
   	}

	public ID<POType.User> getCreatedByUserId( ){
		return createdByUserId;  
	}
	public void setCreatedByUserId(ID<POType.User> newValue) {
		ID<POType.User> oldValue = createdByUserId;
		createdByUserId = newValue;
		firePropertyChange(PROPERTY_CREATED_BY_USER_ID,oldValue,newValue);
   	}

	public Timestamp getCreatedOn( ){
		return createdOn;  
	}
	public void setCreatedOn(Timestamp newValue) {
		Timestamp oldValue = createdOn;
		createdOn = newValue;
		firePropertyChange(PROPERTY_CREATED_ON,oldValue,newValue);
   	}

	public String getName( ){
		return name;  
	}
	 /**
	 * Set the name of the object.
	 * @param newValue The name of the object
	 */
	@Override
	public void setName(String newValue) {
		// The superclass setName runs first, while this.name still holds the old value; only then
		// is the local field assigned and the change recorded under the name key.
		super.setName(newValue);
		String oldValue = name;
		name = newValue;
		firePropertyChange(PROPERTY_NAME,oldValue,newValue);
   	}

	public String getDescription( ){
		return description;  
	}
	public void setDescription(String newValue) {
		String oldValue = description;
		description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION,oldValue,newValue);
   	}

	public ID<POType.Branch> getBranchId( ){
		return branchId;  
	}
	public void setBranchId(ID<POType.Branch> newValue) {
		ID<POType.Branch> oldValue = branchId;
		branchId = newValue;
		firePropertyChange(PROPERTY_BRANCH_ID,oldValue,newValue);
   	}

	public ID<POType.Project> getProjectId( ){
		return projectId;  
	}
	public void setProjectId(ID<POType.Project> newValue) {
		ID<POType.Project> oldValue = projectId;
		projectId = newValue;
		firePropertyChange(PROPERTY_PROJECT_ID,oldValue,newValue);
   	}

	public long getSeqNum( ){
		return seqNum;  
	}
	public void setSeqNum(long newValue) {
		long oldValue = seqNum;
		seqNum = newValue;
		// Both values are autoboxed to Long, so neither is null and firePropertyChange marks
		// seqNum only when the number actually differs.
		firePropertyChange(PROPERTY_SEQ_NUM,oldValue,newValue);
   	}

	public boolean getIsActive( ){
		return isActive;  
	}
	public void setIsActive(boolean newValue) {
		// The old flag is boxed and the new one is mapped to a Boolean constant, so both are
		// non-null and equals compares truth values; for example, setIsActive(true) on an active
		// record fires the event but does not mark isActive.
		Boolean oldValue = isActive;
		isActive = newValue;
		firePropertyChange(PROPERTY_IS_ACTIVE,oldValue,newValue ? Boolean.TRUE : Boolean.FALSE);
   	}

	public boolean getIsInstalled( ){
		return isInstalled;  
	}
	public void setIsInstalled(boolean newValue) {
		Boolean oldValue = isInstalled;
		isInstalled = newValue;
		firePropertyChange(PROPERTY_IS_INSTALLED,oldValue,newValue ? Boolean.TRUE : Boolean.FALSE);
   	}

	public boolean getIsDefault( ){
		return isDefault;  
	}
	public void setIsDefault(boolean newValue) {
		Boolean oldValue = isDefault;
		isDefault = newValue;
		firePropertyChange(PROPERTY_IS_DEFAULT,oldValue,newValue ? Boolean.TRUE : Boolean.FALSE);
   	}

	public Integer getErrorCounter( ){
		return errorCounter;  
	}
	public void setErrorCounter(Integer newValue) {
		Integer oldValue = errorCounter;
		// Either value may be null here, and firePropertyChange marks the property whenever one
		// side is null, including null to null.
		errorCounter = newValue;
		firePropertyChange(PROPERTY_ERROR_COUNTER,oldValue,newValue);
   	}

	public String getChangeData( ){
		return changeData;  
	}
	public void setChangeData(String newValue) {
		String oldValue = changeData;
		changeData = newValue;
		// No validator exists for changeData, but changes are still tracked like any other
		// property.
		firePropertyChange(PROPERTY_CHANGE_DATA,oldValue,newValue);
   	}

	public Timestamp getOrigCreatedOn( ){
		return origCreatedOn;  
	}
	public void setOrigCreatedOn(Timestamp newValue) {
		Timestamp oldValue = origCreatedOn;
		origCreatedOn = newValue;
		firePropertyChange(PROPERTY_ORIG_CREATED_ON,oldValue,newValue);
   	}

	public boolean getIsArchived( ){
		return isArchived;  
	}
	public void setIsArchived(boolean newValue) {
		Boolean oldValue = isArchived;
		isArchived = newValue;
		firePropertyChange(PROPERTY_IS_ARCHIVED,oldValue,newValue ? Boolean.TRUE : Boolean.FALSE);
   	}

	public Timestamp getArchivedOn( ){
		return archivedOn;  
	}
	public void setArchivedOn(Timestamp newValue) {
		Timestamp oldValue = archivedOn;
		archivedOn = newValue;
		firePropertyChange(PROPERTY_ARCHIVED_ON,oldValue,newValue);
   	}

		
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Each entry has the form key(modified) = value, so a new object with no changes starts
		// with "snapshotId(false) = null"; the superclass string is appended last after a comma.
		buf.append(PROPERTY_SNAPSHOT_ID+"("+isPropertyModified(PROPERTY_SNAPSHOT_ID)+") = "+snapshotId);

		buf.append(", "+PROPERTY_REPOSITORY_BRANCH_ID+"("+isPropertyModified(PROPERTY_REPOSITORY_BRANCH_ID)+") = "+repositoryBranchId);

		buf.append(", "+PROPERTY_CREATED_BY_USER_ID+"("+isPropertyModified(PROPERTY_CREATED_BY_USER_ID)+") = "+createdByUserId);

		buf.append(", "+PROPERTY_CREATED_ON+"("+isPropertyModified(PROPERTY_CREATED_ON)+") = "+createdOn);

		buf.append(", "+PROPERTY_NAME+"("+isPropertyModified(PROPERTY_NAME)+") = "+name);

		buf.append(", "+PROPERTY_DESCRIPTION+"("+isPropertyModified(PROPERTY_DESCRIPTION)+") = "+description);

		buf.append(", "+PROPERTY_BRANCH_ID+"("+isPropertyModified(PROPERTY_BRANCH_ID)+") = "+branchId);

		buf.append(", "+PROPERTY_PROJECT_ID+"("+isPropertyModified(PROPERTY_PROJECT_ID)+") = "+projectId);

		buf.append(", "+PROPERTY_SEQ_NUM+"("+isPropertyModified(PROPERTY_SEQ_NUM)+") = "+seqNum);

		buf.append(", "+PROPERTY_IS_ACTIVE+"("+isPropertyModified(PROPERTY_IS_ACTIVE)+") = "+isActive);

		buf.append(", "+PROPERTY_IS_INSTALLED+"("+isPropertyModified(PROPERTY_IS_INSTALLED)+") = "+isInstalled);

		buf.append(", "+PROPERTY_IS_DEFAULT+"("+isPropertyModified(PROPERTY_IS_DEFAULT)+") = "+isDefault);

		buf.append(", "+PROPERTY_ERROR_COUNTER+"("+isPropertyModified(PROPERTY_ERROR_COUNTER)+") = "+errorCounter);

		buf.append(", "+PROPERTY_CHANGE_DATA+"("+isPropertyModified(PROPERTY_CHANGE_DATA)+") = "+changeData);

		buf.append(", "+PROPERTY_ORIG_CREATED_ON+"("+isPropertyModified(PROPERTY_ORIG_CREATED_ON)+") = "+origCreatedOn);

		buf.append(", "+PROPERTY_IS_ARCHIVED+"("+isPropertyModified(PROPERTY_IS_ARCHIVED)+") = "+isArchived);

		buf.append(", "+PROPERTY_ARCHIVED_ON+"("+isPropertyModified(PROPERTY_ARCHIVED_ON)+") = "+archivedOn);
                 // now call super
		buf.append(", "+super.toString());
		return buf.toString();
	}

/** Creates an XML representation of this instance. */
	@Override
	public void toXML(Element root) {
		// Fields are written in a fixed order through the inherited createElementWithContent, one
		// child element per field, and super.toXML runs only after all of them, so the superclass
		// content follows these elements under root.
		root.addContent(createElementWithContent("snapshotId", snapshotId));
                			
		root.addContent(createElementWithContent("repositoryBranchId", repositoryBranchId));
                			
		root.addContent(createElementWithContent("createdByUserId", createdByUserId));
                			
		root.addContent(createElementWithContent("createdOn", createdOn));
                			
		root.addContent(createElementWithContent("name", name));
                			
		root.addContent(createElementWithContent("description", description));
                			
		root.addContent(createElementWithContent("branchId", branchId));
                			
		root.addContent(createElementWithContent("projectId", projectId));
                			
		root.addContent(createElementWithContent("seqNum", seqNum));
                			
		root.addContent(createElementWithContent("isActive", isActive));
                			
		root.addContent(createElementWithContent("isInstalled", isInstalled));
                			
		root.addContent(createElementWithContent("isDefault", isDefault));
                			
		root.addContent(createElementWithContent("errorCounter", errorCounter));
                			
		root.addContent(createElementWithContent("changeData", changeData));
                			
		root.addContent(createElementWithContent("origCreatedOn", origCreatedOn));
                			
		root.addContent(createElementWithContent("isArchived", isArchived));
                			
		root.addContent(createElementWithContent("archivedOn", archivedOn));
                		// finally call the super 'toXML' to complete the document
 		super.toXML(root);
	}

   public AbstractPO clonePO() throws AlraNoException {
			// The clone receives this object's versioning context before any field is set, and
			// then every field except snapshotId; because each setter fires a change event on the
			// clone, fields are marked modified there wherever a value differs from the clone's
			// initial one or either side is null. ID and Timestamp objects are passed by
			// reference, so the clone and the original share the same instances.
			Snapshot cloning = new Snapshot();	
		// Only the context reference is passed; whether the context itself is copied depends on
		// setVersioningContext in the superclass.
		cloning.setVersioningContext(getVersioningContext());
		cloning.setRepositoryBranchId(repositoryBranchId);
		cloning.setCreatedByUserId(createdByUserId);
				cloning.setCreatedOn(createdOn);
		cloning.setName(name);
						cloning.setDescription(description);
								cloning.setBranchId(branchId);
		cloning.setProjectId(projectId);
				cloning.setSeqNum(seqNum);
				cloning.setIsActive(isActive);
				cloning.setIsInstalled(isInstalled);
				cloning.setIsDefault(isDefault);
				cloning.setErrorCounter(errorCounter);
							cloning.setChangeData(changeData);
						cloning.setOrigCreatedOn(origCreatedOn);
				cloning.setIsArchived(isArchived);
						cloning.setArchivedOn(archivedOn);
				// Set after every field setter has run, with the literal state value 1.
				cloning.setRecordState(1);
		return cloning;
   }	

}
