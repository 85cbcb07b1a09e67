package com.alvilin.server.tracking.dataloader;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.client.persistence.tracking.TimingIntervalBound;
import com.alvilin.client.persistence.tracking.TimingIntervalFactory;
import com.alvilin.client.persistence.tracking.TimingIntervalValue;
import com.alvilin.client.persistence.tracking.TimingIntervalValueFactory;
import com.alvilin.client.persistence.tracking.TrackingPointValue;
import com.alvilin.client.persistence.tracking.TrackingPointValueFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * TimingIntervalBuilder builds timing intervals for a given functional task.
 * <p/>
 * A TimingInterval defines an interval of time.  A TimingIntervalBound defines
 * the starting and ending bounds of a TimingInterval.  The bounds are defined
 * using a tracking point and a bound type.  The bound types are early and
 * late.
 * <p/>
 * Early chooses the earliest occurrence of the tracking point.  Late chooses
 * the latest occurrence of the tracking point.
 * <p/>
 * A TimingIntervalValue represents the timing values associated with a
 * timing interval for a given functional task ID, i.e, a task instance.
 * <p/>
 * TimingIntervalBuilder does not blindly delete all timing interval values
 * associated with a functional task ID.  Instead, it synchronizes the newly
 * computed timing interval values with the ones in the database, removing
 * and saving only the records that differ.
 * <p/>
 * TimingIntervalBuilder uses several instrumentation points for tracing
 * performance.
 * <ul>
 *   <li>timingIntervalBuilder - build(ID&lt;Task&gt;, List&lt;ID&lt;TrackingPoint&gt;&gt;)</li>
 *   <li>timingIntervalBuilderStep0 - find possible timing intervals</li>
 *   <li>timingIntervalBuilderStep1 - find point values</li>
 *   <li>timingIntervalBuilderStep2 - find interval values</li>
 *   <li>timingIntervalBuilderStep3 - compute new interval values</li>
 *   <li>timingIntervalBuilderStep4 - synchronize with database</li>
 * </ul>
 */
public class TimingIntervalBuilder {
    private static final Logger log = Logger.getLogger(TimingIntervalBuilder.class);

    /**
     * The given functional task ID.
     */
    private ID<POType.Perf.Task> functionalTaskId;

    /**
     * The list of tracking point IDs.
     */
    private List<ID<POType.Perf.TrackingPoint>> trackingPointIds;

    /**
     * The list of possible TimingInterval instances for the collections of
     * tracking point IDs.
     */
    private List<TimingInterval> possibleTimingIntervals;

    /**
     * The set of possible TimingInterval IDs.
     */
    private Set<ID<POType.Perf.TimingInterval>> possibleTimingIntervalIds;

    /**
     * The list of TrackingPointValue instances for the given functional task ID.
     */
    private List<TrackingPointValue> trackingPointValues;

    /**
     * The map of current TimingIntervalValue instances grouped by TimingInterval ID.
     */
    private Map<ID<POType.Perf.TimingInterval>, List<TimingIntervalValue>> currentTimingIntervalValuesByTimingIntervalId;

    /**
     * The map of the new TimingIntervalValue instances.
     */
    private Map<ID<POType.Perf.TimingInterval>, List<TimingIntervalValue>> newTimingIntervalValuesByTimingIntervalId;

    /**
     * The TimingInterval instance used to compute the current timing interval
     * value.
     */
    private TimingInterval currentTimingInterval;

    /**
     * The current TimingIntervalValue instance.
     */
    private TimingIntervalValue currentTimingIntervalValue;

    /**
     * A flag to indicate an open interval.
     */
    private boolean openInterval;

    /**
     * Default constructor is empty.
     */
    public TimingIntervalBuilder() {
        // empty
    }

    /**
     * Builds timing interval values for the given functional task ID using the tracking point IDs.
     *
     * @param functionalTaskId the given functional task ID.
     * @throws com.alvilin.core.AlraNoException
     *
     */
    public void build(ID<POType.Perf.Task> functionalTaskId, List<ID<POType.Perf.TrackingPoint>> trackingPointIds)
            throws AlraNoException {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("build(" + functionalTaskId + ", " + trackingPointIds + ")");
        }

