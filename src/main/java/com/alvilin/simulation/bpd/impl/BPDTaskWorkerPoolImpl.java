/*
 * Queues tasks and hands them to workers that hold no current tasks, rerunning the hand-out when a
 * task arrives or a worker reports idle. start begins each worker's own scheduling loop.
 */
package com.alvilin.simulation.bpd.impl;

import com.alvilin.simulation.Task;
import com.alvilin.simulation.TaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.impl.TaskWorkerPoolImpl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BPDTaskWorkerPoolImpl extends TaskWorkerPoolImpl implements BPDTaskWorkerPool {

    /**
     * Tasks are handed out in arrival order, first in, first out.
     */
    private List unassignedTasks = new LinkedList();
    private String name = "";
    private String participantDefinition = "";

    public void addTask(Task task) {
        unassignedTasks.add(task);
        schedule();
    }

    public void removeTask(Task task) {
        // todo: implement
    }

    public void workerIsIdle(TaskWorker worker) {
        schedule();
    }

    /**
     * Gives each worker with an empty task list the oldest waiting task, in worker order, stopping
     * when the workers or the queue run out.
     */
    protected void schedule() {
        for (Iterator iterator = getWorkers().iterator(); iterator.hasNext() && !unassignedTasks.isEmpty();) {
            TaskWorker worker = (TaskWorker) iterator.next();
            if (worker.getCurrentTasks().size() == 0)
                worker.assignTask((Task)unassignedTasks.remove(0));
        }
    }

    public void start() {
        for (Iterator it = getWorkers().iterator(); it.hasNext();) {
            BPDTaskWorker worker = (BPDTaskWorker) it.next();
            worker.start();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticipantDefinition() {
        return participantDefinition;
    }

    public void setParticipantDefinition(String participantDefinition) {
        this.participantDefinition = participantDefinition;
    }

}
