package com.alvilin.simulation.bpd.impl;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.Task;
import com.alvilin.simulation.bpd.BPDTask;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.impl.SimulationImpl;
import com.alvilin.simulation.impl.TaskWorkerImpl;

import java.util.Calendar;

/**
 * Worker with either a round-the-clock schedule or a Monday-to-Friday 08:00–17:00 schedule in the
 * default time zone. It records working and idle intervals and drives its current task.
 */
public class BPDTaskWorkerImpl extends TaskWorkerImpl implements BPDTaskWorker {

    // the calendar used to manipulate dates
    private Calendar calendar = Calendar.getInstance();

    // current task being worked on. == null indicates the worker is idle
    private BPDTask currentTask;

    // in percent; if == 0, task durations are not scaled
    private int efficiency;
    /**
     * Always true as shown, so the weekday calendar paths run only if a subclass changes behavior
     * through overrides.
     */
    private boolean twentyFourHour = true;
    private long lastStartWorkingTime = -1;
    private long lastStopWorkingTime = -1;
    private static double ONE_HOUR_MS = 3600000;
    private long offWorkTime = 0;
    private ID workerId;
    private String username;
    private double cost;


    public void start() {
        // start the round the clock loop going
        scheduleWork(getSimulation().getCurrentTime());
    }

    /**
     * Each on-work job schedules its own off-work job, and that job schedules the next on-work
     * job, which keeps the loop going for the whole simulation.
     */
    protected void scheduleWork(long time) {
        // if not on work, figure out what next on work is and get on work then
        if (!isOnWorkTime(time))
            time = getNextOnWorkTime(time);
        getSimulation().scheduleJob(new ForegroundSimulationJob() {
            public void execute(final long time) {
                // set worker on work
                startWorking(time);
                // schedule next off work
                long nextOff = getNextOffWorkTime(time);
                // if return -1 then means this work schedule goes 24 hours
                if (nextOff != -1) {
                    // create a job which triggers at the next off time
                    getSimulation().scheduleJob(new ForegroundSimulationJob() {
                        // Interrupts the task without completing it. The task keeps its elapsed
                        // time and the worker keeps the task for the next shift.
                        public void execute(long time) {
                            // stop working
                            // interrupt task
                            if (currentTask != null)
                                currentTask.endWork(time, BPDTaskWorkerImpl.this);
                            // schedule next on work time
                            scheduleWork(getNextOnWorkTime(time));
                        }
                    }, nextOff);
                }
            }
        }, time);
    }

    public void assignTask(Task task) {
        super.assignTask(task);
        // Starts at once only when the worker is idle and on shift. Otherwise the next on-work job
        // picks the task up.
        if (currentTask == null && isOnWorkTime(getSimulation().getCurrentTime()))
            startWorking(getSimulation().getCurrentTime());
    }

    protected void startWorking(long time) {
        // if the worker had stopped working, record the idle time since then
        if (lastStopWorkingTime != -1 ) {
            // offWorkTime is subtracted from the idle span, but as shown it is only ever reset to
            // 0 and never increased.
            long idleDuration = time - lastStopWorkingTime - offWorkTime;
            recordIdleTime(time, idleDuration);
            offWorkTime = 0L;
            lastStopWorkingTime = -1;
        }

        SimulationImpl.assertion(lastStartWorkingTime == -1, "startWorking called twice without intervening stopWorking");
        lastStartWorkingTime = time;

        SimulationImpl.assertion(isOnWorkTime(time), "may only call startWorking during work time");
        
        // Only the first assigned task is worked on. The listener removes it on completion or
        // cancel and stops working, which makes the pool hand out more work.
        if (getCurrentTasks().size() > 0) {
            currentTask = (BPDTask)getCurrentTasks().get(0);
            currentTask.addCompletionListener(new Task.CompletionListener() {
                public void taskComplete(Task task, boolean completed) {
                    currentTask = null;
                    removeTask(task);
                    stopWorking(getSimulation().getCurrentTime());
                }
            });
            currentTask.beginWork(time, this);
        }
        else
            stopWorking(getSimulation().getCurrentTime());
    }

    protected void stopWorking(long time) {
        SimulationImpl.assertion(lastStartWorkingTime != -1, "stopWorking called without startWorking having been called");

        SimulationImpl.assertion(lastStopWorkingTime == -1, "stopWorking called twice without intervening startWorking");

        long workingDuration = time - lastStartWorkingTime;
        recordWorkingTime(time, workingDuration);
        lastStartWorkingTime = -1;
        lastStopWorkingTime = time;

        getTaskWorkerPool().workerIsIdle(this);
    }

    /**
     * Days are skipped forward before the hour check, so a Saturday at 10:00 first becomes Monday
     * at 10:00 and then Tuesday at 08:00. Minutes and seconds are not cleared here.
     */
    protected long getNextOnWorkTime(long time) {
        if (twentyFourHour)
            return time;

        calendar.setTimeInMillis(time);
        // if the next day is Saturday, then set the next day as Sunday
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        // if the next day is Sunday (or Sunday was set to the next day)
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            // then set the next day to Monday
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        // if it is already past the time the worker starts work for the day
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 8)
            // then go to the next work day
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        // set the time of day to the start of work
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        return calendar.getTimeInMillis();
    }

    protected long getNextOffWorkTime(long time) {
        if (twentyFourHour)
            return -1;

        // Returns 17:00 of the same day, which is after time only because time is on work.
        SimulationImpl.assertion(isOnWorkTime(time), "can't call getNextOffWorkTime for a time which isn't on work");

        calendar.setTimeInMillis(time);
        // set the time of day to the end of work
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    protected boolean isOnWorkTime(long time) {
        // if the worker always works return true
        if (twentyFourHour)
            return true;

        // otherwise figure out if the current worker is working.
        // 1. it's never a working time on Saturdays
        calendar.setTimeInMillis(time);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            return false;
        // 2. it's never a working time on Sundays
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            return false;
        // 3. a working time must be after the work day starts for the day
        if (calendar.get(Calendar.HOUR_OF_DAY) < 8)
            return false;
        // and before the work day ends
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 17)
            return false;
        // otherwise the time is in a working period
        return true;
    }

    public int getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(int efficiency) {
        this.efficiency = efficiency;
    }

    public void unassignTask(Task task) {
        SimulationImpl.assertion(false, "BPDTaskWorkerImpl doesn't support unassign task");
    }

    protected void recordWorkingTime(long time, long duration) {
        // implement in subclasses
    }

    protected void recordIdleTime(long time, long duration) {
        // implement in subclasses
    }

    public void setWorkerId(ID id) {
        workerId = id;
    }

    public ID getWorkerId() {
        return workerId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getCost() {
        return cost;
    }

}
