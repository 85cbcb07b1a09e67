/*
 * Applies the changes configured on a TaskAction component to a task: the current process task or
 * another one named by a script. On a run that is not suspended, it loads the task and picks time
 * and holiday schedules and a time zone, each falling back to a default. It may then set a new due
 * date, change the status, priority, subject or narrative, or reassign the task. After saving, it
 * may queue a tracking record and may ask for the process to be suspended. When the user must
 * choose the due date, the first run returns a web interaction. A later run reads the chosen date
 * from shared data and repeats the whole job with it. Once suspended, a later run only continues
 * with "Out".
 */
package com.alvilin.component.taskaction.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.HolidayScheduleFactory;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.TimeScheduleFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.taskaction.persistence.TaskAction;
import com.alvilin.component.taskaction.web.TaskActionWebUIData;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.TaskStatusConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TaskActionWorker extends TWComponentWorkerImpl
{
    static final long serialVersionUID = -1391577705036965365L;
    protected String componentName;
    private static final Logger logCat = Logger.getLogger(TaskActionWorker.class.getName());
    /**
     * Set only after a requested suspend, so the run that resumes the process skips the whole task
     * update.
     */
    protected boolean isSuspended = false;
    /**
     * Transient, so it is not kept with the serialized worker; loadTask reloads it at the start of
     * each active run.
     */
    protected transient Task taskToAction = null;

    protected TaskActionWorker(String componentName)
    {
        this.componentName = componentName;
    }

    public TWComponentWorkerResult doJob(TWComponentPO componentPO)
            throws BusinessDelegateException,
            TWComponentWorkerException
    {
        if (logCat.isDebugEnabled()) logCat.debug("TaskActionWorker.doJob()");
        try
        {
            EndState endState = new EndState("Out");

            if(logCat.isDebugEnabled()) logCat.debug("TaskActionWorker.doJobProcessItemFinish(), endState = " + endState);

            // Every active run redoes the full update, including the run that returns after the
            // web screen.
            if (!isSuspended)
            {
                TaskAction taskAction = (TaskAction) componentPO;

                loadTask(taskAction);


                // The runtime defaults are fetched up front and used only when the component names
                // no schedule of its own.
                RuntimeServicesDelegate runtimeServDelegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
                TimeSchedule defTimeSchedule = runtimeServDelegate.getDefaultTimeSchedule();
                HolidaySchedule defHoliday = runtimeServDelegate.getDefaultHolidaySchedule();

                // Order of choice: the schedule named on the component, then the runtime default,
                // then a 24x7 schedule, so a schedule is always chosen.
                TimeSchedule timeSchedule;
                if (taskAction.getTimeScheduleName() != null)
                {
                    timeSchedule = TimeScheduleFactory.getInstance().findByName(taskAction.getTimeScheduleName());
                }
                else if (defTimeSchedule != null)
                {
                    timeSchedule = defTimeSchedule;
                }
                else
                {
                    timeSchedule = MultiCalendarUtils.get24x7TimeSchedule();
                }

                // Same order of choice as the time schedule, ending with an empty holiday
                // schedule.
                HolidaySchedule holidaySchedule;
                if (taskAction.getHolidayScheduleName() != null)
                {
                    holidaySchedule = HolidayScheduleFactory.getInstance().findByName(taskAction.getHolidayScheduleName());
                }
                else if (defHoliday != null)
                {
                    holidaySchedule = defHoliday;
                }
                else
                {
                    holidaySchedule = MultiCalendarUtils.getEmptyHoliday();
                }

                // The component's zone ID if it has one, otherwise the server's default zone ID.
                String timeZone;
                if (taskAction.getTimezone() != null)
                {
                    timeZone = taskAction.getTimezone();
                }
                else
                {
                    timeZone = TimeZone.getDefault().getID();
                }

                if (taskAction.getCanChangeDueDate())
                {

                    Timestamp dueDate = null;

                    // Three due-date options are handled: an increment from now, a specific date,
                    // or a user choice on the web screen; any other option throws.
                    if (taskAction.getDueInOption().equals(TaskAction.OPTION_DUE_IN_DAYS))
                    {// due in after increment from now

                        // The script result is text; a non-numeric result makes parseInt throw,
                        // and the catch below wraps that as a worker exception.
                        int incrNumber = Integer.parseInt(evaluateJavaScriptExpression(taskAction.compiled, taskAction.getDueDateIncrData(), "newDueDateIncrData"));

                        // Only increment types "1" and "2" take the "At" clock time; the others
                        // pass null for it.
                        if (taskAction.getDueDateIncrType().toString().equals("2") || taskAction.getDueDateIncrType().toString().equals("1"))
                        {// these increment types use the "At" time
                            Calendar time = Calendar.getInstance();
                            SimpleDateFormat atFormater = new SimpleDateFormat("HH:mm");

                            String dueDateFixedData = evaluateJavaScriptExpression(taskAction.compiled, taskAction.getDueDateFixedData(), "newDueDateFixedData");
                            // The "At" expression must match "HH:mm", for example "09:30"; any
                            // other text throws ParseException, which is wrapped below.
                            time.setTime(atFormater.parse(dueDateFixedData));

                            DueDateSpecification specification = new DueDateSpecification(timeSchedule, timeZone, holidaySchedule, incrNumber, taskAction.getDueDateIncrType().toString(), time, 2);
                            dueDate = new Timestamp(MultiCalendarUtils.calculateDuedate(specification).getTimeInMillis());
                        }
                        else
                        {

                            DueDateSpecification specification = new DueDateSpecification(timeSchedule, timeZone, holidaySchedule, incrNumber, taskAction.getDueDateIncrType().toString(), null/*no time that is not used*/, 2);
                            dueDate = new Timestamp(MultiCalendarUtils.calculateDuedate(specification).getTimeInMillis());
                        }
                    }
                    else if (taskAction.getDueInOption().equals(TaskAction.OPTION_DUE_IN_SPECIFIC_DATE))
                    {// due in at specific Date

                        // The specific-date expression is evaluated to a Calendar, which goes in
                        // as the fixed point with increment 0 and type "4".
                        Calendar cal = (Calendar) workerContext.getExecutionContext().parseComponentValue(taskAction.compiled, taskAction.getDueDateSpecificDate(), "newDueDateSpecificDate", false);

                        DueDateSpecification specification = new DueDateSpecification(timeSchedule, timeZone, holidaySchedule, 0/*no increment number*/, "4", cal, 1);
                        dueDate = new Timestamp(MultiCalendarUtils.calculateDuedate(specification).getTimeInMillis());
                    }
                    else if (taskAction.getDueInOption().equals(TaskAction.OPTION_DUE_IN_USER_TO_CHOOSE))
                    {// due in with date and time choosen by user in web ui
                        // Empty shared data means the user has not chosen yet. After the screen is
                        // submitted, it holds the TaskActionWorkerData built by
                        // TaskActionWebUI.processScreen.
                        Object sharedData = workerContext.getSharedData();
                        if (sharedData == null)
                        {
                            // no shared data yet - present webui screen
                            TaskActionWebUIData webUIData = new TaskActionWebUIData(componentName,
                                    getTWComponentId(),
                                    workerContext.getSymbolTable());
                            // Returning here skips every other change and the save; all of them
                            // run on the later call that brings the chosen date.
                            return continueWithWebUIInteraction(webUIData);
                        }

                        dueDate = ((TaskActionWorkerData) sharedData).getNewDueDate();
                    }
                    else
                    {// unknow option
                        throw new TWComponentWorkerException("Unknown DueDateOption");
                    }

                    // set duedate data on task
                    taskToAction.setDueDate(dueDate);
                    taskToAction.setDueTime(dueDate);

                } // if (taskAction.getCanChangeDueDate())
                //set status

                if (taskAction.getIsChangeStatusActive())
                {
                    //change status

                    // throw component worker exception if no status specified.
                    if (taskAction.getNewStatus() == null)
                    {
                        // A status change that is switched on but has no target status fails the
                        // whole job before any change is saved.
                        throw new TWComponentWorkerException(MessageCache.getInstance().getMessage("component.taskaction.worker.cannot_update_task_status_is_null", new Object[]{null}));
                    }
                    String newStatus = taskAction.getNewStatus();
                    TaskCore.changeTaskStatus(newStatus, taskToAction, workerContext.getUserId());

                }

                if (taskAction.getIsPriorityActive())
                {
                    //get the new priority ID
                    ID<POType.Priority> priorityID;

                    // check to see whether priority is changed according to a select box or by using scripting
                    if (TaskAction.OPTION_NEW_PRIORITY_CHOICE.equals(taskAction.getPriorityOption()))
                    {
                        //priority select box option
                        priorityID = taskAction.getNewPriorityId();
                    }
                    else if (TaskAction.OPTION_NEW_PRIORITY_SCRIPT.equals(taskAction.getPriorityOption()))
                    {
                        //priority by scripting option

                        String priorityName = evaluateJavaScriptExpression(taskAction.compiled, taskAction.getNewPriorityScript(), "newPriorityScript");
                        if (priorityName == null)
                        {
                            throw new TWComponentWorkerException(MessageCache.getInstance().getMessage("component.taskaction.worker.cannot_update_task_priority_name_is_null", new Object[]{null}));
                        }

                        Priority p =  PriorityFactory.getInstance().findByName(priorityName);
                        priorityID = p.getId();
                        
                        if (priorityID == null)
                        {
                            throw new TWComponentWorkerException(MessageCache.getInstance().getMessage("component.taskaction.worker.unknown_priorityName", new Object[]{priorityName}));
                        }
                    }
                    else
                    {
                        throw new TWComponentWorkerException("Unknown PriorityOption code");
                    }

                    // set new priority on task

                    workerContext.getProcessRefFromRoot().getDependencyPath();
                    TaskCore.changeTaskPriority(priorityID, taskToAction);
                    
                }

                if (taskAction.getIsSubjectActive())
                {
                    String subject = parseComponentValue(taskAction.compiled, taskAction.getSubjectScript(), "subjectScript");
                    TaskCore.changeTaskSubject(taskAction.getSubjectOption(), subject, taskToAction);
                }

                if (taskAction.getIsNarrativeActive())
                {
                    String narrative = parseComponentValue(taskAction.compiled, taskAction.getNarrativeScript(), "narrativeScript");
                    TaskCore.changeTaskNarrative(taskAction.getNarrativeOption(), narrative, taskToAction);
                }

                if (taskAction.getIsReassignActive())
                {
                    if (logCat.isDebugEnabled()) logCat.debug("Reassigning task with ID " + taskToAction.getTaskId() + " to " + taskAction.getReassignTo() + "...");
                    TaskCore.reassignTask(taskToAction, taskAction.getReassignTo(), false);
                }

                // Every change above lives only on the in-memory task until this save; the
                // tracking check below reads the saved status.
                TaskUtil.saveTask(taskToAction);
                // If a record needs to be sent to performance server
                String newStatus = taskToAction.getStatus();
                // A tracking record is queued only for three specific status values, and only when
                // performance-server communication is turned on.
                if (
                        (
                                newStatus.equals("32")
                        ||      newStatus.equals("91")
                        ||      newStatus.equals("92")
                        )
                        && TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()
                        )
                {
                    // The execution context is found from the actioned task's id, which may be
                    // another task than the one in this process.
                    ExecutionContext execContextToAction = ExecutionContextHelper.getExecutionContextOfTask(ID.getBigDecimal(taskToAction.getTaskId()));
                    if (execContextToAction.isTrackingEnabled())
                     {
                         new TransferQueue().queueForTransfer(
                                 new TrackedValuesRecord(taskToAction, workerContext.getActiveUserId()),
                                 0L
                         );
                     }
                }

                if (taskAction.getSuspendProcess())
                {
                    isSuspended = true;
                    // The flag is set before returning, so when the process resumes, doJob goes
                    // straight to the "Out" end state.
                    return requestSuspendProcess();
                }
            }

            return continueWithEndState(endState);
        }
        catch (Exception e)
        {
            // Exceptions from any step, including script evaluation and parsing, are printed and
            // rethrown wrapped.
            e.printStackTrace();
            throw new TWComponentWorkerException(e);
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("componentName = " + componentName);

        return buf.toString();
    }


    /**
     * If component is set to action on another taskId this method retrieves that task
     * other wise it retrieves the task being used in the process.
     *
     * @param taskAction the actual component
     * @throws AlraNoException
     */
    protected void loadTask(TaskAction taskAction) throws AlraNoException
    {
        if(taskAction.getIsActionOtherTask())
        {
            // The expression must produce the other task's id as text, which is then used to fetch
            // that task.
            String otherTaskId = evaluateJavaScriptExpression(taskAction.compiled, taskAction.getOtherTaskId(), "otherTID");
            taskToAction = TaskUtil.getTask(otherTaskId);

        }
        else
        {
            taskToAction = this.workerContext.getTask();
        }
    }

    /**
     * Accepts a status name as a string and returns the value for the task status (in status config item).
     *
     * @param status name of status
     * @return status value
     */
    private String getStatusValue(String status) throws TWComponentWorkerException
    {
        // Matching is by exact, case-sensitive name against the configured statuses.
        String statusValue = null;

        TaskStatusConfig[] statuses =
                TWConfiguration.getInstance().getCommon().getTaskStatuses().getTaskStatus();
        // The loop does not stop at a match, so if names repeat, the last matching entry's id is
        // the one returned.
        for (int i = 0; i < statuses.length; i++)
        {
            if (statuses[i].getName().equals(status))
            {
                statusValue = statuses[i].getId();

            }
        }
        // An unknown name throws with the name in the message instead of returning null.
        if (statusValue == null)
        {
            throw new TWComponentWorkerException(MessageCache.getInstance().getMessage("component.taskaction.worker.unknown_status", new Object[]{status}));
        }
        return statusValue;
    }
}
