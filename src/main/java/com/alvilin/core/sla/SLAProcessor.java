/*
 * Turns a stream of timestamped traversals, each a target and an actual value, into SLA violation
 * updates delivered to a Callback. Each traversal goes into a condition window. That window's
 * listener derives a value (the last value, a sum or an average) and a condition violation level,
 * then feeds the result into the trigger calculation's own window, whose listener computes the SLA
 * violation level and calls slaUpdate. Windows defer time-based work through scheduleWindowTask
 * into a time-ordered queue, which is drained before each traversal and in finish. Callers must
 * therefore add traversals in ascending time and call finish last; both windows and the
 * calculation are built lazily on first use.
 */
package com.alvilin.core.sla;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.data.sla.SLACondition;
import com.alvilin.data.sla.SLATrigger;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * SLAs process traversal data to generate SLA status data.
 *  
 * The input data is processed in the following way.
 * Traversals are added. The traversal time, target value and value are extracted.
 *  
 * There is always a condition window, which is used to calculate a violation level. This
 * window can be a:
 * count window  holds only the last value, used for a single scope or a metric unit of 8
 * sliding time window  calculates rolling values
 * fixed time window  trims old values at each update
 *  
 * The result of each window update is a condition violation level, which is passed
 * into the trigger calculation.
 * <ul>
 * <li>The count calculations use a trigger window to count the inputs which were violated
 * and compare the count to the required count or percentage.</li>
 * <li>The trend calculations compute a ratio between violations
 * in two time windows and update an SLA violation level as that ratio
 * divided by the trigger percentage.</li>
 * </ul>
 */
public class SLAProcessor {
    private Category log = Category.getInstance(SLAProcessor.class);
    
    /**
     * Shared value reported when there is nothing to measure: an empty trigger window, an average
     * over zero values, or no trend.
     */
    private static BigDecimal ZERO = BigDecimal.valueOf(0);
    
    /**
     * Receives every SLA result; the interim flag is passed through unchanged from the window
     * update that produced it.
     */
    public interface Callback {
        void slaUpdate(long timestamp, double violationLevel, BigDecimal value, boolean interim);
    }

    /**
     * Chosen from the trigger's occurrence type on first use; it receives one TriggerInputData per
     * condition window update.
     */
    private TriggerCalculation calculation;
    private Callback callback;
    /**
     * Holds the raw traversals; its listener turns each update into a trigger input.
     */
    private Window<TraversalData> conditionWindow;
    private SLATrigger trigger;
    private SLACondition condition;
    /**
     * A value of 8 takes the same single-value path as SCOPE_SINGLE, both when the condition
     * window is built and when its value is derived.
     */
    private int metricUnit;
    /**
     * Deferred window tasks grouped by due time; flushWindowTasks always takes the first entry as
     * the earliest, so this map must iterate in ascending key order.
     */
    private Map<Long, List<Window.Task>> orderedTasks = CollectionsFactory.newTreeMap(); 
    
    /**
     * Only stores its arguments; because windows and the calculation are built lazily, an unknown
     * occurrence type or scope fails on the first traversal or on finish, not here.
     */
    public SLAProcessor(Callback callback, SLATrigger trigger, SLACondition condition, int metricUnit) {
        this.callback = callback;
        this.trigger = trigger;
        this.condition = condition;
        this.metricUnit = metricUnit;
    }
    
    protected Window<TraversalData> getConditionWindow() {
        if (conditionWindow == null) {
            conditionWindow = createConditionWindow();
        }
        return conditionWindow;
    }
    
    /**
     * First reached either from the condition window listener when a traversal arrives, or from
     * finish.
     */
    protected TriggerCalculation getCalculation() {
        if (calculation == null) {
            calculation = createCalculation();
        }
        return calculation;
    }

    
    /**
     * Every SLA result from every calculation funnels through here before reaching the callback.
     */
    protected void slaUpdate(long timestamp, double violationLevel, BigDecimal value, boolean interim) {
        if (log.isDebugEnabled()) {
            log.debug("sla update " + new Date(timestamp) + " violationLevel=" + violationLevel + " value=" + value + " interim=" + interim);
        }
        callback.slaUpdate(timestamp, violationLevel, value, interim);
    }
    
