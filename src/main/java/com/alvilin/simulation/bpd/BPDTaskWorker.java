package com.alvilin.simulation.bpd;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.simulation.TaskWorker;

/**
 * This interface requires knowledge of its management by a TaskWorkerPool.
 *
 */
public interface BPDTaskWorker extends TaskWorker {

    /**
     * This begins the worker's participation in the simulation.
     */
    void start();

    /**
     * An efficiency value, stored as an int, that applies to this worker.
     */
    int getEfficiency();

    void setEfficiency(int efficiency);

    /**
     * The cost value is kept as a double for this worker.
     */
    void setCost(double value);

    double getCost();

    void setWorkerId(ID id);

    ID getWorkerId();

    String getUsername();

    void setUsername(String username);
}
