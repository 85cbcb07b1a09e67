package com.alvilin.simulation;

import com.alvilin.data.analysis.datasets.TimelineContentSink;

import java.util.List;
import java.util.Random;

/**
 * Represents a discrete-event simulation.
 *
 */
public interface Simulation {

    /**
     * Begin the simulation. This will generally not return until the simulation is complete.
     */
    void run();

    /**
     * Get the current time during the simulation. This is in ms -- just like it would be saved in audit.
     * @return the current simulation time.
     */
    long getCurrentTime();

    /**
     * Schedule a job to be run in this many seconds of simulation time. Typically this is added to
     * the current time.
     * @param job the job which should be run in seconds of simulation time.
     * @param delayInMS time in ms of simulation time that will delay the scheduling of the job
     * @param isBackground if true, then it will not keep a simulation running -- else
     * if it is false, then it will keep the simulation alive.
     */
    void scheduleJobIn(SimulationJob job, long delayInMS, boolean isBackground);

    /**
     * Schedule a job to be run in this many seconds of simulation time. Typically this is added to
     * the current time. This form will instantiate a foreground job.
     * @param job the job which should be run in seconds of simulation time.
     * @param delayInMS time in ms of simulation time that will delay the scheduling of the job
     */
    void scheduleJobIn(SimulationJob job, long delayInMS);

    /**
     * Schedule a job to be run at an absolute time.
     * @param job the job which should be run in seconds of simulation time.
     * @param runAtMS absolute simulation time in ms when it should execute. It will always
     * run at the specified time or the next available time after.
     * @param isBackground if true, then it will not keep a simulation running -- else
     * if it is false, then it will keep the simulation alive.
     */
    void scheduleJob(SimulationJob job, long runAtMS, boolean isBackground);

    /**
     * Schedule a job to be run at an absolute time.
     * @param job the job which should be run in seconds of simulation time.
     * @param runAtMS absolute simulation time in ms when it should execute. It will always
     * run at the specified time or the next available time after.
     */
    void scheduleJob(SimulationJob job, long runAtMS);

    /**
     * Remove a job previously scheduled.
     * @param job the job which should be removed.
     */
    void removeJob(SimulationJob job);

    /**
     * Set the simulation-time start time for this simulation, sort of a low-watermark start date boundary. It is hard
     * to use, but if the simulation has a placeholder of time to do initialization and ramp up, it will be used to
     * discard any activity charge to the simulation that prior to the start time.
     * @param startTime time in simulation ms to consider leaving the ramp up and entering the simulation.
     */
    void setStartTime(long startTime);

    /**
     * Set the simulation-time end time for this simulation, after which nothing will be scheduled. This includes
     * releasing arrivals
     * @param endTime time in simulation ms when the simulation is considered completed.
     */
    void setEndTime(long endTime);

    /**
     * Get the random number generator used to drive the simulation.
     * @return A random number generator.
     */
    Random getRandom();

    /**
     * Note a warning.
     * @param message the message text.
     */
    void warning(String message);

    /**
     * Note an error.
     * @param message the message text.
     */
    void error(String message);

    /**
     * Get the list of errors so far.
     * @return the list of errors, which should be String objects.
     */
    List getErrors();

    /**
     * Get the list of warnings so far.
     * @return the list of warnings, which should be String objects.
     */
    List getWarnings();

    /**
     * Stop the simulation as soon as possible. This may not necessarily stop it right away.
     */
    void stop();

    /**
     * @return the sink receiving the timeline content of this simulation.
     */
    TimelineContentSink getTimelineSink();

    /**
     * Seed the ids for a given prefix.
     * @param prefix the prefix to ultimately prefix the ids with.
     * @param startId the starting value for the id generation.
     */
    void setNextId(String prefix, long startId);

    /**
     * Generate a new id to be used for some new object.
     * @param prefix a prefix string to differentiate between different usages: TASK, INSTANCE, etc.
     * @return a new id.
     */
    long newId(String prefix);
}
