package com.alvilin.simulation;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.util.Set;

/**
 * Generic interface for a snapshot of a BPD/PROCESS model.
 *
 */
public interface Process {

    /**
     * Let this process's instances and their internal things get to their simulations.
     * @return the simulation this process is running within.
     */
    Simulation getSimulation();

    /**
     * Get the id of this process.
     * @return the id of this process.
     */
    ID getProcessId();

    /**
     * Get the name of this process.
     * @return the name of this process.
     */
    String getName();

    /**
     * Returns the unique identifier of this process that will match that of a process instance that executed
     * within its snapshot vs. that of another process.
     * @return the unique identifier of this process.
     */
    String getProcessGuid();

    /**
     * The element type and whether the set can be modified are left to implementations. Callers
     * should only iterate it and should not add to it.
     */
    Set getInstances();

    /**
     * Get the Version History that defines which snapshot this process represents.
     * @return the Version History context defining this process.
     */
    VersioningContext getVersioningContext();

    /**
     * Get the snapshot id of this process.
     * @return the snapshot id of this process.
     */
    String getSnapshotId();
}
