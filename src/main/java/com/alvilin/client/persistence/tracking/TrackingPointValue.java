/*
 * Keeps one recorded pass of a task through a tracking point as a persistent object with nine
 * named properties and no children. Each setter passes the old and new value to
 * firePropertyChange, which records the property name in changedProperties until
 * clearLocalModificationState empties the set. Generic code reads and writes the same fields by
 * the PROPERTY_ names through getPropertyNames, getPropertyValue and setPropertyValue, and clonePO
 * makes an unsaved copy without the id.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * One pass of a task through a tracking point, at a time stamp.<BR>
 * Unversioned: one current row in LSW_TRACKING_POINT_VALUE, read and written by the tracking TrackingPointValueDAO.
 */
public class TrackingPointValue extends AbstractRootPO<POType.Perf.TrackingPointValue> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * Keys shared by the generic accessors, isPropertyModified, toString and toXML. Each equals
     * the name of its field, and a new property needs a key, a field, a setter and a branch in
     * each of those methods.
     */
    public static final String PROPERTY_TRACKING_POINT_VALUE_ID = "trackingPointValueId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";
    public static final String PROPERTY_TRACKING_POINT_ID = "trackingPointId";
    public static final String PROPERTY_TASK_ID = "taskId";
    public static final String PROPERTY_FUNCTIONAL_TASK_ID = "functionalTaskId";
    public static final String PROPERTY_TIME_STAMP = "timeStamp";
    public static final String PROPERTY_STEP_NUMBER = "stepNumber";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

    /**
     * The other objects are held only as ids; a setter stores the id as given and neither loads
     * nor checks the object it names.
     */
    protected ID<POType.Perf.TrackingPointValue> trackingPointValueId;
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected ID<POType.Perf.TrackingGroup> trackingGroupId;
    protected ID<POType.Perf.TrackingPoint> trackingPointId;
    protected ID<POType.Perf.Task> taskId;
    protected ID<POType.Perf.Task> functionalTaskId;
    protected Timestamp timeStamp;
    protected BigDecimal stepNumber;
    protected ID<POType.Snapshot> snapshotId;
    /**
     * Names changed since the last clearLocalModificationState. It stays null until the first
     * change or clear, and isPropertyModified treats null as empty.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves all fields and changedProperties null, so a fresh object reports no property as
     * modified.
     */
    public TrackingPointValue()
    {
    }

    /**
     * The generic id is trackingPointValueId, so setId fires a change for that property like a
     * direct setter call.
     */
    public ID<POType.Perf.TrackingPointValue> getId()
    {
        return getTrackingPointValueId();
    }

    public void setId(ID<POType.Perf.TrackingPointValue> newValue)
    {
        setTrackingPointValueId(newValue);
    }

    /**
     * Final, so no subclass can report another type.
     */
    public final POType getPOType()
    {
        return POType.Perf.TrackingPointValue;
    }

    /**
     * The nine names follow whatever the base class returns, in declaration order.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TRACKING_POINT_VALUE_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_TRACKING_GROUP_ID);
        result.add(PROPERTY_TRACKING_POINT_ID);
        result.add(PROPERTY_TASK_ID);
        result.add(PROPERTY_FUNCTIONAL_TASK_ID);
        result.add(PROPERTY_TIME_STAMP);
        result.add(PROPERTY_STEP_NUMBER);
        result.add(PROPERTY_SNAPSHOT_ID);
        return result;
    }

    /**
     * Unknown names go to the base class; known ones return the field itself.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_TRACKING_POINT_VALUE_ID.equals(propertyName))
            return trackingPointValueId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
            return trackingGroupId;
        if (PROPERTY_TRACKING_POINT_ID.equals(propertyName))
            return trackingPointId;
        if (PROPERTY_TASK_ID.equals(propertyName))
            return taskId;
        if (PROPERTY_FUNCTIONAL_TASK_ID.equals(propertyName))
            return functionalTaskId;
        if (PROPERTY_TIME_STAMP.equals(propertyName))
            return timeStamp;
        if (PROPERTY_STEP_NUMBER.equals(propertyName))
            return stepNumber;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Writes go through the setters so they are tracked, and true means the name was handled here.
     * A wrong class fails at the cast, for example a Double for stepNumber throws
     * ClassCastException. The ID casts are unchecked against the type argument, so an ID of
     * another type passes through.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TRACKING_POINT_VALUE_ID.equals(propertyName))
        {
            setTrackingPointValueId((ID<POType.Perf.TrackingPointValue>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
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
        if (PROPERTY_TASK_ID.equals(propertyName))
        {
            setTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_FUNCTIONAL_TASK_ID.equals(propertyName))
        {
            setFunctionalTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_TIME_STAMP.equals(propertyName))
        {
            setTimeStamp((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_STEP_NUMBER.equals(propertyName))
        {
            setStepNumber((BigDecimal) propertyValue);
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
     * Clears the base state first, then sets a new empty set, so every property reads as
     * unmodified afterwards.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Marks the name unless the old and new values are equal and non-null. Example: a stepNumber
     * of 2 set again to 2 stays unmarked; 2.0 over 2 is marked because BigDecimal.equals also
     * compares scale; null over null is marked.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use. Passing false removes one name and leaves the rest as they
     * are.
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
     * False for a null set, such as on a new object before any setter ran.
     */
    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.TrackingPointValue> getTrackingPointValueId()
    {
        return trackingPointValueId;
    }

    public void setTrackingPointValueId(ID<POType.Perf.TrackingPointValue> newValue)
    {
        ID<POType.Perf.TrackingPointValue> oldValue = trackingPointValueId;
        trackingPointValueId = newValue;
        // Every setter follows this pattern: store the new value, then fire with the old one, so
        // the field already holds the new value when firePropertyChange runs.
        firePropertyChange(PROPERTY_TRACKING_POINT_VALUE_ID, oldValue, newValue);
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

    public ID<POType.Perf.Task> getTaskId()
    {
        return taskId;
    }

    public void setTaskId(ID<POType.Perf.Task> newValue)
    {
        ID<POType.Perf.Task> oldValue = taskId;
        taskId = newValue;
        firePropertyChange(PROPERTY_TASK_ID, oldValue, newValue);
    }

    public ID<POType.Perf.Task> getFunctionalTaskId()
    {
        return functionalTaskId;
    }

    public void setFunctionalTaskId(ID<POType.Perf.Task> newValue)
    {
        ID<POType.Perf.Task> oldValue = functionalTaskId;
        functionalTaskId = newValue;
        firePropertyChange(PROPERTY_FUNCTIONAL_TASK_ID, oldValue, newValue);
    }

    public Timestamp getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(Timestamp newValue)
    {
        Timestamp oldValue = timeStamp;
        timeStamp = newValue;
        firePropertyChange(PROPERTY_TIME_STAMP, oldValue, newValue);
    }

    public BigDecimal getStepNumber()
    {
        return stepNumber;
    }

    public void setStepNumber(BigDecimal newValue)
    {
        BigDecimal oldValue = stepNumber;
        stepNumber = newValue;
        firePropertyChange(PROPERTY_STEP_NUMBER, oldValue, newValue);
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
     * Lists name(modified) = value pairs in getPropertyNames order, for example stepNumber(true) =
     * 3, followed by the base class text.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_TRACKING_POINT_VALUE_ID + "(" + isPropertyModified(PROPERTY_TRACKING_POINT_VALUE_ID) + ") = " + trackingPointValueId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_ID) + ") = " + trackingGroupId);
        buf.append(", " + PROPERTY_TRACKING_POINT_ID + "(" + isPropertyModified(PROPERTY_TRACKING_POINT_ID) + ") = " + trackingPointId);
        buf.append(", " + PROPERTY_TASK_ID + "(" + isPropertyModified(PROPERTY_TASK_ID) + ") = " + taskId);
        buf.append(", " + PROPERTY_FUNCTIONAL_TASK_ID + "(" + isPropertyModified(PROPERTY_FUNCTIONAL_TASK_ID) + ") = " + functionalTaskId);
        buf.append(", " + PROPERTY_TIME_STAMP + "(" + isPropertyModified(PROPERTY_TIME_STAMP) + ") = " + timeStamp);
        buf.append(", " + PROPERTY_STEP_NUMBER + "(" + isPropertyModified(PROPERTY_STEP_NUMBER) + ") = " + stepNumber);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds one element per property, in a fixed order, before the base content. A new property
     * must be added here too, or it is left out of the XML.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(PROPERTY_TRACKING_POINT_VALUE_ID, trackingPointValueId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_GROUP_ID, trackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_POINT_ID, trackingPointId));
        root.addContent(createElementWithContent(PROPERTY_TASK_ID, taskId));
        root.addContent(createElementWithContent(PROPERTY_FUNCTIONAL_TASK_ID, functionalTaskId));
        root.addContent(createElementWithContent(PROPERTY_TIME_STAMP, timeStamp));
        root.addContent(createElementWithContent(PROPERTY_STEP_NUMBER, stepNumber));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.TrackingPointValue> clonePO() throws AlraNoException
    {
        // The copy shares the versioning context and gets every field except trackingPointValueId
        // through its setter. Because the copy starts with nulls, all eight copied properties end
        // up marked modified. For example, a copy of a value with stepNumber 3 has a null id and
        // answers true to isPropertyModified for stepNumber.
        TrackingPointValue cloning = new TrackingPointValue();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setSystemId(this.systemId);
        cloning.setTrackingGroupId(this.trackingGroupId);
        cloning.setTrackingPointId(this.trackingPointId);
        cloning.setTaskId(this.taskId);
        cloning.setFunctionalTaskId(this.functionalTaskId);
        cloning.setTimeStamp(this.timeStamp);
        cloning.setStepNumber(this.stepNumber);
        cloning.setSnapshotId(this.snapshotId);
        // Set after the copies, so the copy ends in state new whatever the setters above did.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
