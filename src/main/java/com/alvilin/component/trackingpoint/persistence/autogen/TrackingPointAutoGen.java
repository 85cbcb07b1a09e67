/*
 * Holds the stored fields of a tracking point together with its owned list of tracked variable
 * uses, and keeps the two in step. Every property setter goes through firePropertyChange, which
 * records the property name in changedProperties; clearLocalModificationState empties that set and
 * cascades to the children. Validation, versioning context, save preparation, record state and
 * server sync run first through super and then on each child. Children removed with
 * removeTrackedVariableUse wait in removed_TrackedVariableUses until syncWithServer gives them
 * record state 2. export/overlay and toXML write fields and children to JDOM elements, and clonePO
 * builds a deep copy with a fresh GUID.
 */
package com.alvilin.component.trackingpoint.persistence.autogen;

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
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableUse;
import com.alvilin.component.trackingpoint.persistence.TrackingPoint;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TrackingPointAutoGen extends TWComponentPOImpl<POType.Component.TrackingPoint> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
	/**
	 * Property names are the keys for getPropertyValidator, getPropertyValue and setPropertyValue,
	 * and the entries stored in changedProperties; each has the same text as its TAG_ counterpart.
	 */
	public static final String PROPERTY_TRACKING_POINT_ID = "trackingPointId";
	public static final String PROPERTY_TRACKING_GROUP_REF = "trackingGroupRef";
	public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
	public static final String PROPERTY_OTHER_TASK_ID = "otherTaskId";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	/**
	 * TAG_ constants name the child elements written and read by export, overlay and toXML.
	 */
	public static final String TAG_TRACKING_POINT_ID = "trackingPointId";
	public static final String TAG_TRACKING_GROUP_REF = "trackingGroupRef";
	public static final String TAG_EXTERNAL_UNIQUE_ID = "externalUniqueId";
	public static final String TAG_OTHER_TASK_ID = "otherTaskId";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_TRACKED_VARIABLE_USE = "trackedVariableUse";
	
	protected ID<POType.Component.TrackingPoint> trackingPointId;
	/**
	 * Validator fields are transient and filled lazily by getPropertyValidator, so after
	 * deserialization they start null and are rebuilt on the next request.
	 */
	protected transient BigDecimalPropertyValidator trackingPointIdValidator;
	protected Reference<POType.TrackingGroup> trackingGroupRef;
	protected String externalUniqueId;
	protected transient StringPropertyValidator externalUniqueIdValidator;
	protected String otherTaskId;
	protected transient StringPropertyValidator otherTaskIdValidator;
	/**
	 * Every new instance starts with a freshly generated GUID; overlay and clonePO may replace it.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected java.sql.Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	
	/**
	 * Package-private and assigned without firePropertyChange, so changes to it never show up in
	 * changedProperties.
	 */
	TWUUID versionSummaryId;

	
	/**
	 * Live child list, created lazily by getTrackedVariableUses or either add method, so the field
	 * itself may be null until first touched.
	 */
	protected List<com.alvilin.component.trackingpoint.persistence.TrackedVariableUse> TrackedVariableUses;
	/**
	 * Children detached by removeTrackedVariableUse since the last syncWithServer; null when none
	 * are pending.
	 */
	protected List<com.alvilin.component.trackingpoint.persistence.TrackedVariableUse> removed_TrackedVariableUses;
	
	/**
	 * Names of properties whose setter stored a changed value; null until the first mark, and
	 * reset to an empty set by clearLocalModificationState.
	 */
	protected Set<String> changedProperties;
	
	/**
	 * The generic identifier is the trackingPointId property, so setId fires the same change event
	 * as setTrackingPointId.
	 */
	public ID<POType.Component.TrackingPoint> getId()
	{
		return getTrackingPointId();
	}
	
	public void setId(ID<POType.Component.TrackingPoint> newValue)
	{
		setTrackingPointId(newValue);
	}
	
	/**
	 * Runs the inherited checks, then each child's validate, all appending to the one shared error
	 * collection.
	 */
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
		if (getTrackedVariableUses() != null)
		{
			for (Object o : getTrackedVariableUses())
			{
				com.alvilin.component.trackingpoint.persistence.TrackedVariableUse child = (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse)o;
				child.validate(validationErrors);
			}
		}
	}

	/**
	 * Pushes the context to existing children; children created later by addTrackedVariableUse()
	 * copy it, but addTrackedVariableUse(obj) does not set it.
	 */
	public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
		if (getTrackedVariableUses() != null) 
		{
			for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse child : getTrackedVariableUses())
			{
				child.setVersioningContext(context);
			}
		}
    }
	
	
	/**
	 * Uses this object's trackingPointId as the source of every dependency and an empty location
	 * prefix, so top-level locations begin directly with a property name.
	 */
	public List<PODependency> getExternalDependencies()
	{
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(this.trackingPointId, "", ret);
		return ret;
	}
	
	public final POType getPOType()
	{
		return POType.Component.TrackingPoint;
	}

	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}
	
	/**
	 * Children are scanned before this object's own reference; no inherited dependencies are
	 * collected here. Example: a child gets the prefix location + "TrackedVariableUse:" + its
	 * external id + "/", while the group reference is reported at location + "trackingGroupRef",
	 * which at top level is just "trackingGroupRef".
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
	{
		if ( getTrackedVariableUses() != null ) 
		{
			for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse child : getTrackedVariableUses())
			{
				String newlocation = location + "TrackedVariableUse:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}
		}
		if ( this.trackingGroupRef != null ) 
		{
			PODependency dependency = new PODependency(sourceId, location + "trackingGroupRef", this.trackingGroupRef);
			dependencies.add(dependency);
		}
	}
	
	/**
	 * Returns true if any child or this object's group reference was replaced.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		boolean rc = false;
		if (getTrackedVariableUses() != null)
		{
			for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse child : getTrackedVariableUses())
			{
				// The non-short-circuit |= makes every child update its references even after an
				// earlier child has reported a change.
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		if (this.trackingGroupRef != null)
		{
			// The map is keyed by raw Reference, so the lookup depends on Reference equality
			// rather than identity.
			Reference key = (Reference)this.trackingGroupRef;
			if (dependencyUpdates.containsKey(key))
			{
				// Replacing through the setter also fires a change event and marks
				// trackingGroupRef modified.
				setTrackingGroupRef(POType.TrackingGroup.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		return rc;
	}

	
	/**
	 * Each validator is built once on first request and then cached in its transient field. String
	 * length limits are 64 for externalUniqueId and otherTaskId and 128 for guid. trackingGroupRef
	 * and versionId have no branch here, so they fall through to super along with unknown names.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals(PROPERTY_TRACKING_POINT_ID))
		{
			if (trackingPointIdValidator == null)
			{
				trackingPointIdValidator = new BigDecimalPropertyValidator();
				trackingPointIdValidator.setPropertyName(propertyName);
				trackingPointIdValidator.setModelObject(this);
			}
			return trackingPointIdValidator;
		}
		if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
		{
			if (externalUniqueIdValidator == null)
			{
				externalUniqueIdValidator = new StringPropertyValidator();
				externalUniqueIdValidator.setPropertyName(propertyName);
				externalUniqueIdValidator.setModelObject(this);
				externalUniqueIdValidator.setLength(64);
			}
			return externalUniqueIdValidator;
		}
		if (propertyName.equals(PROPERTY_OTHER_TASK_ID))
		{
			if (otherTaskIdValidator == null)
			{
				otherTaskIdValidator = new StringPropertyValidator();
				otherTaskIdValidator.setPropertyName(propertyName);
				otherTaskIdValidator.setModelObject(this);
				otherTaskIdValidator.setLength(64);
			}
			return otherTaskIdValidator;
		}
		if (propertyName.equals(PROPERTY_GUID))
		{
			if (guidValidator == null)
			{
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			if (lastModifiedValidator == null)
			{
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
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

	
	public Collection<String> getPropertyNames()
	{
		// Adds to whatever collection super returns, so that collection must be modifiable.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_TRACKING_POINT_ID);
		result.add(PROPERTY_TRACKING_GROUP_REF);
		result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
		result.add(PROPERTY_OTHER_TASK_ID);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * Returns the raw fields directly; names not matched here are answered by super.
	 */
	public Object getPropertyValue(String propertyName)
	{
		if (propertyName.equals(PROPERTY_TRACKING_POINT_ID))
		{
			return trackingPointId;
		}
		if (propertyName.equals(PROPERTY_TRACKING_GROUP_REF))
		{
			return trackingGroupRef;
		}
		if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
		{
			return externalUniqueId;
		}
		if (propertyName.equals(PROPERTY_OTHER_TASK_ID))
		{
			return otherTaskId;
		}
		if (propertyName.equals(PROPERTY_GUID))
		{
			return guid;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			return versionId;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			return lastModified;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return lastModifiedByUserId;
		}
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Casts are unchecked, so a value of the wrong type throws ClassCastException. Each branch
	 * goes through the setter, which means change tracking applies. The method returns true for
	 * names handled here and super's result otherwise.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		if (propertyName.equals(PROPERTY_TRACKING_POINT_ID))
		{
			setTrackingPointId((ID<POType.Component.TrackingPoint>)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_TRACKING_GROUP_REF))
		{
			setTrackingGroupRef((Reference<POType.TrackingGroup>)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
		{
			setExternalUniqueId((String)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_OTHER_TASK_ID))
		{
			setOtherTaskId((String)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_GUID))
		{
			setGuid((String)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			setVersionId((TWUUID)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			setLastModified((java.sql.Timestamp)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			setLastModifiedByUserId((ID<POType.User>)propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * True as soon as this object or any one child reports a local modification. Iterating without
	 * a null check works because getTrackedVariableUses creates an empty list when none exists.
	 */
	public boolean isLocallyModified()
	{
		if (super.isLocallyModified()) { return true; }
		for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
		{
			if (current.isLocallyModified())
				return true;
		}
		return false;
	}

	/**
	 * Prepares this object before its children.
	 */
	public void prepareSave()
	{
		super.prepareSave();
		for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
		{
			current.prepareSave();
		}
	}
	
	
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
		{
			current.clearLocalModificationState();
		}
		// A fresh empty set means isPropertyModified returns false for every name until the next
		// setter stores a changed value.
		changedProperties = CollectionsFactory.newHashSet();
	}
	
	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
		// The event is always fired, even for equal values; only the modified mark is skipped.
		super.firePropertyChange(propName, oldValue, newValue);
		// Skipping needs both values non-null and equal. Example: "A" to "A" is not marked, but
		// null to null and null to "A" are both marked.
		if ( ( oldValue != null && newValue != null && oldValue.equals(newValue)) ) {
			return; // dont set it to modified if old value is equal to new value
		}
		setPropertyModified(propName, true);
	}
	
	protected void setPropertyModified(String property, boolean modified) {
		// Created on demand so a mark can be recorded before clearLocalModificationState has ever
		// run.
		if (this.changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified) {
			this.changedProperties.add(property);
		} else {
			this.changedProperties.remove(property);
		}
	}
	
	public boolean isPropertyModified ( String property ) {
		return changedProperties != null && changedProperties.contains(property);
	}
	
	public void setRecordStateRecursively(int newState)
	{
		super.setRecordStateRecursively(newState);
		if (getTrackedVariableUses() != null)
		{
			for (Object o : getTrackedVariableUses())
			{
				// The cast to AbstractPO is what exposes setRecordStateRecursively on each child.
				AbstractPO po = (AbstractPO)o;
				po.setRecordStateRecursively(newState);
			}
		}
	}

	/**
	 * Syncs this object and then each live child. Afterwards every child queued by
	 * removeTrackedVariableUse gets record state 2, and the queue is dropped so a second call does
	 * not touch those children again. Children detached with unlistTrackedVariableUse never enter
	 * this queue.
	 */
	public void syncWithServer(Map updates)
	{
		super.syncWithServer(updates);
		for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
		{
			current.syncWithServer(updates);
		}
		if (removed_TrackedVariableUses != null)
		{
			for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : removed_TrackedVariableUses)
			{
				current.setRecordState(2);
			}
			removed_TrackedVariableUses = null;
		}
	}
	
	public ID<POType.Component.TrackingPoint> getTrackingPointId()
	{
		return trackingPointId;
	}

	public void setTrackingPointId(ID<POType.Component.TrackingPoint> newValue)
	{
		// Each setter keeps the old value and stores the new one before firing, so a getter called
		// during the event already returns the new value.
		ID<POType.Component.TrackingPoint> oldValue = this.trackingPointId;
		this.trackingPointId = newValue;
		firePropertyChange(PROPERTY_TRACKING_POINT_ID, oldValue, newValue);
	}

	public Reference<POType.TrackingGroup> getTrackingGroupRef()
	{
		return trackingGroupRef;
	}

	public void setTrackingGroupRef(Reference<POType.TrackingGroup> newValue)
	{
		Reference<POType.TrackingGroup> oldValue = this.trackingGroupRef;
		this.trackingGroupRef = newValue;
		firePropertyChange(PROPERTY_TRACKING_GROUP_REF, oldValue, newValue);
	}

	public String getExternalUniqueId()
	{
		return externalUniqueId;
	}

	public void setExternalUniqueId(String newValue)
	{
		String oldValue = this.externalUniqueId;
		this.externalUniqueId = newValue;
		firePropertyChange(PROPERTY_EXTERNAL_UNIQUE_ID, oldValue, newValue);
	}

	public String getOtherTaskId()
	{
		return otherTaskId;
	}

	public void setOtherTaskId(String newValue)
	{
		String oldValue = this.otherTaskId;
		this.otherTaskId = newValue;
		firePropertyChange(PROPERTY_OTHER_TASK_ID, oldValue, newValue);
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String newValue)
	{
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	public TWUUID getVersionId()
	{
		return versionId;
	}

	public void setVersionId(TWUUID newValue)
	{
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public java.sql.Timestamp getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(java.sql.Timestamp newValue)
	{
		java.sql.Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId()
	{
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue)
	{
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

    /**
     * Never returns null: on first call it creates and stores an empty list, which lets callers
     * iterate without null checks.
     */
    public List<com.alvilin.component.trackingpoint.persistence.TrackedVariableUse> getTrackedVariableUses()
    {
        if (TrackedVariableUses == null)
        {
            TrackedVariableUses = CollectionsFactory.newArrayList();
        }
        return TrackedVariableUses;
    }

	/**
	 * Returns null when nothing has been removed since the last sync or since construction.
	 */
	public List<com.alvilin.component.trackingpoint.persistence.TrackedVariableUse> getRemovedTrackedVariableUses()
	{
		return removed_TrackedVariableUses;
	}

	/**
	 * Creates a child bound to this object, appends it, sets its parent, copies this object's
	 * versioning context into it and fires the add event. The casts require the runtime object to
	 * be a TrackingPoint.
	 */
	public com.alvilin.component.trackingpoint.persistence.TrackedVariableUse addTrackedVariableUse()
	{
        TrackedVariableUse result = new com.alvilin.component.trackingpoint.persistence.TrackedVariableUse((com.alvilin.component.trackingpoint.persistence.TrackingPoint)this);
        if (TrackedVariableUses == null)
        {
            TrackedVariableUses = CollectionsFactory.newArrayList();
        }
        TrackedVariableUses.add(result);
		result.setParent((com.alvilin.component.trackingpoint.persistence.TrackingPoint)this);
        result.setVersioningContext(((com.alvilin.component.trackingpoint.persistence.TrackingPoint)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
	} 

	/**
	 * Re-attaches an existing child. If it was removed and re-added before a sync, it leaves the
	 * pending queue and gets record state 3, so syncWithServer will not give it state 2. If a sync
	 * had already given it state 2, it and its descendants are reset to state 1. Its versioning
	 * context is left unchanged.
	 */
	public com.alvilin.component.trackingpoint.persistence.TrackedVariableUse addTrackedVariableUse(com.alvilin.component.trackingpoint.persistence.TrackedVariableUse result)
	{
        if (TrackedVariableUses == null)
        {
            TrackedVariableUses = CollectionsFactory.newArrayList();
        }
		if (removed_TrackedVariableUses != null && removed_TrackedVariableUses.remove(result))
		{
			result.setRecordState(3);
		}
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
        TrackedVariableUses.add(result);
		result.setParent((com.alvilin.component.trackingpoint.persistence.TrackingPoint)this);
        fireObjectAdded(result);
        return result;
	} 
	
	/**
	 * Detaches without queueing, so syncWithServer never changes the child's record state. The
	 * removed event fires whenever the list exists, even if obj was not in it.
	 */
	public void unlistTrackedVariableUse(com.alvilin.component.trackingpoint.persistence.TrackedVariableUse obj)
	{
		if (TrackedVariableUses != null)
		{
			TrackedVariableUses.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * The list remove result is ignored, so obj is queued and the event fires even if obj was not
	 * a live child.
	 */
	public void removeTrackedVariableUse(com.alvilin.component.trackingpoint.persistence.TrackedVariableUse obj)
	{
		if (TrackedVariableUses != null)
		{
			TrackedVariableUses.remove(obj);
			if (removed_TrackedVariableUses == null) { removed_TrackedVariableUses = new ArrayList<com.alvilin.component.trackingpoint.persistence.TrackedVariableUse>(); }
			removed_TrackedVariableUses.add(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Writes id, group reference, external id, other task id, guid and version id, then one
	 * trackedVariableUse element per child; lastModified and lastModifiedByUserId are not written.
	 * Any exception is rethrown wrapped as an ExportImportException.
	 */
	public void export(org.jdom.Element element, ExportImportContext exportImportContext) throws com.alvilin.expimp.ExportImportException
	{
		try
		{
			element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_POINT_ID, this.getTrackingPointId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_GROUP_REF, this.getTrackingGroupRef()));
			element.addContent(ExportImportUtil.exportToElement(TAG_EXTERNAL_UNIQUE_ID, this.getExternalUniqueId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_OTHER_TASK_ID, this.getOtherTaskId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, this.getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, this.getVersionId()));

			for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
			{
				Element newElement = new Element(TAG_TRACKED_VARIABLE_USE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		}
		catch (Exception e)
		{
			throw com.alvilin.expimp.ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Reads the group reference, external id, other task id and guid, but not trackingPointId or
	 * versionId, then replaces every child with those found in the element. Each value goes
	 * through its setter, so all of them are marked modified.
	 */
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			this.setTrackingGroupRef(ExportImportUtil.getReference(POType.TrackingGroup, ExportImportUtil.getChildElement(element, TAG_TRACKING_GROUP_REF)));
			this.setExternalUniqueId(ExportImportUtil.getString(element, TAG_EXTERNAL_UNIQUE_ID));
			this.setOtherTaskId(ExportImportUtil.getString(element, TAG_OTHER_TASK_ID));
			// An element without a guid child gets a newly generated GUID instead of a null one.
			if (element.getChild(TAG_GUID) == null)
				this.setGuid(GUID.generateGUID());
			else
				this.setGuid(ExportImportUtil.getString(element, TAG_GUID));

			// Loops over a copy of the list, so the loop is unaffected if a child's remove()
			// changes the live list.
			for (AbstractPO current : CollectionsFactory.newArrayList(getTrackedVariableUses()))
			{
				current.remove();
			}
			List<?> children = element.getChildren(TAG_TRACKED_VARIABLE_USE);
			for ( Object o : children)
			{
				Element trackedVariableUseElement = (Element)o;
				// The no-argument add is used so each new child already has its parent and
				// versioning context before its own overlay runs.
				com.alvilin.component.trackingpoint.persistence.TrackedVariableUse newItem = addTrackedVariableUse();
				newItem.overlay(trackedVariableUseElement, exportImportContext);
			}
		}
		catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Each property is printed as name(modified flag) = value, for example "trackingPointId(false)
	 * = " followed by the id, and super's text comes last.
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(PROPERTY_TRACKING_POINT_ID + "("+ this.isPropertyModified(PROPERTY_TRACKING_POINT_ID) + ")" + " = " + trackingPointId);
		buf.append(", " + PROPERTY_TRACKING_GROUP_REF + "("+ this.isPropertyModified(PROPERTY_TRACKING_GROUP_REF) + ")" + " = " + trackingGroupRef);
		buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "("+ this.isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ")" + " = " + externalUniqueId);
		buf.append(", " + PROPERTY_OTHER_TASK_ID + "("+ this.isPropertyModified(PROPERTY_OTHER_TASK_ID) + ")" + " = " + otherTaskId);
		buf.append(", " + PROPERTY_GUID + "("+ this.isPropertyModified(PROPERTY_GUID) + ")" + " = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "("+ this.isPropertyModified(PROPERTY_VERSION_ID) + ")" + " = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "("+ this.isPropertyModified(PROPERTY_LAST_MODIFIED) + ")" + " = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "("+ this.isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")" + " = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	 * Unlike export, this also writes lastModified and lastModifiedByUserId. Child elements are
	 * named "TrackedVariableUse" with a capital T, unlike the trackedVariableUse tag used by
	 * export. Super's content is appended after the children.
	 */
	public void toXML(Element root)
	{
		root.addContent(createElementWithContent(TAG_TRACKING_POINT_ID, trackingPointId));
		root.addContent(createElementWithContent(TAG_TRACKING_GROUP_REF, trackingGroupRef));
		root.addContent(createElementWithContent(TAG_EXTERNAL_UNIQUE_ID, externalUniqueId));
		root.addContent(createElementWithContent(TAG_OTHER_TASK_ID, otherTaskId));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
		{
			Element newElement = new Element ("TrackedVariableUse");
			root.addContent(newElement);
			current.toXML(newElement);
		}
		super.toXML(root);
	}

	/**
	 * The copy is a new TrackingPoint with no trackingPointId and a new GUID. Its fields are set
	 * through setters starting from null, so the copy's changedProperties lists them.
	 */
	public AbstractPO clonePO() throws AlraNoException
	{
		TrackingPoint cloning = new TrackingPoint();
        cloning.setVersioningContext(getVersioningContext());
		cloning.setTrackingGroupRef(trackingGroupRef);
		cloning.setExternalUniqueId(externalUniqueId);
		cloning.setOtherTaskId(otherTaskId);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);

		// Children are deep-copied with clonePO, and their parent field is assigned directly
		// rather than through setParent, so no add event fires for them.
		cloning.TrackedVariableUses = CollectionsFactory.newArrayList();
		for (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse current : getTrackedVariableUses())
		{
			com.alvilin.component.trackingpoint.persistence.TrackedVariableUse currentCloning = (com.alvilin.component.trackingpoint.persistence.TrackedVariableUse)current.clonePO();
			currentCloning.parent = cloning;
			cloning.TrackedVariableUses.add(currentCloning);
		}
		// The copy is given record state 1 after all fields and children are in place.
		cloning.setRecordState(1);
		return cloning;
	}
}