    /**
     * Add data to the SLA
     * @param traversalTime the time of the traversal which generated the data - this should be in ascending order
     * @param targetValue the target value
     * @param value the actual value
     */
    public void addTraversal(long traversalTime, BigDecimal targetValue, BigDecimal value) {
        if (log.isDebugEnabled()) {
            log.debug("adding traversal " + new Date(traversalTime) + " " + targetValue + " " + value);
        }
        // Tasks due strictly before traversalTime run first, so values that have already expired
        // leave the time windows before the new value is counted. A task due exactly at
        // traversalTime stays queued. For example, a value added at 10:00 to a one-hour sliding
        // window is removed by a task due at 11:00, so a traversal at 11:00 is still counted
        // alongside it.
        flushWindowTasks(traversalTime);
        // this will trigger a trigger calculation
        getConditionWindow().add(traversalTime, new TraversalData(targetValue, value));
    }
    
    /**
     * Call this after all data has been added
     * @param endTime the end time
     * @return the oldest relevant time
     */
    public long finish(long endTime) {
        // Brings every window up to endTime before the oldest relevant time is read.
        flushWindowTasks(endTime);
        // When isSimpleCondition is true, only the trigger window's start is reported; otherwise
        // the earlier of the condition window and trigger window starts is returned.
        if (condition.isSimpleCondition()) {
            // deal with common case 
            return getCalculation().getOldestRelevantTime(endTime);
        } else {
            return Math.min(getConditionWindow().getOldestRelevantTime(endTime), getCalculation().getOldestRelevantTime(endTime));
        }
    }
    
    /**
     * Tasks sharing a due time are appended to one list and later run in the order they were
     * scheduled.
     */
    protected void scheduleWindowTask(long time, Window.Task task) {
        List<Window.Task> tasks = orderedTasks.get(time);
        if (tasks == null) {
            tasks = CollectionsFactory.newLinkedList();
            orderedTasks.put(time, tasks);
        }
        tasks.add(task);
    }
    
    /**
     * Each pass removes the earliest entry before running its tasks and builds a fresh iterator.
     * Running a task can add to a chained window, which schedules new tasks into this map; an old
     * iterator would be invalidated by that. Newly scheduled tasks due before time are picked up
     * in this same loop, while tasks due at or after time stay queued.
     */
    protected void flushWindowTasks(long time) {
        while (orderedTasks.size() > 0) {
            Iterator<Map.Entry<Long, List<Window.Task>>> it = orderedTasks.entrySet().iterator();
            Map.Entry<Long, List<Window.Task>> entry = it.next();
            long taskTime = entry.getKey();
            if (taskTime >= time) {
                break;
            }
            it.remove();
            for (Window.Task task: entry.getValue()) {
                task.run(taskTime);
            }
        }
    }
    
    protected TriggerCalculation createCalculation() {
        TriggerCalculation rc;
        // OCCURRENCE_ANY is a one-of-one count: a window of a single input whose condition
        // violation level is passed straight through, because windowSize == 1 sets
        // useConditionViolationLevel.
        if (SLATrigger.OCCURRENCE_ANY.equals(trigger.getOccurrenceType())) {
            rc = new AOfBCalculation(1, 1);
        } else if (SLATrigger.OCCURRENCE_A_OF_B.equals(trigger.getOccurrenceType())) {
            rc = new AOfBCalculation(trigger.getOccurrenceACount().intValue(), trigger.getOccurrenceBCount().intValue());
        } else if (SLATrigger.OCCURRENCE_A_OVER_TIME.equals(trigger.getOccurrenceType())) {
            rc = new AOverTimeCalculation(trigger);
        } else if (SLATrigger.OCCURRENCE_PERCENT_OVER_TIME.equals(trigger.getOccurrenceType())) {
            rc = new PercentOverTimeCalculation(trigger);
        } else if (SLATrigger.OCCURRENCE_PERCENT_MORE_OVER_TIME.equals(trigger.getOccurrenceType())) {
            rc = new PercentMoreOverTimeCalculation(trigger);
        } else if (SLATrigger.OCCURRENCE_PERCENT_LESS_OVER_TIME.equals(trigger.getOccurrenceType())) {
            rc = new PercentLessOverTimeCalculation(trigger);
        } else {
            // Any other occurrence type, including null, reaches this branch, since equals is
            // called on the constants.
            throw new IllegalArgumentException("Unkown trigger type " + trigger.getOccurrenceType());
        }
        return rc;
    }
    
