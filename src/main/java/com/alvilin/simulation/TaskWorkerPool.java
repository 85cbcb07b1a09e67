package com.alvilin.simulation;

import java.util.List;

/**
 * The pool holds workers and pending tasks. Each worker reports back through workerIsIdle so that
 * the pool can hand it more work.
 */
public interface TaskWorkerPool {

    void addWorker(TaskWorker worker);

    List getWorkers();

    void addTask(Task t);

    void removeTask(Task t);

    /**
     * A worker calls this when it can accept another task.
     */
    void workerIsIdle(TaskWorker taskWorker);

    /**
     * Setter for simulation object, which defines a simulation run.
     * @param simulation this simulation represents the current run of the simulation.
     */
    void setSimulation(Simulation simulation);

    /**
     * Getter for the simulation object referred to.
     * @return the current simulation run.
     */
    Simulation getSimulation();
}
