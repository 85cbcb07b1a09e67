/*
 * Models one simulated task whose work may be split across several spans, each by a worker with
 * its own efficiency. beginWork schedules a completion job for the time still needed, endWork
 * credits the time worked in the span, and cancel ends any open span and completes the task as not
 * completed. A start counter lets each scheduled completion job tell whether it still belongs to
 * the current span.
 */
package com.alvilin.simulation.bpd.impl;

import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.TaskWorker;
import com.alvilin.simulation.bpd.BPDTask;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.impl.SimulationImpl;
import com.alvilin.simulation.impl.TaskImpl;

public class BPDTaskImpl extends TaskImpl implements BPDTask {

    // the task's duration
    private long duration; // in milliseconds

    // the time this task has actually been worked on
    // milliseconds
    private long elapsed;

    // if (lastStart >= 0 and status == StartWork) then we are currently working on it and lastStart
    // indicates when we started
    private long lastStart = -1;

    /**
     * Incremented on each beginWork; a completion job fires only if no later span has started
     * since it was scheduled.
     */
    private int beginCount;

    private long id;

    private BPDTaskWorker currentWorker;

    private BPDTaskWorker assignedWorker;
    private BPDTaskWorkerPool workerPool;


    public BPDTaskImpl(Simulation simulation, long duration, BPDTaskWorkerPool workerPool) {
        this.duration = duration;
        id = simulation.newId("TASK_ID");
        this.workerPool = workerPool;
        setSimulation(simulation);
    }

    public long getId() {
        return id;
    }

    public void beginWork(long time, BPDTaskWorker worker) {
        beginCount++;
        final int localBeginCount = beginCount;

        // Spans must alternate: lastStart is -1 between spans and holds the span's start time
        // during one.
        SimulationImpl.assertion(lastStart == -1, "beginWork called for task that is already being worked on");
        
        lastStart = time;
        currentWorker = worker;
        setStatus(1);
        // Remaining wall time is stretched by efficiency; for example 1000 ms left at efficiency
        // 40 gives 1000 * 100 / 40 = 2500 ms, while efficiency 0 leaves it unscaled.
        long remainingTime = duration - elapsed;
        if (worker.getEfficiency() != 0)
            remainingTime = remainingTime * 100 / worker.getEfficiency();
        getSimulation().scheduleJobIn(new ForegroundSimulationJob() {
            public void execute(long time) {
                // A job from an earlier span, or one whose span was ended by endWork, does
                // nothing, so an interrupted span never completes the task.
                if (beginCount == localBeginCount && lastStart != -1) {
                    markComplete(true);
                }
            }
        }, remainingTime);
    }

    public void endWork(long time, BPDTaskWorker worker) {
        setStatus(2);

        SimulationImpl.assertion(lastStart != -1, "endWork called for task that is not being worked on");

        // Wall time in the span is converted back to task time; for example 1250 ms at efficiency
        // 40 credits 500 ms to elapsed.
        long elapsedTime = time - lastStart;
        if (worker.getEfficiency() != 0)
            elapsedTime = elapsedTime * worker.getEfficiency() / 100;
        elapsed += elapsedTime;
        lastStart = -1;
        currentWorker = null;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void cancel() {
        super.cancel();
        // Only a task in the middle of a span is closed at the current time and completed as not
        // finished; an idle task just gets the superclass cancel.
        if (lastStart != -1) {
            endWork(getSimulation().getCurrentTime(), currentWorker);
            markComplete(false);
        }
    }

    public void assignedTo(TaskWorker worker) {
        assignedWorker = (BPDTaskWorker) worker;
    }

    public BPDTaskWorker getAssignedWorker() {
        return assignedWorker;
    }

    public BPDTaskWorkerPool getWorkerPool() {
        return workerPool;
    }

    public long getDuration() {
        return duration;
    }

}