    /**
     * One traversal as stored in the condition window.
     */
    private static class TraversalData {
        private BigDecimal targetValue;
        private BigDecimal value;
        
        public TraversalData(BigDecimal targetValue, BigDecimal value) {
            this.targetValue = targetValue;
            this.value = value;
        }

        public BigDecimal getTargetValue() {
            return targetValue;
        }

        public BigDecimal getValue() {
            return value;
        }
    }
    
    
    /**
     * The outcome of one condition window update, as stored in a trigger window; the interim flag
     * is what CollapsingWindowListener inspects.
     */
    private static class TriggerInputData {
        private BigDecimal conditionValue;
        private double conditionViolationLevel;
        private boolean interim;
        
        public TriggerInputData(double conditionViolationLevel, BigDecimal conditionValue, boolean interim) {
            this.conditionViolationLevel = conditionViolationLevel;
            this.conditionValue = conditionValue;
            this.interim = interim;
        }

        public BigDecimal getConditionValue() {
            return conditionValue;
        }

        public double getConditionViolationLevel() {
            return conditionViolationLevel;
        }

        public boolean isInterim() {
            return interim;
        }
    }
    
    /**
     * Arguments are swapped in Double.compare, so higher violation levels sort first.
     */
    private static Comparator<TriggerInputData> DECREASING_VIOLATION_LEVEL_COMPARATOR = new Comparator<TriggerInputData>() {
        public int compare(TriggerInputData o1, TriggerInputData o2) {
            return Double.compare(o2.getConditionViolationLevel(), o1.getConditionViolationLevel());
        }
    };

    /**
     * Each subclass supplies the kind of trigger window; that window's listener does the SLA
     * arithmetic whenever triggerInput adds to it.
     */
    private abstract class TriggerCalculation {
        private Window<TriggerInputData> triggerWindow;
        
        protected Window<TriggerInputData> getTriggerWindow() {
            if (triggerWindow == null) {
                triggerWindow = createTriggerWindow();
            }
            return triggerWindow;
        }
        
        protected abstract Window<TriggerInputData> createTriggerWindow();
        
        protected void triggerInput(long time, TriggerInputData triggerData) {
            getTriggerWindow().add(time, triggerData);
        }
        
        /**
         * For the trend calculations, this delegates to a trigger window chained to a previous
         * window, so the reported time reaches back into that previous window.
         */
        public long getOldestRelevantTime(long endTime) {
            return getTriggerWindow().getOldestRelevantTime(endTime);
        }
    }
    
    protected Window<TraversalData> createConditionWindow() {
        Window.Listener<TraversalData> conditionWindowListener = createConditionWindowListener();
        Window<TraversalData> rc;
        // A count window of one holds only the latest traversal, so every update sees exactly one
        // value. Otherwise the condition's rolling flag, time count and unit pick a sliding or
        // fixed time window.
        if (condition.getScope().equals(SLACondition.SCOPE_SINGLE) || metricUnit == 8) {
            // simple case
            rc = new CountWindow<TraversalData>(conditionWindowListener, 1);
        } else {
            rc = getTimeWindow(conditionWindowListener, condition.getRollingTime(), condition.getTimeCount(), condition.getTimeUnit());
        }
        return rc;
    }
    
    /**
     * A sliding window uses both unit and count; a fixed window is built from the unit alone and
     * ignores count.
     */
    protected <V> Window<V> getTimeWindow(Window.Listener<V> listener, boolean slidingWindow, int count, int unit) {
        Window<V> rc;
        if (slidingWindow) {
            rc = new SlidingTimeWindow<V>(listener, unit, count);
        } else {
            rc = new FixedTimeWindow<V>(listener, unit);
        }
        return rc;
    }
    
    protected <V> Window<V> getTimeWindow(Window.Listener<V> listener, SLATrigger trigger) {
        return getTimeWindow(listener, trigger.getRollingTime(), trigger.getTimeCount(), trigger.getTimeUnit());
    }
    
