/*
 * Runs a discrete-event loop over two time-ordered queues of jobs, foreground and background,
 * moving a simulated clock to each job's time before executing it. Jobs enter through scheduleJob
 * and its relative variants. run takes the earlier of the two queue heads, and a background head
 * wins a tie. The loop ends when foreground jobs run out, the end time is passed or a stop job
 * fires. error() aborts the loop through StopSimulationException. Warnings are kept without
 * duplicates, and newId hands out rising numbers per scope.
 */
package com.alvilin.simulation.impl;

import com.gartaro.langutil.collections.primitive.ObjectLongHashMap;
import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.SimulationJob;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Simulation implementation of simulation API.  
 * This is the outer-most shell of the simulation.
 */
public class SimulationImpl implements Simulation
{
    private static final Logger logger = Logger.getLogger(SimulationImpl.class);

    /**
     * Current simulated time. run only moves it forward, and setStartTime can preset it before
     * running.
     */
    private long time;
    /**
     * Defaults to Long.MAX_VALUE, so without setEndTime the loop ends only when foreground jobs
     * run out or a stop is requested.
     */
    private long endTime = Long.MAX_VALUE;
    /**
     * TreeSets ordered by JobRecord.compareTo (time, then the afterBackgroundJob flag, then
     * creation order), so first() is the next record due.
     */
    private SortedSet orderedForegroundRecords= new TreeSet();
    private SortedSet orderedBackgroundRecords= new TreeSet();
    private boolean running;
    private Random random;
    private List errors = new ArrayList();
    private List warnings = new ArrayList();
    private boolean shouldStop;
    private TimelineContentSink timelineSink;
    // maps scopes to last number assigned in that scope
    private ObjectLongHashMap nextIdByScope = new ObjectLongHashMap();
    
    /**
     * Holds jobs cancelled through removeJob, matched by the job object. Each entry is dropped
     * here when its record is taken off the queue.
     */
    private Set removedBackgroundJobs = new HashSet();
    
    public static void assertion (boolean condition, String msg)
    {
        if (!condition) {
            throw new IllegalStateException(msg);
        }
    }

    public SimulationImpl (Random r, TimelineContentSink timelineSink) {
        this.random = r;
        this.timelineSink = timelineSink;
    }
    
    public void run ()
    {
        timelineSink.open();
        running = true;
        // checking both background and foreground jobs, executing the one with the earliest time
        try {
            // Background jobs alone never keep the loop going: once the foreground queue is empty,
            // any pending background records are left unrun.
            while (orderedForegroundRecords.size() > 0 && time < endTime && !shouldStop) {
                JobRecord fgRecord = (JobRecord)orderedForegroundRecords.first();
                JobRecord bgRecord = null;
                if (orderedBackgroundRecords.size() > 0) {
                    bgRecord = (JobRecord)orderedBackgroundRecords.first();
                }

                JobRecord record = null;
                // On equal times the background record runs first, e.g. both at 100 means
                // background first. The afterBackgroundJob flag plays no part here, because only
                // times are compared across the two queues.
                if (bgRecord != null && bgRecord.getTime() <= fgRecord.getTime()) {
                    orderedBackgroundRecords.remove(bgRecord);
                    record = bgRecord;
                    // A removed job's record is discarded without running and without moving the
                    // clock. The job also leaves the removed set here, so a later record of the
                    // same job would still run.
                    if (removedBackgroundJobs.remove(bgRecord.getJob())) {
                        continue;
                    }
                } else {
                    orderedForegroundRecords.remove(fgRecord);
                    record = fgRecord;
                }

                long jobTime = record.getTime();
                // A record beyond the end time stays queued and is not run.
                if (jobTime > endTime) {
                    if (record == bgRecord) {
                        orderedBackgroundRecords.add(record);
                    } else {
                        orderedForegroundRecords.add(record);
                    }
                    // Jobs due exactly at endTime still run. The chosen record is the earliest of
                    // both queues, so nothing left can be due at or before endTime, and breaking
                    // loses no work.
                    break;
                }
                // Keeps the clock from going back: a job scheduled for 50 while the clock is at 80
                // executes with time 80.
                if (jobTime > time) {
                    time = jobTime;
                }
                SimulationJob job = record.getJob();
                job.execute(time);
            }
        } catch (StopSimulationException e) {
        } catch (RuntimeException e) {
            // Any other RuntimeException is printed and rethrown, which skips the sink close and
            // the reset of running below. StopSimulationException is swallowed, so error() ends
            // the run like a normal finish.
            e.printStackTrace();
            throw e;
        }
        getTimelineSink().close();
        running = false;
    }

    public List getErrors () { return errors; }
    public List getWarnings () { return warnings; }
    
    public long getCurrentTime() { return time; }

