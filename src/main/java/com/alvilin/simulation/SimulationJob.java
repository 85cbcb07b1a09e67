package com.alvilin.simulation;

/**
 * A job is run once by the simulation at or after its scheduled time. Its isBackground value
 * decides whether a pending job keeps the run alive.
 */
public interface SimulationJob {

    /**
     * Execute this job.
     * @param currentTime the current simulation time in ms when this is executing. This may not necessarily be the
     * scheduled time because it may be executed later due to conflicting jobs -- except that no jobs though will
     * every execute earlier.
     */
    void execute(long currentTime);

    /**
     * If true, then it will not keep a simulation running -- else
     * if it is false, then it will keep the simulation alive.
     * @return if it is a background job that will not keep a simulation alive.
     */
    boolean isBackground();
}