    /**
     * Keeps a running sum and count of the values currently in the window, adjusted on every add
     * and remove, so sum and average scopes need no rescan of the window contents.
     */
    protected Window.Listener<TraversalData> createConditionWindowListener() {
        return new Window.Listener<TraversalData>() {
            // The most recently added traversal; its target value is used for every scope, even
            // when the reported value is a sum or an average.
            private TraversalData lastData; 
            private BigDecimal valueAccumulator = ZERO;
            private int valueCount;
            
            // Routes the window's timed work into the processor's shared queue, so it runs during
            // flushWindowTasks.
            public void schedule(long time, Window.Task task) {
                scheduleWindowTask(time, task);
            }
            
            public void valueAdded(Window<TraversalData> window, TraversalData value) {
                lastData = value;
                valueAccumulator = valueAccumulator.add(value.getValue());
                ++valueCount;
            }

            public void valueRemoved(Window<TraversalData> window, TraversalData value) {
                valueAccumulator = valueAccumulator.subtract(value.getValue());
                --valueCount;
            }
            
            public void windowUpdated(Window<TraversalData> window, long time, boolean interim) {
                BigDecimal targetValue = lastData.getTargetValue();
                BigDecimal value;
                // Example: with values 2, 4 and 9 in the window, SCOPE_SUM reports 15,
                // SCOPE_AVERAGE reports 15 / 3 = 5, and the single case reports 9.
                if (condition.getScope().equals(SLACondition.SCOPE_SINGLE) || metricUnit == 8) {
                    // simple case
                    value = lastData.getValue();
                } else if (condition.getScope().equals(SLACondition.SCOPE_SUM)) {
                    value = valueAccumulator;
                } else if (condition.getScope().equals(SLACondition.SCOPE_AVERAGE)) {
                    if (valueCount != 0) {
                        // Divides as a double and wraps the result in a BigDecimal. An empty
                        // window gives ZERO rather than dividing by zero.
                        value = new BigDecimal(valueAccumulator.doubleValue() / valueCount);
                    } else {
                        value = ZERO;
                    }
                } else {
                    throw new IllegalStateException("Unknown scope type " + condition.getScope());
                }
                
                // MetricRuntime compares value against targetValue for this metric unit and
                // condition. The resulting level, the value and the interim flag become one
                // trigger input.
                double conditionViolationLevel = MetricRuntime.getViolationLevel(metricUnit, condition, targetValue, value);
                if (log.isDebugEnabled()) {
                    log.debug("condition window updated " + new Date(time) + " interim=" + interim + " violationLevel=" + conditionViolationLevel);
                }
                getCalculation().triggerInput(time, new TriggerInputData(conditionViolationLevel, value, interim));
            }
        };
    }
    
    private abstract class CountTriggerCalculation extends TriggerCalculation {
        /**
         * Copies the contents because they are sorted below and the window's list cannot be
         * modified. The SLA level is then taken from one of three results: the lowest violating
         * condition level, when useConditionViolationLevel is set; violations divided by
         * requiredCount, when at least requiredCount violations exist; or otherwise a clamped sum
         * over the top requiredCount sorted inputs divided by requiredCount.
         */
        protected void calculateCountSLA(Window<TriggerInputData> window, long time, boolean interim, int requiredCount, boolean useConditionViolationLevel) {
            List<TriggerInputData> inputs = CollectionsFactory.newArrayList(window.getContents());
            
            double slaViolationLevel;
            BigDecimal conditionValue;
            // Returning 0 here also keeps requiredCount out of the division when it is zero or
            // negative, which a percentage of a small window can produce.
            if (inputs.size() == 0 || requiredCount <= 0) {
                slaViolationLevel = 0;
                conditionValue = ZERO;
            } else {
                // Read before sorting, so this is the most recently added input.
                conditionValue = inputs.get(inputs.size() - 1).getConditionValue();
                
                // sort by violation so most of each violation type are at top of list
                Collections.sort(inputs, DECREASING_VIOLATION_LEVEL_COMPARATOR);
                
                // we have to clip the total violation level - if no violations, do nothing
                // if one or more violations, clip to 1
                // if more than required count, count is number of violations / required count
                // if less than required count, count is total violation level / required count

                int violationCount = 0;
                // Because the inputs are sorted with the highest level first, this ends as the
                // lowest violating level seen; it stays 0 if nothing violates.
                double lastConditionViolationLevel = 0;
                int count = 0;
                double clampedViolationLevelSums = 0;
                for (TriggerInputData input: inputs) {
                    if (MetricRuntime.isViolation(input.getConditionViolationLevel())) {
                        lastConditionViolationLevel = input.getConditionViolationLevel();
                        ++violationCount;
                        // Only the first requiredCount sorted inputs feed the clamped sum, and
                        // each violation among them counts as exactly 1.
                        if (count < requiredCount) {
                            ++clampedViolationLevelSums;
                        }
                    } else {
                        if (count < requiredCount) {
                            clampedViolationLevelSums += input.getConditionViolationLevel();
                        }
                    }
                    ++count;
                }
                
                if (useConditionViolationLevel) {
                    slaViolationLevel = lastConditionViolationLevel;
                } else if (violationCount >= requiredCount) {
                    slaViolationLevel = (double)violationCount / requiredCount;
                } else {
                    slaViolationLevel = clampedViolationLevelSums / requiredCount;
                }
            }
            
            slaUpdate(time, slaViolationLevel, conditionValue, interim);
        }
    }
    
