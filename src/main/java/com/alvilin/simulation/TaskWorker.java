package com.alvilin.simulation;

import java.util.List;

/**
 * Represents a worker of some kind or a group of similar workers that do tasks.
 *
 */
public interface TaskWorker {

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

    /**
     * Setter for the task worker pool to which this resource belongs. This allows
     * for a resource to indicate when it is idle.
     */
    void setTaskWorkerPool(TaskWorkerPool twp);

    /**
     * @return the pool to which this resource belongs.
     */
    TaskWorkerPool getTaskWorkerPool();

    /**
     * @param t is the task to work on
     */
    void assignTask(Task t);

    /**
     * @return a non-modifiable list of current tasks assigned, if any.
     */
    List getCurrentTasks();

    /**
     * Called by a task (upon completion of cancellation) when it is unassigned
     * from this worker.
     * @param task the task being unassigned.
     */
    void unassignTask(Task task);
}
