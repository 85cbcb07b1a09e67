package com.alvilin.simulation;

/**
 * This simulation job will not keep a simulation engine running.
 *
 */
public abstract class BackgroundSimulationJob implements SimulationJob {

    /**
     * Returning true means a scheduled instance of this job alone will not keep the simulation
     * engine running.
     */
    public boolean isBackground() {
        return true;
    }
}