    private abstract class PercentageTriggerCalculation extends CountTriggerCalculation {
        protected void calculatePercentageSLA(Window<TriggerInputData> window, long time, boolean interim, double percentage) {
            // The cast applies to percentage before the multiplication, so its fraction is
            // dropped; the division by 100 then truncates. For example, 50 percent of 5 inputs
            // gives 250 / 100 = 2, while 10 percent of 5 gives 0, which the zero guard reports as
            // level 0.
            int requiredCount = (int)percentage * window.getContents().size() / 100; 
            calculateCountSLA(window, time, interim, requiredCount, false);
        }
    }

    /**
     * Looks at the last windowSize inputs, held in a count window, and requires requiredCount of
     * them to violate.
     */
    private class AOfBCalculation extends CountTriggerCalculation {
        private int requiredCount;
        private int windowSize;
        
        protected AOfBCalculation(int requiredCount, int windowSize) {
            this.requiredCount = requiredCount;
            this.windowSize = windowSize;
        }
        
        protected Window<TriggerInputData> createTriggerWindow() {
            return new CountWindow<TriggerInputData>(new CollapsingWindowListener() {
                @Override
                public void windowUpdated(Window<TriggerInputData> window, long time, boolean interim) {
                    calculateCountSLA(window, time, interim, requiredCount, windowSize == 1);
                }
            }, windowSize); 
        }
    }
    
    /**
     * Counts a fixed number A of violations within a time window built from the trigger's rolling
     * flag, count and unit.
     */
    private class AOverTimeCalculation extends CountTriggerCalculation {
        private SLATrigger trigger;
        private int requiredCount;
        
        protected AOverTimeCalculation(SLATrigger trigger) {
            this.trigger = trigger;
            this.requiredCount = trigger.getOccurrenceACount().intValue();
        }
        
        protected Window<TriggerInputData> createTriggerWindow() {
            return getTimeWindow(new CollapsingWindowListener() {
                @Override
                public void windowUpdated(Window<TriggerInputData> window, long time, boolean interim) {
                    calculateCountSLA(window, time, interim, requiredCount, false);
                }
            }, trigger); 
        }
    }
    
    /**
     * Like AOverTimeCalculation, but the required count is recomputed from the percentage and the
     * window's current size on every update.
     */
    private class PercentOverTimeCalculation extends PercentageTriggerCalculation {
        private SLATrigger trigger;
        private double percentage;
        
        protected PercentOverTimeCalculation(SLATrigger trigger) {
            this.trigger = trigger;
            this.percentage = trigger.getPercentage().doubleValue();
        }
        
        protected Window<TriggerInputData> createTriggerWindow() {
            return getTimeWindow(new CollapsingWindowListener() {
                @Override
                public void windowUpdated(Window<TriggerInputData> window, long time, boolean interim) {
                    calculatePercentageSLA(window, time, interim, percentage);
                }
            }, trigger); 
        }
    }
    
    /**
     * Compares violation counts in two consecutive time windows of equal settings. violations1
     * comes from the previous window and violations2 from the current one.
     */
    private abstract class TrendOverTimeCalculation extends TriggerCalculation {
        private SLATrigger trigger;
        private Window<TriggerInputData> previousWindow;
        
        protected TrendOverTimeCalculation(SLATrigger trigger) {
            this.trigger = trigger;
        }
        
        protected abstract void calculateTrend(int violations1, int violations2, long time, boolean interim);