    /**
     * afterBackgroundJob only matters among records with equal time in the same queue, where
     * flagged records sort after unflagged ones.
     */
    public void scheduleJob(SimulationJob job, long absoluteTime, boolean afterBackgroundJob) {
        JobRecord record = new JobRecord(job, absoluteTime, afterBackgroundJob);
        if (job.isBackground()) {
            orderedBackgroundRecords.add(record);
        } else {
            orderedForegroundRecords.add(record);
        }
    }

    public void scheduleJob (SimulationJob job, long absoluteTime) {
        scheduleJob(job, absoluteTime, false);
    }
    
    public void scheduleJobIn (SimulationJob job, long relativeTime) {
        // The time is relative to the clock at call time, e.g. at time 80 a relative time of 20
        // schedules the job for 100.
        scheduleJob(job, getCurrentTime() + relativeTime, false);
    }

    public void scheduleJobIn (SimulationJob job, long relativeTime, boolean afterBackgroundJob) {
        scheduleJob(job, getCurrentTime() + relativeTime, afterBackgroundJob);
    }

    // only implemented for background jobs: the removed job stays in
    // the queue and is skipped when its turn comes up in run()
    public void removeJob (SimulationJob job) {
        if (job.isBackground()) {
            removedBackgroundJobs.add(job);
        } else {
            // assertion(false, ...) always throws IllegalStateException, so a foreground job
            // cannot be removed.
            assertion(false, "not supported");
        }
    }
    
    /**
     * Both setters throw IllegalStateException while run is in progress.
     */
    public void setStartTime (long time)
    {
        assertion(!running, "cannot set simulation start time while running");
        this.time = time;
    }

    public void setEndTime (long time)
    {
        assertion(!running, "cannot set simulation end time while running");
        this.endTime = time;
    }

    public Random getRandom() {
        return random;
    }

    /**
     * Wraps a job with its due time and a creation counter. The counter breaks ties, so records
     * with equal times stay distinct in the TreeSet and run in the order they were scheduled.
     */
    private static class JobRecord implements Comparable {
        private long time;
        private long order;
        /**
         * Static, so it is shared by all records of every simulation, and nothing here resets it;
         * only the relative order of values matters.
         */
        private static long nextOrder = 0;
        private SimulationJob job;
        private boolean afterBackgroundJob;

        protected JobRecord (SimulationJob job, long time, boolean afterBackgroundJob) 
        {
            this.job = job;
            this.time = time;
            this.order = nextOrder++;
            this.afterBackgroundJob = afterBackgroundJob;
        }

        protected long getTime () { return time; }
        protected SimulationJob getJob () { return job; }
    
        /**
         * Compares only time and order. Since order is unique per record, this agrees with
         * compareTo returning 0.
         */
        public boolean equals (Object object) {
            if (object == null || !(object instanceof JobRecord)) {
                return false;
            }
            JobRecord other = (JobRecord)object;
            return this.time == other.time &&
                   this.order == other.order;
        }

        public int compareTo (Object object) {
            JobRecord other = (JobRecord)object;
            if (this.time > other.time) {
                return 1;
            } else if (this.time < other.time) {
                return -1;
            } else if (this.afterBackgroundJob && !other.afterBackgroundJob) {
                return 1;
            } else if (!this.afterBackgroundJob && other.afterBackgroundJob) {
                return -1;
            } else if (this.order > other.order) {
                return 1;
            } else if (this.order < other.order) {
                return -1;
            } else {
                return 0;
            }
        }

        public int hashCode() {
            // Truncates time to an int. Equal records share a time, so the hash stays consistent
            // with equals.
            return (int)time;
        }
    }

    public void warning (String warning) {
        // Duplicates by equals are skipped, so a repeated warning is recorded once.
        if (!warnings.contains(warning)) {
            warnings.add(warning);
        }
    }
    
    public void error (String error) {
        // Records the error, then throws StopSimulationException. run() catches it and ends the
        // loop; when called outside run, the exception reaches the caller.
        errors.add(error);
        throw new StopSimulationException();
    }
    
    public void stop () {
        // this is to handle the case where stop is called outside the
        // context of a running simulation, e.g. from an action button,
        // immediately after the simulation is opened
        if (running) {
            // Schedules the stop one unit ahead instead of setting shouldStop directly. Jobs
            // already due at the current time still run, and the loop tests shouldStop before
            // taking the next record.
            scheduleJobIn (new ForegroundSimulationJob() {
                public void execute (long currentTime) {
                    shouldStop = true;
                }
            }, 1);
        }
    }

    public TimelineContentSink getTimelineSink () {
        return timelineSink;
    }
    
    public long newId(String scope) {
        // Takes the last value stored for the scope, adds one, stores it and returns it, so ids
        // within a scope rise by one per call.
        long value = nextIdByScope.get(scope);
        value++;
        nextIdByScope.put(scope, value);
        return value;
    }

    public void setNextId(String scope, long next) {
        // Stores next-1 so that the next newId call returns exactly next, e.g. setNextId("x", 10)
        // followed by newId("x") gives 10.
        nextIdByScope.put(scope, next-1);
    }
    
}
