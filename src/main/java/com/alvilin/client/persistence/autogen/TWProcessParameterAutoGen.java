/*
 * Holds one process parameter as a change-tracked persisted record that keeps its owning process
 * details object and its processId in step. Every setter stores the new value and then calls
 * firePropertyChange, which records the property name in changedProperties. The name-based
 * accessors, validators, export/overlay, toXML and toString all go through the same fields or
 * getters and setters. classId is the only reference this class reports as a dependency. clonePO
 * builds a copy with a fresh guid and no ids, and remove and syncWithServer update the record
 * state and the parent link.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWProcessDetails;
import com.alvilin.client.persistence.TWProcessParameter;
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
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract, yet clonePO builds a TWProcessParameter and remove casts this to TWProcessParameter,
 * so a concrete instance of any other subclass would make remove throw ClassCastException.
 */
public abstract class TWProcessParameterAutoGen extends AbstractPO<POType.ProcessParameter> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

	/**
	 * The PROPERTY_ names are the keys for getPropertyValue, setPropertyValue,
	 * getPropertyValidator and changedProperties, and the child element names used by export and
	 * overlay. Renaming one changes all of these at once.
	 */
	public static final String PROPERTY_PROCESS_PARAMETER_ID = "processParameterId";
	public static final String PROPERTY_PROCESS_ID = "processId";
	public static final String PROPERTY_PARAMETER_TYPE = "parameterType";
	public static final String PROPERTY_IS_ARRAY_OF = "isArrayOf";
	public static final String PROPERTY_CLASS_ID = "classId";
	public static final String PROPERTY_SEQ = "seq";
	public static final String PROPERTY_HAS_DEFAULT = "hasDefault";
	public static final String PROPERTY_DEFAULT_VALUE = "defaultValue";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	/**
	 * TAG_ names are used by toXML. Each has the same string as its PROPERTY_ twin, and ATTR_NAME
	 * and TAG_NAME are both "name". export uses TAG_NAME as an attribute name, not as an element.
	 */
	public static final String TAG_PROCESS_PARAMETER_ID = "processParameterId";
	public static final String TAG_PROCESS_ID = "processId";
	public static final String TAG_PARAMETER_TYPE = "parameterType";
	public static final String TAG_IS_ARRAY_OF = "isArrayOf";
	public static final String TAG_CLASS_ID = "classId";
	public static final String TAG_SEQ = "seq";
	public static final String TAG_HAS_DEFAULT = "hasDefault";
	public static final String TAG_DEFAULT_VALUE = "defaultValue";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	public TWProcessParameterAutoGen() {
	}

	/**
	 * Goes through setParent rather than assigning the field, so processId is copied from the
	 * parent's id and a processId change is fired and recorded.
	 */
	public TWProcessParameterAutoGen(TWProcessDetails parent) {
		this();
		setParent(parent);
	}

	public TWProcessDetails getParent() {
		return parent;
	}
	
	/**
	 * A null parent also clears processId. A non-null parent overwrites any processId already set
	 * with the parent's current id.
	 */
	public void setParent(TWProcessDetails parent) {
		this.parent = parent;
		setProcessId((parent == null) ? null : parent.getId());
	}
	
	public ID<POType.TWProcess> getParentId() {
		// Prefers the live parent's id. With no parent it falls back to the stored processId, so a
		// detached parameter still reports the process it last belonged to.
		return (parent == null) ? getProcessId() : parent.getId();
	}

	@Override
	public ID<POType.ProcessParameter> getId() {
		// The generic id and processParameterId are the same value; setId goes through
		// setProcessParameterId, so changing it is also tracked as a modification.
		return getProcessParameterId();
	}

	public void setId(ID<POType.ProcessParameter> newValue) {
		setProcessParameterId(newValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		// Adds no checks of its own; the per-field validators are reached only through
		// getPropertyValidator.
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(VersioningContext context) {
		// Only delegates; clonePO relies on getVersioningContext returning what was set here to
		// give the copy the same context.
		super.setVersioningContext(context);
	}

	/**
	 * The fields are read directly by getPropertyValue, toString, toXML and clonePO, bypassing the
	 * getters. A subclass that overrides a getter does not change what those methods report.
	 */
	protected ID<POType.ProcessParameter> processParameterId;
	protected ID<POType.TWProcess> processId;
	protected BigDecimal parameterType;
	/**
	 * Each validator is transient and starts null. It is not serialized and is rebuilt on demand
	 * by getPropertyValidator after deserialization.
	 */
	protected transient BigDecimalPropertyValidator parameterTypeValidator;
	protected boolean isArrayOf;
	protected transient BooleanPropertyValidator isArrayOfValidator;
	protected Reference<POType.TWClass> classId;
	protected BigDecimal seq;
	protected transient BigDecimalPropertyValidator seqValidator;
	protected boolean hasDefault;
	protected transient BooleanPropertyValidator hasDefaultValidator;
	protected String defaultValue;
	protected transient StringPropertyValidator defaultValueValidator;
	protected String name;
	protected transient StringPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Every new instance gets its own generated guid at construction. overlay and clonePO replace
	 * it again through setGuid.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Package-private, with no change event and no entry in getPropertyNames. Setting it is never
	 * recorded as a modification and never shows up in export, toXML or toString.
	 */
	TWUUID versionSummaryId;

	public final POType getPOType() {
		return POType.ProcessParameter;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * classId is the only reference reported. The location string is used as a plain prefix with
	 * no separator added, so a location of "params/" produces "params/classId". A null classId
	 * adds nothing to the list.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
		if (classId != null) {
			final PODependency dependency;
			dependency = new PODependency(sourceId, location + "classId", classId);
			dependencies.add(dependency);
		}
	}
	/**
	 * Looks up the current classId as a key in the update map. A match is applied through
	 * setClassId, so the swap is fired and recorded as a modification. Returns true only when
	 * classId was replaced, and false when it is null or not in the map.
	 */
	public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates) {
		boolean changed = false;
		if (classId != null) {
			Reference key = classId;
			if (dependencyUpdates.containsKey(key)) {
				setClassId(POType.TWClass.cast(dependencyUpdates.get(key)));
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * @return the validator for the given property, created on first use
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Name matching is exact and case-sensitive, using literals equal to the PROPERTY_
		// constants. Each validator is created once per instance, bound to this object and its
		// property name, then cached.
		if (propertyName.equals("parameterType")) {
			if (this.parameterTypeValidator == null) {
				this.parameterTypeValidator = new BigDecimalPropertyValidator();
				this.parameterTypeValidator.setPropertyName(propertyName);
				this.parameterTypeValidator.setModelObject(this);
			}
			return this.parameterTypeValidator;
		}

		if (propertyName.equals("isArrayOf")) {
			if (this.isArrayOfValidator == null) {
				this.isArrayOfValidator = new BooleanPropertyValidator();
				this.isArrayOfValidator.setPropertyName(propertyName);
				this.isArrayOfValidator.setModelObject(this);
			}
			return this.isArrayOfValidator;
		}

		if (propertyName.equals("seq")) {
			if (this.seqValidator == null) {
				this.seqValidator = new BigDecimalPropertyValidator();
				this.seqValidator.setPropertyName(propertyName);
				this.seqValidator.setModelObject(this);
			}
			return this.seqValidator;
		}

		if (propertyName.equals("hasDefault")) {
			if (this.hasDefaultValidator == null) {
				this.hasDefaultValidator = new BooleanPropertyValidator();
				this.hasDefaultValidator.setPropertyName(propertyName);
				this.hasDefaultValidator.setModelObject(this);
			}
			return this.hasDefaultValidator;
		}

		if (propertyName.equals("defaultValue")) {
			if (this.defaultValueValidator == null) {
				this.defaultValueValidator = new StringPropertyValidator();
				this.defaultValueValidator.setPropertyName(propertyName);
				this.defaultValueValidator.setModelObject(this);
				// defaultValue allows up to 1000000 characters, name 64 and guid 128. description
				// gets no length set here.
				this.defaultValueValidator.setLength(1000000);
			}
			return this.defaultValueValidator;
		}

		if (propertyName.equals("name")) {
			if (this.nameValidator == null) {
				this.nameValidator = new StringPropertyValidator();
				this.nameValidator.setPropertyName(propertyName);
				this.nameValidator.setModelObject(this);
				this.nameValidator.setLength(64);
			}
			return this.nameValidator;
		}

		if (propertyName.equals("description")) {
			if (this.descriptionValidator == null) {
				this.descriptionValidator = new StringPropertyValidator();
				this.descriptionValidator.setPropertyName(propertyName);
				this.descriptionValidator.setModelObject(this);
			}
			return this.descriptionValidator;
		}

		if (propertyName.equals("guid")) {
			if (this.guidValidator == null) {
				this.guidValidator = new StringPropertyValidator();
				this.guidValidator.setPropertyName(propertyName);
				this.guidValidator.setModelObject(this);
				this.guidValidator.setLength(128);
			}
			return this.guidValidator;
		}

		if (propertyName.equals("lastModified")) {
			if (this.lastModifiedValidator == null) {
				this.lastModifiedValidator = new DatePropertyValidator();
				this.lastModifiedValidator.setPropertyName(propertyName);
				this.lastModifiedValidator.setModelObject(this);
			}
			return this.lastModifiedValidator;
		}

		if (propertyName.equals("lastModifiedByUserId")) {
			if (this.lastModifiedByUserIdValidator == null) {
				this.lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				this.lastModifiedByUserIdValidator.setPropertyName(propertyName);
				this.lastModifiedByUserIdValidator.setModelObject(this);
			}
			return this.lastModifiedByUserIdValidator;
		}

		// processParameterId, processId, classId, versionId and any unknown name get no validator
		// here and fall through to the superclass.
		return super.getPropertyValidator(propertyName);
	}

	/**
	 * @return all property names for this class
	 */
	@Override
	public Collection<String> getPropertyNames() {
		// Appends to the collection returned by the superclass and returns that same collection.
		// The fourteen added names exclude versionSummaryId.
		Collection<String> result = super.getPropertyNames();
		result.add(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID);
		result.add(TWProcessParameterAutoGen.PROPERTY_PROCESS_ID);
		result.add(TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE);
		result.add(TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF);
		result.add(TWProcessParameterAutoGen.PROPERTY_CLASS_ID);
		result.add(TWProcessParameterAutoGen.PROPERTY_SEQ);
		result.add(TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT);
		result.add(TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE);
		result.add(TWProcessParameterAutoGen.PROPERTY_NAME);
		result.add(TWProcessParameterAutoGen.PROPERTY_DESCRIPTION);
		result.add(TWProcessParameterAutoGen.PROPERTY_GUID);
		result.add(TWProcessParameterAutoGen.PROPERTY_VERSION_ID);
		result.add(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED);
		result.add(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * @return an object property specified by propertyName
	 */
	@Override
	public Object getPropertyValue(String propertyName) {
		// Returns the raw field for each known name, boxing the two booleans. Names not matched
		// here, including versionSummaryId, are answered by the superclass.
		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID)) {
			return this.processParameterId;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_PROCESS_ID)) {
			return this.processId;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE)) {
			return this.parameterType;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF)) {
			return this.isArrayOf ? Boolean.TRUE : Boolean.FALSE;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_CLASS_ID)) {
			return this.classId;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_SEQ)) {
			return this.seq;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT)) {
			return this.hasDefault ? Boolean.TRUE : Boolean.FALSE;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE)) {
			return this.defaultValue;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_NAME)) {
			return this.name;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_DESCRIPTION)) {
			return this.description;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_GUID)) {
			return this.guid;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_VERSION_ID)) {
			return this.versionId;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED)) {
			return this.lastModified;
		} else if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			return this.lastModifiedByUserId;
		}
		return super.getPropertyValue(propertyName);
	}

	/**
	 * @return true if the property could be set.
	 */
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {

		// The casts are unchecked, so a value of the wrong type throws ClassCastException. For
		// isArrayOf and hasDefault a null value throws NullPointerException when unboxed. Every
		// recognised name goes through its setter, so the change is recorded, and the method
		// returns true.
		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID)) {
			setProcessParameterId((ID<POType.ProcessParameter>) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_PROCESS_ID)) {
			setProcessId((ID<POType.TWProcess>) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE)) {
			setParameterType((BigDecimal) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF)) {
			setIsArrayOf((Boolean) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_CLASS_ID)) {
			setClassId((Reference<POType.TWClass>) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_SEQ)) {
			setSeq((BigDecimal) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT)) {
			setHasDefault((Boolean) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE)) {
			setDefaultValue((String) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_NAME)) {
			setName((String) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_DESCRIPTION)) {
			setDescription((String) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_GUID)) {
			setGuid((String) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp) propertyValue);
			return true;
		}

		if (propertyName.equals(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}

		// Unknown names are passed to the superclass, whose result decides whether false is
		// returned.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/** the set of property names changed in this record */
	protected Set<String> changedProperties;

	/**
	 * Clears the local modification state, including the set of changed
	 * properties.
	 */
	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replaces the set with a new empty one rather than clearing it in place, after the
		// superclass state has been reset.
		this.changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * Fires the property change and marks the property as modified unless
	 * both values are non-null and equal.
	 * 
	 * @param propName
	 *            the property name (see PROPERTY_ constants).
	 * @param oldValue
	 *            the previous value.
	 * @param newValue
	 *            the new value.
	 */
	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass event always fires, even when the value did not change. Only the modified
		// flag is skipped.
		super.firePropertyChange(propName, oldValue, newValue);

		// Don't care about no changes
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}

		this.setPropertyModified(propName, true);
	}

	/**
	 * Sets a property's modified state in this object's change map.
	 * 
	 * @param property
	 *            the property to update
	 * @param modified
	 *            the modified state
	 */
	protected void setPropertyModified(String property, boolean modified) {
		// Lazily created so setters can run before clearLocalModificationState has ever been
		// called.
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}

		if (modified) {
			changedProperties.add(property);
		} else {
			// Removing a name that was never added leaves the set unchanged.
			changedProperties.remove(property);
		}
	}

	public boolean isPropertyModified(String property) {
		// Returns false for every property until a first change has been recorded.
		return (changedProperties != null && changedProperties.contains(property));
	}

	@Override
	public void setRecordStateRecursively(int newState) {
		// Only delegates; there are no child objects here to update.
		super.setRecordStateRecursively(newState);
		
	}

	@Override
	public void remove() {
		// A record in state 1, which clonePO gives to every copy, is only unlisted from the
		// parent. Any other state is first set to 2 and then removed through the parent. Both
		// paths dereference parent, so it must be non-null.
		if (getRecordState()==1) {
			parent.unlistProcessParameter((TWProcessParameter)this);
		} else {
			setRecordState(2);
			parent.removeProcessParameter((TWProcessParameter)this);
		}
	}
	
	@Override
	public void syncWithServer(Map updates) {
		// Runs after the superclass has applied the updates. It then re-copies the parent's
		// current id into processId and sets the record state to 0. With no parent, neither step
		// happens.
		super.syncWithServer(updates);
		// finally ensure that the client side is synced
		if (parent!=null) {
			setProcessId(parent.getId());
			setRecordState(0);
		}
	}

	// ---------------------------------------------------
	// Getters and Setters
	// ---------------------------------------------------

	public ID<POType.ProcessParameter> getProcessParameterId() {
		return this.processParameterId;
	}

	/**
	 * @param newValue
	 *            id for this object
	 */
	public void setProcessParameterId(ID<POType.ProcessParameter> newValue) {
		// Each setter follows the same order: keep the old value, assign the field, then fire.
		// Listeners and the modified flag therefore see the new value already stored.
		ID oldValue = this.processParameterId;
		this.processParameterId = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID, oldValue, newValue);
	}

	public ID<POType.TWProcess> getProcessId() {
		return this.processId;
	}

	/**
	 * @param newValue
	 *            process id associated with this object
	 */
	public void setProcessId(ID<POType.TWProcess> newValue) {
		ID oldValue = this.processId;
		this.processId = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_PROCESS_ID, oldValue, newValue);
	}

	/**
	 * @return the parameterType
	 */
	public BigDecimal getParameterType() {
		return this.parameterType;
	}

	/**
	 * @param newValue
	 *            parameter type for this object
	 */
	public void setParameterType(BigDecimal newValue) {
		BigDecimal oldValue = this.parameterType;
		this.parameterType = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE, oldValue, newValue);
	}

	/**
	 * @return whether the isArrayOf property is set
	 */
	public boolean getIsArrayOf() {
		return this.isArrayOf;
	}

	/**
	 * @param newValue
	 *            whether this object is an array of something
	 */
	public void setIsArrayOf(boolean newValue) {
		// The old value is boxed so firePropertyChange gets two non-null Booleans. Calling
		// setIsArrayOf(false) on a false field compares equal and is not marked modified, unlike a
		// null object field.
		Boolean oldValue = this.isArrayOf;
		this.isArrayOf = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF, oldValue, this.isArrayOf);
	}

	/**
	 * @return the classId
	 */
	public Reference<POType.TWClass> getClassId() {
		return this.classId;
	}

	/**
	 * @param newValue
	 *            class id associated with this object
	 */
	public void setClassId(Reference<POType.TWClass> newValue) {
		Reference oldValue = this.classId;
		this.classId = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_CLASS_ID, oldValue, newValue);
	}

	/**
	 * @return the seq
	 */
	public BigDecimal getSeq() {
		return this.seq;
	}

	/**
	 * @param newValue
	 *            sequence number of this object
	 */
	public void setSeq(BigDecimal newValue) {
		BigDecimal oldValue = this.seq;
		this.seq = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_SEQ, oldValue, newValue);
	}

	/**
	 * @return whether the hasDefault property is set
	 */
	public boolean getHasDefault() {
		return this.hasDefault;
	}

	/**
	 * @param newValue
	 *            whether this object has a default value
	 */
	public void setHasDefault(boolean newValue) {
		// Same boxing as setIsArrayOf, so repeating the current boolean value leaves hasDefault
		// unmarked.
		Boolean oldValue = this.hasDefault;
		this.hasDefault = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT, oldValue, this.hasDefault);
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * @param newValue
	 *            the default value for this object
	 */
	public void setDefaultValue(String newValue) {
		String oldValue = this.defaultValue;
		this.defaultValue = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE, oldValue, newValue);
	}

	/**
	 * @return name for this object
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param newValue
	 *            name for this object
	 */
	public void setName(String newValue) {
		String oldValue = this.name;
		this.name = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_NAME, oldValue, newValue);
	}

	/**
	 * Gets the description.
	 * 
	 * @return a String containing the description of this object.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param newValue
	 *            description for this object
	 */
	public void setDescription(String newValue) {
		String oldValue = this.description;
		this.description = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	/**
	 * @return guid for this object
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * @param newValue
	 *            guid for this object
	 */
	public void setGuid(String newValue) {
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_GUID, oldValue, newValue);
	}

	/**
	 * @return the versionId
	 */
	public TWUUID getVersionId() {
		return this.versionId;
	}

	/**
	 * @param newValue
	 *            version id for this object
	 */
	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/**
	 * @return the lastModified
	 */
	public Timestamp getLastModified() {
		return this.lastModified;
	}

	/**
	 * @param newValue
	 *            last modified date for this object
	 */
	public void setLastModified(Timestamp newValue) {
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/**
	 * @return the lastModifiedByUserId
	 */
	public ID<POType.User> getLastModifiedByUserId() {
		return this.lastModifiedByUserId;
	}

	/**
	 * @param newValue
	 *            user id of last modifier for this object
	 */
	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	/**
	 * Each value goes through its getter and is written as a child element named by its PROPERTY_
	 * constant, except name, which becomes an attribute. Any exception, including a runtime one,
	 * is rethrown as an ExportImportException.
	 */
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID, getProcessParameterId()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_PROCESS_ID, getProcessId()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE, getParameterType()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF, getIsArrayOf()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_CLASS_ID, getClassId()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_SEQ, getSeq()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT, getHasDefault()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE, getDefaultValue()));
			// Name is the only property stored as an attribute on the element itself, not as a
			// child element.
			element.setAttribute(TWProcessParameterAutoGen.TAG_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_GUID, getGuid()));
			// versionId is exported, but overlay never reads it back.
			element.addContent(ExportImportUtil.exportToElement(TWProcessParameterAutoGen.PROPERTY_VERSION_ID, getVersionId()));
			// last modified information is not exported

		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Reads values back through the setters, so each overlaid property fires a change and is
	 * normally marked modified. Neither processId nor versionId is read. processId stays whatever
	 * setParent or syncWithServer set.
	 */
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			ID<POType.ProcessParameter> subPOId = ExportImportUtil.getID(POType.ProcessParameter, element, TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID);
			// An absent or empty id leaves the current processParameterId in place instead of
			// clearing it.
			if (subPOId != null) {
				setProcessParameterId(subPOId);
			}

			setParameterType(ExportImportUtil.getBigDecimal(element, TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE));

			setIsArrayOf(ExportImportUtil.getBoolean(element, TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF));
			setClassId(ExportImportUtil.getReference(POType.TWClass, ExportImportUtil.getChildElement(element, TWProcessParameterAutoGen.PROPERTY_CLASS_ID)));

			setSeq(ExportImportUtil.getBigDecimal(element, TWProcessParameterAutoGen.PROPERTY_SEQ));

			setHasDefault(ExportImportUtil.getBoolean(element, TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT));

			setDefaultValue(ExportImportUtil.getString(element, TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE));

			setName(ExportImportUtil.getString(element, TWProcessParameterAutoGen.PROPERTY_NAME));

			setDescription(ExportImportUtil.getString(element, TWProcessParameterAutoGen.PROPERTY_DESCRIPTION));

			// When the element has no guid child, a new guid is generated instead of keeping the
			// current one. A present guid child always overwrites it.
			if (element.getChild(TWProcessParameterAutoGen.PROPERTY_GUID) == null) {
				setGuid(GUID.generateGUID());
			} else {
				setGuid(ExportImportUtil.getString(element, TWProcessParameterAutoGen.PROPERTY_GUID));
			}
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public String toString() {
		// Lists each property as name(modified flag) = field value, in PROPERTY_ order, then
		// appends the superclass text. For example, "seq(true) = 3" means seq is 3 and has changed
		// since the last clear.
		StringBuilder buf = new StringBuilder();
		buf.append(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_PROCESS_PARAMETER_ID) + ") = " + processParameterId);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_PROCESS_ID + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_PROCESS_ID) + ") = " + processId);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_PARAMETER_TYPE) + ") = " + parameterType);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_IS_ARRAY_OF) + ") = " + isArrayOf);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_CLASS_ID + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_CLASS_ID) + ") = " + classId);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_SEQ + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_SEQ) + ") = " + seq);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_HAS_DEFAULT) + ") = " + hasDefault);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_DEFAULT_VALUE) + ") = " + defaultValue);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_NAME + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_NAME) + ") = " + name);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_DESCRIPTION + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_GUID + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_VERSION_ID + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(TWProcessParameterAutoGen.PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	@Override
	public void toXML(Element root) {
		// Unlike export, this writes all fourteen properties as TAG_ elements, including the
		// last-modified fields, then lets the superclass add its own content.
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_PROCESS_PARAMETER_ID, processParameterId));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_PROCESS_ID, processId));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_PARAMETER_TYPE, parameterType));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_IS_ARRAY_OF, isArrayOf));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_CLASS_ID, classId));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_SEQ, seq));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_HAS_DEFAULT, hasDefault));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_DEFAULT_VALUE, defaultValue));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_NAME, name));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_GUID, guid));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TWProcessParameterAutoGen.TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		super.toXML(root);
	}

	@SuppressWarnings("unchecked")
	public AbstractPO clonePO() throws AlraNoException {
		// The copy has a null parent, and processParameterId and processId are not copied, so it
		// starts without ids. It gets a new guid and shares the same classId, versionId and
		// versioning context objects as the source.
		TWProcessParameter cloning = new TWProcessParameter(null);
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setParameterType(this.parameterType);
		cloning.setIsArrayOf(this.isArrayOf);
		cloning.setClassId(this.classId);
		cloning.setSeq(this.seq);
		cloning.setHasDefault(this.hasDefault);
		cloning.setDefaultValue(this.defaultValue);
		cloning.setName(this.name);
		cloning.setDescription(this.description);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(this.versionId);
		cloning.setLastModified(this.lastModified);
		cloning.setLastModifiedByUserId(this.lastModifiedByUserId);

		// State 1 makes remove on the copy only unlist it from a parent, not go through the
		// parent's remove path.
		cloning.setRecordState(1);
		return cloning;
	}
	
	/**
	 * A parent object
	 */
	protected TWProcessDetails parent;

	/**
	 * A function that returns the parent process id of a ProcessParameter
	 */
	@SuppressWarnings("unchecked")
	public static final UnaryFunction<TWProcessParameterAutoGen, ID<POType.TWProcess>, RuntimeException> getParentIdFunction = new UnaryFunction<TWProcessParameterAutoGen, ID<POType.TWProcess>, RuntimeException>() {
		@Override
		public ID<POType.TWProcess> execute(TWProcessParameterAutoGen po) {
			return po.getParentId();
		}
	};
	
}
