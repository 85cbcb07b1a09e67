package com.alvilin.simulation.bpd;

import com.alvilin.simulation.Task;

/**
 * Represents an activity to be performed by a worker.
 *
 */
public interface BPDTask extends Task {

    /**
     * This is the prefix passed to Simulation.newId and setNextId so that task ids get their own
     * sequence.
     */
    String TASK_ID_SCOPE = "TASK_ID";

    /**
     * Called when a worker begins this task.
     * @param time Time that the task is beginning
     * @param worker is the worker beginning this task.
     */
    void beginWork(long time, BPDTaskWorker worker);

    /**
     * Called when a worker ends this task.
     * @param time Time that the task is ending
     * @param worker is the worker ending this task.
     */
    void endWork(long time, BPDTaskWorker worker);

    /**
     * This is an identifier for the task, so that the process knows which part it is doing. If
     * multiple trips through the worker are possible, then this could also be used to correlate
     * tasks. Though note that if the task is cancelled mid-time, then its completion update may
     * never occur.
     * @return the identifier of the work.
     */
    long getId();

    /**
     * Return the worker assigned to do this task. If it has already completed, this may no
     * longer return useful data, so this should be available while any of its subtasks are being done.
     * @return the worker assigned to this task.
     */
    BPDTaskWorker getAssignedWorker();

    /**
     * Return the workerPool that was responsible for assigning this task. If it has already completed, this may no
     * longer return useful data, so this should be available while any of its subtasks are being done.
     * @return the worker pool of this task.
     */
    BPDTaskWorkerPool getWorkerPool();

    /**
     * The planned length of the task in simulation ms. It is compared against getElapsed.
     */
    long getDuration();

    /**
     * @return the elapsed time spent on the task so far
     */
    long getElapsed();

}
