/*
 * Collects row counts for a fixed set of performance tables as int properties with plain getters
 * and setters, plus counts for any number of views in a map that keeps the order names were first
 * added. The object is Serializable, so all fields, the map included, are written with it.
 */
package com.alvilin.server.tracking.statistics;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The number of rows in each performance data table and view, as reported by the statistics
 * service.
 */
public class RecordCounts implements Serializable {

    /**
     * With this id fixed, a stream written before a field was added still reads, leaving that
     * field at zero.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each table count starts at zero and stays there until its setter runs, so zero can mean an
     * empty table or a count never set; nothing stops a negative value.
     */
    private int systemCount;
    private int trackingGroupCount;
    private int trackingPointCount;
    private int trackedFieldCount;
    private int trackedFieldUseCount;
    private int timingIntervalCount;
    private int timingIntervalBoundsCount;
    private int taskCount;
    private int timingIntervalValueCount;
    private int trackingPointValueCount;
    /** Row counts by view name, in the order they were added. */
    private final Map<String, Integer> viewCounts = new LinkedHashMap<String, Integer>();

    public int getSystemCount() { return systemCount; }
    public void setSystemCount(int systemCount) { this.systemCount = systemCount; }

    public int getTrackingGroupCount() { return trackingGroupCount; }
    public void setTrackingGroupCount(int trackingGroupCount) { this.trackingGroupCount = trackingGroupCount; }

    public int getTrackingPointCount() { return trackingPointCount; }
    public void setTrackingPointCount(int trackingPointCount) { this.trackingPointCount = trackingPointCount; }

    public int getTrackedFieldCount() { return trackedFieldCount; }
    public void setTrackedFieldCount(int trackedFieldCount) { this.trackedFieldCount = trackedFieldCount; }

    public int getTrackedFieldUseCount() { return trackedFieldUseCount; }
    public void setTrackedFieldUseCount(int trackedFieldUseCount) { this.trackedFieldUseCount = trackedFieldUseCount; }

    public int getTimingIntervalCount() { return timingIntervalCount; }
    public void setTimingIntervalCount(int timingIntervalCount) { this.timingIntervalCount = timingIntervalCount; }

    public int getTimingIntervalBoundsCount() { return timingIntervalBoundsCount; }
    public void setTimingIntervalBoundsCount(int timingIntervalBoundsCount) { this.timingIntervalBoundsCount = timingIntervalBoundsCount; }

    public int getTaskCount() { return taskCount; }
    public void setTaskCount(int taskCount) { this.taskCount = taskCount; }

    public int getTimingIntervalValueCount() { return timingIntervalValueCount; }
    public void setTimingIntervalValueCount(int timingIntervalValueCount) { this.timingIntervalValueCount = timingIntervalValueCount; }

    public int getTrackingPointValueCount() { return trackingPointValueCount; }
    public void setTrackingPointValueCount(int trackingPointValueCount) { this.trackingPointValueCount = trackingPointValueCount; }

    /**
     * Adding a name already present replaces its count but keeps its first position: adding "A"=3,
     * "B"=5, then "A"=7 yields A=7, B=5 in that order.
     */
    public void addViewCount(String viewName, int count) {
        viewCounts.put(viewName, Integer.valueOf(count));
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes alter this object's view counts.
     */
    public Map<String, Integer> getViewCounts() {
        return viewCounts;
    }
}
