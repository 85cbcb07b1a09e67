/*
 * Keeps one tracking point as a persistent object: fourteen named properties, each backed by a
 * field, plus an owned list of TrackedFieldUse children. Every setter passes the old and new value
 * to firePropertyChange, which records the property name in changedProperties, and
 * clearLocalModificationState empties that set again. Children detached with removeTrackedFieldUse
 * wait in a second list until syncWithServer marks them removed and drops that list, and
 * isLocallyModified checks its own state, that list and every child. Generic code reaches the same
 * fields by the PROPERTY_ names through getPropertyNames, getPropertyValue and setPropertyValue,
 * and clonePO builds an unsaved copy with copied children.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Comparator;
import java.util.Set;

import org.jdom.Element;

/**
 * A tracking point: a place in a process where the fields of a tracking group are recorded.<BR>
 * Unversioned: one current row in LSW_TRACKING_POINT, read and written by the tracking TrackingPointDAO.
 * <strong>Child POs:</strong> {@link TrackedFieldUse}
 */
public class TrackingPoint extends AbstractRootPO<POType.Perf.TrackingPoint> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * The property names are the keys for getPropertyValue, setPropertyValue, isPropertyModified,
     * toString and toXML. Each one spells the field it stands for, so renaming a field or a key
     * means changing both, together with every if chain below that tests it.
     */
    public static final String PROPERTY_TRACKING_POINT_ID = "trackingPointId";
    public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_LOCAL_PROCESS_GUID = "localProcessGuid";
    public static final String PROPERTY_PROCESS_ITEM_ID = "processItemId";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

    protected ID<POType.Perf.TrackingPoint> trackingPointId;
    protected ID<POType.Perf.TrackingGroup> trackingGroupId;
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected String externalUniqueId;
    protected String name;
    protected String description;
    protected Timestamp archived;
    protected BigDecimal version;
    protected Timestamp lastModified;
    protected String type;
    protected String localProcessGuid;
    protected String processItemId;
    protected ID<POType.User> lastModifiedByUserId;
    protected ID<POType.Snapshot> snapshotId;
    /**
     * Created on first use by getTrackedFieldUses, so it stays null on a fresh object until some
     * method asks for the children.
     */
    protected List<TrackedFieldUse> trackedFieldUses;
    /** children removed since the last syncWithServer; saved as removed */
    protected List<TrackedFieldUse> removed_TrackedFieldUses;
    /**
     * Names of the properties whose setters changed a value since the last
     * clearLocalModificationState. It is null until the first change or clear, and
     * isPropertyModified reads null as nothing changed.
     */
    protected Set<String> changedProperties;

    public TrackingPoint()
    {
    }

    /**
     * Orders by last modification, oldest first (never modified first), so the newest comes last.
     */
    public static final Comparator<TrackingPoint> lastModifiedComparator = new Comparator<TrackingPoint>()
    {
        // Null time stamps sort before all others and tie with each other; otherwise
        // Timestamp.compareTo decides. Example: sorting points with times 10:05, null and 10:00
        // gives null, 10:00, 10:05, because compare(null, t) returns -1 and compare(t, null)
        // returns 1.
        public int compare(TrackingPoint a, TrackingPoint b)
        {
            Timestamp ta = a.getLastModified();
            Timestamp tb = b.getLastModified();
            if (ta == null)
                return tb == null ? 0 : -1;
            if (tb == null)
                return 1;
            return ta.compareTo(tb);
        }
    };

    /** Maps a TrackingPoint to its getExternalUniqueId. */
    public static final UnaryFunction<TrackingPoint, String, RuntimeException> getTrackingPointEuidFunction = new UnaryFunction<TrackingPoint, String, RuntimeException>()
    {
        // Calls the getter directly, so a null po throws NullPointerException, and a point without
        // an external unique id maps to null.
        public String execute(TrackingPoint po)
        {
            return po.getExternalUniqueId();
        }
    };

    /**
     * getId and setId map the generic id onto trackingPointId, so setId fires a change for
     * PROPERTY_TRACKING_POINT_ID and marks it modified like any direct setter call.
     */
    public ID<POType.Perf.TrackingPoint> getId()
    {
        return getTrackingPointId();
    }

    public void setId(ID<POType.Perf.TrackingPoint> newValue)
    {
        setTrackingPointId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.TrackingPoint;
    }

    /**
     * Adds the fourteen names to the collection the base class returns, so the result lists the
     * inherited names first and then these in declaration order. A name added here also needs a
     * branch in getPropertyValue and setPropertyValue.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TRACKING_POINT_ID);
        result.add(PROPERTY_TRACKING_GROUP_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_VERSION);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_TYPE);
        result.add(PROPERTY_LOCAL_PROCESS_GUID);
        result.add(PROPERTY_PROCESS_ITEM_ID);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        result.add(PROPERTY_SNAPSHOT_ID);
        return result;
    }

    /**
     * Compares the name against each key in turn and returns the field itself. A name that matches
     * none falls through to the base class, so inherited properties keep working.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
            return trackingPointId;
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
            return trackingGroupId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
            return externalUniqueId;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_DESCRIPTION.equals(propertyName))
            return description;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_VERSION.equals(propertyName))
            return version;
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
            return lastModified;
        if (PROPERTY_TYPE.equals(propertyName))
            return type;
        if (PROPERTY_LOCAL_PROCESS_GUID.equals(propertyName))
            return localProcessGuid;
        if (PROPERTY_PROCESS_ITEM_ID.equals(propertyName))
            return processItemId;
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
            return lastModifiedByUserId;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each branch casts the value and calls the public setter, so a generic write gets the same
     * change tracking as a direct call, and true tells the caller the name was handled here. A
     * value of the wrong class fails at the cast with ClassCastException, for example an Integer
     * for name. The ID casts check only the raw ID class, because the type argument is erased.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
        {
            setTrackingPointId((ID<POType.Perf.TrackingPoint>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
        {
            setTrackingGroupId((ID<POType.Perf.TrackingGroup>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
            return true;
        }
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
        {
            setExternalUniqueId((String) propertyValue);
            return true;
        }
        if (PROPERTY_NAME.equals(propertyName))
        {
            setName((String) propertyValue);
            return true;
        }
        if (PROPERTY_DESCRIPTION.equals(propertyName))
        {
            setDescription((String) propertyValue);
            return true;
        }
        if (PROPERTY_ARCHIVED.equals(propertyName))
        {
            setArchived((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_VERSION.equals(propertyName))
        {
            setVersion((BigDecimal) propertyValue);
            return true;
        }
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
        {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_TYPE.equals(propertyName))
        {
            setType((String) propertyValue);
            return true;
        }
        if (PROPERTY_LOCAL_PROCESS_GUID.equals(propertyName))
        {
            setLocalProcessGuid((String) propertyValue);
            return true;
        }
        if (PROPERTY_PROCESS_ITEM_ID.equals(propertyName))
        {
            setProcessItemId((String) propertyValue);
            return true;
        }
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
        {
            setSnapshotId((ID<POType.Snapshot>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Clears the base state first, then replaces the changed set with a new empty one, so
     * isPropertyModified answers false for every name until a setter runs again.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The base notification goes out first. The name is then marked modified unless both values
     * are equal and non-null. Setting "A" over "A" leaves it unmarked, while null over null, or a
     * version of 1.00 over 1.0 (BigDecimal.equals also compares scale), marks it.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use. Passing false takes a single name back out without touching
     * the others.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    /**
     * A null set, as on a new object before any setter ran, reads as unmodified.
     */
    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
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

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public void setSystemId(ID<POType.Perf.SystemDefinition> newValue)
    {
        ID<POType.Perf.SystemDefinition> oldValue = systemId;
        systemId = newValue;
        firePropertyChange(PROPERTY_SYSTEM_ID, oldValue, newValue);
    }

    public String getExternalUniqueId()
    {
        return externalUniqueId;
    }

    public void setExternalUniqueId(String newValue)
    {
        String oldValue = externalUniqueId;
        externalUniqueId = newValue;
        firePropertyChange(PROPERTY_EXTERNAL_UNIQUE_ID, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newValue)
    {
        String oldValue = name;
        name = newValue;
        // the name is also the display name of the PO
        super.setName(newValue);
        // Fired after both this field and the base name hold the new value, so the two are already
        // in step when the change is recorded.
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue = description;
        description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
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

    public BigDecimal getVersion()
    {
        return version;
    }

    public void setVersion(BigDecimal newValue)
    {
        BigDecimal oldValue = version;
        version = newValue;
        firePropertyChange(PROPERTY_VERSION, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public String getType()
    {
        return type;
    }

    public void setType(String newValue)
    {
        String oldValue = type;
        type = newValue;
        firePropertyChange(PROPERTY_TYPE, oldValue, newValue);
    }

    public String getLocalProcessGuid()
    {
        return localProcessGuid;
    }

    public void setLocalProcessGuid(String newValue)
    {
        String oldValue = localProcessGuid;
        localProcessGuid = newValue;
        firePropertyChange(PROPERTY_LOCAL_PROCESS_GUID, oldValue, newValue);
    }

    public String getProcessItemId()
    {
        return processItemId;
    }

    public void setProcessItemId(String newValue)
    {
        String oldValue = processItemId;
        processItemId = newValue;
        firePropertyChange(PROPERTY_PROCESS_ITEM_ID, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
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

    /**
     * The TrackedFieldUse children; never null.
     */
    public List<TrackedFieldUse> getTrackedFieldUses()
    {
        // The first call on an object without children stores a new empty list, so later calls and
        // the loops in this class all use that one list.
        if (trackedFieldUses == null)
            trackedFieldUses = CollectionsFactory.newArrayList();
        return trackedFieldUses;
    }

    /**
     * The children removed since the last syncWithServer; null if none.
     */
    public List<TrackedFieldUse> getRemovedTrackedFieldUses()
    {
        // Returns the live list. After syncWithServer it is null again, even if children were
        // removed before.
        return removed_TrackedFieldUses;
    }

    /**
     * Creates a new child owned by this PO and adds it.
     */
    public TrackedFieldUse addTrackedFieldUse()
    {
        // The constructor receives this object as owner, and fireObjectAdded runs only after the
        // child is in the list.
        TrackedFieldUse result = new TrackedFieldUse(this);
        getTrackedFieldUses().add(result);
        fireObjectAdded(result);
        return result;
    }

    /**
     * Adds a child; a child waiting in the removed list is taken out of it and counts as modified again.
     */
    public TrackedFieldUse addTrackedFieldUse(TrackedFieldUse child)
    {
        // A child still waiting in the removed list is pulled out of it and set to modified, so
        // the next save keeps it instead of removing it.
        if (removed_TrackedFieldUses != null && removed_TrackedFieldUses.remove(child))
            child.setRecordState(RECORD_STATE_MODIFIED);
        // A child that an earlier syncWithServer already marked removed is no longer in the
        // removed list, so it is reset to new together with its own descendants and stored again.
        // Example: remove, sync, then add again gives state new; remove, then add again before a
        // sync gives state modified.
        if (child.getRecordState() == RECORD_STATE_REMOVED)
            child.setRecordStateRecursively(RECORD_STATE_NEW);
        getTrackedFieldUses().add(child);
        // The parent is set after the list insert and before fireObjectAdded, so the child is
        // attached on both sides by the time that event fires.
        child.setParent(this);
        fireObjectAdded(child);
        return child;
    }

    /**
     * Detaches a child and keeps it in the removed list, so the next save removes it.
     */
    public void removeTrackedFieldUse(TrackedFieldUse child)
    {
        // The child leaves the live list first. The removed list is created on demand and keeps
        // the child until syncWithServer; while it is there, isLocallyModified reports the
        // removal.
        getTrackedFieldUses().remove(child);
        if (removed_TrackedFieldUses == null)
            removed_TrackedFieldUses = new ArrayList<TrackedFieldUse>();
        removed_TrackedFieldUses.add(child);
        fireObjectRemoved(child);
    }

    public void setRecordStateRecursively(int newState)
    {
        // Applies the state to this object through the base class, then to each child, which
        // passes it on to its own children.
        super.setRecordStateRecursively(newState);
        for (TrackedFieldUse child : getTrackedFieldUses())
            child.setRecordStateRecursively(newState);
    }

    /**
     * Syncs this PO and its children; the removed children are marked removed and forgotten.
     */
    public void syncWithServer(Map updates)
    {
        // This object and each live child are synced. Removed children are not synced but only set
        // to removed, and the list is dropped, so a later addTrackedFieldUse sees them in removed
        // state and resets them to new.
        super.syncWithServer(updates);
        for (TrackedFieldUse child : getTrackedFieldUses())
            child.syncWithServer(updates);
        if (removed_TrackedFieldUses != null)
        {
            for (TrackedFieldUse child : removed_TrackedFieldUses)
                child.setRecordState(RECORD_STATE_REMOVED);
            removed_TrackedFieldUses = null;
        }
    }

    /**
     * Checks in order: the base state, then a non-empty removed list, then each child, stopping at
     * the first hit. An empty but non-null removed list, which is left after the only removed
     * child was added back, does not count.
     */
    public boolean isLocallyModified()
    {
        if (super.isLocallyModified())
            return true;
        if (removed_TrackedFieldUses != null && !removed_TrackedFieldUses.isEmpty())
            return true;
        for (TrackedFieldUse child : getTrackedFieldUses())
            if (child.isLocallyModified())
                return true;
        return false;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Writes each property as name(modified) = value, for example trackingPointId(false) =
        // null, in the same order as getPropertyNames, with the base text last.
        buf.append(PROPERTY_TRACKING_POINT_ID + "(" + isPropertyModified(PROPERTY_TRACKING_POINT_ID) + ") = " + trackingPointId);
        buf.append(", " + PROPERTY_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_ID) + ") = " + trackingGroupId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_VERSION + "(" + isPropertyModified(PROPERTY_VERSION) + ") = " + version);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_TYPE + "(" + isPropertyModified(PROPERTY_TYPE) + ") = " + type);
        buf.append(", " + PROPERTY_LOCAL_PROCESS_GUID + "(" + isPropertyModified(PROPERTY_LOCAL_PROCESS_GUID) + ") = " + localProcessGuid);
        buf.append(", " + PROPERTY_PROCESS_ITEM_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ITEM_ID) + ") = " + processItemId);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Writes one element per property before the base class adds its own content, so the order
        // here fixes the order of these elements under root.
        root.addContent(createElementWithContent(PROPERTY_TRACKING_POINT_ID, trackingPointId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_GROUP_ID, trackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_VERSION, version));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_TYPE, type));
        root.addContent(createElementWithContent(PROPERTY_LOCAL_PROCESS_GUID, localProcessGuid));
        root.addContent(createElementWithContent(PROPERTY_PROCESS_ITEM_ID, processItemId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        super.toXML(root);
    }

    /**
     * A copy without the id and with copies of the children, with record state new.
     */
    public AbstractPO<POType.Perf.TrackingPoint> clonePO() throws AlraNoException
    {
        // The copy shares the versioning context, and every field except trackingPointId goes
        // through its setter. Because the copy starts with nulls, all thirteen copied properties
        // end up marked modified.
        TrackingPoint cloning = new TrackingPoint();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setTrackingGroupId(this.trackingGroupId);
        cloning.setSystemId(this.systemId);
        cloning.setExternalUniqueId(this.externalUniqueId);
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setArchived(this.archived);
        cloning.setVersion(this.version);
        cloning.setLastModified(this.lastModified);
        cloning.setType(this.type);
        cloning.setLocalProcessGuid(this.localProcessGuid);
        cloning.setProcessItemId(this.processItemId);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        cloning.setSnapshotId(this.snapshotId);
        // Each child is cloned and attached through addTrackedFieldUse(child), which sets the copy
        // as the child's parent. A child clone in removed state would be reset to new there.
        for (TrackedFieldUse child : getTrackedFieldUses())
            cloning.addTrackedFieldUse((TrackedFieldUse) child.clonePO());
        // Set last, so the copy ends in state new whatever the setters and child additions above
        // changed.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