        protected Window<TriggerInputData> createTriggerWindow() {
            // The previous window receives no data directly; it is filled by the values leaving
            // the current window, which is chained to it.
            previousWindow = getTimeWindow(new CollapsingWindowListener(), trigger);
            // Recomputes the trend on each current window update, reading the previous window as
            // it stands at that moment.
            Window<TriggerInputData> rc = getTimeWindow(new CollapsingWindowListener() {
                @Override
                public void windowUpdated(Window<TriggerInputData> window, long time, boolean interim) {
                    calculateTrend(countViolations(previousWindow), countViolations(window), time, interim);
                }
            }, trigger); 
            // Values expiring from rc are added to previousWindow, as SlidingTimeWindow does with
            // getPrevious, which is how the previous window gets its data.
            rc.chain(previousWindow);
            return rc;
        }
        
        /**
         * Counts inputs whose condition violation level MetricRuntime reports as a violation,
         * whatever their interim flag.
         */
        protected int countViolations(Window<TriggerInputData> window) {
            int rc = 0;
            for (TriggerInputData input: window.getContents()) {
                if (MetricRuntime.isViolation(input.getConditionViolationLevel()))
                    ++rc;
            }
            return rc;
        }
    }
    
    private class PercentMoreOverTimeCalculation extends TrendOverTimeCalculation {
        private double percentage;
        
        protected PercentMoreOverTimeCalculation(SLATrigger trigger) {
            super(trigger);
            this.percentage = trigger.getPercentage().doubleValue();
        }
        
        protected void calculateTrend(int violations1, int violations2, long time, boolean interim) {
            double slaViolationLevel;
            BigDecimal conditionValue;
            // No violations in either window, or a zero percentage, yields level 0 and value ZERO;
            // this also keeps every division away from zero.
            if (violations1 == 0 || violations2 == 0 || percentage == 0) {
                // no trend to be had
                slaViolationLevel = 0;
                conditionValue = ZERO;
            } else {
                // Example: 6 previous violations against 3 current gives a ratio of 2.0; with
                // percentage 50 the level is 2.0 / 50 = 0.04.
                double ratio = (double)violations1 / violations2;
                // new BigDecimal(double) keeps the exact binary value of the ratio, so 1 / 3
                // reports a long expansion rather than a rounded decimal.
                conditionValue = new BigDecimal(ratio);
                slaViolationLevel = ratio / percentage;
            }
            
            slaUpdate(time, slaViolationLevel, conditionValue, interim);
        }
    }
    
    private class PercentLessOverTimeCalculation extends TrendOverTimeCalculation {
        private double percentage;
        
        protected PercentLessOverTimeCalculation(SLATrigger trigger) {
            super(trigger);
            this.percentage = trigger.getPercentage().doubleValue();
        }
        
        protected void calculateTrend(int violations1, int violations2, long time, boolean interim) {
            double slaViolationLevel;
            BigDecimal conditionValue;
            if (violations1 == 0 || violations2 == 0 || percentage == 0) {
                // no trend to be had
                slaViolationLevel = 0;
                conditionValue = ZERO;
            } else {
                // The inverse of PercentMoreOverTimeCalculation: current over previous. Example: 4
                // previous and 2 current give 0.5; with percentage 25 the level is 0.02.
                double ratio = (double)violations2 / violations1;
                conditionValue = new BigDecimal(ratio);
                slaViolationLevel = ratio / percentage;
            }
            
            slaUpdate(time, slaViolationLevel, conditionValue, interim);
        }
    }
    
    /**
     * A window listener which, when a non-interim input is added, removes the interim
     * inputs at the end of the window
     */
    protected class CollapsingWindowListener extends Window.ListenerAdapter<TriggerInputData> {
        /**
         * Every trigger window shares the processor's one task queue through this, so condition
         * and trigger tasks run interleaved in time order.
         */
        public void schedule(long time, Window.Task task) {
            scheduleWindowTask(time, task);
        }
        
        public void valueAdded(Window<TriggerInputData> window, TriggerInputData newInput) {
            if (!newInput.isInterim()) {
                // remove trailing interim inputs
                int pos;
                while (0 <= (pos = window.getContents().size() - 1)) {
                    TriggerInputData input = window.get(pos);
                    if (!input.isInterim()) {
                        return;
                    }
                    window.remove(pos);
                }
            }
        }
    }    
}