        // Performance tracing.
        int period = PerformanceServerInstrumentations.timingIntervalBuilder.begin();
        // Every step's end call runs in a finally block, so timing is recorded even on an early
        // return or an exception.
        try {
            // Store parameters.
            this.functionalTaskId = functionalTaskId;
            this.trackingPointIds = trackingPointIds;

            // Step 0: find possible timing intervals.
            int stepPeriod = PerformanceServerInstrumentations.timingIntervalBuilderStep0.begin();
            try {
                findPossibleTimingIntervals();
                // With no intervals there is nothing to compute or sync, so existing stored values
                // are left as they are rather than removed.
                if (possibleTimingIntervals.isEmpty()) {
                    return;
                }
            } finally {
                PerformanceServerInstrumentations.timingIntervalBuilderStep0.end(stepPeriod);
            }

            // Step 1: find tracking point values.
            stepPeriod = PerformanceServerInstrumentations.timingIntervalBuilderStep1.begin();
            try {
                findTrackingPointValues();
            } finally {
                PerformanceServerInstrumentations.timingIntervalBuilderStep1.end(stepPeriod);
            }

            // Step 2: find timing interval values for the given functional task ID.
            stepPeriod = PerformanceServerInstrumentations.timingIntervalBuilderStep2.begin();
            try {
                findTimingIntervalValues();
            } finally {
                PerformanceServerInstrumentations.timingIntervalBuilderStep2.end(stepPeriod);
            }

            // Step 3: compute timing interval values.
            stepPeriod = PerformanceServerInstrumentations.timingIntervalBuilderStep3.begin();
            try {
                // Initialize new map of TimingIntervalValue instances.
                newTimingIntervalValuesByTimingIntervalId = CollectionsFactory.newHashMap();

                // Process timing intervals.
                for (TimingInterval possibleTimingInterval : possibleTimingIntervals) {
                    // Store current timing interval.
                    currentTimingInterval = possibleTimingInterval;

                    // Reset current timing interval value.
                    currentTimingIntervalValue = null;

                    // Reset open interval - the current value must be open if it exists.
                    openInterval = true;

                    // Process tracking point values.
                    for (TrackingPointValue trackingPointValue : trackingPointValues) {
                        // Each possible interval scans the whole tracking point value list again
                        // from scratch. The result depends on the order the factory returns the
                        // values in.
                        processTrackingPointValue(trackingPointValue);
                    }

                    // Close any remaining interval values.
                    if (currentTimingIntervalValue != null &&
                            !openInterval) {
                        // An interval still open at the end, with a start and no end, is dropped
                        // and never stored. Only one with an end (closed) is kept here.
                        closeTimingIntervalValue();
                    }
                }
            } finally {
                PerformanceServerInstrumentations.timingIntervalBuilderStep3.end(stepPeriod);
            }

            // Step 4: synchronize with database.
            stepPeriod = PerformanceServerInstrumentations.timingIntervalBuilderStep4.begin();
            try {
                synchronizeWithDatabase();
            } finally {
                PerformanceServerInstrumentations.timingIntervalBuilderStep4.end(stepPeriod);
            }
        } finally {
            PerformanceServerInstrumentations.timingIntervalBuilder.end(period);
        }
    }

    /**
     * Finds the possible timing intervals for the given tracking point IDs.
     * @throws com.alvilin.core.AlraNoException
     *
     */
    private void findPossibleTimingIntervals()
            throws AlraNoException {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("findPossibleTimingIntervals()");
        }

        // Get all possible timing intervals.
        possibleTimingIntervals =
                TimingIntervalFactory.getInstance().findUsingTrackingPoints(trackingPointIds);

        // Load the timing interval IDs into a Set.
        possibleTimingIntervalIds = CollectionsFactory.newHashSet();
        for (TimingInterval timingInterval : possibleTimingIntervals) {
            possibleTimingIntervalIds.add(timingInterval.getTimingIntervalId());
        }

        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("findPossibleTimingIntervals - found " + possibleTimingIntervals.size());
        }
    }

    /**
     * Finds all of the tracking point values for this functional task.
     * @throws com.alvilin.core.AlraNoException
     *
     */
    private void findTrackingPointValues()
            throws AlraNoException {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("findTrackingPointValues()");
        }

        // Get all tracking point values for this functional task ID.
        trackingPointValues =
                TrackingPointValueFactory.getInstance().
                        findByFunctionalTaskId(functionalTaskId);

        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("Found " + trackingPointValues.size() +
                    " tracking point values for functional task ID " +
                    functionalTaskId);
        }
    }

    /**
     * Find any timing interval values for this functional task.
     * @throws com.alvilin.core.AlraNoException
     *
     */
    private void findTimingIntervalValues()
            throws AlraNoException {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("findTimingIntervalValues()");
        }

        // Get all timing interval values for this functional task ID.
        List<TimingIntervalValue> timingIntervalValues =
                TimingIntervalValueFactory.getInstance().
                        findByFunctionalIdAndTimingIntervalId(functionalTaskId,
                                possibleTimingIntervalIds);

        // Build the map of current timing interval values and associate them
        // with the timing interval ID.
        currentTimingIntervalValuesByTimingIntervalId =
                CollectionsFactory.newHashMap();
        for (TimingIntervalValue timingIntervalValue : timingIntervalValues) {
            // Stored values are grouped by interval ID so synchronizeWithDatabase can compare them
            // with the new ones for each interval.
            updateTimingIntervalValuesMap(currentTimingIntervalValuesByTimingIntervalId, timingIntervalValue);
        }
    }

    /**
     * Updates the given TimingIntervalValue map with the given TimingIntervalValue.
     * @param map the given TimingIntervalValue map.
     * @param timingIntervalValue the given TimingIntervalValue.
     */
    private void updateTimingIntervalValuesMap(
            Map<ID<POType.Perf.TimingInterval>, List<TimingIntervalValue>> map,
            TimingIntervalValue timingIntervalValue) {
        // Get the timing interval ID for this timing interval value.
        ID<POType.Perf.TimingInterval> timingIntervalId =
                timingIntervalValue.getTimingIntervalId();

        // Check if the map has timing interval values for this timing
        // interval ID.  If the map does not have timing interval values
        // for this timing interval ID, then create a new list and add
        // it to the map.
        List<TimingIntervalValue> values = map.get(timingIntervalId);
        if (values == null) {
            values = CollectionsFactory.newArrayList();
            map.put(timingIntervalId, values);
        }

        // Add this value into the list.
        values.add(timingIntervalValue);
    }

    /**
     * Processes the given tracking point value for the current timing interval
     * and the current timing interval value, if one exists.  If there is no
     * current timing interval value for the current timing interval, then
     * process the tracking point value as a potential new interval.
     *
     * @param trackingPointValue the given tracking point value.
     */
    private void processTrackingPointValue(TrackingPointValue trackingPointValue) {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("processTrackingPointValue(" + trackingPointValue + ")");
        }

        // Process according to current timing interval value status.
        if (currentTimingIntervalValue == null) {
            noCurrentTimingIntervalValue(trackingPointValue);
        } else {
            isCurrentTimingIntervalValue(trackingPointValue);
        }
    }

    /**
     * Checks if the given tracking point is the start of an open bound.
     * @param trackingPointValue the given tracking point value.
     */
    private void noCurrentTimingIntervalValue(TrackingPointValue trackingPointValue) {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("noCurrentTimingIntervalValue(" + trackingPointValue + ")");
        }

        // The tracking point value may be the start of an interval value.
        // Check if there is a starting bound for this tracking point.
        TimingIntervalBound startBound = currentTimingInterval.findStartingBound(trackingPointValue.getTrackingPointId());

        // Debugging.
        if (log.isDebugEnabled()) {
            if (startBound == null) {
                log.debug("startBound is null");
            } else {
                log.debug("startBound.getDeleted() = " + startBound.getArchived());
            }
        }

        // Only a start bound with no archived mark opens a value. An archived start bound is
        // ignored here, as it is in isCurrentClosedTimingIntervalValue.
        if (startBound != null &&
                startBound.getArchived() == null) {
            // Create a new timing interval value and open it.
            openTimingIntervalValue(trackingPointValue);
        }
    }

    /**
     * Checks if the given tracking point value belongs to the current interval
     * and processes it accordingly.
     * @param trackingPointValue the given tracking point value.
     */
    private void isCurrentTimingIntervalValue(TrackingPointValue trackingPointValue) {
        if (openInterval) {
            isCurrentOpenTimingIntervalValue(trackingPointValue);
        } else {
            isCurrentClosedTimingIntervalValue(trackingPointValue);
        }
    }

    /**
     * Processes the open interval using the tracking point value.
     * @param trackingPointValue the given tracking point value.
     */
    private void isCurrentOpenTimingIntervalValue(TrackingPointValue trackingPointValue) {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("isCurrentOpenTimingIntervalValue(" + trackingPointValue + ")");
        }

        // Get the tracking point ID.
        ID<POType.Perf.TrackingPoint> trackingPointId = trackingPointValue.getTrackingPointId();

        // If the current timing interval start bound is a late bound check
        // to see if the given tracking point is a starting tracking point.
        // If it is, then update the start time and tracking point values
        // in current timing interval value.
        if (currentTimingInterval.getStartBound().equals(TimingInterval.LATEST_TYPE)) {
            // With a latest-type start, each later start point moves the start forward while the
            // value is open. The return stops that same point also being read as an end.
            TimingIntervalBound startBound = currentTimingInterval.findStartingBound(trackingPointId);
            if (startBound != null &&
                    startBound.getArchived() == null) {
                updateTimingIntervalValueStart(trackingPointValue);
                return;
            }
        }

        // Check if there is an end bound for this tracking point.
        TimingIntervalBound endBound = currentTimingInterval.findEndingBound(trackingPointId);

        // Debugging.
        if (log.isDebugEnabled()) {
            if (endBound == null) {
                log.debug("endBound is null");
            } else {
                log.debug("endBound.getArchived() = " + endBound.getArchived());
            }
        }

        // Each end point moves the end forward and marks the value closed. With an earliest-type
        // end the value is stored now, so later end points cannot extend it.
        if (endBound != null &&
                endBound.getArchived() == null) {
            // Update end time and tracking point values.
            updateTimingIntervalValueEnd(trackingPointValue);

            // If the current timing interval end bound is an earliest bound,
            // then close this interval value.
            if (currentTimingInterval.getEndBound().equals(TimingInterval.EARLIEST_TYPE)) {
                // Storing here sets currentTimingIntervalValue back to null, so the next start
                // point opens a fresh value.
                closeTimingIntervalValue();
            }
        }
    }

    /**
     * Processes the closed interval using the tracking point value.
     * @param trackingPointValue the given tracking point value.
     */
    private void isCurrentClosedTimingIntervalValue(TrackingPointValue trackingPointValue) {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("isCurrentClosedTimingIntervalValue(" + trackingPointValue + ")");
        }

        // Get the tracking point ID.
        ID<POType.Perf.TrackingPoint> trackingPointId = trackingPointValue.getTrackingPointId();

        // Check if there is an end bound for this tracking point.
        TimingIntervalBound endBound =
                currentTimingInterval.findEndingBound(trackingPointId);
        // Once the value is closed, any further end point pushes the end later. Archived end
        // bounds are filtered out here, as in the open state.
        if (endBound != null &&
                endBound.getArchived() == null) {
            // Update the end-times and tracking point values.
            updateTimingIntervalValueEnd(trackingPointValue);
            return;
        }

        // Check if there is a start bound for this tracking point.
        TimingIntervalBound startBound =
                currentTimingInterval.findStartingBound(trackingPointId);
        // A start point after the value has closed stores the finished value and then begins a new
        // one. That is how one task gets several values for the same interval.
        if (startBound != null &&
                startBound.getArchived() == null) {
            // Close the current timing interval value and create a
            // new timing interval value, since we have a starting
            // interval bound.
            closeTimingIntervalValue();
            openTimingIntervalValue(trackingPointValue);
        }
    }

    /**
     * Creates a new current timing interval value and opens it using the
     * tracking point value.
     * @param startTrackingPointValue the given tracking point values.
     */
    private void openTimingIntervalValue(TrackingPointValue startTrackingPointValue) {
        // Unsaved timing interval value.
        currentTimingIntervalValue =
                TimingIntervalValueFactory.getInstance().createTimingIntervalValue();

        // Store system/timing interval/functional task ID.
        currentTimingIntervalValue.setSystemId(currentTimingInterval.getSystemId());
        currentTimingIntervalValue.setTimingIntervalId(currentTimingInterval.getTimingIntervalId());
        currentTimingIntervalValue.setFunctionalTaskId(startTrackingPointValue.getFunctionalTaskId());

        // Update the start times and tracking/tracking point values IDs.
        // This will set the open interval to true.
        updateTimingIntervalValueStart(startTrackingPointValue);
    }

    /**
     * Updates the start values of the current interval value.
     * @param startTrackingPointValue the given tracking point values.
     */
    private void updateTimingIntervalValueStart(TrackingPointValue startTrackingPointValue) {
        // Update times and tracking/tracking point values IDs.
        currentTimingIntervalValue.setStartTime(startTrackingPointValue.getTimeStamp());
        currentTimingIntervalValue.setStartTaskId(startTrackingPointValue.getTaskId());
        currentTimingIntervalValue.setStartTrackingGroupId(startTrackingPointValue.getTrackingGroupId());
        currentTimingIntervalValue.setStartTrackingPointId(startTrackingPointValue.getTrackingPointId());
        currentTimingIntervalValue.setStartTrackingPointValueId(startTrackingPointValue.getTrackingPointValueId());

        // Set this interval to be open.
        openInterval = true;
    }


    /**
     * Updates the end values of the current interval value.
     * @param endTrackingPointValue the given tracking point values.
     */
    private void updateTimingIntervalValueEnd(TrackingPointValue endTrackingPointValue) {
        // Update time and tracking and tracking point values IDs.
        currentTimingIntervalValue.setEndTime(endTrackingPointValue.getTimeStamp());
        currentTimingIntervalValue.setEndTaskId(endTrackingPointValue.getTaskId());
        currentTimingIntervalValue.setEndTrackingGroupId(endTrackingPointValue.getTrackingGroupId());
        currentTimingIntervalValue.setEndTrackingPointId(endTrackingPointValue.getTrackingPointId());
        currentTimingIntervalValue.setEndTrackingPointValueId(endTrackingPointValue.getTrackingPointValueId());

        // Set this interval to be closed.
        openInterval = false;
    }

    /**
     * Closes the current interval value and stores it.
     */
    private void closeTimingIntervalValue() {
        // Compute the duration in milliseconds from the whole seconds of each
        // time stamp plus the milliseconds taken from its nanoseconds.
        long endTime = currentTimingIntervalValue.getEndTime().getTime() / 1000 * 1000 +
                                             currentTimingIntervalValue.getEndTime().getNanos() / 1000000;
        // Whole seconds are taken from getTime() and the fraction from getNanos(), so each stamp
        // counts its sub-second part once. Example: 1500 ms and 300000000 ns give 1000 + 300 =
        // 1300 ms.
        long startTime = currentTimingIntervalValue.getStartTime().getTime() / 1000 * 1000 +
                                               currentTimingIntervalValue.getStartTime().getNanos() / 1000000;
        // Duration is end minus start in milliseconds, and it is negative if the end stamp sorts
        // before the start stamp.
        currentTimingIntervalValue.setDuration(endTime - startTime);

        // Temporarily store this interval value.
        updateTimingIntervalValuesMap(newTimingIntervalValuesByTimingIntervalId, currentTimingIntervalValue);

        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("closeTimingIntervalValue() currentTimingIntervalValue " + currentTimingIntervalValue);
        }

        // Get rid of the current interval value.
        currentTimingIntervalValue = null;
        // The open flag goes back to true so the next tracking point value is again treated as a
        // possible start.
        openInterval = true;
    }

    /**
     * Removes outdated timing interval values from the database and saves
     * the newly computed ones that are not already stored.
     * @throws com.alvilin.core.AlraNoException
     *
     */
    private void synchronizeWithDatabase()
            throws AlraNoException {
        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("synchronizeWithDatabase()");
        }

        // Create set of timing interval values to be removed.
        Set<TimingIntervalValue> timingIntervalValuesToRemove = CollectionsFactory.newHashSet();

        // Create set of timing interval values to be created.
        Set<TimingIntervalValue> timingIntervalValuesToAdd = CollectionsFactory.newHashSet();


        // Get timing interval IDs for new and current timing interval values.
        Set<ID<POType.Perf.TimingInterval>> newTimingIntervalIds = newTimingIntervalValuesByTimingIntervalId.keySet();
        Set<ID<POType.Perf.TimingInterval>> currentTimingIntervalIds = currentTimingIntervalValuesByTimingIntervalId.keySet();

        // Debugging.
        if (log.isDebugEnabled()) {
            log.debug("synchronizeWithDatabase newTimingIntervalIds " + newTimingIntervalIds);
            log.debug("synchronizeWithDatabase currentTimingIntervalIds " + currentTimingIntervalIds);
        }

        // Find timing interval IDs to remove from database.
        Set<ID<POType.Perf.TimingInterval>> timingIntervalIdsToRemove =
                CollectionsFactory.newHashSet(currentTimingIntervalIds);
        // An interval with stored values but no newly computed values loses all of its stored
        // values.
        timingIntervalIdsToRemove.removeAll(newTimingIntervalIds);

        // Find timing interval values for those timing interval IDs in order
        // to remove those records from the database.
        for (ID<POType.Perf.TimingInterval> timingIntervalId : timingIntervalIdsToRemove) {
            timingIntervalValuesToRemove.addAll(
                    currentTimingIntervalValuesByTimingIntervalId.get(timingIntervalId));
        }

        // Then, get new timing intervals instances and compare to current
        // instances.  Anything left in the current collection of timing
        // interval values must be removed.
        for (ID<POType.Perf.TimingInterval> timingIntervalId : newTimingIntervalIds) {
            // Grab the new and current instances.
            List<TimingIntervalValue> newTimingIntervalValues =
                    newTimingIntervalValuesByTimingIntervalId.get(timingIntervalId);
            List<TimingIntervalValue> existingTimingIntervalValues =
                    currentTimingIntervalValuesByTimingIntervalId.get(timingIntervalId);

            // Make sure current collection is not null.
            if (existingTimingIntervalValues == null) {
                // An empty list means every new value for this interval is treated as not yet
                // stored.
                existingTimingIntervalValues = CollectionsFactory.newArrayList();
            }

            // Debugging.
            if (log.isDebugEnabled()) {
                log.debug("synchronizeWithDatabase timingIntervalId " + timingIntervalId);
                log.debug("synchronizeWithDatabase newTimingIntervalValues " + newTimingIntervalValues);
                log.debug("synchronizeWithDatabase existingTimingIntervalValues " + existingTimingIntervalValues);
            }

            // Each stored value can match at most one new value, since a match is taken out of the
            // list. Duplicate new values therefore need an equal number of stored ones to avoid
            // being added.
            for (TimingIntervalValue newTimingIntervalValue : newTimingIntervalValues) {
                boolean found = false;
                for (int j = 0; j < existingTimingIntervalValues.size(); j++) {
                    final TimingIntervalValue existingTimingIntervalValue = existingTimingIntervalValues.get(j);
                    if (newTimingIntervalValue.equivalentTo(existingTimingIntervalValue)) {
                        // Removing by index and breaking at once avoids skipping the next element.
                        existingTimingIntervalValues.remove(j);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    timingIntervalValuesToAdd.add(newTimingIntervalValue);
                }
            }

            // Any current timing interval values that were not found are to be deleted.
            timingIntervalValuesToRemove.addAll(existingTimingIntervalValues);
        }

        // Now, save and/or remove timing interval values.
        TimingIntervalValueFactory tivf = TimingIntervalValueFactory.getInstance();
        // Removes run before saves, and each factory call is skipped when it has nothing to do.
        if (!timingIntervalValuesToRemove.isEmpty()) {
            // Prepare list of unique timing interval value IDs.
            List<ID<POType.Perf.TimingIntervalValue>> idsToRemove =
                    CollectionsFactory.transformCollection(timingIntervalValuesToRemove, AbstractPO.<POType.Perf.TimingIntervalValue>getPoToIdFunction());
            tivf.remove(idsToRemove);
        }
        if (!timingIntervalValuesToAdd.isEmpty()) {
            tivf.save(CollectionsFactory.newArrayList(timingIntervalValuesToAdd));
        }
    }
}
