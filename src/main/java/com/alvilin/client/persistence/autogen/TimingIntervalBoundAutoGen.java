package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalBound;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

@SuppressWarnings("PMD.ExcessiveImports")
public abstract class TimingIntervalBoundAutoGen extends AbstractPO<POType.TimingIntervalBound> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
	public static final String PROPERTY_TIMING_INTERVAL_BOUND_ID = "timingIntervalBoundId";

	public static final String PROPERTY_TRACKING_POINT_EUID = "trackingPointEuid";

	public static final String PROPERTY_TIMING_INTERVAL_ID = "timingIntervalId";

	public static final String PROPERTY_BOUND = "bound";

	public static final String PROPERTY_BPD_REF = "bpdRef";

	public static final String PROPERTY_PROCESS_REF = "processRef";

	public static final String PROPERTY_GUID = "guid";

	public static final String PROPERTY_VERSION_ID = "versionId";

	public static final String PROPERTY_LAST_MODIFIED = "lastModified";

	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	public static final String TAG_TIMING_INTERVAL_BOUND_ID = "timingIntervalBoundId";

	public static final String TAG_TRACKING_POINT_EUID = "trackingPointEuid";

	public static final String TAG_TIMING_INTERVAL_ID = "timingIntervalId";

	public static final String TAG_BOUND = "bound";

	public static final String TAG_BPD_REF = "bpdRef";

	public static final String TAG_PROCESS_REF = "processRef";

	public static final String TAG_GUID = "guid";

	public static final String TAG_VERSION_ID = "versionId";

	public static final String TAG_LAST_MODIFIED = "lastModified";

	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	protected ID<POType.TimingIntervalBound> timingIntervalBoundId;
	/**
	 * Validator fields are transient and rebuilt lazily by getPropertyValidator.
	 */
	transient protected BigDecimalPropertyValidator timingIntervalBoundIdValidator;

	protected String trackingPointEuid;
	transient protected StringPropertyValidator trackingPointEuidValidator;

	protected ID<POType.TimingInterval> timingIntervalId;
	transient protected BigDecimalPropertyValidator timingIntervalIdValidator;

	protected String bound;
	transient protected StringPropertyValidator boundValidator;

	protected Reference<POType.BPD> bpdRef;

	protected Reference<POType.TWProcess> processRef;

	/**
	 * Every new instance starts with its own generated GUID, before any overlay or setter can
	 * replace it.
	 */
	protected String guid = GUID.generateGUID();
	transient protected StringPropertyValidator guidValidator;

	protected TWUUID versionId;

	protected Timestamp lastModified;
	transient protected DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;
	transient protected BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and not part of the named property set, so it is not exported, validated or
	 * listed in getPropertyNames.
	 */
	TWUUID versionSummaryId;
	/**
	 * Contains the names of the properties that were modified locally. Note that this may NOT be used for mutable
	 * properties. The consequence of modifying a mutable property is that we will not recognize that the PO has been
	 * modified.
	 */
	protected Set<String> changedProperties;

	/**
	 * The parent timingInterval
	 */
	protected TimingInterval parent;

	public static final UnaryFunction<TimingIntervalBoundAutoGen, ID<POType.TimingInterval>, RuntimeException> getParentIdFunction =
		new UnaryFunction<TimingIntervalBoundAutoGen, ID<POType.TimingInterval>, RuntimeException>()
		{
			public ID<POType.TimingInterval> execute(final TimingIntervalBoundAutoGen po)
			{
				// Exposed as a function so collections of bounds can be grouped or indexed by
				// parent without a dedicated loop.
				return po.getParentId();
			}
		};

	/**
	 * Creates a new TimingIntervalBoundAutoGen.
	 */
	public TimingIntervalBoundAutoGen()
	{
	}

	/**
	 * Creates a new TimingIntervalBoundAutoGen with the specified parent.
	 *
	 * @param parent The PO's parent
	 */
	public TimingIntervalBoundAutoGen(final TimingInterval parent)
	{
		this();
		setParent(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	public TimingInterval getParent()
	{
		return parent;
	}

	/**
	 * Sets the given PO as the parent for this object and sets the 'timingIntervalId' foreign key to the parent's ID,
	 * or to null if there is no parent.
	 *
	 * @param parent The PO's parent
	 */
	public void setParent(final TimingInterval parent)
	{
		this.parent = parent;
		// The foreign key follows the parent at assignment time. If the parent's ID is still null,
		// it stays null until syncWithServer copies it again.
		setTimingIntervalId(parent == null ? null : parent.getId());
	}

	/**
	 * Returns the parentID hierarchically.
	 */
	public ID<POType.TimingInterval> getParentId()
	{
		// if we have a parent we take the ID from there, otherwise the stored foreign key is used
		return parent == null
			? getTimingIntervalId()
			: parent.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	public ID<POType.TimingIntervalBound> getId()
	{
		return getTimingIntervalBoundId();
	}

	/**
	 * Sets this object's ID.
	 */
	public void setId(final ID<POType.TimingIntervalBound> newValue)
	{
		setTimingIntervalBoundId(newValue);
	}

	/**
	 * Validates the persistent object.
	 *
	 * @param validationErrors A collection used to return the <code>ValidationError</code>s
	 */
	public void validate(final Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVersioningContext(final VersioningContext context)
	{
		super.setVersioningContext(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public final POType getPOType()
	{
		return POType.TimingIntervalBound;
	}

	/**
	 * {@inheritDoc}
	 */
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setVersionSummaryId(final TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * Finds any embedded dependencies in the PO.
	 * @param sourceId The POID of the containing PO, not the PO within which a dependency was found.
	 * @param location A string descriptor for where the dependency can be found.
	 * @param dependencies Any dependencies found are added to this collection.
	 */
	public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> dependencies)
	{
		if (bpdRef != null)
		{
			final PODependency dependency = new PODependency(sourceId, location + TAG_BPD_REF, bpdRef);
			dependencies.add(dependency);
		}

		if (processRef != null)
		{
			final PODependency dependency = new PODependency(sourceId, location + TAG_PROCESS_REF, processRef);
			dependencies.add(dependency);
		}

	}

	/**
	 * Updates any external dependencies using the provided mapping.
	 * @param dependencyUpdates The mapping between old and new POs.
	 * @return true if the PO is modified and has to be persisted.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
	{
		// Becomes true whenever a mapping exists for a reference, even if the mapped value equals
		// the current one, so the caller may persist more often than needed.
		boolean updated = false;
		if (bpdRef != null)
		{
			final Reference key = bpdRef;
			if (dependencyUpdates.containsKey(key))
			{
				// A mapping to null clears the reference, because the cast value is set without a
				// null check.
				setBpdRef(POType.BPD.cast(dependencyUpdates.get(key)));
				updated = true;
			}
		}

		if (processRef != null)
		{
			final Reference key = processRef;
			if (dependencyUpdates.containsKey(key))
			{
				setProcessRef(POType.TWProcess.cast(dependencyUpdates.get(key)));
				updated = true;
			}
		}

		return updated;
	}

	/**
	 * Return the appropriate validator for the named property
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(final String propertyName)
	{
		// bpdRef, processRef and versionId have no validator here and are handled by the
		// superclass.
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_BOUND_ID))
		{
			if (timingIntervalBoundIdValidator == null)
			{
				timingIntervalBoundIdValidator = new BigDecimalPropertyValidator();
				timingIntervalBoundIdValidator.setPropertyName(propertyName);
				timingIntervalBoundIdValidator.setModelObject(this);
			}
			return timingIntervalBoundIdValidator;
		}

		if (propertyName.equals(TimingIntervalBound.PROPERTY_TRACKING_POINT_EUID))
		{
			if (trackingPointEuidValidator == null)
			{
				trackingPointEuidValidator = new StringPropertyValidator();
				trackingPointEuidValidator.setPropertyName(propertyName);
				trackingPointEuidValidator.setModelObject(this);
				// Limits trackingPointEuid to 64 characters.
				trackingPointEuidValidator.setLength(64);
			}
			return trackingPointEuidValidator;
		}

		if (propertyName.equals(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_ID))
		{
			if (timingIntervalIdValidator == null)
			{
				timingIntervalIdValidator = new BigDecimalPropertyValidator();
				timingIntervalIdValidator.setPropertyName(propertyName);
				timingIntervalIdValidator.setModelObject(this);
			}
			return timingIntervalIdValidator;
		}

		if (propertyName.equals(TimingIntervalBound.PROPERTY_BOUND))
		{
			if (boundValidator == null)
			{
				boundValidator = new StringPropertyValidator();
				boundValidator.setPropertyName(propertyName);
				boundValidator.setModelObject(this);
				// Limits bound to 8 characters.
				boundValidator.setLength(8);
			}
			return boundValidator;
		}

		if (propertyName.equals(TimingIntervalBound.PROPERTY_GUID))
		{
			if (guidValidator == null)
			{
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				// Limits guid to 128 characters.
				guidValidator.setLength(128);
			}
			return guidValidator;
		}

		if (propertyName.equals(TimingIntervalBound.PROPERTY_LAST_MODIFIED))
		{
			if (lastModifiedValidator == null)
			{
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}

		if (propertyName.equals(TimingIntervalBound.PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			if (lastModifiedByUserIdValidator == null)
			{
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}

		return super.getPropertyValidator(propertyName);
	}

	/**
	 * Returns the names of all properties, including those of the super class.
	 */
	@Override
	public Collection<String> getPropertyNames()
	{
		// Relies on the superclass returning a collection that can be modified. The names are
		// appended after the inherited ones.
		final Collection<String> result = super.getPropertyNames();

		result.add(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_BOUND_ID);
		result.add(TimingIntervalBound.PROPERTY_TRACKING_POINT_EUID);
		result.add(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_ID);
		result.add(TimingIntervalBound.PROPERTY_BOUND);
		result.add(TimingIntervalBound.PROPERTY_BPD_REF);
		result.add(TimingIntervalBound.PROPERTY_PROCESS_REF);
		result.add(TimingIntervalBound.PROPERTY_GUID);
		result.add(TimingIntervalBound.PROPERTY_VERSION_ID);
		result.add(TimingIntervalBound.PROPERTY_LAST_MODIFIED);
		result.add(TimingIntervalBound.PROPERTY_LAST_MODIFIED_BY_USER_ID);

		return result;
	}

	/**
	 * Returns the value of the named property.
	 */
	@Override
	public Object getPropertyValue(final String propertyName)
	{
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_BOUND_ID))
		{
			return timingIntervalBoundId;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TRACKING_POINT_EUID))
		{
			return trackingPointEuid;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_ID))
		{
			return timingIntervalId;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_BOUND))
		{
			return bound;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_BPD_REF))
		{
			return bpdRef;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_PROCESS_REF))
		{
			return processRef;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_GUID))
		{
			return guid;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_VERSION_ID))
		{
			return versionId;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_LAST_MODIFIED))
		{
			return lastModified;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return lastModifiedByUserId;
		}

		return super.getPropertyValue(propertyName);
	}

	/**
	 * Sets the property values passed in
	 *
	 * @return true if property name exists else false
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean setPropertyValue(final String propertyName, final Object propertyValue)
	{
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_BOUND_ID))
		{
			setTimingIntervalBoundId((ID<POType.TimingIntervalBound>) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TRACKING_POINT_EUID))
		{
			setTrackingPointEuid((String) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_ID))
		{
			setTimingIntervalId((ID<POType.TimingInterval>) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_BOUND))
		{
			setBound((String) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_BPD_REF))
		{
			setBpdRef((Reference<POType.BPD>) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_PROCESS_REF))
		{
			setProcessRef((Reference<POType.TWProcess>) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_GUID))
		{
			setGuid((String) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_VERSION_ID))
		{
			setVersionId((TWUUID) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_LAST_MODIFIED))
		{
			setLastModified((Timestamp) propertyValue);
			return true;
		}
		if (propertyName.equals(TimingIntervalBound.PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}

		// Unknown names are left to the superclass, which decides the false result.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Cleans modified properties from the PO.
	 */
	@Override
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		// A fresh set is assigned rather than the old one cleared, so a set handed out earlier is
		// not emptied by this call.
		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * Fired whenever the value of a property is modified.
	 * @param propName The name of the property to compare.
	 * @param oldValue The previous property value.
	 * @param newValue The new property value.
	 */
	@Override
	protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue)
	{
		// The superclass is notified even for equal values. Only the local changed-property set is
		// filtered here.
		super.firePropertyChange(propName, oldValue, newValue);

		// if the old and new value are equal, then we're not really modifying the value, so just return.
		if ((oldValue == null || newValue == null) || !oldValue.equals(newValue))
		{
			setPropertyModified(propName, true);
		}
	}

	/**
	 * Used to mark the specified property as modified.
	 *
	 * @param property The name of the property to mark as modified.
	 * @param modified TRUE if the property is to be marked modified; FALSE otherwise.
	 */
	protected void setPropertyModified(final String property, final boolean modified)
	{
		// The set is created lazily because it is not initialised at declaration and is not set by
		// the constructors.
		if (changedProperties == null)
		{
			changedProperties = CollectionsFactory.newHashSet();
		}

		if (modified)
		{
			changedProperties.add(property);
		}
		else
		{
			changedProperties.remove(property);
		}

	}

	/**
	 * Checks the modification state of a named property.
	 */
	public boolean isPropertyModified(final String property)
	{
		// A null set means nothing has been modified since construction or the last clear.
		return changedProperties != null && changedProperties.contains(property);
	}

	/**
	 * Sets the record state recursively.
	 */
	@Override
	public void setRecordStateRecursively(final int newState)
	{
		super.setRecordStateRecursively(newState);
	}

	/**
	 * Removes this object from the internal structures of its parent.
	 * A new object (record state 1) is only unlisted from its parent; otherwise it is marked deleted (record state 2)
	 * and removed from the parent.
	 */
	@Override
	public void remove()
	{
		if (getRecordState() == 1)
		{
			// A new record (state 1) has never been persisted, so it is only unlisted from its
			// parent rather than tracked for deletion. Both branches dereference parent, so
			// remove() requires the object to be attached.
			parent.unlistTimingIntervalBound((TimingIntervalBound)this);
		}
		else
		{
			// Any other state is marked deleted (2) before the parent drops it, so the parent sees
			// the deleted state when it handles the removal.
			setRecordState(2);
			parent.removeTimingIntervalBound((TimingIntervalBound)this);
		}
	}

	/**
	 * Synchronizes the PO with the server it has been persisted through.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void syncWithServer(final Map updates)
	{
		super.syncWithServer(updates);

		if (parent != null)
		{
			// If we are held by a parent, make sure our foreign key
			// is set to our parent's identifier.
			setTimingIntervalId(parent.getId());
			setRecordState(0);
		}
	}

	/**
	 * Returns the value for the 'timingIntervalBoundId' identifier attribute.
	 */
	public ID<POType.TimingIntervalBound> getTimingIntervalBoundId()
	{
		return timingIntervalBoundId;
	}

	/**
	 * Sets the value for the 'timingIntervalBoundId' identifier attribute.
	 *
	 * @param newValue The new timingIntervalBoundId value
	 */
	public void setTimingIntervalBoundId(final ID<POType.TimingIntervalBound> newValue)
	{
		final ID<POType.TimingIntervalBound> oldValue = timingIntervalBoundId;
		timingIntervalBoundId = newValue;
		firePropertyChange(PROPERTY_TIMING_INTERVAL_BOUND_ID, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'trackingPointEuid' attribute.  This attribute is a not a foreign key.
	 */
	public String getTrackingPointEuid()
	{
		return trackingPointEuid;
	}

	/**
	 * Sets the value for the 'trackingPointEuid' attribute. This attribute is a not a foreign key.
	 *
	 * @param newValue The new trackingPointEuid value
	 */
	public void setTrackingPointEuid(final String newValue)
	{
		final String oldValue = trackingPointEuid;
		trackingPointEuid = newValue;
		firePropertyChange(PROPERTY_TRACKING_POINT_EUID, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'timingIntervalId' foreign key attribute.
	 */
	public ID<POType.TimingInterval> getTimingIntervalId()
	{
		return timingIntervalId;
	}

	/**
	 * Sets the value for the 'timingIntervalId' foreign key attribute.
	 *
	 * @param newValue The new timingIntervalId value
	 */
	public void setTimingIntervalId(final ID<POType.TimingInterval> newValue)
	{
		final ID<POType.TimingInterval> oldValue = timingIntervalId;
		timingIntervalId = newValue;
		firePropertyChange(PROPERTY_TIMING_INTERVAL_ID, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'bound' attribute. This attribute is a not a foreign key.
	 */
	public String getBound()
	{
		return bound;
	}

	/**
	 * Sets the value for the 'bound' attribute. This attribute is a not a foreign key.
	 *
	 * @param newValue The new bound value
	 */
	public void setBound(final String newValue)
	{
		final String oldValue = bound;
		bound = newValue;
		firePropertyChange(PROPERTY_BOUND, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'bpdRef' attribute.
	 */
	public Reference<POType.BPD> getBpdRef()
	{
		return bpdRef;
	}

	/**
	 * Sets the value for the 'bpdRef' reference type attribute.
	 *
	 * @param newValue The new bpdRef value
	 */
	public void setBpdRef(final Reference<POType.BPD> newValue)
	{
		final Reference<POType.BPD> oldValue = bpdRef;
		bpdRef = newValue;
		firePropertyChange(PROPERTY_BPD_REF, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'processRef' attribute.
	 */
	public Reference<POType.TWProcess> getProcessRef()
	{
		return processRef;
	}

	/**
	 * Sets the value for the 'processRef' reference type attribute.
	 *
	 * @param newValue The new processRef value
	 */
	public void setProcessRef(final Reference<POType.TWProcess> newValue)
	{
		final Reference<POType.TWProcess> oldValue = processRef;
		processRef = newValue;
		firePropertyChange(PROPERTY_PROCESS_REF, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'guid' attribute.
	 */
	public String getGuid()
	{
		return guid;
	}

	/**
	 * Sets the value for the 'guid' attribute.
	 *
	 * @param newValue The new guid value
	 */
	public void setGuid(final String newValue)
	{
		final String oldValue = guid;
		guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'versionId' attribute.
	 */
	public TWUUID getVersionId()
	{
		return versionId;
	}

	/**
	 * Sets the value for the 'versionId' attribute.
	 *
	 * @param newValue The new versionId value
	 */
	public void setVersionId(final TWUUID newValue)
	{
		final TWUUID oldValue = versionId;
		versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'lastModified' attribute.
	 */
	public Timestamp getLastModified()
	{
		return lastModified;
	}

	/**
	 * Sets the value for the 'lastModified' attribute.
	 *
	 * @param newValue The new lastModified value
	 */
	public void setLastModified(final Timestamp newValue)
	{
		final Timestamp oldValue = lastModified;
		lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/**
	 * Returns the value for the 'lastModifiedByUserId' attribute.
	 */
	public ID<POType.User> getLastModifiedByUserId()
	{
		return lastModifiedByUserId;
	}

	/**
	 * Sets the value for the 'lastModifiedByUserId' attribute.
	 *
	 * @param newValue The new lastModifiedByUserId value
	 */
	public void setLastModifiedByUserId(final ID<POType.User> newValue)
	{
		final ID<POType.User> oldValue = lastModifiedByUserId;
		lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	/**
	 * Exports the contents of the properties which are part of the external state of the persistent object to the given <code>element</code>.
	 *
	 * @param element      the element to contain the properties
	 * @param exportImportContext contains objects that must be exported at a later time, among other things
	 */
	public void export(final Element element, final ExportImportContext exportImportContext) throws ExportImportException
	{
		// lastModified and lastModifiedByUserId are not exported; they are part of the internal
		// state only. Any failure is rethrown as an ExportImportException.
		try
		{
			element.addContent(ExportImportUtil.exportToElement(
				"timingIntervalBoundId",
				getTimingIntervalBoundId()));
			element.addContent(ExportImportUtil.exportToElement(
				"trackingPointEuid",
				getTrackingPointEuid()));
			element.addContent(ExportImportUtil.exportToElement(
				"timingIntervalId",
				getTimingIntervalId()));
			element.addContent(ExportImportUtil.exportToElement(
				"bound",
				getBound()));
			element.addContent(ExportImportUtil.exportToElement("bpdRef", getBpdRef()));
			element.addContent(ExportImportUtil.exportToElement("processRef", getProcessRef()));
			element.addContent(ExportImportUtil.exportToElement(
				"guid",
				getGuid()));
			element.addContent(ExportImportUtil.exportToElement(
				"versionId",
				getVersionId()));
		}
		catch (final Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Overlay the contents of the properties which are part of the external state of the persistent object to the given <code>element</code>.
	 *
	 * @param element      the element to contain the properties
	 * @param exportImportContext contains objects that must be exported at a later time, among other things
	 */
	public void overlay(final Element element, final ExportImportContext exportImportContext)
		   throws ExportImportException
		{
		try
		{
			// An exported ID replaces the current one only when present, so a new object overlaid
			// from XML with no ID keeps its own.
			final ID<POType.TimingIntervalBound> subPOId = ExportImportUtil.getID(POType.TimingIntervalBound, element, "timingIntervalBoundId");
			if (subPOId != null)
			{
				setTimingIntervalBoundId(subPOId);
			}
			// Unlike the ID, these fields are always overwritten; a missing child element yields
			// whatever getString returns for absent content.
			setTrackingPointEuid(ExportImportUtil.getString(element, "trackingPointEuid"));
			setBound(ExportImportUtil.getString(element, "bound"));
			// A missing reference element clears the reference rather than keeping the current
			// value.
			setBpdRef((element.getChild("bpdRef") != null ? ExportImportUtil.getReference(POType.BPD, ExportImportUtil.getChildElement(element, "bpdRef")) : (Reference<POType.BPD>)null));
			setProcessRef((element.getChild("processRef") != null ? ExportImportUtil.getReference(POType.TWProcess, ExportImportUtil.getChildElement(element, "processRef")) : (Reference<POType.TWProcess>)null));
			// Elements without a guid get a fresh one, so imported objects never end up without a
			// GUID. timingIntervalId and versionId are not read back.
			if (element.getChild("guid") == null)
			{
				setGuid(GUID.generateGUID());
			}
			else
			{
				setGuid(ExportImportUtil.getString(element, "guid"));
			}
		}
		catch (final Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		final StringBuilder buf = new StringBuilder();
		// Each entry shows the property name, its modified flag in brackets and its value,
		// followed by the superclass text.
		buf.append(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_BOUND_ID + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_BOUND_ID) + ") = " + timingIntervalBoundId);
		buf.append(", " + TimingIntervalBound.PROPERTY_TRACKING_POINT_EUID + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_TRACKING_POINT_EUID) + ") = " + trackingPointEuid);
		buf.append(", " + TimingIntervalBound.PROPERTY_TIMING_INTERVAL_ID + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_TIMING_INTERVAL_ID) + ") = " + timingIntervalId);
		buf.append(", " + TimingIntervalBound.PROPERTY_BOUND + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_BOUND) + ") = " + bound);
		buf.append(", " + TimingIntervalBound.PROPERTY_BPD_REF + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_BPD_REF) + ") = " + bpdRef);
		buf.append(", " + TimingIntervalBound.PROPERTY_PROCESS_REF + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_PROCESS_REF) + ") = " + processRef);
		buf.append(", " + TimingIntervalBound.PROPERTY_GUID + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + TimingIntervalBound.PROPERTY_VERSION_ID + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + TimingIntervalBound.PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + TimingIntervalBound.PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(TimingIntervalBound.PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	 * Produces an XML representation of this object.
	 */
	@Override
	public void toXML(final Element root)
	{
		// Unlike export, this writes every field, including the last-modified data, before the
		// superclass content.
		root.addContent(createElementWithContent("timingIntervalBoundId", timingIntervalBoundId));
		root.addContent(createElementWithContent("trackingPointEuid", trackingPointEuid));
		root.addContent(createElementWithContent("timingIntervalId", timingIntervalId));
		root.addContent(createElementWithContent("bound", bound));
		root.addContent(createElementWithContent("bpdRef", bpdRef));
		root.addContent(createElementWithContent("processRef", processRef));
		root.addContent(createElementWithContent("guid", guid));
		root.addContent(createElementWithContent("versionId", versionId));
		root.addContent(createElementWithContent("lastModified", lastModified));
		root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
		super.toXML(root);
	}

	/**
	 * {@inheritDoc}
	 */
	public AbstractPO clonePO()
		   throws AlraNoException
	{
		// The clone starts with no parent and no timingIntervalBoundId or timingIntervalId, so it
		// must be attached and given an ID before it can be persisted.
		final TimingIntervalBound cloning = new TimingIntervalBound(null);
		cloning.setVersioningContext(getVersioningContext());

		cloning.setTrackingPointEuid(trackingPointEuid);
		cloning.setBound(bound);
		cloning.setBpdRef(bpdRef);
		cloning.setProcessRef(processRef);
		// A fresh GUID keeps the clone from sharing an identity with the source. The versionId and
		// the last-modified fields are copied unchanged.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);

		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);

		// mark the clone as a new record
		cloning.setRecordState(1);

		return cloning;
	}
}
