package com.alvilin.component.invokeuca.persistence.autogen;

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
import com.alvilin.component.invokeuca.persistence.InvokeUcaComponent;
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

public abstract class InvokeUcaComponentAutoGen extends TWComponentPOImpl<POType.Component.InvokeUCA> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

	

	protected abstract boolean updateDependencyUcaRef(Map<Reference, Reference> dependencyUpdates, Reference ref);

	/**
	 * The property name identifying field in the database for 'invokeUcaId'
	 */
	public static final String PROPERTY_INVOKE_UCA_ID = "invokeUcaId";

	/**
	 * The property name identifying field in the database for 'isUcaActive'
	 */
	public static final String PROPERTY_IS_UCA_ACTIVE = "isUcaActive";

	/**
	 * The property name identifying field in the database for 'ucaRef'
	 */
	public static final String PROPERTY_UCA_REF = "ucaRef";

	/**
	 * The property name identifying field in the database for 'guid'
	 */
	public static final String PROPERTY_GUID = "guid";

	/**
	 * The property name identifying field in the database for 'versionId'
	 */
	public static final String PROPERTY_VERSION_ID = "versionId";

	/**
	 * The property name identifying field in the database for 'lastModified'
	 */
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";

	/**
	 * The property name identifying field in the database for 'lastModifiedByUserId'
	 */
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * The tag name referenced in the export/import mechanism for the Invoke UCA Id
	 * property.
	 */
	public static final String TAG_INVOKE_UCA_ID = "invokeUcaId";

	/**
	 * The tag name referenced in the export/import mechanism for the Is Uca Active
	 * property.
	 */
	public static final String TAG_IS_UCA_ACTIVE = "isUcaActive";

	/**
	 * The tag name referenced in the export/import mechanism for the Uca Ref property.
	 */
	public static final String TAG_UCA_REF = "ucaRef";

	/**
	 * The tag name referenced in the export/import mechanism for the Guid property.
	 */
	public static final String TAG_GUID = "guid";

	/**
	 * The tag name referenced in the export/import mechanism for the Version Id property.
	 */
	public static final String TAG_VERSION_ID = "versionId";

	/**
	 * The tag name referenced in the export/import mechanism for the Last Modified property.
	 */
	public static final String TAG_LAST_MODIFIED = "lastModified";

	/**
	 * The tag name referenced in the export/import mechanism for the Last Modified By User
	 * Id property.
	 */
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * The tag name referenced in the export/import mechanism for the
	 * Parameter Mappings property.
	 */
	public static final String TAG_PARAMETER_MAPPING = "parameterMapping";

	/**
	 * Defines all of the member variables for this class.
	 */
	protected ID<POType.Component.InvokeUCA> invokeUcaId;

	/**
	 * Validators buffered for reusability.
	 */
	protected transient BigDecimalPropertyValidator invokeUcaIdValidator;

	/**
	 * Defines all of the member variables for this class.
	 */
	protected boolean isUcaActive;

	/**
	 * Validators buffered for reusability.
	 */
	protected transient BooleanPropertyValidator isUcaActiveValidator;

	/**
	 * Defines all of the member variables for this class.
	 */
	protected Reference<POType.UCA> ucaRef;

	/**
	 * Defines all of the member variables for this class.
	 */
	protected String guid = GUID.generateGUID();

	/**
	 * Validators buffered for reusability.
	 */
	protected transient StringPropertyValidator guidValidator;

	/**
	 * Defines all of the member variables for this class.
	 */
	protected TWUUID versionId;

	/**
	 * Defines all of the member variables for this class.
	 */
	protected Timestamp lastModified;

	/**
	 * Validators buffered for reusability.
	 */
	protected transient DatePropertyValidator lastModifiedValidator;

	/**
	 * Defines all of the member variables for this class.
	 */
	protected ID<POType.User> lastModifiedByUserId;

	/**
	 * Validators buffered for reusability.
	 */
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * The version summary that is associated with this POType instance
	 */
	TWUUID versionSummaryId;

	/**
	 * The list of ParameterMapping instances of this Component.
	 */
	protected List<ParameterMapping> parameterMappings;

	protected List<ParameterMapping> removed_parameterMappings;

	protected Set<String> changedProperties;

	/**
	 * Get the id field.
	 * 
	 * @see com.alvilin.client.persistence.common.AbstractPO#getId()
	 */
	@Override
	public ID<POType.Component.InvokeUCA> getId() {
		// The id is stored in invokeUcaId, so getId and setId go through its getter and setter,
		// and setId also fires a property change.
		return getInvokeUcaId();
	}

	/**
	 * Sets the id field.
	 * 
	 * @see com.alvilin.client.persistence.common.AbstractPO#setId(ID)
	 */
	public void setId(final ID<POType.Component.InvokeUCA> newValue) {
		this.setInvokeUcaId(newValue);
	}

	/**
	 * Generic method to validate all fields and elements of the component.
	 * 
	 * @see com.alvilin.client.persistence.common.AbstractPO#validate(Collection)
	 */
	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
		if (getParameterMappings() != null) {
			// Children are validated after the superclass, and all of their errors are collected
			// into the same collection.
			for (final Iterator iterator = getParameterMappings().iterator(); iterator.hasNext();) {
				final TWModelObject child = (TWModelObject) iterator.next();
				child.validate(validationErrors);
			}
		}
	}

	@Override
	public void setVersioningContext(VersioningContext context) {
		// The context is passed on to every existing child so that the whole tree shares one
		// versioning context.
		super.setVersioningContext(context);
		if (getParameterMappings() != null) {
			for (ParameterMapping child : getParameterMappings()) {
				child.setVersioningContext(context);
			}
		}
	}

	/**
	 * Find all references, including recursive child objects, that refer to liveware objects
	 * that are not contained within this naive object.
	 */
	public List<PODependency> getExternalDependencies() {
		final List<PODependency> ret = CollectionsFactory.newArrayList();
		// Dependencies are collected starting from an empty location, so paths are relative to
		// this component.
		internalFindDependencies(invokeUcaId, "", ret);
		return ret;
	}

	/*
	 * @see com.alvilin.client.persistence.common.TWModelObject#getPOType()
	 */
	final public POType getPOType() {
		return POType.Component.InvokeUCA;
	}

	/**
	 * Generated for the VersionedPO mixin.
	 */
	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	/**
	 * Generated for the VersionedPO mixin.
	 */
	public final void setVersionSummaryId(final TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	@Override
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
		// check all children
		if (getParameterMappings() != null) {
			for (final Iterator<ParameterMapping> iterator = getParameterMappings().iterator(); iterator.hasNext();) {
				final ParameterMapping child = iterator.next();
				// Each child's location is extended with its external id and a trailing slash, so
				// that dependencies found under it keep a distinct path below this component's
				// location.
				final String newlocation = location + "parameterMapping:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}
		}
		// reference to uca
		if (ucaRef != null) {
			// The UCA reference is recorded at this component's location under the ucaRef property
			// name, after all child dependencies have been collected.
			final PODependency dependency = new PODependency(sourceId, location + PROPERTY_UCA_REF, ucaRef);
			dependencies.add(dependency);
		}
	}

	@Override
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;

		if (getParameterMappings() != null) {
			for (final Iterator<ParameterMapping> iterator = getParameterMappings().iterator(); iterator.hasNext();) {
				final ParameterMapping child = iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}

		if (ucaRef != null) {
			final Reference key = ucaRef;
			if (dependencyUpdates.containsKey(key)) {
				// If the UCA reference is remapped, its result is or-ed into the value
				// accumulated from the parameter mappings, so a child change is kept.
				rc |= updateDependencyUcaRef(dependencyUpdates, dependencyUpdates.get(key));
			}
		}

		return rc;
	}

	/**
	 * Overridden to return the validator for the given property.
	 * 
	 * @see com.alvilin.core.PropertyValidatorProvider#getPropertyValidator(String)
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(final String propertyName) {
		// Each validator is created once and cached in a transient field, so after deserialization
		// it is rebuilt on first use.
		if (propertyName.equals(PROPERTY_INVOKE_UCA_ID)) {
			if (invokeUcaIdValidator == null) {
				invokeUcaIdValidator = new BigDecimalPropertyValidator();
				invokeUcaIdValidator.setPropertyName(propertyName);
				invokeUcaIdValidator.setModelObject(this);
			}
			return invokeUcaIdValidator;
		} else if (propertyName.equals(PROPERTY_IS_UCA_ACTIVE)) {
			if (isUcaActiveValidator == null) {
				isUcaActiveValidator = new BooleanPropertyValidator();
				isUcaActiveValidator.setPropertyName(propertyName);
				isUcaActiveValidator.setModelObject(this);
			}
			return isUcaActiveValidator;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				// GUID values are validated against a maximum length of 128 characters.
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
		} else {
			// Properties not declared here are handed to the superclass, which also lets it supply
			// validators for its own properties.
			return super.getPropertyValidator(propertyName);
		}
	}

	/**
	 * Returns the names of all properties of this object.
	 */
	@Override
	public Collection<String> getPropertyNames() {
		// Properties are added to the collection returned by the superclass, so that collection
		// must accept additions.
		final Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_INVOKE_UCA_ID);
		result.add(PROPERTY_IS_UCA_ACTIVE);
		result.add(PROPERTY_UCA_REF);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * Property accessor.
	 * 
	 * @param propertyName
	 *            the property name
	 * @return the value of the property in a serializable form
	 * @see com.alvilin.client.persistence.common.TWModelObject#getPropertyValue(java.lang.String)
	 */
	@Override
	public Object getPropertyValue(final String propertyName) {
		if (propertyName.equals(PROPERTY_INVOKE_UCA_ID)) {
			return invokeUcaId;
		} else if (propertyName.equals(PROPERTY_IS_UCA_ACTIVE)) {
			return isUcaActive ? Boolean.TRUE : Boolean.FALSE;
		} else if (propertyName.equals(PROPERTY_UCA_REF)) {
			return ucaRef;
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

	/**
	 * Sets the value of a data element by property name
	 * 
	 * @return true if a property setter exists for the given property name
	 * @param propertyName
	 *            the property name
	 * @param propertyValue
	 *            the property value in a serializable form
	 * @see com.alvilin.client.persistence.common.TWModelObject#setPropertyValue(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public boolean setPropertyValue(final String propertyName, final Object propertyValue) {
		if (propertyName.equals(PROPERTY_INVOKE_UCA_ID)) {
			setInvokeUcaId((ID<POType.Component.InvokeUCA>) propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_IS_UCA_ACTIVE)) {
			// A null value for isUcaActive fails on unboxing, because the field is primitive.
			setIsUcaActive(((Boolean) propertyValue).booleanValue());
			return true;
		} else if (propertyName.equals(PROPERTY_UCA_REF)) {
			setUcaRef((Reference<POType.UCA>) propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			setGuid((String) propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID) propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp) propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		} else {
			// The superclass decides whether it recognises a property that is not declared here,
			// and its result is returned.
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	/**
	 * Checks if there are modifications that have not been saved to the server.
	 */
	public boolean isLocallyModified() {
		if (super.isLocallyModified()) {
			return true;
		}
		// This loop goes through the lazy getter, so a component that has no children yet gets an
		// empty list instead of failing.
		for (ParameterMapping current : getParameterMappings()) {
			if (current.isLocallyModified()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does cleanup on the object that will be passed to the server prior to updating its state with information from the
	 * server. Used to remove invalid elements or attributes of an object prior to saving it to the server.
	 */
	public void prepareSave() {
		super.prepareSave();
		for (ParameterMapping current : getParameterMappings()) {
			current.prepareSave();
		}
	}

	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		for (ParameterMapping current : getParameterMappings()) {
			current.clearLocalModificationState();
		}
		// The changed-property set is replaced after the children are cleared, so every property
		// reads as unmodified afterwards.
		changedProperties = CollectionsFactory.newHashSet();
	}

	/*
	 * @see com.alvilin.utility.AbstractBean#firePropertyChange(java.lang.String,
	 * java.lang.Object, java.lang.Object)
	 */
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		super.firePropertyChange(propName, oldValue, newValue);
		// A change is recorded unless both values are non-null and equal, so setting null over
		// null, or null over a value, still marks the property as modified.
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}
		setPropertyModified(propName, true);
	}

	/**
	 * Sets that an attribute's value has been modified.
	 */
	protected void setPropertyModified(final String property, final boolean modified) {
		// The set is created on first use, because deserialization or construction may leave it
		// null.
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}

	/**
	 * Returns true if the value of the specified attribute has changed in any way. This applies to attributes
	 * that are objects or lists, not just simple values.
	 */
	public boolean isPropertyModified(final String property) {
		// A null set means no property has been recorded as modified.
		return changedProperties != null && changedProperties.contains(property);
	}

	/*
	 * @see com.alvilin.client.persistence.common.AbstractPO#setRecordStateRecursively(int) {@inheritDoc}
	 */
	public void setRecordStateRecursively(final int newState) {
		super.setRecordStateRecursively(newState);
		// Call on all the children of this POType
		if (getParameterMappings() != null) {
			for (Iterator iterator = getParameterMappings().iterator(); iterator.hasNext();) {
				final AbstractPO child = (AbstractPO) iterator.next();
				child.setRecordStateRecursively(newState);
			}
		}
	}

	/**
	 * Called after a save to the server to give this object an opportunity to update its internal state. Also forwards
	 * along this call to children.
	 */
	@SuppressWarnings("unchecked")
	public void syncWithServer(final Map updates) {
		super.syncWithServer(updates);
		for (ParameterMapping current : getParameterMappings()) {
			current.syncWithServer(updates);
		}
		// Removed mappings are only given record state 2 after the save has synced, and the list
		// is then cleared so they are not processed again on a later sync.
		if (removed_parameterMappings != null) {
			for (final ParameterMapping current : removed_parameterMappings) {
				// Each removed mapping is marked with record state 2 here, the same state that
				// addParameterMapping treats specially when a mapping is added back.
				current.setRecordState(2);
			}
			removed_parameterMappings = null;
		}
	}

	/**
	 * Gets the value of invokeUcaId.
	 * <p>
	 * The Invoke UCA Id.
	 */
	public ID<POType.Component.InvokeUCA> getInvokeUcaId() {
		return invokeUcaId;
	}

	/**
	 * Sets the value of invokeUcaId.
	 * <p>
	 * The Invoke UCA Id.
	 */
	public void setInvokeUcaId(ID<POType.Component.InvokeUCA> newValue) {
		final ID oldValue = this.invokeUcaId;
		this.invokeUcaId = newValue;
		firePropertyChange(PROPERTY_INVOKE_UCA_ID, oldValue, newValue);

	}

	/**
	 * Gets the value of isUcaActive.
	 */
	public boolean getIsUcaActive() {
		return isUcaActive;
	}

	/**
	 * Sets the value of isUcaActive.
	 */
	public void setIsUcaActive(boolean newValue) {
		// The primitive is boxed here so that firePropertyChange can compare the old and new
		// values with equals; equal booleans therefore do not mark the property as modified.
		final Boolean oldValue = this.isUcaActive;
		this.isUcaActive = newValue;
		firePropertyChange(PROPERTY_IS_UCA_ACTIVE, oldValue, isUcaActive);

	}

	/**
	 * Gets the value of ucaRef.
	 * <p>
	 * The Uca Ref.
	 */
	public Reference<POType.UCA> getUcaRef() {
		return ucaRef;
	}

	/**
	 * Sets the value of ucaRef.
	 * <p>
	 * The Uca Ref.
	 */
	public void setUcaRef(Reference<POType.UCA> newValue) {
		final Reference oldValue = this.ucaRef;
		this.ucaRef = newValue;
		firePropertyChange(PROPERTY_UCA_REF, oldValue, newValue);

	}

	/**
	 * Gets the value of guid.
	 * <p>
	 * Guid of the object
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Sets the value of guid.
	 * <p>
	 * Guid of the object
	 */
	public void setGuid(String newValue) {
		final String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);

	}

	/**
	 * Gets the value of versionId.
	 * <p>
	 * Version group ID of this object
	 */
	public TWUUID getVersionId() {
		return versionId;
	}

	/**
	 * Sets the value of versionId.
	 * <p>
	 * Version group ID of this object
	 */
	public void setVersionId(TWUUID newValue) {
		final TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);

	}

	/**
	 * Gets the value of lastModified.
	 * <p>
	 * The last time the object was modified
	 */
	public Timestamp getLastModified() {
		return lastModified;
	}

	/**
	 * Sets the value of lastModified.
	 * <p>
	 * The last time the object was modified
	 */
	public void setLastModified(Timestamp newValue) {
		final Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);

	}

	/**
	 * Gets the value of lastModifiedByUserId.
	 * <p>
	 * The ID of the last user who modified the object
	 */
	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	/**
	 * Sets the value of lastModifiedByUserId.
	 * <p>
	 * The ID of the last user who modified the object
	 */
	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		final ID oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);

	}

	/**
	 * Access to the List of ParameterMapping children.
	 */
	public List<ParameterMapping> getParameterMappings() {
		// The list is created lazily, so callers of this getter never see null, while code reading
		// the field directly must still check for null.
		if (this.parameterMappings == null) {
			this.parameterMappings = CollectionsFactory.newArrayList();
		}
		return parameterMappings;
	}

	public List<ParameterMapping> getRemovedParameterMappings() {
		return removed_parameterMappings;
	}

	/**
	 * Factory for the creation of new parameter mapping instances which places the object in the List of ParameterMapping
	 * children.
	 */
	public ParameterMapping addParameterMapping() {
		final ParameterMapping result = new ParameterMapping((InvokeUcaComponent) this);
		if (parameterMappings == null) {
			parameterMappings = CollectionsFactory.newArrayList();
		}
		parameterMappings.add(result);
		result.setParent((InvokeUcaComponent) this);
		// A new child inherits the current versioning context; the overload that accepts an
		// existing mapping does not set it.
		result.setVersioningContext(((InvokeUcaComponent) this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Places the object in the List of ParameterMapping children. Used when moving an object.
	 */
	public ParameterMapping addParameterMapping(final ParameterMapping result) {
		if (parameterMappings == null) {
			parameterMappings = CollectionsFactory.newArrayList();
		}

		// A mapping that was removed earlier and is added back is taken out of the removed list,
		// so syncWithServer will not mark it with record state 2 on the next save.
		if (removed_parameterMappings != null) {
			if (removed_parameterMappings.remove(result)) {
				result.setRecordState(3);
			}
		}

		// A child already in record state 2 is moved back to state 1, together with its own
		// children, before it rejoins this list.
		if (result.getRecordState() == 2) {
			result.setRecordStateRecursively(1);
		}

		parameterMappings.add(result);
		result.setParent((InvokeUcaComponent) this);
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Takes the object out of the List of ParameterMapping children without marking it as removed. Used when moving an
	 * object.
	 */
	public void unlistParameterMapping(final ParameterMapping obj) {
		// Unlike removeParameterMapping, this does not record the child as removed, so a moved
		// child keeps its record state and is not processed as removed on the next sync.
		if (parameterMappings != null) {
			parameterMappings.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Removes the object from the List of ParameterMapping children and marks it as removed.
	 */
	public void removeParameterMapping(final ParameterMapping obj) {
		// When the list has never been created, nothing is removed and no removal is recorded or
		// fired.
		if (parameterMappings != null) {
			parameterMappings.remove(obj);
			if (removed_parameterMappings == null) {
				removed_parameterMappings = new ArrayList();
			}
			removed_parameterMappings.add(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Exports to a JDOM Element a representation of this Java object
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void export(final Element element, final ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Export writes neither lastModified nor lastModifiedByUserId, and overlay reads
			// neither back, nor does it read invokeUcaId.
			element.addContent(ExportImportUtil.exportToElement(TAG_INVOKE_UCA_ID, getInvokeUcaId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_IS_UCA_ACTIVE, getIsUcaActive()));
			element.addContent(ExportImportUtil.exportToElement(TAG_UCA_REF, getUcaRef()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
			for (ParameterMapping current : getParameterMappings()) {
				final Element newElement = new Element(TAG_PARAMETER_MAPPING);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		} catch (final Exception e) {
			// Any failure, including one from a child export, is rethrown as an
			// ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public void overlay(final Element element, final ExportImportContext exportImportContext) throws ExportImportException {
		try {
			this.setIsUcaActive(ExportImportUtil.getBoolean(element, TAG_IS_UCA_ACTIVE));
			this.setUcaRef(ExportImportUtil.getReference((POType) POType.UCA, ExportImportUtil.getChildElement(element, TAG_UCA_REF)));
			// An element without a guid child receives a newly generated GUID rather than keeping
			// the current one, so repeated imports of such an element never keep a stable GUID.
			if (element.getChild(TAG_GUID) == null) {
				this.setGuid(GUID.generateGUID());
			} else {
				this.setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}

			// The children are removed from a copy of the list, because each removal alters the
			// live list and iterating it directly would fail or skip entries.
			for (Iterator iterator = CollectionsFactory.newArrayList(getParameterMappings()).iterator(); iterator.hasNext();) {
				final AbstractPO current = (AbstractPO) iterator.next();
				current.remove();
			}

			// Every child element is added as a fresh parameter mapping after the old ones are
			// removed, so an element with no parameterMapping children leaves this component with
			// none.
			for (Iterator iterator = element.getChildren(TAG_PARAMETER_MAPPING).iterator(); iterator.hasNext();) {
				final Element currentElement = (Element) iterator.next();
				final ParameterMapping current = addParameterMapping();
				current.overlay(currentElement, exportImportContext);
			}
		} catch (final Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	public String toString() {
		final StringBuilder buf = new StringBuilder();

		buf.append(PROPERTY_INVOKE_UCA_ID + "(" + isPropertyModified(PROPERTY_INVOKE_UCA_ID) + ") = " + invokeUcaId);
		buf.append(", " + PROPERTY_IS_UCA_ACTIVE + "(" + isPropertyModified(PROPERTY_IS_UCA_ACTIVE) + ") = " + isUcaActive);
		buf.append(", " + PROPERTY_UCA_REF + "(" + isPropertyModified(PROPERTY_UCA_REF) + ") = " + ucaRef);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);

		// Superclass state is appended after this class's properties; each property shows whether
		// it has been modified in parentheses.
		buf.append(", " + super.toString());
		return buf.toString();
	}

	public void toXML(final Element root) {
		root.addContent(createElementWithContent(PROPERTY_INVOKE_UCA_ID, invokeUcaId));
		root.addContent(createElementWithContent(PROPERTY_IS_UCA_ACTIVE, isUcaActive));
		root.addContent(createElementWithContent(PROPERTY_UCA_REF, ucaRef));
		root.addContent(createElementWithContent(PROPERTY_GUID, guid));
		root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

		for (ParameterMapping current : getParameterMappings()) {
			Element newElement = new Element(TAG_PARAMETER_MAPPING);
			root.addContent(newElement);
			current.toXML(newElement);
		}

		// The superclass content is appended after this class's fields and children.
		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException {
		final InvokeUcaComponent cloning = new InvokeUcaComponent();
		cloning.setVersioningContext(getVersioningContext());
		cloning.setIsUcaActive(isUcaActive);
		cloning.setUcaRef(ucaRef);
		// The clone receives a new GUID instead of sharing this object's one; the id is not copied
		// either, and the clone starts in record state 1.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);

		// The clone gets its own list of cloned children re-parented to the clone, so edits to
		// either tree do not reach the other.
		cloning.parameterMappings = CollectionsFactory.newArrayList();
		for (ParameterMapping current : getParameterMappings()) {
			final ParameterMapping currentCloning = (ParameterMapping) current.clonePO();
			currentCloning.setParent(cloning);
			cloning.parameterMappings.add(currentCloning);
		}
		cloning.setRecordState(1);
		return cloning;
	}

}
