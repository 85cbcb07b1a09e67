package com.alvilin.client.persistence.tracking;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The values of the tracked fields recorded at one pass through a tracking point. It is not saved
 * as a PO: the data loader writes it as one row of the tracking group's table, with the ids below
 * as the fixed columns and one column per tracked field (looked up by field name).
 */
public class TrackedValue implements Serializable
{
    /**
     * For serialization to succeed, every object stored with setFieldValue must also be
     * Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The setters only assign. Nothing here records changes the way the POs do.
     */
    private ID<POType.Perf.TrackingPointValue> trackingPointValueId;
    private ID<POType.Perf.SystemDefinition> systemId;
    private ID<POType.Perf.TrackingGroup> trackingGroupId;
    private ID<POType.Perf.TrackingPoint> trackingPointId;
    private ID<POType.Perf.Task> taskId;
    private ID<POType.Perf.Task> functionalTaskId;
    private Timestamp timeStamp;
    private ID<POType.Snapshot> snapshotId;
    /** field value by tracked field name */
    private final Map<String, Object> fieldValues = CollectionsFactory.newHashMap();

    public ID<POType.Perf.TrackingPointValue> getTrackingPointValueId()
    {
        return trackingPointValueId;
    }

    public void setTrackingPointValueId(ID<POType.Perf.TrackingPointValue> trackingPointValueId)
    {
        this.trackingPointValueId = trackingPointValueId;
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public void setSystemId(ID<POType.Perf.SystemDefinition> systemId)
    {
        this.systemId = systemId;
    }

    public ID<POType.Perf.TrackingGroup> getTrackingGroupId()
    {
        return trackingGroupId;
    }

    public void setTrackingGroupId(ID<POType.Perf.TrackingGroup> trackingGroupId)
    {
        this.trackingGroupId = trackingGroupId;
    }

    public ID<POType.Perf.TrackingPoint> getTrackingPointId()
    {
        return trackingPointId;
    }

    public void setTrackingPointId(ID<POType.Perf.TrackingPoint> trackingPointId)
    {
        this.trackingPointId = trackingPointId;
    }

    public ID<POType.Perf.Task> getTaskId()
    {
        return taskId;
    }

    public void setTaskId(ID<POType.Perf.Task> taskId)
    {
        this.taskId = taskId;
    }

    public ID<POType.Perf.Task> getFunctionalTaskId()
    {
        return functionalTaskId;
    }

    public void setFunctionalTaskId(ID<POType.Perf.Task> functionalTaskId)
    {
        this.functionalTaskId = functionalTaskId;
    }

    public Timestamp getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(Timestamp timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    /**
     * The value of the tracked field of this name, or null if none was recorded.
     */
    public Object getFieldValue(String fieldName)
    {
        // Null also when null was stored for this name. Names must match exactly.
        return fieldValues.get(fieldName);
    }

    public void setFieldValue(String fieldName, Object value)
    {
        // A second value for the same field name replaces the first.
        fieldValues.put(fieldName, value);
    }

    public String toString()
    {
        // systemId, functionalTaskId and snapshotId are not shown.
        return "TrackedValue(trackingPointValueId=" + trackingPointValueId + ", trackingGroupId=" + trackingGroupId
                + ", trackingPointId=" + trackingPointId + ", taskId=" + taskId + ", timeStamp=" + timeStamp + ", fields=" + fieldValues + ")";
    }
}
