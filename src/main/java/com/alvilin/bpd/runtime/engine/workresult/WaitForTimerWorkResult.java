/*
 * Schedules a one-shot timer for a waiting tree node. execute takes a fresh local id from the
 * execution context and registers the node against a TimerNotificationFilter with that id. It then
 * schedules a TimerNotificationBpdTask due millis from now, whose arguments carry the instance id
 * and the same timer id, so the fired task can be matched back to the node. Failures other than
 * AlraNoException are wrapped in one.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.notification.timer.TimerNotificationFilter;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.bpd.runtime.engine.quartz.TimerNotificationBpdTask;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.scheduler.BlackoutBehavior;
import com.alvilin.server.scheduler.ScheduledTask;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Wait for a given number of milliseconds then generate a timer notification.
 */
public class WaitForTimerWorkResult implements WorkResult {
    private static final Category logger = Category.getInstance(WaitForTimerWorkResult.class);

    /**
     * Counted from when execute runs, not from construction: millis 5000 gives a due time five
     * seconds after execute.
     */
    private final long millis;
    /**
     * Used only as a scheduler keyword on the task.
     */
    private final String guid;

    public WaitForTimerWorkResult(String guid, long millis) {
        this.guid = guid;
        this.millis = millis;
    }

    public boolean isJobCompleted() {
        return false;
    }

    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: execute(), millis = " + millis);

        //instantiate a unique timer filter
        int timerId = executionContext.nextLocalId();
        TimerNotificationFilter filter = new TimerNotificationFilter(timerId);

        //add a mapping between this filter and this work item
        executionContext.addTreeNodeToNotificationFilterMapping(treeNode, filter);

        BPDInstanceId bpdInstanceId = executionContext.getInstanceId();

        try {
            Date scheduledDate = new Date();
            // For example, a current time T plus millis 60000 gives a scheduled time one minute
            // after T.
            scheduledDate.setTime(scheduledDate.getTime() + millis);
            ScheduledTask task = new ScheduledTask();
            task.setScheduledTime(scheduledDate);
            task.setRepeatString(null);
            task.setExecClassName(TimerNotificationBpdTask.class.getName());
            task.setArguments(new TimerNotificationBpdTask.Arguments(bpdInstanceId.getData(), timerId).toString());
            task.setDescription("BPD timer execution");
            task.setBlackoutCalendarId(1);

            task.setBlackoutBehavior(BlackoutBehavior.EXECUTE_ONE_AFTER_BLACKOUT);
            task.setQueueId(-101);
            task.setInClosingTransaction(false);

            // Tags the task with the instance, the guid and an intermediate-timer group keyword,
            // each built by BPDSchedulerHelper.
            List keywords = new LinkedList();
            keywords.add(BPDSchedulerHelper.getBpdInstanceKeyword(bpdInstanceId.getData()));                
            keywords.add(BPDSchedulerHelper.getGuidKeyword(guid));
            keywords.add(BPDSchedulerHelper.getBpdGroupKeyword("BPDIntermediateTimerEvent"));
            task.setKeywords(keywords);
            BPDSchedulerHelper.scheduleTask(task, true);
        } catch(AlraNoException e) {
            // Rethrown unchanged so the next catch does not wrap it again.
            throw e;
        } catch(Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
    
    public String toString() {
        // Shows only millis; guid and the timer id are not included.
        return getClass().getName() + "(millis = " + millis + ")";
    }
}
