/*
 * Singleton delegate that does the task work behind the session bean. Both createTasks overloads
 * end in TaskCore.createNewTasks. modifyTask loads a task, changes it through TaskCore and saves
 * it; when the new status is one of three codes, and both the configuration feature and tracking
 * on the task's execution context are on, it queues the tracked values for transfer. findTasks
 * selects tasks by task id, or by BPD instance optionally narrowed to a flow object, and maps
 * every task whose status is not "21" to a TaskSummary. deleteAllTasksForTestingOnly empties the
 * task tables through a plain JDBC connection. Write methods use REQUIRED transaction propagation
 * and findTasks uses SUPPORTS.
 */
package com.alvilin.server.ejb.taskservices;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.TaskServicesDelegate;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.TaskSummary;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.server.taskservices.DueDateSpecification;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Names the EJB class that wraps this core, the bean whose methods fetch this delegate through the
 * Registry.
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.taskservices.TaskServicesBean")
public class TaskServicesCore implements TaskServicesDelegate
{
    /**
     * Used only by findTasks, for its debug messages.
     */
    private final static Logger logger = Logger.getLogger(TaskServicesCore.class);
    /**
     * Eagerly created shared instance; the constructor is package-private, so code outside this
     * package reaches the core through getInstance.
     */
    private final static TaskServicesCore instance = new TaskServicesCore();

    TaskServicesCore()
    {
        // for singleton
    }

    public static TaskServicesCore getInstance()
    {
        return instance;
    }

