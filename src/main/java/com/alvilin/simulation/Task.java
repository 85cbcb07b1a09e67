package com.alvilin.simulation;

/**
 * Represents a job waiting to be assigned to a resource/worker to do it.
 *
 */
public interface Task {

    /**
     * These status codes are the values passed as newStatus to StatusListener.taskStatusChanged.
     */
    int STATUS_ACTIVE = 1;
    int STATUS_INACTIVE = 2;

    /**
     * Accept an object to be notified when the task completes.
     * @param listener The object that would like to be notified when the task is done.
     */
    void addCompletionListener(CompletionListener listener);

    /**
     * Status listeners receive STATUS_ACTIVE or STATUS_INACTIVE changes, which are separate from
     * completion.
     */
    void addStatusListener(StatusListener listener);

    /**
     * Remove from the list of completion listeners.
     * @param listener the object to remove from the listener list.
     */
    void removeCompletionListener(CompletionListener listener);

    void removeStatusListener(StatusListener listener);

    /**
     * The simulation responsible for this task and which will run its completion action.
     * Setter of the simulation.
     * @param simulation the simulation that this task will run inside of.
     */
    void setSimulation(Simulation simulation);

    /**
     * Getter of the simulation.
     * @return the simulation that this task runs in.
     */
    Simulation getSimulation();

    /**
     * Cancel the task at all possible stages.
     */
    void cancel();

    /**
     * This reports whether cancel() has been called on the task.
     */
    boolean isCancelled();

    /**
     * Called upon assignment to a worker -- not completion of the task.
     */
    void assignedTo(TaskWorker w);

    /**
     * The canceled flag tells listeners whether the task ended through cancel() rather than by
     * finishing its work.
     */
    public static interface CompletionListener {

        void taskComplete(Task t, boolean canceled);
    }

    /**
     * The newStatus argument carries one of the STATUS_ constants declared in this interface.
     */
    public static interface StatusListener {

        void taskStatusChanged(Task t, int newStatus);
    }
}
