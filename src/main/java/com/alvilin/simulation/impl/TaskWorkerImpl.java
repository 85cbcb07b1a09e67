/*
 * Worker that keeps a list of the tasks currently assigned to it, plus its simulation and owning
 * pool, both of which TaskWorkerPoolImpl.addWorker sets.
 */
package com.alvilin.simulation.impl;

import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.Task;
import com.alvilin.simulation.TaskWorker;
import com.alvilin.simulation.TaskWorkerPool;

import java.util.ArrayList;
import java.util.List;

public class TaskWorkerImpl implements TaskWorker
{
    private Simulation simulation;
    private List currentTasks = new ArrayList();
    private TaskWorkerPool taskWorkerPool;
    
    /**
     * Adds the task before calling its assignedTo hook, so the task already appears in
     * getCurrentTasks during that callback. A task assigned twice is listed twice.
     */
    public void assignTask(Task task) {
        currentTasks.add(task);
        task.assignedTo(this);
    }

    public void unassignTask(Task task) {
        removeTask(task);
    }

    /**
     * Returns the live list, so changes made through it affect this worker.
     */
    public List getCurrentTasks() {
        return currentTasks;
    }

    public void setSimulation(Simulation simulation) {
        this.simulation = simulation;
    }

    public Simulation getSimulation() {
        return simulation;
    }

    public void setTaskWorkerPool (TaskWorkerPool taskWorkerPool) {
        this.taskWorkerPool = taskWorkerPool;
    }

    public TaskWorkerPool getTaskWorkerPool () {
        return taskWorkerPool;
    }

    /**
     * Removes one matching entry by equals.
     */
    protected void removeTask (Task task) {
        currentTasks.remove(task);
    }
    
}