    /**
     * store the DTO folder for task in database
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public List<String> createTasks(VersioningContext rootVersioningContext, DependencyPath pathFromRootToCreator, BigDecimal userIdOfSender, BPDTokenSnapshot businessProcessToken,
                                   String[] sendTo, ID<POType.Priority> priorityId, String subject, String narrative,
                                   BasedReference<POType.TWProcess> processRef, Map<String, Object> processParameterValues, String[] attachmentFileNames,
                                   BasedReference<POType.InfoPathForm> attachedFormId,
                                   BasedReference<POType.ExternalActivity> attachedExternalActivityId) throws AlraNoException
    {
        // Fills the full overload's extra slots: null for dueDateSpecification, placed between
        // subject and narrative, and false for both forceSend and neverSaveExecContext.
        return createTasks(rootVersioningContext, pathFromRootToCreator, userIdOfSender, businessProcessToken,
                           sendTo, priorityId, subject, null, narrative,
                           processRef, processParameterValues, attachmentFileNames, false, false, 
                           attachedFormId, attachedExternalActivityId);
    }




    /**
     * store the DTO folder for task in database
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public List<String> createTasks(VersioningContext rootVersioningContext, DependencyPath pathFromRootToCreator, BigDecimal userIdOfSender, BPDTokenSnapshot businessProcessToken,
                                   String[] sendTo, ID<POType.Priority> priorityId, String subject,
                                   DueDateSpecification dueDateSpecification, String narrative, BasedReference<POType.TWProcess> processRef,
                                   Map<String, Object> processParameterValues, String[] attachmentFileNames,
                                   boolean forceSend, boolean neverSaveExecContext, BasedReference<POType.InfoPathForm> attachedFormRef,
                                   BasedReference<POType.ExternalActivity> attachedExternalActivityRef) throws AlraNoException
    {
        // All creation logic sits in TaskCore.createNewTasks, and its list of strings is returned
        // unchanged.
        return TaskCore.createNewTasks(rootVersioningContext, pathFromRootToCreator, userIdOfSender, businessProcessToken, sendTo,
                                  priorityId, subject, dueDateSpecification, narrative,
                                  processRef, processParameterValues, attachmentFileNames,
                                  forceSend, neverSaveExecContext, attachedFormRef, attachedExternalActivityRef);
    }

    /**
     * performs complex task modification such as forward, mark as completed, etc
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void modifyTask(BigDecimal userId, BigDecimal taskId, ID<POType.Priority> priorityId, BigDecimal subjectAction, String subject,
                           DueDateSpecification dueDate, BigDecimal narrativeAction, String narrative, String status) throws AlraNoException
    {
        // The raw task id is wrapped as a Task-typed ID before the lookup.
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        TaskCore.modifyTask(userId, task, priorityId, subjectAction, subject, dueDate, narrativeAction, narrative, status);
        // The task is saved before the audit block reads its status, so the audit sees the status
        // that TaskCore.modifyTask just set.
        TaskUtil.saveTask(task);       

        // Audit
        String newStatus = task.getStatus();
        // Only three fixed status codes trigger the audit; any other status ends the method after
        // the save.
        if ((newStatus.equals("32") || newStatus.equals("91") || newStatus.equals("92")))
        {
            // only when this feature is enabled do we gather values
            if (TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled())
            {
                // only do this extra work if tracking is enabled on the bpd definition
                ExecutionContext execContextOfTask = ExecutionContextHelper.getExecutionContextOfTask(ID.getBigDecimal(task.getTaskId()));
                // The execution context is fetched only after the configuration check, so this
                // lookup is skipped when the feature is off.
                if (execContextOfTask.isTrackingEnabled())
                {
                    TransferQueue queue = new TransferQueue();
                    // The record is built from the saved task and the acting user id, and a new
                    // TransferQueue is created for each queued record.
                    queue.queueForTransfer(new TrackedValuesRecord(task, userId), 0);
                }
            }
        }
    }

    /**
     * find tasks by filter specified
     * @param filter  with supported fields
     * @return list of tasks
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public List<TaskSummary> findTasks(TaskFilter filter) throws AlraNoException
    {
    	// The debug check avoids building the message string from the filter when debug logging is
    	// off.
    	if (logger.isDebugEnabled())
    		logger.debug("BEGIN: findTasks(), filter = " + filter);

    	// Precondition: either a task id, or a BPD instance id whose data is non-null. For
    	// example, a filter with only a flow object id set fails here.
    	if (filter.getTaskId() == null && (filter.getBpdInstanceId() == null || filter.getBpdInstanceId().getData() == null))
    	{
    		throw new AlraNoException("One of filter.bpdInstanceId or filter.taskId must be set");
    	}

    	// Stays null when no task is found, and that null carries through to the return value.
    	Collection<Task> tasks = null;
    	
    	// The task id takes priority; when it is set, the BPD instance id and flow object id are
    	// ignored.
    	if (filter.getTaskId() != null)
    	{
    		Task task = TaskFactory.getInstance().findQuietlyByPrimaryKey(ID.get(POType.Task, filter.getTaskId()));
    		// A task id that matches nothing leaves tasks null, so the method returns null rather
    		// than an empty list.
    		if (task != null)
    			tasks = Collections.singletonList(task);
    	}
    	else
    	{
            tasks = TaskFactory.getInstance().findByBpdInstance(ID.get(POType.BPDInstance, 
            		filter.getBpdInstanceId().getData()));
            // Narrowing by flow object removes tasks from the collection returned by
            // findByBpdInstance through its iterator, so that collection must support removal.
            if (tasks != null && filter.getFlowObjectId() != null)
            {
            	for (Iterator<Task> iter = tasks.iterator(); iter.hasNext(); )
            	{
            		Task task = iter.next();
            		// equals is called on the filter's value, so a task with no flow object id
            		// simply fails the match and is removed.
            		if (!filter.getFlowObjectId().equals(task.getCreatedByBpdFlowObjectId()))
            			iter.remove();
            	}
            }
    	}
    	
        List<TaskSummary> result = null;
        if (tasks != null)
        {
            // The list is sized to the candidate count, but tasks skipped below leave it shorter;
            // if all candidates are skipped the result is an empty list, not null.
            result = new ArrayList<TaskSummary>(tasks.size());

            for (Task task : tasks)
            {
                // Tasks with status "21" are left out of the result entirely.
                if ("21".equals(task.getStatus()))
                {
                    continue;
                }
                TaskSummary taskSummary = new TaskSummary();

                // The root versioning context is set only for tasks that carry a snapshot id;
                // otherwise it stays unset on the summary.
                if (task.getSnapshotId() != null)
                    taskSummary.setRootVersioningContext(VersioningContext.forSnapshot(task.getSnapshotId(), task.getTip()));
            	// The summary id is the task id's decimal value rendered as a string.
            	taskSummary.setId(ID.getBigDecimal(task.getTaskId()).toString());
            	taskSummary.setUserId(ID.getBigDecimal(task.getUserId()));
            	taskSummary.setRoleId(ID.getBigDecimal(task.getGroupId()));
            	taskSummary.setStatus(task.getStatus());
                taskSummary.setPriority(task.getPriorityId());
                Calendar cal = UtilityAllCore.toCalendar(task.getDueDate());
                taskSummary.setDateDue(cal);
                taskSummary.setSubject(task.getSubject());
                // userFrom is the username resolved from the task's rcvdFrom id.
                String userName = UserCore.getUsername(ID.getBigDecimal(task.getRcvdFrom()));
                taskSummary.setUserFrom(userName);
                taskSummary.setStartProcessRef(task.getStartProcessRef());

                // userTo is filled only for a positive user id, so a user id of 0 or null leaves
                // it unset.
                if (task.getUserId() != null && ID.getBigDecimal(task.getUserId()).intValue() > 0)
                    taskSummary.setUserTo(UserCore.getUsername(ID.getBigDecimal(task.getUserId())));

                // For a positive group id, participant groups are shown by their description and
                // every other group type by its group name.
                if (task.getGroupId() != null && ID.getBigDecimal(task.getGroupId()).intValue() > 0)
                {
                    UserGroup group = GroupCore.getGroup(task.getGroupId());
                    UserGroup.UserGroupType groupType = group.getUserGroupType();

                    String groupName = UserGroup.UserGroupType.PARTICIPANT.equals(groupType) ?
                        group.getDescription() :
                        group.getGroupName();

                    taskSummary.setRoleTo(groupName);
                }
                BigDecimal groupIdType = task.getGroupIdType();
                // The group id type is converted to an Integer, and null stays null.
                Integer groupIdTypeAsInteger = groupIdType == null ? null : Integer.valueOf(groupIdType.intValue());
                // The icon code is derived from the user id, subject, read time and group id type
                // through TaskCore.getStatusIconCode.
                int iconCode = TaskCore.getStatusIconCode(ID.getBigDecimal(task.getUserId()), task.getSubject(), task.getReadDatetime(), groupIdTypeAsInteger);
                taskSummary.setStatusIconCode(iconCode);
                taskSummary.setExecutionStatus(task.getExecutionStatus());

                taskSummary.setCreatedByBpdRef(task.getCreatedByBpdRef());
                // The flow object id is wrapped in a BPDObjectIdImpl for the summary.
                taskSummary.setCreatedByBpdFlowObjectId(new BPDObjectIdImpl(task.getCreatedByBpdFlowObjectId()));

                taskSummary.setAttachedFormRef(task.getAttachedFormRef());
                taskSummary.setAttachedExternalActivityRef(task.getAttachedExtActivityRef());

                result.add(taskSummary);
            }
        }

    	if (logger.isDebugEnabled())
    		logger.debug("END: findTasks(), result = " + result);

        // The result is null when the lookup found nothing, and otherwise a list of summaries,
        // which may be empty.
        return result;
    }

    /**
     * Empties the other LSW_TASK_* tables first and LSW_TASK last, all through one connection from
     * the default data source.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void deleteAllTasksForTestingOnly() throws AlraNoException {
        try
        {
            // The data source is looked up by the name "jdbc/AlraNoDB" through the default
            // ServiceLocator.
            DataSource dataSource = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB",DataSource.class);
            Connection connection = dataSource.getConnection();
            try
            {
                Statement statement = connection.createStatement();
                try
                {
                    statement.executeUpdate("DELETE FROM LSW_TASK_ADDR");
                    statement.executeUpdate("DELETE FROM LSW_TASK_EXECUTION_CONTEXT");
                    statement.executeUpdate("DELETE FROM LSW_TASK_NARR");
                    statement.executeUpdate("DELETE FROM LSW_TASK_FILE");
                    statement.executeUpdate("DELETE FROM LSW_TASK_IPF_DATA");
                    statement.executeUpdate("DELETE FROM LSW_TASK_EXTACT_DATA");
                    // LSW_TASK is emptied last, after the other task tables.
                    statement.executeUpdate("DELETE FROM LSW_TASK");
                }
                finally
                {
                    // The statement is closed before the outer finally block commits.
                    statement.close();
                }
            }
            finally
            {
                try
                {
                    // The commit runs in the finally block, so deletes that succeeded before a
                    // failure are still committed; a commit exception is discarded and the
                    // connection is closed either way.
                    connection.commit();
                }
                catch (Exception e)
                {}
                connection.close();
            }
        }
        catch (Exception exception)
        {
            // Any failure, whether from the lookup, the connection or SQL, is converted with
            // asAlraNoException and rethrown.
            throw AlraNoException.asAlraNoException(exception);
        }
    }
}
