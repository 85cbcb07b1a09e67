/*
 * Holds one measured timing interval as a root persisted object. It records the interval and
 * functional task it belongs to; the task, tracking group, tracking point and tracking point value
 * at each end; the start and end times; and a duration. Its fifteen properties are read and
 * written through typed accessors or by name through getPropertyNames, getPropertyValue and
 * setPropertyValue, and unknown names pass to the superclass. Each setter fires a property change
 * that records the name in changedProperties when the value differs, which isPropertyModified and
 * toString report until clearLocalModificationState resets it. equivalentTo compares content apart
 * from the id and system, and clonePO makes a new-record copy through the setters.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.EqualityUtils;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * One measured timing interval: the start and end tracking point values and the duration between them.<BR>
 * Unversioned: one current row in LSW_TIMING_INTERVAL_VALUE, read and written by the tracking TimingIntervalValueDAO.
 */
public class TimingIntervalValue extends AbstractRootPO<POType.Perf.TimingIntervalValue> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * Each constant is a property key, a toXML element name, a toString label and a
     * changedProperties entry. The order here is kept in getPropertyNames, getPropertyValue,
     * setPropertyValue, toString and toXML, so a new property belongs in every one of them.
     */
    public static final String PROPERTY_TIMING_INTERVAL_VALUE_ID = "timingIntervalValueId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_TIMING_INTERVAL_ID = "timingIntervalId";
    public static final String PROPERTY_FUNCTIONAL_TASK_ID = "functionalTaskId";
    public static final String PROPERTY_START_TASK_ID = "startTaskId";
    public static final String PROPERTY_START_TRACKING_GROUP_ID = "startTrackingGroupId";
    public static final String PROPERTY_START_TRACKING_POINT_ID = "startTrackingPointId";
    public static final String PROPERTY_START_TRACKING_POINT_VALUE_ID = "startTrackingPointValueId";
    public static final String PROPERTY_END_TASK_ID = "endTaskId";
    public static final String PROPERTY_END_TRACKING_GROUP_ID = "endTrackingGroupId";
    public static final String PROPERTY_END_TRACKING_POINT_ID = "endTrackingPointId";
    public static final String PROPERTY_END_TRACKING_POINT_VALUE_ID = "endTrackingPointValueId";
    public static final String PROPERTY_START_TIME = "startTime";
    public static final String PROPERTY_END_TIME = "endTime";
    public static final String PROPERTY_DURATION = "duration";

    /**
     * The row's own id. equivalentTo ignores it and clonePO leaves it unset.
     */
    protected ID<POType.Perf.TimingIntervalValue> timingIntervalValueId;
    /**
     * Also left out of equivalentTo, so two values with different system ids can still be
     * equivalent.
     */
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected ID<POType.Perf.TimingInterval> timingIntervalId;
    protected ID<POType.Perf.Task> functionalTaskId;
    protected ID<POType.Perf.Task> startTaskId;
    protected ID<POType.Perf.TrackingGroup> startTrackingGroupId;
    protected ID<POType.Perf.TrackingPoint> startTrackingPointId;
    protected ID<POType.Perf.TrackingPointValue> startTrackingPointValueId;
    protected ID<POType.Perf.Task> endTaskId;
    protected ID<POType.Perf.TrackingGroup> endTrackingGroupId;
    protected ID<POType.Perf.TrackingPoint> endTrackingPointId;
    protected ID<POType.Perf.TrackingPointValue> endTrackingPointValueId;
    protected Timestamp startTime;
    protected Timestamp endTime;
    protected Long duration;
    /**
     * Names of the properties changed since construction or since the last
     * clearLocalModificationState. It is null until the first setter call or clear.
     */
    protected Set<String> changedProperties;

    /**
     * All fifteen properties and changedProperties start null; clonePO fills a fresh instance from
     * this state.
     */
    public TimingIntervalValue()
    {
    }

    /**
     * True if the other value measures the same thing: same interval and functional task, same
     * start and end (tasks, tracking groups, points and point values) and same times.
     */
    public boolean equivalentTo(TimingIntervalValue other)
    {
        // A null other gives false, and the chain stops at the first pair that differs. The fields
        // are read directly, not through getters. Only timingIntervalValueId and systemId are
        // skipped, so two values differing only in duration, say 120 and 121, are not equivalent,
        // while a saved value and its clonePO copy differ only in the skipped id.
        return other != null
            && EqualityUtils.objectsEqual(timingIntervalId, other.timingIntervalId)
            && EqualityUtils.objectsEqual(functionalTaskId, other.functionalTaskId)
            && EqualityUtils.objectsEqual(startTaskId, other.startTaskId)
            && EqualityUtils.objectsEqual(startTrackingGroupId, other.startTrackingGroupId)
            && EqualityUtils.objectsEqual(startTrackingPointId, other.startTrackingPointId)
            && EqualityUtils.objectsEqual(startTrackingPointValueId, other.startTrackingPointValueId)
            && EqualityUtils.objectsEqual(endTaskId, other.endTaskId)
            && EqualityUtils.objectsEqual(endTrackingGroupId, other.endTrackingGroupId)
            && EqualityUtils.objectsEqual(endTrackingPointId, other.endTrackingPointId)
            && EqualityUtils.objectsEqual(endTrackingPointValueId, other.endTrackingPointValueId)
            && EqualityUtils.objectsEqual(startTime, other.startTime)
            && EqualityUtils.objectsEqual(endTime, other.endTime)
            && EqualityUtils.objectsEqual(duration, other.duration);
    }

    public ID<POType.Perf.TimingIntervalValue> getId()
    {
        return getTimingIntervalValueId();
    }

    /**
     * Goes through setTimingIntervalValueId, so setting the id by either path fires the same
     * change and marks timingIntervalValueId modified.
     */
    public void setId(ID<POType.Perf.TimingIntervalValue> newValue)
    {
        setTimingIntervalValueId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.TimingIntervalValue;
    }

    public Collection<String> getPropertyNames()
    {
        // Appends to the collection the superclass returns, in the same order that toXML writes
        // the elements.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TIMING_INTERVAL_VALUE_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_TIMING_INTERVAL_ID);
        result.add(PROPERTY_FUNCTIONAL_TASK_ID);
        result.add(PROPERTY_START_TASK_ID);
        result.add(PROPERTY_START_TRACKING_GROUP_ID);
        result.add(PROPERTY_START_TRACKING_POINT_ID);
        result.add(PROPERTY_START_TRACKING_POINT_VALUE_ID);
        result.add(PROPERTY_END_TASK_ID);
        result.add(PROPERTY_END_TRACKING_GROUP_ID);
        result.add(PROPERTY_END_TRACKING_POINT_ID);
        result.add(PROPERTY_END_TRACKING_POINT_VALUE_ID);
        result.add(PROPERTY_START_TIME);
        result.add(PROPERTY_END_TIME);
        result.add(PROPERTY_DURATION);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Names are checked one by one with equals on the constant; a null or unknown name reaches
        // the superclass, which supplies the value.
        if (PROPERTY_TIMING_INTERVAL_VALUE_ID.equals(propertyName))
            return timingIntervalValueId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_TIMING_INTERVAL_ID.equals(propertyName))
            return timingIntervalId;
        if (PROPERTY_FUNCTIONAL_TASK_ID.equals(propertyName))
            return functionalTaskId;
        if (PROPERTY_START_TASK_ID.equals(propertyName))
            return startTaskId;
        if (PROPERTY_START_TRACKING_GROUP_ID.equals(propertyName))
            return startTrackingGroupId;
        if (PROPERTY_START_TRACKING_POINT_ID.equals(propertyName))
            return startTrackingPointId;
        if (PROPERTY_START_TRACKING_POINT_VALUE_ID.equals(propertyName))
            return startTrackingPointValueId;
        if (PROPERTY_END_TASK_ID.equals(propertyName))
            return endTaskId;
        if (PROPERTY_END_TRACKING_GROUP_ID.equals(propertyName))
            return endTrackingGroupId;
        if (PROPERTY_END_TRACKING_POINT_ID.equals(propertyName))
            return endTrackingPointId;
        if (PROPERTY_END_TRACKING_POINT_VALUE_ID.equals(propertyName))
            return endTrackingPointValueId;
        if (PROPERTY_START_TIME.equals(propertyName))
            return startTime;
        if (PROPERTY_END_TIME.equals(propertyName))
            return endTime;
        if (PROPERTY_DURATION.equals(propertyName))
            return duration;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each match calls the typed setter, so change tracking runs as for a direct call, and returns
     * true. The casts are unchecked, so a value of the wrong class fails here with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TIMING_INTERVAL_VALUE_ID.equals(propertyName))
        {
            setTimingIntervalValueId((ID<POType.Perf.TimingIntervalValue>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
            return true;
        }
        if (PROPERTY_TIMING_INTERVAL_ID.equals(propertyName))
        {
            setTimingIntervalId((ID<POType.Perf.TimingInterval>) propertyValue);
            return true;
        }
        if (PROPERTY_FUNCTIONAL_TASK_ID.equals(propertyName))
        {
            setFunctionalTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_START_TASK_ID.equals(propertyName))
        {
            setStartTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_START_TRACKING_GROUP_ID.equals(propertyName))
        {
            setStartTrackingGroupId((ID<POType.Perf.TrackingGroup>) propertyValue);
            return true;
        }
        if (PROPERTY_START_TRACKING_POINT_ID.equals(propertyName))
        {
            setStartTrackingPointId((ID<POType.Perf.TrackingPoint>) propertyValue);
            return true;
        }
        if (PROPERTY_START_TRACKING_POINT_VALUE_ID.equals(propertyName))
        {
            setStartTrackingPointValueId((ID<POType.Perf.TrackingPointValue>) propertyValue);
            return true;
        }
        if (PROPERTY_END_TASK_ID.equals(propertyName))
        {
            setEndTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_END_TRACKING_GROUP_ID.equals(propertyName))
        {
            setEndTrackingGroupId((ID<POType.Perf.TrackingGroup>) propertyValue);
            return true;
        }
        if (PROPERTY_END_TRACKING_POINT_ID.equals(propertyName))
        {
            setEndTrackingPointId((ID<POType.Perf.TrackingPoint>) propertyValue);
            return true;
        }
        if (PROPERTY_END_TRACKING_POINT_VALUE_ID.equals(propertyName))
        {
            setEndTrackingPointValueId((ID<POType.Perf.TrackingPointValue>) propertyValue);
            return true;
        }
        if (PROPERTY_START_TIME.equals(propertyName))
        {
            // Needs a java.sql.Timestamp; a plain java.util.Date fails the cast.
            setStartTime((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_END_TIME.equals(propertyName))
        {
            setEndTime((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_DURATION.equals(propertyName))
        {
            // Needs a Long: an Integer such as 120 is not widened and the cast throws.
            setDuration((Long) propertyValue);
            return true;
        }
        // Unhandled names pass to the superclass, whose return value tells the caller whether
        // anything was set.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        // The superclass resets its own state first; then the new empty set makes every property
        // report as unmodified.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Marks the name when either value is null or equals says they differ. Setting startTime
        // to an equal Timestamp (equal to the nanosecond) is not marked, but replacing null with
        // null is.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // The lazy creation covers objects that have never been cleared, such as fresh ones from
        // the constructor.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // False while changedProperties is still null, that is before any setter call or clear.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.TimingIntervalValue> getTimingIntervalValueId()
    {
        return timingIntervalValueId;
    }

    public void setTimingIntervalValueId(ID<POType.Perf.TimingIntervalValue> newValue)
    {
        ID<POType.Perf.TimingIntervalValue> oldValue = timingIntervalValueId;
        timingIntervalValueId = newValue;
        // The field already holds newValue when firePropertyChange runs, so anything reading the
        // property during that call sees the new value.
        firePropertyChange(PROPERTY_TIMING_INTERVAL_VALUE_ID, oldValue, newValue);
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

    public ID<POType.Perf.TimingInterval> getTimingIntervalId()
    {
        return timingIntervalId;
    }

    public void setTimingIntervalId(ID<POType.Perf.TimingInterval> newValue)
    {
        ID<POType.Perf.TimingInterval> oldValue = timingIntervalId;
        timingIntervalId = newValue;
        // The id is stored exactly as given; this root object has no parent object to derive it
        // from.
        firePropertyChange(PROPERTY_TIMING_INTERVAL_ID, oldValue, newValue);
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

    public ID<POType.Perf.Task> getStartTaskId()
    {
        return startTaskId;
    }

    public void setStartTaskId(ID<POType.Perf.Task> newValue)
    {
        ID<POType.Perf.Task> oldValue = startTaskId;
        startTaskId = newValue;
        firePropertyChange(PROPERTY_START_TASK_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingGroup> getStartTrackingGroupId()
    {
        return startTrackingGroupId;
    }

    public void setStartTrackingGroupId(ID<POType.Perf.TrackingGroup> newValue)
    {
        ID<POType.Perf.TrackingGroup> oldValue = startTrackingGroupId;
        startTrackingGroupId = newValue;
        firePropertyChange(PROPERTY_START_TRACKING_GROUP_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingPoint> getStartTrackingPointId()
    {
        return startTrackingPointId;
    }

    public void setStartTrackingPointId(ID<POType.Perf.TrackingPoint> newValue)
    {
        ID<POType.Perf.TrackingPoint> oldValue = startTrackingPointId;
        startTrackingPointId = newValue;
        firePropertyChange(PROPERTY_START_TRACKING_POINT_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingPointValue> getStartTrackingPointValueId()
    {
        return startTrackingPointValueId;
    }

    public void setStartTrackingPointValueId(ID<POType.Perf.TrackingPointValue> newValue)
    {
        ID<POType.Perf.TrackingPointValue> oldValue = startTrackingPointValueId;
        startTrackingPointValueId = newValue;
        firePropertyChange(PROPERTY_START_TRACKING_POINT_VALUE_ID, oldValue, newValue);
    }

    public ID<POType.Perf.Task> getEndTaskId()
    {
        return endTaskId;
    }

    public void setEndTaskId(ID<POType.Perf.Task> newValue)
    {
        ID<POType.Perf.Task> oldValue = endTaskId;
        endTaskId = newValue;
        firePropertyChange(PROPERTY_END_TASK_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingGroup> getEndTrackingGroupId()
    {
        return endTrackingGroupId;
    }

    public void setEndTrackingGroupId(ID<POType.Perf.TrackingGroup> newValue)
    {
        ID<POType.Perf.TrackingGroup> oldValue = endTrackingGroupId;
        endTrackingGroupId = newValue;
        firePropertyChange(PROPERTY_END_TRACKING_GROUP_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingPoint> getEndTrackingPointId()
    {
        return endTrackingPointId;
    }

    public void setEndTrackingPointId(ID<POType.Perf.TrackingPoint> newValue)
    {
        ID<POType.Perf.TrackingPoint> oldValue = endTrackingPointId;
        endTrackingPointId = newValue;
        firePropertyChange(PROPERTY_END_TRACKING_POINT_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingPointValue> getEndTrackingPointValueId()
    {
        return endTrackingPointValueId;
    }

    public void setEndTrackingPointValueId(ID<POType.Perf.TrackingPointValue> newValue)
    {
        ID<POType.Perf.TrackingPointValue> oldValue = endTrackingPointValueId;
        endTrackingPointValueId = newValue;
        firePropertyChange(PROPERTY_END_TRACKING_POINT_VALUE_ID, oldValue, newValue);
    }

    public Timestamp getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Timestamp newValue)
    {
        Timestamp oldValue = startTime;
        startTime = newValue;
        firePropertyChange(PROPERTY_START_TIME, oldValue, newValue);
    }

    public Timestamp getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Timestamp newValue)
    {
        Timestamp oldValue = endTime;
        endTime = newValue;
        firePropertyChange(PROPERTY_END_TIME, oldValue, newValue);
    }

    public Long getDuration()
    {
        return duration;
    }

    public void setDuration(Long newValue)
    {
        Long oldValue = duration;
        duration = newValue;
        // Setting duration does not touch startTime or endTime, and nothing here checks that it
        // agrees with them.
        firePropertyChange(PROPERTY_DURATION, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Lists every property as name(modified) = value, for example duration(false) = 120, then
        // appends the superclass's text; a null value prints as null.
        buf.append(PROPERTY_TIMING_INTERVAL_VALUE_ID + "(" + isPropertyModified(PROPERTY_TIMING_INTERVAL_VALUE_ID) + ") = " + timingIntervalValueId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_TIMING_INTERVAL_ID + "(" + isPropertyModified(PROPERTY_TIMING_INTERVAL_ID) + ") = " + timingIntervalId);
        buf.append(", " + PROPERTY_FUNCTIONAL_TASK_ID + "(" + isPropertyModified(PROPERTY_FUNCTIONAL_TASK_ID) + ") = " + functionalTaskId);
        buf.append(", " + PROPERTY_START_TASK_ID + "(" + isPropertyModified(PROPERTY_START_TASK_ID) + ") = " + startTaskId);
        buf.append(", " + PROPERTY_START_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_START_TRACKING_GROUP_ID) + ") = " + startTrackingGroupId);
        buf.append(", " + PROPERTY_START_TRACKING_POINT_ID + "(" + isPropertyModified(PROPERTY_START_TRACKING_POINT_ID) + ") = " + startTrackingPointId);
        buf.append(", " + PROPERTY_START_TRACKING_POINT_VALUE_ID + "(" + isPropertyModified(PROPERTY_START_TRACKING_POINT_VALUE_ID) + ") = " + startTrackingPointValueId);
        buf.append(", " + PROPERTY_END_TASK_ID + "(" + isPropertyModified(PROPERTY_END_TASK_ID) + ") = " + endTaskId);
        buf.append(", " + PROPERTY_END_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_END_TRACKING_GROUP_ID) + ") = " + endTrackingGroupId);
        buf.append(", " + PROPERTY_END_TRACKING_POINT_ID + "(" + isPropertyModified(PROPERTY_END_TRACKING_POINT_ID) + ") = " + endTrackingPointId);
        buf.append(", " + PROPERTY_END_TRACKING_POINT_VALUE_ID + "(" + isPropertyModified(PROPERTY_END_TRACKING_POINT_VALUE_ID) + ") = " + endTrackingPointValueId);
        buf.append(", " + PROPERTY_START_TIME + "(" + isPropertyModified(PROPERTY_START_TIME) + ") = " + startTime);
        buf.append(", " + PROPERTY_END_TIME + "(" + isPropertyModified(PROPERTY_END_TIME) + ") = " + endTime);
        buf.append(", " + PROPERTY_DURATION + "(" + isPropertyModified(PROPERTY_DURATION) + ") = " + duration);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Appends one child element per property under root, in getPropertyNames order, then calls
        // the superclass to add its own elements.
        root.addContent(createElementWithContent(PROPERTY_TIMING_INTERVAL_VALUE_ID, timingIntervalValueId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_TIMING_INTERVAL_ID, timingIntervalId));
        root.addContent(createElementWithContent(PROPERTY_FUNCTIONAL_TASK_ID, functionalTaskId));
        root.addContent(createElementWithContent(PROPERTY_START_TASK_ID, startTaskId));
        root.addContent(createElementWithContent(PROPERTY_START_TRACKING_GROUP_ID, startTrackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_START_TRACKING_POINT_ID, startTrackingPointId));
        root.addContent(createElementWithContent(PROPERTY_START_TRACKING_POINT_VALUE_ID, startTrackingPointValueId));
        root.addContent(createElementWithContent(PROPERTY_END_TASK_ID, endTaskId));
        root.addContent(createElementWithContent(PROPERTY_END_TRACKING_GROUP_ID, endTrackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_END_TRACKING_POINT_ID, endTrackingPointId));
        root.addContent(createElementWithContent(PROPERTY_END_TRACKING_POINT_VALUE_ID, endTrackingPointValueId));
        root.addContent(createElementWithContent(PROPERTY_START_TIME, startTime));
        root.addContent(createElementWithContent(PROPERTY_END_TIME, endTime));
        root.addContent(createElementWithContent(PROPERTY_DURATION, duration));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.TimingIntervalValue> clonePO() throws AlraNoException
    {
        TimingIntervalValue cloning = new TimingIntervalValue();
        // Each property after the versioning context is copied through its setter. Because the
        // clone's old values are null, every copied name lands in its changedProperties, including
        // names whose copied value is null.
        cloning.setVersioningContext(getVersioningContext());
        // systemId is copied even though equivalentTo ignores it, so the copy stays in the same
        // system.
        cloning.setSystemId(this.systemId);
        cloning.setTimingIntervalId(this.timingIntervalId);
        cloning.setFunctionalTaskId(this.functionalTaskId);
        cloning.setStartTaskId(this.startTaskId);
        cloning.setStartTrackingGroupId(this.startTrackingGroupId);
        cloning.setStartTrackingPointId(this.startTrackingPointId);
        cloning.setStartTrackingPointValueId(this.startTrackingPointValueId);
        cloning.setEndTaskId(this.endTaskId);
        cloning.setEndTrackingGroupId(this.endTrackingGroupId);
        cloning.setEndTrackingPointId(this.endTrackingPointId);
        cloning.setEndTrackingPointValueId(this.endTrackingPointValueId);
        // The same Timestamp objects are shared with the original, so changing one in place, for
        // example with setTime, shows in both. duration is copied as is, not recomputed from the
        // times.
        cloning.setStartTime(this.startTime);
        cloning.setEndTime(this.endTime);
        cloning.setDuration(this.duration);
        // Set after all the properties, so the copy's record state is new; it differs from the
        // original in its missing id and in its record state.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
