/*
 * Holds one bound of a timing interval as a persisted object. Its six properties are reached
 * either through typed getters and setters or by name through getPropertyNames, getPropertyValue
 * and setPropertyValue, and names this class does not handle pass to the superclass. Every setter
 * keeps the old value, stores the new one and calls firePropertyChange. That call adds the
 * property name to changedProperties when the value differs, so isPropertyModified and toString
 * can report which properties changed until clearLocalModificationState starts an empty set.
 * setParent keeps the parent link and the timingIntervalId foreign key in step, and clonePO builds
 * a new-record copy through the same setters.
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
 * One bound of a timing interval: the tracking point at which the interval starts or ends.<BR>
 * Unversioned: one current row in LSW_TIMING_INTERVAL_BOUND, read and written by the tracking TimingIntervalBoundDAO.
 * <strong>Parent PO:</strong> {@link TimingInterval}(timingIntervalId)
 */
public class TimingIntervalBound extends AbstractPO<POType.Perf.TimingIntervalBound> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * These names are the keys for getPropertyValue and setPropertyValue, the element names in
     * toXML, the labels in toString and the entries in changedProperties, so renaming one changes
     * all of these at once.
     */
    public static final String PROPERTY_TIMING_INTERVAL_BOUND_ID = "timingIntervalBoundId";
    public static final String PROPERTY_TIMING_INTERVAL_ID = "timingIntervalId";
    public static final String PROPERTY_TRACKING_POINT_ID = "trackingPointId";
    public static final String PROPERTY_BOUND = "bound";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

    protected ID<POType.Perf.TimingIntervalBound> timingIntervalBoundId;
    protected ID<POType.Perf.TimingInterval> timingIntervalId;
    protected ID<POType.Perf.TrackingPoint> trackingPointId;
    /**
     * Meant to hold INTERVAL_START (0) or INTERVAL_END (1), the constants below; setBound stores
     * any Integer, including null.
     */
    protected Integer bound;
    protected Timestamp archived;
    protected ID<POType.Snapshot> snapshotId;
    /** the parent TimingInterval */
    protected TimingInterval parent;
    /**
     * Names of the properties changed since construction or since the last
     * clearLocalModificationState. It stays null until the first change or clear, and
     * isPropertyModified reads null as nothing modified.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every property, the parent and changedProperties null; clonePO starts from this state
     * before copying values in.
     */
    public TimingIntervalBound()
    {
    }

    /**
     * Goes through setParent, so timingIntervalId is set from the parent's id and marked modified
     * at once, because its old value is null.
     */
    public TimingIntervalBound(TimingInterval parent)
    {
        setParent(parent);
    }

    public TimingInterval getParent()
    {
        return parent;
    }

    /**
     * Sets the parent and the timingIntervalId foreign key to its id (null without a parent).
     */
    public void setParent(TimingInterval parent)
    {
        this.parent = parent;
        // Fires a change for timingIntervalId, so attaching or detaching a parent marks the
        // foreign key modified unless the old and new ids are equal and non-null.
        setTimingIntervalId(parent == null ? null : parent.getId());
    }

    /**
     * The id of the parent: taken from the parent if there is one, else the stored foreign key.
     */
    public ID<POType.Perf.TimingInterval> getParentId()
    {
        // The live parent wins over the stored key. If setTimingIntervalId was later called with
        // another id, this still returns the parent's id, while getTimingIntervalId returns the
        // stored one.
        return parent == null ? getTimingIntervalId() : parent.getId();
    }

    /** what the bound is of: the start or the end of its interval */
    public static final Integer INTERVAL_START = Integer.valueOf(0);
    public static final Integer INTERVAL_END = Integer.valueOf(1);

    public ID<POType.Perf.TimingIntervalBound> getId()
    {
        return getTimingIntervalBoundId();
    }

    public void setId(ID<POType.Perf.TimingIntervalBound> newValue)
    {
        setTimingIntervalBoundId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.TimingIntervalBound;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds straight into the collection the superclass returns, so the six names come after
        // the inherited ones.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TIMING_INTERVAL_BOUND_ID);
        result.add(PROPERTY_TIMING_INTERVAL_ID);
        result.add(PROPERTY_TRACKING_POINT_ID);
        result.add(PROPERTY_BOUND);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_SNAPSHOT_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Each known name is compared in turn by equals on the constant, so a null or unknown name
        // matches none of them and falls through to the superclass.
        if (PROPERTY_TIMING_INTERVAL_BOUND_ID.equals(propertyName))
            return timingIntervalBoundId;
        if (PROPERTY_TIMING_INTERVAL_ID.equals(propertyName))
            return timingIntervalId;
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
            return trackingPointId;
        if (PROPERTY_BOUND.equals(propertyName))
            return bound;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each match calls the typed setter, so change tracking runs as for a direct call, and returns
     * true. The casts are unchecked, so a value of the wrong class, for example a Long for bound,
     * throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TIMING_INTERVAL_BOUND_ID.equals(propertyName))
        {
            setTimingIntervalBoundId((ID<POType.Perf.TimingIntervalBound>) propertyValue);
            return true;
        }
        if (PROPERTY_TIMING_INTERVAL_ID.equals(propertyName))
        {
            setTimingIntervalId((ID<POType.Perf.TimingInterval>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
        {
            setTrackingPointId((ID<POType.Perf.TrackingPoint>) propertyValue);
            return true;
        }
        if (PROPERTY_BOUND.equals(propertyName))
        {
            setBound((Integer) propertyValue);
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
        // Replaces the set rather than emptying it, so every isPropertyModified call answers false
        // until the next setter call.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // A change counts when either side is null or equals says the values differ. Setting bound
        // from Integer.valueOf(0) to INTERVAL_START is not marked, while setting null over null
        // is.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Creates the set on first use. Passing false removes the name; firePropertyChange only
        // ever passes true.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.TimingIntervalBound> getTimingIntervalBoundId()
    {
        return timingIntervalBoundId;
    }

    public void setTimingIntervalBoundId(ID<POType.Perf.TimingIntervalBound> newValue)
    {
        ID<POType.Perf.TimingIntervalBound> oldValue = timingIntervalBoundId;
        timingIntervalBoundId = newValue;
        firePropertyChange(PROPERTY_TIMING_INTERVAL_BOUND_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TimingInterval> getTimingIntervalId()
    {
        return timingIntervalId;
    }

    public void setTimingIntervalId(ID<POType.Perf.TimingInterval> newValue)
    {
        ID<POType.Perf.TimingInterval> oldValue = timingIntervalId;
        timingIntervalId = newValue;
        firePropertyChange(PROPERTY_TIMING_INTERVAL_ID, oldValue, newValue);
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

    public Integer getBound()
    {
        return bound;
    }

    public void setBound(Integer newValue)
    {
        Integer oldValue = bound;
        bound = newValue;
        firePropertyChange(PROPERTY_BOUND, oldValue, newValue);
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
        // Each entry shows the name, its modified flag and its value, for example bound(true) = 1,
        // followed by the superclass's text.
        buf.append(PROPERTY_TIMING_INTERVAL_BOUND_ID + "(" + isPropertyModified(PROPERTY_TIMING_INTERVAL_BOUND_ID) + ") = " + timingIntervalBoundId);
        buf.append(", " + PROPERTY_TIMING_INTERVAL_ID + "(" + isPropertyModified(PROPERTY_TIMING_INTERVAL_ID) + ") = " + timingIntervalId);
        buf.append(", " + PROPERTY_TRACKING_POINT_ID + "(" + isPropertyModified(PROPERTY_TRACKING_POINT_ID) + ") = " + trackingPointId);
        buf.append(", " + PROPERTY_BOUND + "(" + isPropertyModified(PROPERTY_BOUND) + ") = " + bound);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Adds one child element per property, in the same order as getPropertyNames, then lets
        // the superclass add its own.
        root.addContent(createElementWithContent(PROPERTY_TIMING_INTERVAL_BOUND_ID, timingIntervalBoundId));
        root.addContent(createElementWithContent(PROPERTY_TIMING_INTERVAL_ID, timingIntervalId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_POINT_ID, trackingPointId));
        root.addContent(createElementWithContent(PROPERTY_BOUND, bound));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.TimingIntervalBound> clonePO() throws AlraNoException
    {
        TimingIntervalBound cloning = new TimingIntervalBound();
        // Copies the versioning context first, then every property except the id through the
        // setters. Because the clone's old values are null, its changedProperties ends up listing
        // each copied property.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setTrackingPointId(this.trackingPointId);
        cloning.setBound(this.bound);
        cloning.setArchived(this.archived);
        cloning.setSnapshotId(this.snapshotId);
        // setParent must run before setTimingIntervalId: with a null parent it clears the key, and
        // the next line restores it from getParentId, which returns the parent's id or else this
        // bound's stored key.
        cloning.setParent(this.parent);
        cloning.setTimingIntervalId(getParentId());
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
