/*
 * Holds one record of a tracked field used at a tracking point as a property object with six named
 * properties, each with a getter and a setter that hands the old and new value to
 * firePropertyChange, which records the property name in changedProperties unless the values are
 * equal. Generic access goes through the PROPERTY_ name constants in getPropertyNames,
 * getPropertyValue and setPropertyValue, each passing names it does not handle to the superclass;
 * toString and toXML walk the same properties in the same order. setParent and getParentId tie the
 * parent TrackingPoint to trackingPointId, and clonePO builds a new copy without the id through
 * the setters.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * The use of a tracked field at a tracking point.<BR>
 * Unversioned: one current row in LSW_TRACKED_FIELD_USE, read and written by the tracking TrackedFieldUseDAO.
 * <strong>Parent PO:</strong> {@link TrackingPoint}(trackingPointId)
 */
public class TrackedFieldUse extends AbstractPO<POType.Perf.TrackedFieldUse> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared keys for the property lookups, the modified-property set, toString and the element
     * names in toXML.
     */
    public static final String PROPERTY_TRACKED_FIELD_USE_ID = "trackedFieldUseId";
    public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";
    public static final String PROPERTY_TRACKING_POINT_ID = "trackingPointId";
    public static final String PROPERTY_TRACKED_FIELD_ID = "trackedFieldId";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

    protected ID<POType.Perf.TrackedFieldUse> trackedFieldUseId;
    /**
     * Unlike trackingPointId, this key is not set by setParent; it is only changed through its own
     * setter or setPropertyValue.
     */
    protected ID<POType.Perf.TrackingGroup> trackingGroupId;
    protected ID<POType.Perf.TrackingPoint> trackingPointId;
    protected ID<POType.Perf.TrackedField> trackedFieldId;
    protected Timestamp archived;
    protected ID<POType.Snapshot> snapshotId;
    /** the parent TrackingPoint */
    protected TrackingPoint parent;
    /**
     * Names of properties changed since the last clearLocalModificationState; null until the first
     * change or clear, and read as empty while null.
     */
    protected Set<String> changedProperties;

    public TrackedFieldUse()
    {
    }

    /**
     * Goes through setParent, so trackingPointId takes the parent's id and is marked modified.
     */
    public TrackedFieldUse(TrackingPoint parent)
    {
        setParent(parent);
    }

    public TrackingPoint getParent()
    {
        return parent;
    }

    /**
     * Sets the parent and the trackingPointId foreign key to its id (null without a parent).
     */
    public void setParent(TrackingPoint parent)
    {
        this.parent = parent;
        // A null parent also clears trackingPointId, which is still marked modified because a null
        // value counts as a change.
        setTrackingPointId(parent == null ? null : parent.getId());
    }

    /**
     * The id of the parent: taken from the parent if there is one, else the stored foreign key.
     */
    public ID<POType.Perf.TrackingPoint> getParentId()
    {
        // Prefers the parent's current id over the stored key, so an id given to the parent after
        // setParent is still returned.
        return parent == null ? getTrackingPointId() : parent.getId();
    }

    /**
     * Same field as the trackedFieldUseId property, so setId marks that property modified.
     */
    public ID<POType.Perf.TrackedFieldUse> getId()
    {
        return getTrackedFieldUseId();
    }

    public void setId(ID<POType.Perf.TrackedFieldUse> newValue)
    {
        setTrackedFieldUseId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.TrackedFieldUse;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds these six names after the ones the superclass returns.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TRACKED_FIELD_USE_ID);
        result.add(PROPERTY_TRACKING_GROUP_ID);
        result.add(PROPERTY_TRACKING_POINT_ID);
        result.add(PROPERTY_TRACKED_FIELD_ID);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_SNAPSHOT_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_TRACKED_FIELD_USE_ID.equals(propertyName))
            return trackedFieldUseId;
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
            return trackingGroupId;
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
            return trackingPointId;
        if (PROPERTY_TRACKED_FIELD_ID.equals(propertyName))
            return trackedFieldId;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        return super.getPropertyValue(propertyName);
    }

    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true for a name handled here, otherwise whatever the superclass returns; a value
        // of the wrong class fails with ClassCastException at the cast.
        if (PROPERTY_TRACKED_FIELD_USE_ID.equals(propertyName))
        {
            setTrackedFieldUseId((ID<POType.Perf.TrackedFieldUse>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
        {
            setTrackingGroupId((ID<POType.Perf.TrackingGroup>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
        {
            setTrackingPointId((ID<POType.Perf.TrackingPoint>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKED_FIELD_ID.equals(propertyName))
        {
            setTrackedFieldId((ID<POType.Perf.TrackedField>) propertyValue);
            return true;
        }
        if (PROPERTY_ARCHIVED.equals(propertyName))
        {
            setArchived((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
        {
            setSnapshotId((ID<POType.Snapshot>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // A fresh empty set makes every isPropertyModified call false until a setter runs again.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Equal non-null values are skipped, so "x" over "x" is unmarked, while a null on either
        // side, even null over null, marks the property.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Lazily created so a change recorded before any clear has a set to go into.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // A null set means no change has been recorded, so the result is false.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.TrackedFieldUse> getTrackedFieldUseId()
    {
        return trackedFieldUseId;
    }

    public void setTrackedFieldUseId(ID<POType.Perf.TrackedFieldUse> newValue)
    {
        // Every setter reads the old value, assigns, then fires, which is what lets
        // firePropertyChange compare old and new.
        ID<POType.Perf.TrackedFieldUse> oldValue = trackedFieldUseId;
        trackedFieldUseId = newValue;
        firePropertyChange(PROPERTY_TRACKED_FIELD_USE_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingGroup> getTrackingGroupId()
    {
        return trackingGroupId;
    }

    public void setTrackingGroupId(ID<POType.Perf.TrackingGroup> newValue)
    {
        ID<POType.Perf.TrackingGroup> oldValue = trackingGroupId;
        trackingGroupId = newValue;
        firePropertyChange(PROPERTY_TRACKING_GROUP_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingPoint> getTrackingPointId()
    {
        return trackingPointId;
    }

    public void setTrackingPointId(ID<POType.Perf.TrackingPoint> newValue)
    {
        ID<POType.Perf.TrackingPoint> oldValue = trackingPointId;
        trackingPointId = newValue;
        firePropertyChange(PROPERTY_TRACKING_POINT_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackedField> getTrackedFieldId()
    {
        return trackedFieldId;
    }

    public void setTrackedFieldId(ID<POType.Perf.TrackedField> newValue)
    {
        ID<POType.Perf.TrackedField> oldValue = trackedFieldId;
        trackedFieldId = newValue;
        firePropertyChange(PROPERTY_TRACKED_FIELD_ID, oldValue, newValue);
    }

    public Timestamp getArchived()
    {
        return archived;
    }

    public void setArchived(Timestamp newValue)
    {
        Timestamp oldValue = archived;
        archived = newValue;
        firePropertyChange(PROPERTY_ARCHIVED, oldValue, newValue);
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> newValue)
    {
        ID<POType.Snapshot> oldValue = snapshotId;
        snapshotId = newValue;
        firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry shows the property's modified flag in parentheses before its value, then the
        // superclass's text is appended.
        buf.append(PROPERTY_TRACKED_FIELD_USE_ID + "(" + isPropertyModified(PROPERTY_TRACKED_FIELD_USE_ID) + ") = " + trackedFieldUseId);
        buf.append(", " + PROPERTY_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_ID) + ") = " + trackingGroupId);
        buf.append(", " + PROPERTY_TRACKING_POINT_ID + "(" + isPropertyModified(PROPERTY_TRACKING_POINT_ID) + ") = " + trackingPointId);
        buf.append(", " + PROPERTY_TRACKED_FIELD_ID + "(" + isPropertyModified(PROPERTY_TRACKED_FIELD_ID) + ") = " + trackedFieldId);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Writes one element per property, in getPropertyNames order, before the superclass's own
        // elements.
        root.addContent(createElementWithContent(PROPERTY_TRACKED_FIELD_USE_ID, trackedFieldUseId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_GROUP_ID, trackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_POINT_ID, trackingPointId));
        root.addContent(createElementWithContent(PROPERTY_TRACKED_FIELD_ID, trackedFieldId));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.TrackedFieldUse> clonePO() throws AlraNoException
    {
        // A fresh object, so each setter below meets a null old value and marks its property
        // modified; the id is left unset.
        TrackedFieldUse cloning = new TrackedFieldUse();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setTrackingGroupId(this.trackingGroupId);
        cloning.setTrackedFieldId(this.trackedFieldId);
        cloning.setArchived(this.archived);
        cloning.setSnapshotId(this.snapshotId);
        // Assigned directly rather than through setParent, so trackingPointId is set only once, on
        // the next line, from this object's getParentId: the parent's id if there is a parent,
        // else the stored key.
        cloning.parent = this.parent;
        cloning.setTrackingPointId(getParentId());
        // Set after all properties so the copy ends in the new record state.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
