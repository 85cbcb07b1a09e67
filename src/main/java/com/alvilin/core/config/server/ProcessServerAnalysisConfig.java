/*
 * Collects the strings used for process-server event analysis in one serializable bean. Eight
 * event kinds (instance started and completed, process item started and completed, task created
 * and completed, SLA evaluation, flow traversal) each get a query, start bound, end bound, status
 * clause and functional-task string, while task-started events get a query alone. Around these sit
 * an overdue-tasks query, three task column strings and four constraint strings for instance
 * status and time range. Every field is a String that starts null; each setter stores its argument
 * and each getter returns it unchanged, so how the pieces combine is left to the reader.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ProcessServerAnalysisConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stands alone rather than in one of the five-string event groups below, and is read back only
     * through getOverdueTasksQuery.
     */
    private String overdueTasksQuery;
    /**
     * The three Column strings are set one by one; a reader that pairs them with overdueTasksQuery
     * has to handle any of them still being null.
     */
    private String taskSnapshotIdColumn;
    private String taskProjectIdColumn;
    private String taskBpdGuidColumn;
    /**
     * Opens the instance-started group; every full group keeps the order query, start bound, end
     * bound, status clause, functional task, and the class never checks the five against each
     * other, so a query can be set while its bounds stay null.
     */
    private String instanceStartedEventQuery;
    /**
     * Start and end bounds are separate strings; nothing makes both present or checks that the
     * start comes before the end.
     */
    private String instanceStartedEventStartBound;
    private String instanceStartedEventEndBound;
    /**
     * Held as text and returned as set; an empty, null or filled status clause is simply stored,
     * with no check on which it is.
     */
    private String instanceStartedEventStatusClause;
    private String instanceStartedEventFunctionalTask;
    /**
     * Same five-field layout as the instance-started group, with its own values; nothing is copied
     * from the started group when these are unset.
     */
    private String instanceCompletedEventQuery;
    private String instanceCompletedEventStartBound;
    private String instanceCompletedEventEndBound;
    private String instanceCompletedEventStatusClause;
    private String instanceCompletedEventFunctionalTask;
    /**
     * The process-item groups repeat that layout; each started and completed field has its own
     * setter and its own null default.
     */
    private String processItemStartedEventQuery;
    private String processItemStartedEventStartBound;
    private String processItemStartedEventEndBound;
    private String processItemStartedEventStatusClause;
    private String processItemStartedEventFunctionalTask;
    private String processItemCompletedEventQuery;
    private String processItemCompletedEventStartBound;
    private String processItemCompletedEventEndBound;
    private String processItemCompletedEventStatusClause;
    private String processItemCompletedEventFunctionalTask;
    /**
     * The task-created group carries the full five strings, unlike the task-started entry below
     * it.
     */
    private String taskCreatedEventQuery;
    private String taskCreatedEventStartBound;
    private String taskCreatedEventEndBound;
    private String taskCreatedEventStatusClause;
    private String taskCreatedEventFunctionalTask;
    /**
     * Task-started events have only this query: no start bound, end bound, status clause or
     * functional-task string exists for them, so a reader looking for one has nothing to ask for
     * here.
     */
    private String taskStartedEventQuery;
    /**
     * Task-completed has the full group again, so its bounds and clauses sit beside this query
     * while task-started has none.
     */
    private String taskCompletedEventQuery;
    private String taskCompletedEventStartBound;
    private String taskCompletedEventEndBound;
    private String taskCompletedEventStatusClause;
    private String taskCompletedEventFunctionalTask;
    /**
     * The SLA evaluation group follows the same five-field layout and defaults each field to null.
     */
    private String slaEvaluationEventQuery;
    private String slaEvaluationEventStartBound;
    private String slaEvaluationEventEndBound;
    private String slaEvaluationEventStatusClause;
    private String slaEvaluationEventFunctionalTask;
    /**
     * Flow traversal is the last full event group; the strings that follow are not tied to any one
     * event.
     */
    private String flowTraversalEventQuery;
    private String flowTraversalEventStartBound;
    private String flowTraversalEventEndBound;
    private String flowTraversalEventStatusClause;
    private String flowTraversalEventFunctionalTask;
    /**
     * The two instance-status strings are stored apart, so excluding active and excluding
     * completed can each be set or left null on its own.
     */
    private String instanceStatusExcludeActiveConstraint;
    private String instanceStatusExcludeCompletedConstraint;
    /**
     * The later and earlier time-range strings are likewise separate; this class does not check
     * that both are present.
     */
    private String timeRangeLaterConstraint;
    private String timeRangeEarlierConstraint;

    /**
     * Returns the stored reference unchanged; a getter here never builds or fills in text.
     */
    public String getOverdueTasksQuery()
    {
        return overdueTasksQuery;
    }

    /**
     * Stores the argument as given, including null or an empty string, with no check.
     */
    public void setOverdueTasksQuery(String overdueTasksQuery)
    {
        this.overdueTasksQuery = overdueTasksQuery;
    }

    public String getTaskSnapshotIdColumn()
    {
        return taskSnapshotIdColumn;
    }

    public void setTaskSnapshotIdColumn(String taskSnapshotIdColumn)
    {
        this.taskSnapshotIdColumn = taskSnapshotIdColumn;
    }

    public String getTaskProjectIdColumn()
    {
        return taskProjectIdColumn;
    }

    public void setTaskProjectIdColumn(String taskProjectIdColumn)
    {
        this.taskProjectIdColumn = taskProjectIdColumn;
    }

    public String getTaskBpdGuidColumn()
    {
        return taskBpdGuidColumn;
    }

    public void setTaskBpdGuidColumn(String taskBpdGuidColumn)
    {
        this.taskBpdGuidColumn = taskBpdGuidColumn;
    }

    /**
     * Returns null until setInstanceStartedEventQuery runs, and the start bound, end bound and
     * other strings of the group do not depend on it.
     */
    public String getInstanceStartedEventQuery()
    {
        return instanceStartedEventQuery;
    }

    public void setInstanceStartedEventQuery(String instanceStartedEventQuery)
    {
        this.instanceStartedEventQuery = instanceStartedEventQuery;
    }

    public String getInstanceStartedEventStartBound()
    {
        return instanceStartedEventStartBound;
    }

    /**
     * Setting a start bound here has no effect on instanceStartedEventEndBound; each bound is
     * written only through its own setter.
     */
    public void setInstanceStartedEventStartBound(String instanceStartedEventStartBound)
    {
        this.instanceStartedEventStartBound = instanceStartedEventStartBound;
    }

    public String getInstanceStartedEventEndBound()
    {
        return instanceStartedEventEndBound;
    }

    public void setInstanceStartedEventEndBound(String instanceStartedEventEndBound)
    {
        this.instanceStartedEventEndBound = instanceStartedEventEndBound;
    }

    public String getInstanceStartedEventStatusClause()
    {
        return instanceStartedEventStatusClause;
    }

    public void setInstanceStartedEventStatusClause(String instanceStartedEventStatusClause)
    {
        this.instanceStartedEventStatusClause = instanceStartedEventStatusClause;
    }

    /**
     * The functional-task string is a plain String like the rest; nothing here ties it to a task
     * object.
     */
    public String getInstanceStartedEventFunctionalTask()
    {
        return instanceStartedEventFunctionalTask;
    }

    public void setInstanceStartedEventFunctionalTask(String instanceStartedEventFunctionalTask)
    {
        this.instanceStartedEventFunctionalTask = instanceStartedEventFunctionalTask;
    }

    public String getInstanceCompletedEventQuery()
    {
        return instanceCompletedEventQuery;
    }

    public void setInstanceCompletedEventQuery(String instanceCompletedEventQuery)
    {
        this.instanceCompletedEventQuery = instanceCompletedEventQuery;
    }

    public String getInstanceCompletedEventStartBound()
    {
        return instanceCompletedEventStartBound;
    }

    public void setInstanceCompletedEventStartBound(String instanceCompletedEventStartBound)
    {
        this.instanceCompletedEventStartBound = instanceCompletedEventStartBound;
    }

    public String getInstanceCompletedEventEndBound()
    {
        return instanceCompletedEventEndBound;
    }

    public void setInstanceCompletedEventEndBound(String instanceCompletedEventEndBound)
    {
        this.instanceCompletedEventEndBound = instanceCompletedEventEndBound;
    }

    public String getInstanceCompletedEventStatusClause()
    {
        return instanceCompletedEventStatusClause;
    }

    public void setInstanceCompletedEventStatusClause(String instanceCompletedEventStatusClause)
    {
        this.instanceCompletedEventStatusClause = instanceCompletedEventStatusClause;
    }

    /**
     * Returns the completed group's functional-task string, which stays null on its own even if
     * the started group's one is set.
     */
    public String getInstanceCompletedEventFunctionalTask()
    {
        return instanceCompletedEventFunctionalTask;
    }

    public void setInstanceCompletedEventFunctionalTask(String instanceCompletedEventFunctionalTask)
    {
        this.instanceCompletedEventFunctionalTask = instanceCompletedEventFunctionalTask;
    }

    public String getProcessItemStartedEventQuery()
    {
        return processItemStartedEventQuery;
    }

    public void setProcessItemStartedEventQuery(String processItemStartedEventQuery)
    {
        this.processItemStartedEventQuery = processItemStartedEventQuery;
    }

    public String getProcessItemStartedEventStartBound()
    {
        return processItemStartedEventStartBound;
    }

    public void setProcessItemStartedEventStartBound(String processItemStartedEventStartBound)
    {
        this.processItemStartedEventStartBound = processItemStartedEventStartBound;
    }

    public String getProcessItemStartedEventEndBound()
    {
        return processItemStartedEventEndBound;
    }

    public void setProcessItemStartedEventEndBound(String processItemStartedEventEndBound)
    {
        this.processItemStartedEventEndBound = processItemStartedEventEndBound;
    }

    public String getProcessItemStartedEventStatusClause()
    {
        return processItemStartedEventStatusClause;
    }

    public void setProcessItemStartedEventStatusClause(String processItemStartedEventStatusClause)
    {
        this.processItemStartedEventStatusClause = processItemStartedEventStatusClause;
    }

    public String getProcessItemStartedEventFunctionalTask()
    {
        return processItemStartedEventFunctionalTask;
    }

    public void setProcessItemStartedEventFunctionalTask(String processItemStartedEventFunctionalTask)
    {
        this.processItemStartedEventFunctionalTask = processItemStartedEventFunctionalTask;
    }

    public String getProcessItemCompletedEventQuery()
    {
        return processItemCompletedEventQuery;
    }

    public void setProcessItemCompletedEventQuery(String processItemCompletedEventQuery)
    {
        this.processItemCompletedEventQuery = processItemCompletedEventQuery;
    }

    public String getProcessItemCompletedEventStartBound()
    {
        return processItemCompletedEventStartBound;
    }

    public void setProcessItemCompletedEventStartBound(String processItemCompletedEventStartBound)
    {
        this.processItemCompletedEventStartBound = processItemCompletedEventStartBound;
    }

    /**
     * The end bound of the process-item completed group, independent of the process-item started
     * end bound above.
     */
    public String getProcessItemCompletedEventEndBound()
    {
        return processItemCompletedEventEndBound;
    }

    public void setProcessItemCompletedEventEndBound(String processItemCompletedEventEndBound)
    {
        this.processItemCompletedEventEndBound = processItemCompletedEventEndBound;
    }

    public String getProcessItemCompletedEventStatusClause()
    {
        return processItemCompletedEventStatusClause;
    }

    public void setProcessItemCompletedEventStatusClause(String processItemCompletedEventStatusClause)
    {
        this.processItemCompletedEventStatusClause = processItemCompletedEventStatusClause;
    }

    public String getProcessItemCompletedEventFunctionalTask()
    {
        return processItemCompletedEventFunctionalTask;
    }

    public void setProcessItemCompletedEventFunctionalTask(String processItemCompletedEventFunctionalTask)
    {
        this.processItemCompletedEventFunctionalTask = processItemCompletedEventFunctionalTask;
    }

    /**
     * Reads the task-created query; task-started has its own single query field further down.
     */
    public String getTaskCreatedEventQuery()
    {
        return taskCreatedEventQuery;
    }

    public void setTaskCreatedEventQuery(String taskCreatedEventQuery)
    {
        this.taskCreatedEventQuery = taskCreatedEventQuery;
    }

    public String getTaskCreatedEventStartBound()
    {
        return taskCreatedEventStartBound;
    }

    public void setTaskCreatedEventStartBound(String taskCreatedEventStartBound)
    {
        this.taskCreatedEventStartBound = taskCreatedEventStartBound;
    }

    /**
     * The task-created end bound; its start bound is read through getTaskCreatedEventStartBound
     * and may be null even when this is set.
     */
    public String getTaskCreatedEventEndBound()
    {
        return taskCreatedEventEndBound;
    }

    public void setTaskCreatedEventEndBound(String taskCreatedEventEndBound)
    {
        this.taskCreatedEventEndBound = taskCreatedEventEndBound;
    }

    public String getTaskCreatedEventStatusClause()
    {
        return taskCreatedEventStatusClause;
    }

    public void setTaskCreatedEventStatusClause(String taskCreatedEventStatusClause)
    {
        this.taskCreatedEventStatusClause = taskCreatedEventStatusClause;
    }

    public String getTaskCreatedEventFunctionalTask()
    {
        return taskCreatedEventFunctionalTask;
    }

    public void setTaskCreatedEventFunctionalTask(String taskCreatedEventFunctionalTask)
    {
        this.taskCreatedEventFunctionalTask = taskCreatedEventFunctionalTask;
    }

    /**
     * The only accessor for task-started events; unlike the groups around it there are no bound or
     * clause getters to pair with it.
     */
    public String getTaskStartedEventQuery()
    {
        return taskStartedEventQuery;
    }

    /**
     * Storing a value here leaves taskCreatedEventQuery and taskCompletedEventQuery untouched.
     */
    public void setTaskStartedEventQuery(String taskStartedEventQuery)
    {
        this.taskStartedEventQuery = taskStartedEventQuery;
    }

    public String getTaskCompletedEventQuery()
    {
        return taskCompletedEventQuery;
    }

    public void setTaskCompletedEventQuery(String taskCompletedEventQuery)
    {
        this.taskCompletedEventQuery = taskCompletedEventQuery;
    }

    public String getTaskCompletedEventStartBound()
    {
        return taskCompletedEventStartBound;
    }

    public void setTaskCompletedEventStartBound(String taskCompletedEventStartBound)
    {
        this.taskCompletedEventStartBound = taskCompletedEventStartBound;
    }

    public String getTaskCompletedEventEndBound()
    {
        return taskCompletedEventEndBound;
    }

    public void setTaskCompletedEventEndBound(String taskCompletedEventEndBound)
    {
        this.taskCompletedEventEndBound = taskCompletedEventEndBound;
    }

    /**
     * Returns the task-completed status clause; task-started has no status clause to compare it
     * with.
     */
    public String getTaskCompletedEventStatusClause()
    {
        return taskCompletedEventStatusClause;
    }

    public void setTaskCompletedEventStatusClause(String taskCompletedEventStatusClause)
    {
        this.taskCompletedEventStatusClause = taskCompletedEventStatusClause;
    }

    public String getTaskCompletedEventFunctionalTask()
    {
        return taskCompletedEventFunctionalTask;
    }

    public void setTaskCompletedEventFunctionalTask(String taskCompletedEventFunctionalTask)
    {
        this.taskCompletedEventFunctionalTask = taskCompletedEventFunctionalTask;
    }

    /**
     * Null until set, like each SLA evaluation string; a caller should test for null before use.
     */
    public String getSlaEvaluationEventQuery()
    {
        return slaEvaluationEventQuery;
    }

    public void setSlaEvaluationEventQuery(String slaEvaluationEventQuery)
    {
        this.slaEvaluationEventQuery = slaEvaluationEventQuery;
    }

    public String getSlaEvaluationEventStartBound()
    {
        return slaEvaluationEventStartBound;
    }

    public void setSlaEvaluationEventStartBound(String slaEvaluationEventStartBound)
    {
        this.slaEvaluationEventStartBound = slaEvaluationEventStartBound;
    }

    public String getSlaEvaluationEventEndBound()
    {
        return slaEvaluationEventEndBound;
    }

    public void setSlaEvaluationEventEndBound(String slaEvaluationEventEndBound)
    {
        this.slaEvaluationEventEndBound = slaEvaluationEventEndBound;
    }

    public String getSlaEvaluationEventStatusClause()
    {
        return slaEvaluationEventStatusClause;
    }

    public void setSlaEvaluationEventStatusClause(String slaEvaluationEventStatusClause)
    {
        this.slaEvaluationEventStatusClause = slaEvaluationEventStatusClause;
    }

    /**
     * Like the other functional-task strings it is read back as set, with no link to the SLA query
     * string.
     */
    public String getSlaEvaluationEventFunctionalTask()
    {
        return slaEvaluationEventFunctionalTask;
    }

    public void setSlaEvaluationEventFunctionalTask(String slaEvaluationEventFunctionalTask)
    {
        this.slaEvaluationEventFunctionalTask = slaEvaluationEventFunctionalTask;
    }

    /**
     * Starts the flow-traversal accessors, the last event group with all five strings.
     */
    public String getFlowTraversalEventQuery()
    {
        return flowTraversalEventQuery;
    }

    public void setFlowTraversalEventQuery(String flowTraversalEventQuery)
    {
        this.flowTraversalEventQuery = flowTraversalEventQuery;
    }

    public String getFlowTraversalEventStartBound()
    {
        return flowTraversalEventStartBound;
    }

    public void setFlowTraversalEventStartBound(String flowTraversalEventStartBound)
    {
        this.flowTraversalEventStartBound = flowTraversalEventStartBound;
    }

    public String getFlowTraversalEventEndBound()
    {
        return flowTraversalEventEndBound;
    }

    public void setFlowTraversalEventEndBound(String flowTraversalEventEndBound)
    {
        this.flowTraversalEventEndBound = flowTraversalEventEndBound;
    }

    public String getFlowTraversalEventStatusClause()
    {
        return flowTraversalEventStatusClause;
    }

    public void setFlowTraversalEventStatusClause(String flowTraversalEventStatusClause)
    {
        this.flowTraversalEventStatusClause = flowTraversalEventStatusClause;
    }

    public String getFlowTraversalEventFunctionalTask()
    {
        return flowTraversalEventFunctionalTask;
    }

    public void setFlowTraversalEventFunctionalTask(String flowTraversalEventFunctionalTask)
    {
        this.flowTraversalEventFunctionalTask = flowTraversalEventFunctionalTask;
    }

    /**
     * Returns the exclude-active string only; the exclude-completed one is read through its own
     * getter.
     */
    public String getInstanceStatusExcludeActiveConstraint()
    {
        return instanceStatusExcludeActiveConstraint;
    }

    public void setInstanceStatusExcludeActiveConstraint(String instanceStatusExcludeActiveConstraint)
    {
        this.instanceStatusExcludeActiveConstraint = instanceStatusExcludeActiveConstraint;
    }

    public String getInstanceStatusExcludeCompletedConstraint()
    {
        return instanceStatusExcludeCompletedConstraint;
    }

    /**
     * Stores the exclude-completed string verbatim; setting it does not clear or change the
     * exclude-active one.
     */
    public void setInstanceStatusExcludeCompletedConstraint(String instanceStatusExcludeCompletedConstraint)
    {
        this.instanceStatusExcludeCompletedConstraint = instanceStatusExcludeCompletedConstraint;
    }

    /**
     * Returns the later-bound time-range string, null if never set.
     */
    public String getTimeRangeLaterConstraint()
    {
        return timeRangeLaterConstraint;
    }

    public void setTimeRangeLaterConstraint(String timeRangeLaterConstraint)
    {
        this.timeRangeLaterConstraint = timeRangeLaterConstraint;
    }

    /**
     * The earlier-bound counterpart; reading it never falls back to timeRangeLaterConstraint.
     */
    public String getTimeRangeEarlierConstraint()
    {
        return timeRangeEarlierConstraint;
    }

    /**
     * Last setter in the class; like every other setter here it overwrites the previous value
     * without keeping it.
     */
    public void setTimeRangeEarlierConstraint(String timeRangeEarlierConstraint)
    {
        this.timeRangeEarlierConstraint = timeRangeEarlierConstraint;
    }
}
