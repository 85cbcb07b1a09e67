/*
 * Abstract pool holding its workers, and linking each added worker back to the pool and to the
 * pool's current simulation.
 */
package com.alvilin.simulation.impl;

import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.TaskWorker;
import com.alvilin.simulation.TaskWorkerPool;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskWorkerPoolImpl implements TaskWorkerPool
{
    
    private List workers = new ArrayList();
    private Simulation simulation;
    
    public void addWorker(TaskWorker worker) {
        // The worker gets the pool's simulation at add time, and a later setSimulation does not
        // reach workers already added, so set the simulation before adding workers.
        workers.add(worker);
        worker.setTaskWorkerPool(this);
        worker.setSimulation(simulation);
    }

    public List getWorkers() {
        return workers;
    }

    public void setSimulation(Simulation simulation) {
        this.simulation = simulation;
    }

    public Simulation getSimulation() {
        return simulation;
    }

}
