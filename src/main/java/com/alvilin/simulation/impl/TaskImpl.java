/*
 * Base task holding a status, a cancelled flag, its simulation, and lists of status and completion
 * listeners. The protected setStatus and markComplete notify the matching listeners in the order
 * they were added. cancel only records the flag.
 */
package com.alvilin.simulation.impl;

import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.Task;
import com.alvilin.simulation.TaskWorker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskImpl implements Task
{
    private List completionListeners = new ArrayList();
    private List statusListeners = new ArrayList();
    private Simulation simulation;
    private int status;
    private boolean cancelled;
    
    public void addCompletionListener(CompletionListener listener) {
        completionListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeCompletionListener(CompletionListener listener) {
        completionListeners.remove(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    protected void setStatus (int newStatus) {
        this.status = newStatus;
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException. Such changes apply from the next
        // notification.
        List statusListenersClone = new ArrayList(statusListeners);
        Iterator iterator = statusListenersClone.iterator();
        while (iterator.hasNext()) {
            StatusListener statusListener = (StatusListener) iterator.next();
            statusListener.taskStatusChanged(this, newStatus);
        }
    }

    /**
     * Neither changes the status nor clears the listeners, so a second call notifies every
     * completion listener again.
     */
    protected void markComplete (boolean success) {
        List completionListenersClone = new ArrayList(completionListeners);
        Iterator iterator = completionListenersClone.iterator();
        while (iterator.hasNext()) {
            CompletionListener completionListener = (CompletionListener) iterator.next();
            completionListener.taskComplete(this, success);
        }
    }
    
    public void setSimulation(Simulation simulation) {
        this.simulation = simulation;
    }

    public Simulation getSimulation() {
        return simulation;
    }

    /**
     * Empty hook. TaskWorkerImpl.assignTask calls it after adding the task to its list.
     */
    public void assignedTo(TaskWorker worker) {
    }

    public boolean isCancelled () {
        return this.cancelled;
    }

    /**
     * Only sets the flag; nothing here notifies listeners or takes the task off its worker.
     */
    public void cancel () {
        this.cancelled = true;
    }
        
}
