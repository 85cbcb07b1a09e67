package com.alvilin.simulation;

/**
 * This simulation job will keep a simulation engine running until the job is complete.
 *
 */
public abstract class ForegroundSimulationJob implements SimulationJob {

    /**
     * Returning false means the engine keeps running until this job has executed.
     */
    public boolean isBackground() {
        return false;
    }
}
