package com.alvilin.server.core;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskAttachmentFactory;
import com.alvilin.client.persistence.TaskExecutionContext;
import com.alvilin.client.persistence.TaskExecutionContextFactory;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.TaskNarrative;
import com.alvilin.client.persistence.TaskNarrativeFactory;
import com.alvilin.client.persistence.TaskSendToList;
import com.alvilin.client.persistence.TaskSendToListFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.web.Id;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.GroupInfo;
import com.alvilin.core.Registry;
import com.alvilin.core.SendExternalMail;
import com.alvilin.core.StringUtils;
import com.alvilin.core.TWConstants;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ServerConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.data.svrTask;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentDAO;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentLinkDAO;
import com.alvilin.server.taskservices.DueDateSpecification;
import com.alvilin.userorg.UserOrgModule;
import com.alvilin.utility.ExceptionLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Data access for tasks.
 */
public class TaskCore {
    private static final Logger logCat = Logger.getLogger(TaskCore.class.getName());
    private static final Logger processTimingLog = Logger.getLogger("ProcessTimingLogging");
    private static final ServerConfig serverConfig = TWConfiguration.getInstance().getServer();

    public static final BigDecimal TASK_NO_ROLE = BigDecimal.valueOf(0);
    public static final BigDecimal TASK_ASSIGNED_TO_ROLE_TYPE_ID = BigDecimal.valueOf(0);
    public static final BigDecimal TASK_NO_ROLE_TYPE_ID = BigDecimal.valueOf(-1);
    private final static int ID_TYPE = 0;
    private final static int USER_TYPE = 1;
    private final static int ROLE_TYPE = 2;

    public static final String SENDERS_CALENDAR_ID = "-1";
    public static final String RECIPIENTS_CALENDAR_ID = "-2";

    /**
     * Updates read date for a given task
     * 
     * @param userId the id of the user who is reading the task.
     * @param messageId the id of the task that is being read.
     * 
     * @return the time and date of the reading.
     */
    public static Calendar updateTaskRead(BigDecimal userId, String messageId) {
        if (logCat.isDebugEnabled())
            logCat.debug("Updating read date for task " + messageId);

        try {
            Task task = TaskFactory.getInstance().findQuietlyByPrimaryKey(
                ID.get(POType.Task, new BigDecimal(messageId)));
            if (task == null)
                throw new RuntimeException("Cannot find task with key " + messageId);

            Calendar curDateTime = UtilityAllCore.getCurrentCalendar();
            task.setReadDatetime(UtilityAllCore.toTimestamp(curDateTime));
            // A user id of -1 marks a task held by a group rather than a person. The first reader
            // claims it: the task moves to that user, and the group id is negated so the original
            // group can still be recovered from its absolute value.
            if (ID.getBigDecimal(task.getUserId()).intValue() == -1) {
                task.setUserId(ID.get(POType.User, userId));
                // Negation assumes the stored group id is positive. A group id that is already
                // negative would flip back to positive here.
                task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
                task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
            }

            TaskFactory.getInstance().save(task);

            return curDateTime;
        } catch (Exception e) {
            logCat.error("Error updating read date: " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks if the user passed in is an owner of a given task.
     * 
     * @param taskUserId - the id of the user the task is assigned to.
     * @param taskGroupId - the id of the group the task is assigned to.
     * @param userId - the id of the user for which ownership of the task is verified.
     * 
     * @return true if the user passed in is an owner of the task, false otherwise.
     */
    public static boolean isOwner(BigDecimal taskUserId, BigDecimal taskGroupId, BigDecimal userId) {
        boolean status = false;

        if (logCat.isDebugEnabled())
            logCat.debug("Check if owner taskuser = " + taskUserId + " user = " + userId + " group = " + taskGroupId);

        // A null or -1 user id means the task belongs to a group, so ownership is decided by group
        // membership. Otherwise only the exact assigned user counts as owner.
        if (taskUserId == null || taskUserId.equals(BigDecimal.valueOf(-1))) {
            List<BigDecimal> members = GroupCore.getGroupMemberIds(taskGroupId);
            for (int i = 0; i < members.size(); i++) {
                BigDecimal memberId = members.get(i);
                // The ids are compared with intValue(), so ids that differ only in scale or
                // fraction still match. Ids beyond the int range would wrap before they are
                // compared.
                if (memberId.intValue() == userId.intValue()) {
                    status = true;
                    break;
                }
            }
        }
        else
            status = userId.equals(taskUserId);

        return status;
    }

    /**
     * Returns a Task object with a given id that belongs to a specified user or null if
     * specified user and owner of task are not equal.
     * 
     * @param messageId the id of the task to retrieve.
     * @param userId the id of the owner of the task.
     * 
     * @return the Task object for a given id or null if the owner of task and user id don't match.
     */
    public static Task getTask(String messageId, BigDecimal userId) {
        try {
            ID<POType.Task> taskId = ID.get(POType.Task, Id.getId(messageId).getValue());
            Task task = TaskFactory.getInstance().findQuietlyByPrimaryKey(taskId);

            if (task == null || !ID.getBigDecimal(task.getUserId()).equals(userId))
                return null;

            return task;
        }
        catch (AlraNoException e) {
            logCat.warn("Could not find task", e);
            return null;
        }
    }

    /**
     * Retrieves task detail for a given task id and belonging to a given user.
     * 
     * @param messageId the task id to get the detail information for.
     * @param uid the id of the user to whom the task belongs to.
     * @param tz the TimeZone in which the date should be set.
     * 
     * @return a Task object containing detail information set for a task.
     * @throws CoreException
     */
    public static com.alvilin.data.Task getTaskDetail(String messageId, BigDecimal uid, TimeZone tz)
        throws CoreException {
        try {
            Task taskPO = getTask(messageId, uid);
            if (taskPO == null)
                throw new CoreException(logCat, "Cannot find/you do not own this task");

            com.alvilin.data.Task task = new com.alvilin.data.Task();
            VersioningContext rootContext;
            // A task saved without a snapshot id yields a null root context, and the references
            // below are based on null.
            if (taskPO.getSnapshotId() == null) {
                rootContext = null;
            }
            else {
                rootContext = VersioningContext.forSnapshot(taskPO.getSnapshotId(), taskPO.getTip());
                task.setRootVersioningContext(rootContext);
            }
            task.setId(ID.getBigDecimal(taskPO.getTaskId()).toString());

            String attention;
            BigDecimal userId = ID.getBigDecimal(taskPO.getUserId());
            if (userId.intValue() != -1) {
                task.setUserId(ID.get(POType.User, userId));
                attention = UserCore.getUserFullName(userId);
                if (attention == null)
                    attention = UserCore.getUsername(userId);
            }
            else {
                task.setGroupId(ID.getBigDecimal(taskPO.getGroupId()));
                UserGroup ug = GroupCore.getGroup(ID.getBigDecimal(taskPO.getGroupId()));
                attention = ug.getName();
            }
            task.setAttention(attention);
            task.setStatus(taskPO.getStatus());
            task.setPriority(taskPO.getPriorityId());

            Calendar cal = UtilityAllCore.toCalendar(taskPO.getDueDate(), tz);
            task.setDateDue(cal);

            task.setSubject(taskPO.getSubject());

            cal = UtilityAllCore.toCalendar(taskPO.getRcvdDatetime(), tz);
            task.setDateReceived(cal.getTime());

            task.setRcvdFrom(ID.getBigDecimal(taskPO.getRcvdFrom()));
            String userName = UserCore.getUsername(ID.getBigDecimal(taskPO.getRcvdFrom()));
            task.setUserFrom(userName);

            Timestamp dateRead = taskPO.getReadDatetime();
            if (dateRead != null) {
                cal = UtilityAllCore.toCalendar(dateRead, tz);
                task.setDateRead(cal.getTime());
            }

            Timestamp dateSent = taskPO.getSentDatetime();
            if (dateSent != null) {
                cal = UtilityAllCore.toCalendar(dateSent, tz);
                task.setDateSent(cal.getTime());
            }

            Timestamp dateClosed = taskPO.getCloseDatetime();
            if (dateClosed != null) {
                cal = UtilityAllCore.toCalendar(dateClosed, tz);
                task.setDateClosed(cal.getTime());
                task.setClosedBy(ID.getBigDecimal(taskPO.getCloseBy()));
                userName = UserCore.getUsername(ID.getBigDecimal(taskPO.getCloseBy()));
                task.setClosedUser(userName);
            }

            task.setStartProcessRef(BasedReference.get(rootContext, taskPO.getStartProcessRef()));

            task.setExecutionStatus(taskPO.getExecutionStatus());

            List<TaskNarrative> taskNarratives = TaskNarrativeFactory.getInstance().findByTaskId(taskPO.getId());
            List<String> narratives = new ArrayList<String>(taskNarratives.size());
            for (Iterator i = taskNarratives.iterator(); i.hasNext();) {
                TaskNarrative taskNarrative = (TaskNarrative) i.next();
                byte[] narrative = taskNarrative.getNarrative();
                if (narrative != null)
                    narratives.add(new String(narrative, "UTF-8"));
            }

            // The narrative stays unset when no rows exist or all rows are null.
            if (narratives.size() > 0)
                task.setNarrative(narratives.toArray(new String[narratives.size()]));

            TaskAttachment[] aAttach = getTaskAttachments(ID.getBigDecimal(taskPO.getId()));
            if (aAttach != null) {
                task.setTaskAttachment(aAttach);
                task.setHasAttachment(true);
            }

            List<TaskSendToList> taskSendTos = TaskSendToListFactory.getInstance().findByTaskId(taskPO.getId());
            String[] aSendTo = new String[taskSendTos.size()];

            for (int i = 0; i < taskSendTos.size(); i++) {
                TaskSendToList taskSendTo = taskSendTos.get(i);
                aSendTo[i] = taskSendTo.getSendToId();
            }

            task.setSendTo(aSendTo);

            boolean hasProcess = taskPO.hasProcess();
            task.setCanForward(canForward(hasProcess, taskPO.getExecutionStatus(), taskPO.getStatus()));
            task.setCanReply(canReply(ID.getBigDecimal(taskPO.getRcvdFrom()), hasProcess, taskPO.getExecutionStatus(),
                taskPO.getStatus()));
            task.setCanClose(canClose(hasProcess, taskPO.getExecutionStatus(), taskPO.getStatus()));
            task.setCanCurrent(canCurrent(taskPO.getStatus()));
            // canDelete uses the start process reference, while the other checks use hasProcess.
            task.setCanDelete(canDelete(task.getStartProcessRef(), taskPO.getExecutionStatus(), taskPO.getStatus()));
            task.setCanSpecial(canSpecial(taskPO.getStatus(), userId));

            return task;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new CoreException(logCat, e.getMessage());
        }
    }

    /**
     * Retrieves the default priority for a task.
     * 
     * @return the default priority for a task.
     */
    public static synchronized TaskPriority getDefaultPriority() {
        TaskPriority taskPriority = new TaskPriority();

        try {
            PriorityFactory delegateFactory = PriorityFactory.getInstance();
            // The priority returned is the one the priority factory names as its default. Any
            // lookup failure is rethrown unchecked.
            Priority priority = PriorityFactory.getInstance().findByPrimaryKey(delegateFactory.getDefault());
            if (priority.getPriorityId() != null)
                taskPriority.setId(priority.getPriorityId());

            taskPriority.setRanking(priority.getRanking().intValue());
            taskPriority.setName(priority.getName());

            return taskPriority;
        }
        catch (Exception e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Resolves the recipients of a task.
     * 
     * @param sendToList the list of recipients.
     * @param hasProcess boolean indicating whether task has a process attached to it.
     * 
     * @return a GroupInfo containing groups and users that are to receive a task.
     */
    private static GroupInfo resolveSendTo(String[] sendToList, boolean hasProcess) {
        GroupInfo ret = new GroupInfo();
        for (int i = 0; i < sendToList.length; i++)
            ParticipantHelper.resolveUserGroups(ret, sendToList[i], hasProcess, true);
        return ret;
    }

    /**
     * Generates dynamic fields for a task (original ID and a task ID)
     * 
     * @param pkGenerator - Primary Key Generator the generator to use.
     * @param task - svrTask - the task for which the dynamic fields are generated.
     * @param origId - the id of the original task (this parameter is ignored if task has origId
     * property set already).
     * 
     * @return correct original id 
     */
    private static String setTaskDynamicFields(PKGenerator pkGenerator, svrTask task, String origId)
        throws AlraNoException {
        // Each call takes a new primary key from the task table's sequence.
        BigDecimal taskId = pkGenerator.getNextPK(POType.Task.getTableName());
        if (taskId == null) {
            throw new CoreException(logCat, "Cannot calculate primary key for task");
        }
        else
            task.setId(taskId.toString());

        // The original id is set only once and then reused. Every task produced by one createTask
        // call shares the first generated id as its original id, unless the task already carried
        // one (for example, copied over by copyTaskForRF).
        if (task.getOrigId() == null) {
            if (origId == null) {
                // first (generated) task
                task.setOrigId(task.getId());
                origId = task.getId();
            }
            else
                task.setOrigId(origId);
        }

        return origId;
    }

    /**
     * Copies task properties from a given task to a new Task (svrTask).
     * 
     * @param task the valid task to be copied.
     * @param newTask the task to copy into.
     * 
     * @throws CoreException
     */
    private static void copyTaskForRF(Task task, svrTask newTask) throws CoreException {
        try {
            if (task.getOrigTaskId() != null) {
                newTask.setOrigId(ID.getBigDecimal(task.getOrigTaskId()).toString());
            }
            newTask.setRcvdDate(task.getRcvdDatetime());
            newTask.setGroupId(ID.getBigDecimal(task.getGroupId()));

            // Copy the execution context over from the task
            BasedReference<POType.TWProcess> processRef = newTask.getStartProcessRef();
            if (processRef != null) {
                ExecutionContext ec = ExecutionContextHelper.loadExecutionContext(TaskUtil
                    .getTaskExecutionContext(task.getTaskId()).getExecutionContext());

                if (ec != null) {
                    ExecutionContext newec = new ExecutionContext(newTask.getRootVersioningContext(), processRef, ec
                        .getSymbolTable(), null);

                    try {
                        newTask.setExecutionContext(DAOHelper.serializeObject(newec));
                    }
                    finally {
                        // Script runners are cleared even if serialization fails.
                        newec.clearScriptRunners();
                    }
                }
            }

            if (task.getExecutionStatus() != null)
                newTask.setExecutionStatus(task.getExecutionStatus());

            if (task.getGroupIdType() != null)
                newTask.setDistributionCode(task.getGroupIdType().intValue());

            // Set rcvd task id

            newTask.setRcvdId(ID.getBigDecimal(task.getTaskId()).toString());

            // The source status is copied only when the caller gave no status.
            if (newTask.getStatus() == null)
                newTask.setStatus(task.getStatus());
        }
        catch (Exception e) {
            throw new CoreException(logCat, e.getMessage());
        }
    }

    /**
     * Replies to a task.
     * 
     * @param sender - the sender of the reply.
     * @param currentId - current user id.
     * @param messageId - the task id.
     * @param newTask - a task to reply with.
     * @param isForceSend - boolean - controls forcing sending of a task.
     * 
     * @return the TaskCreationResult object containing a reply information.
     * @throws CoreException
     */
    public static TaskCreationResult replyTask(BigDecimal sender, BigDecimal currentId, BigDecimal messageId,
        svrTask newTask, Boolean isForceSend) throws CoreException {
        if (logCat.isDebugEnabled())
            logCat.debug("Reply task sender = " + sender + " cuid = " + currentId + " task id = " + messageId
                + " task = " + newTask.toString());

        try {
            Task task = TaskFactory.getInstance().findQuietlyByPrimaryKey(ID.get(POType.Task, messageId));

            if (task == null)
                throw new CoreException(logCat, "Cannot find this task");
            if (!isOwner(ID.getBigDecimal(task.getUserId()), ID.getBigDecimal(task.getGroupId()), currentId))
                throw new CoreException(logCat, "You do not own this task");
            // A reply also requires the source to be replyable; forwarding skips this check. The
            // presence of a start process reference stands in for hasProcess.
            if (!TaskCore.canReply(ID.getBigDecimal(task.getRcvdFrom()), task.getStartProcessRef() != null, task
                .getExecutionStatus(), task.getStatus()))
                throw new CoreException(logCat, "Task cannot be replied to");

            copyTaskForRF(task, newTask);

            TaskCreationResult rr;
            // A null isForceSend falls back to the server setting for ignoring calendar conflicts.
            if (isForceSend != null)
                rr = createTask(sender, newTask, false, messageId, isForceSend.booleanValue());
            else
                rr = createTask(sender, newTask, false, messageId);

            // Update source task status
            if (task.getStatus().startsWith("1")) {
                task.setStatus("13");
                TaskFactory.getInstance().save(task);
            }

            return rr;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new CoreException(logCat, e.getMessage());
        }
    }

    /**
     * Forwards a task.
     * 
     * @param sender - the sender of the forwarded task.
     * @param currentId - the id of the current user.
     * @param messageId - the id of the task to forward.
     * @param newTask - the svrTask containing information for the new task to be created from this one.
     * @param doResetOrigId - boolean indicating whether original id should be reset.
     * 
     * @return TaskCreationResult containing information about the forwarded task.
     * @throws CoreException
     */
    public static TaskCreationResult forwardTask(BigDecimal sender, BigDecimal currentId, BigDecimal messageId,
        svrTask newTask, Boolean isForceSend, boolean doResetOrigId) throws CoreException {
        if (logCat.isDebugEnabled())
            logCat.debug("Forward task sender = " + sender + " cid = " + currentId + " task id = " + messageId
                + " task = " + newTask.toString());

        try {
            Task task = TaskFactory.getInstance().findQuietlyByPrimaryKey(ID.get(POType.Task, messageId));

            if (task == null)
                throw new CoreException(logCat, "Cannot find this task");
            if (!isOwner(ID.getBigDecimal(task.getUserId()), ID.getBigDecimal(task.getGroupId()), currentId))
                throw new CoreException(logCat, "You do not own this task");

            copyTaskForRF(task, newTask);

            // With doResetOrigId, the forward starts a new chain: the original id copied from the
            // source is cleared and a fresh one is generated.
            if (doResetOrigId) {
                newTask.setOrigId(null);
            }

            TaskCreationResult rr;
            if (isForceSend != null)
                rr = createTask(sender, newTask, false, messageId, isForceSend.booleanValue());
            else
                rr = createTask(sender, newTask, false, messageId);

            // Update source task status
            if (task.getStatus().startsWith("1")) {
                task.setStatus("14");
                TaskFactory.getInstance().save(task);
            }

            return rr;
        }
        catch (Exception e) {
            throw new CoreException(logCat, e.getMessage());
        }
    }

    /**
     * Returns the TaskAttachment[] containing attachments for a given task.
     * 
     * @param task the Task object to retrieve attachments for
     * @return TaskAttachment[] array of attachments or null if task doesn't have attachments
     */
    private static TaskAttachment[] getAttachments(com.alvilin.data.Task task) throws AlraNoException {
        TaskAttachment[] attachments = task.getTaskAttachment();

        if (attachments != null) {
            for (int i = 0; i < attachments.length; i++) {
                // Entries whose data cannot be found keep their original metadata-only object.
                TaskAttachment attach = getTaskAttachmentData(attachments[i].getId());
                if (attach != null) {
                    attachments[i] = attach;
                }
            }
        }

        return attachments;
    }

    /**
     * Creates the task passed in as an argument.
     * 
     * @param sender - the sender of the created task.
     * @param task - the svrTask containing information for the task to be created.
     * @param flgCreateSent - boolean - controls whether task should be marked as sent or not.
     * @param sendingTaskId - the id of the task sending the new task (in case of a reply, etc.)
     * 
     * @return the TaskCreationResult object containing information about the created task.
     * @throws AlraNoException
     */
    public static TaskCreationResult createTask(BigDecimal sender, svrTask task, boolean flgCreateSent,
        BigDecimal sendingTaskId) throws AlraNoException {
        // The server setting for ignoring calendar conflicts is the default when the caller gives
        // no preference.
        boolean ignoreException = serverConfig.getIgnoreCalendarConflict();
        return createTask(sender, task, flgCreateSent, sendingTaskId, ignoreException);
    }

    /**
     * Creates the task passed in as an argument, without a BPD token snapshot.
     * 
     * @param sender - the sender of the created task.
     * @param task - the svrTask containing information for the task to be created.
     * @param flgCreateSent - boolean - controls whether task should be marked as sent or not.
     * @param sendingTaskId - the id of the task sending the new task (in case of a reply, etc.)
     * @param ignoreException - boolean - controls whether exception should be ignored and task created.
     * 
     * @return the TaskCreationResult object containing information about the created task.
     * @throws AlraNoException
     */
    public static TaskCreationResult createTask(BigDecimal sender, svrTask task, boolean flgCreateSent,
        BigDecimal sendingTaskId, boolean ignoreException) throws AlraNoException {
        return createTask(sender, task, flgCreateSent, sendingTaskId, ignoreException, null);
    }

    /**
     * Creates the task passed in as an argument.
     * 
     * @param sender - the sender of the created task.
     * @param task - the svrTask containing information for the task to be created.
     * @param flgCreateSent - boolean - controls whether task should be marked as sent or not.
     * @param sendingTaskId - the id of the task sending the new task (in case of a reply, etc.)
     * @param ignoreException - boolean - controls whether exception should be ignored and task created.
     * 
     * @return the TaskCreationResult object containing information about the created task.
     * @throws AlraNoException
     */
    public static TaskCreationResult createTask(BigDecimal sender, svrTask task, boolean flgCreateSent,
        BigDecimal sendingTaskId, boolean ignoreException, BPDTokenSnapshot bpdTokenSnapshot) throws AlraNoException {
        // The instrumentation period is always ended in the finally block, even when creation
        // throws.
        int period = ProcessServerInstrumentations.workflowEngineCreateTask.begin();
        try {
            String origMessageId = null;

            boolean flgSent = flgCreateSent;
            PKGenerator pkGenerator = PKGeneratorSingleton.getInstance();
            TaskCreationResult creationResult = new TaskCreationResult();

            // Subject and sender are checked before anything is read or saved, so a rejected call
            // writes nothing.
            if (task.getSubject() == null || task.getSubject().equals("")) {
                throw new CoreException(logCat, "server.task.createTask.missing_subject");
            }

            if (logCat.isDebugEnabled()) {
                logCat.debug("Create task sender = " + sender + " create sent = " + flgCreateSent + " task = " +
                    task.toString());
            }

            if (sender == null)
                throw new CoreException(logCat, "server.task.createTask.missing_sender");

            UserInfo senderInfo = UserCore.getUserInfoObject(sender);
            String senderName = senderInfo.getUsername();

            String[] aSendToList = task.getSendTo();
            // A null recipient list means the task goes to the sender. No sent copy is made in
            // that case.
            if (aSendToList == null) {
                if (logCat.isDebugEnabled()) {
                    logCat.debug("null send to list, sending to " + senderName);
                }
                aSendToList = new String[1];
                aSendToList[0] = senderName;
                flgSent = false;
            }

            // Get the symbol table for the process that is kicked up
            byte[] bytes = task.getExecutionContext();
            SymbolTable symbolTable = new SymbolTable();

            // An execution context that cannot be loaded is ignored, and an empty symbol table is
            // used instead.
            if (bytes != null) {
                try {
                    ExecutionContext ec = ExecutionContextHelper.loadExecutionContext(bytes);
                    if (ec != null) {
                        symbolTable = ec.getSymbolTable();
                    }
                }
                catch (AlraNoException e) {
                    ExceptionLogger.ignoreException(e);
                }
            }

            // Whether the task has a process, form, external activity or forced status is passed
            // on as hasProcess, which changes how ParticipantHelper resolves names.
            GroupInfo tug = resolveSendTo(aSendToList, task.hasProcess() || task.hasAttachedForm()
                || task.hasAttachedExternalActivity() || (task.getForcedStatus() != null));

            // Sending only to yourself suppresses the sent-box copy, so a single self-addressed
            // task is stored once, not twice. The match on the user name ignores case.
            if (aSendToList.length == 1 && (senderName.equalsIgnoreCase(aSendToList[0]) || senderName.equalsIgnoreCase(aSendToList[0])))
                flgSent = false;

            Date currentDate = UtilityAllCore.getCurrentDate();
            // All per-recipient fields are written to this clone, so the caller's task keeps its
            // original values. The clone is reused for every recipient, which is why
            // setTaskDynamicFields must assign a fresh id on each pass.
            svrTask taskMain = (svrTask) task.clone();

            Pair<DependencyPath,VersioningContext> localVCInfo = getProcessVersioningContext(task);
            DependencyPath pathToLocal = localVCInfo.getFirst();
            VersioningContext localVersioningContext = localVCInfo.getSecond();

            // No due date?  Insert a suitable default
            if (taskMain.getDateDue() == null)
                taskMain.setDateDue(MultiCalendarUtils.calcSystemDefaultDueDate());

            // Dates carried over from the source task are cleared. Each copy starts unread, unsent
            // and open, with the receive date set to now.
            taskMain.setDateReceived(null);
            taskMain.setDateSent(null);
            taskMain.setDateRead(null);
            taskMain.setDateClosed(null);
            taskMain.setClosedBy(null);

            taskMain.setRcvdFrom(sender);
            taskMain.setRcvdDate(currentDate);

            if (taskMain.getPriority() == null) {
                ID<POType.Priority> priorityId = PriorityFactory.getInstance().getDefault();
                taskMain.setPriority(priorityId);
            }

            taskMain.setSendTo(aSendToList);

            String realUserName = (SecurityDelegateFactory.getInstance().newInstance()).getRealUserName();
            BigDecimal realUserId = ID.getBigDecimal(UserOrgModule.getInstance().getRealIdFromPrincipalName(
                realUserName));

            if (logCat.isDebugEnabled()) {
                List sendToList;
                if (aSendToList != null) {
                    sendToList = new ArrayList(aSendToList.length);
                    sendToList.addAll(Arrays.asList(aSendToList));
                }
                else {
                    // If the array to send to is null, we use the generic empty list
                    sendToList = Collections.EMPTY_LIST;
                }

                logCat.debug("In TaskCore: realUserName = " + realUserName + ", realUserId = " + realUserId + ", " +
                    "sender = " + sender + ", " + "aSendToList = " + sendToList + ".");

            }

            // When the logged-in user differs from the sender, the task records who actually
            // created it as the assumer.
            if (realUserId != null && sender != null && realUserId.intValue() != sender.intValue()) {
                taskMain.setAssumerId(realUserId);
            }

            if (flgSent) {
                svrTask taskSent = (svrTask) taskMain.clone();

                BigDecimal taskId = pkGenerator.getNextPK(POType.Task.getTableName());
                if (taskId == null) {
                    throw new CoreException(logCat, "INTERNAL: Cannot calculate primary key for task (SENT)");
                }
                else
                    taskSent.setId(taskId.toString());

                // Send sent task back to the client
                creationResult.setIdOfSentTask(taskSent.getId());

                // The sent task's id seeds origMessageId. Every recipient copy created below
                // therefore points back to this sent task as its original.
                origMessageId = taskSent.getId();

                taskSent.setStatus("21");
                taskSent.setDateSent(taskSent.getRcvdDate());

                if (taskSent.getOrigId() == null)
                    taskSent.setOrigId(origMessageId);

                // When no received id was set earlier (as copyTaskForRF does for replies and
                // forwards), recipients record the sent task as the one they were received from.
                if (taskMain.getRcvdId() == null)
                    taskMain.setRcvdId(taskSent.getId());

                taskSent.setExecutionStatus(BigDecimal.valueOf(1));

                // Do not save attached form/external activity on sent task
                taskSent.setAttachedFormRef(null);
                taskSent.setAttachedExternalActivityRef(null);

                // Save the sent task under the sender's user id
                svrTask svrt = createAUserTask(taskSent, sender, sendingTaskId, bpdTokenSnapshot);

                // createAUserTask saves any new attachment rows and writes their ids back into the
                // array. Reusing that array lets the recipient copies link to the same attachment
                // rows instead of inserting duplicates.
                taskMain.setTaskAttachment(svrt.getTaskAttachment());
            }

            SendExternalMail externalMail = null;

            String smtpServer = serverConfig.getEmail().getSmtpServer();
            if (smtpServer != null)
                externalMail = new SendExternalMail(smtpServer);

            boolean flgTaskSent = false;

            // Track the number of "records" being created for limit checking
   			ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
   			if(executionContext != null) {
	   			// The limit counts users, groups and email addresses together. For example, 2
	   			// users, 1 group and 3 emails count as 6 against "numberOfTasksSent". The check
	   			// runs before any recipient task is created, so exceeding the limit leaves no
	   			// recipient tasks behind, although a sent copy made above is already saved.
	   			int numberOfSentTasks = tug.getNumberOfUsers() +
						tug.getNumberOfGroups() +
						tug.getNumberOfEmails();
	   			// this will throw an exception if it is about to go over the "set" limits
	   			executionContext.getLimits().checkLimit("numberOfTasksSent", numberOfSentTasks);
   			}

            // Send task to group (role)
            // THIS task will be an inbox task.
            if (task.getForcedStatus() == null)
                taskMain.setStatus("12");
            else
                taskMain.setStatus(task.getForcedStatus());

            if (task.getInstanceId() != null)
                taskMain.setInstanceId(task.getInstanceId());

            for (Iterator groupIterator = tug.getGroupIterator(); groupIterator.hasNext();) {
                UserGroup group = (UserGroup) groupIterator.next();

                if (logCat.isDebugEnabled())
                    logCat.debug("Sending task to group " + group.getGroupId());

                // Each group gets its own primary key, but origMessageId is threaded through so
                // all copies share one original id. When a sent task was created first, its id
                // becomes that original id.
                origMessageId = setTaskDynamicFields(pkGenerator, taskMain, origMessageId);

                createAGroupTask(taskMain, ID.getBigDecimal(group.getGroupId()).intValue(), sendingTaskId, bpdTokenSnapshot);

                creationResult.addGroupTaskId(taskMain.getId(), ID.getBigDecimal(group.getGroupId()).toString());

                flgTaskSent = true;
            } // for

            // Send task to users
            // THIS task will be an inbox task.
            for (Iterator userIterator = tug.getUserIterator(); userIterator.hasNext();) {
                GroupInfo.UserInfo userInfo = (GroupInfo.UserInfo) userIterator.next();

                BigDecimal currentUid = userInfo.getUserId();
                // Without a forced status, the sender's own copy gets status "11" and everyone
                // else's gets "12". A forced status overrides both, for every recipient.
                if (task.getForcedStatus() == null) {
                    if (sender.intValue() == currentUid.intValue())
                        taskMain.setStatus("11");
                    else
                        taskMain.setStatus("12");
                }
                else
                    taskMain.setStatus(task.getForcedStatus());

                if (logCat.isDebugEnabled())
                    logCat.debug("Sending task to user " + currentUid);

                origMessageId = setTaskDynamicFields(pkGenerator, taskMain, origMessageId);

                // The first task id reported is the first user task. Group tasks never fill this
                // field.
                if (creationResult.getIdOfFirstTask() == null)
                    creationResult.setIdOfFirstTask(taskMain.getId());

                creationResult.addUserTaskId(taskMain.getId(), currentUid.toString());

                createAUserTask(taskMain, currentUid, sendingTaskId, bpdTokenSnapshot);

                flgTaskSent = true;
            } // for

            // Send task to external email addresses
            // Load the attachments and set to task
            TaskAttachment[] attachments = getAttachments(task);
            for (Iterator emailIterator = tug.getEmailIterator(); emailIterator.hasNext();) {
                GroupInfo.EmailInfo emailInfo = (GroupInfo.EmailInfo) emailIterator.next();

                if (logCat.isDebugEnabled())
                    logCat.debug("createTask() Sending email to " + emailInfo.getEmail());

                try {
                    sendMail(externalMail, sender, emailInfo.getEmail(), taskMain, attachments);
                }
                catch (Exception e) {
                    // The id recorded here is whatever taskMain holds last, meaning the last group
                    // or user task created, or null when no such task exists.
                    creationResult.addFailedEmail(taskMain.getId(), emailInfo.getEmail());
                    logCat.warn("Cannot send external mail to " + emailInfo.getEmail() + ": " +
                        (e.getMessage() != null ? e.getMessage() : e.toString()), e);
                }
            } // for

            // Emails alone do not count as sending. Unless at least one group or user task was
            // created, the call fails, even if mail went out.
            if (!flgTaskSent) {
                throw new CoreException(logCat, "A task was never sent");
            }

            return creationResult;
        }
        finally {
            ProcessServerInstrumentations.workflowEngineCreateTask.end(period);
        }
    }

    private static svrTask createAGroupTask(svrTask task, int groupId, BigDecimal sendingTaskId, BPDTokenSnapshot bpdTokenSnapshot)
        throws CoreException {
        // Group tasks carry user id -1 and distribution code 0. Per getStatusIconCode, code 0
        // displays as the special notification icon.
        task.setUserId(ID.get(POType.User, BigDecimal.valueOf(-1)));
        task.setGroupId(BigDecimal.valueOf(groupId));
        task.setDistributionCode(Integer.valueOf(0));

        return createATask(task, sendingTaskId, bpdTokenSnapshot);
    }

    private static svrTask createAUserTask(svrTask task, BigDecimal sendTo, BigDecimal sendingTaskId, BPDTokenSnapshot bpdTokenSnapshot)
        throws CoreException {
        task.setUserId(ID.get(POType.User, sendTo));
        // A user task gets TASK_NO_ROLE as its group and no distribution code, the opposite of
        // createAGroupTask.
        task.setGroupId(TASK_NO_ROLE);
        task.setDistributionCode(null);

        return createATask(task, sendingTaskId, bpdTokenSnapshot);
    }

    private static svrTask createATask(svrTask task, BigDecimal sendingTaskId, BPDTokenSnapshot bpdTokenSnapshot) throws CoreException {
        if (logCat.isDebugEnabled())
            logCat.debug("createATask(...)");

        try {
            Calendar cal = Calendar.getInstance();
            // The id and original id are parsed from strings. setTaskDynamicFields or
            // copyTaskForRF must have set them, or this throws and is wrapped in a CoreException.
            BigDecimal id = new BigDecimal(task.getId());
            BigDecimal origId = new BigDecimal(task.getOrigId());
            String status = task.getStatus();
            ID<POType.Priority> priorityId = task.getPriority();
            Timestamp dateTimeDue = UtilityAllCore.toTimestamp(task.getDateDue());
            String subject = task.getSubject();
            // The received date must be set. createTask always sets it to the current date before
            // calling this.
            cal.setTime(task.getRcvdDate());
            Timestamp dateRcvd = UtilityAllCore.toTimestamp(cal);
            BigDecimal rcvdFrom = task.getRcvdFrom();
            BigDecimal rcvdId = null;
            if (task.getRcvdId() != null)
                rcvdId = new BigDecimal(task.getRcvdId());
            Timestamp dateSent = null;
            if (task.getDateSent() != null) {
                cal.setTime(task.getDateSent());
                dateSent = UtilityAllCore.toTimestamp(cal);
            }
            Timestamp dateRead = null;
            if (task.getDateRead() != null) {
                cal.setTime(task.getDateRead());
                dateRead = UtilityAllCore.toTimestamp(cal);
            }
            Timestamp dateClosed = null;
            if (task.getDateClosed() != null) {
                cal.setTime(task.getDateClosed());
                dateClosed = UtilityAllCore.toTimestamp(cal);
            }
            BigDecimal closedBy = task.getClosedBy();
            BasedReference<POType.TWProcess> routing = task.getStartProcessRef();
            BigDecimal distCode = null;
            if (task.getDistributionCode() != null)
                distCode = BigDecimal.valueOf(task.getDistributionCode().intValue());
            BigDecimal groupId = null;
            if (task.getGroupId() != null) {
                groupId = new BigDecimal(task.getGroupId().toString());
            }
            ID<POType.User> userId = task.getUserId();
            BigDecimal execStatus = task.getExecutionStatus();
            byte[] execCtx = task.getExecutionContext();
            BigDecimal bpdInstanceId = null;
            Reference<POType.BPD> createdByBpdRef = null;
            String createdByFlowObjectId = null;
            String activityName = null;

            // With a token snapshot, the instance id and the creating flow object come from the
            // snapshot, and the task's own instance id is ignored.
            if (bpdTokenSnapshot != null) {
                if (bpdTokenSnapshot.getBpdInstanceId() != null)
                    bpdInstanceId = bpdTokenSnapshot.getBpdInstanceId().getData();
                createdByBpdRef = bpdTokenSnapshot.getDiagramRefFromRoot();
                createdByFlowObjectId = bpdTokenSnapshot.getLocationId().getObjectId();

                // The diagram is loaded only when the reference resolves in this versioning
                // context. If it does not, the activity name stays null and the task is still
                // created.
                if (ReferenceFixerHelper.resolvesToExistingObject(task.getRootVersioningContext(), createdByBpdRef)) {
                    BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance()
                        .findByPrimaryKey(task.getRootVersioningContext(), createdByBpdRef);
                    BpmnObject flowObject = bpd.findFlowObjectById(bpdTokenSnapshot.getLocationId());
                    if (flowObject != null) {
                        BPDFlowComponentModel model = ((BPDFlowObject) flowObject).getComponent();
                        if (model instanceof BPDActivity) {
                            BPDActivityImplementation activityImplementation = ((BPDActivity) model).getImplementation();
                            // Only task activities supply an activity name. Every other activity
                            // implementation leaves it null.
                            if (activityImplementation instanceof BPDTaskActivity)
                                activityName = flowObject.getName();
                        // activityName remains null for other activity implementations
                        }
                    }
                }
            }
            else {
                if (task.getInstanceId() != null)
                    bpdInstanceId = task.getInstanceId();
            }
            BigDecimal assumerId = task.getAssumerId();
            BasedReference<POType.InfoPathForm> attachedFormRef = task.getAttachedFormRef();
            BasedReference<POType.ExternalActivity> attachedExternalActivityRef = task.getAttachedExternalActivityRef();

            Task taskPO = TaskFactory.getInstance().create();

            VersioningContext rootContext = task.getRootVersioningContext();

            taskPO.setTaskId(ID.get(POType.Task, id));
            taskPO.setUserId(userId);
            taskPO.setGroupId(ID.get(POType.UserGroup, groupId));
            taskPO.setStatus(status);
            taskPO.setPriorityId(priorityId);
            taskPO.setDueDate(dateTimeDue);
            // Due date and due time are both set from the same timestamp.
            taskPO.setDueTime(dateTimeDue);
            taskPO.setSubject(subject);
            taskPO.setRcvdDatetime(dateRcvd);
            taskPO.setRcvdFrom(ID.get(POType.User, rcvdFrom));
            taskPO.setRcvdTaskId(ID.get(POType.Task, rcvdId));
            taskPO.setSentDatetime(dateSent);
            taskPO.setReadDatetime(dateRead);
            taskPO.setCloseDatetime(dateClosed);
            taskPO.setCloseBy(ID.get(POType.User, closedBy));
            taskPO.setOrigTaskId(ID.get(POType.Task, origId));
            // Each reference is checked against the root context before it is stored, so a
            // reference that does not belong to that context is rejected before the save.
            BasedReference.check(rootContext, routing);
            taskPO.setStartProcessRef(routing);
            taskPO.setGroupIdType(distCode);
            taskPO.setExecutionStatus(execStatus);
            taskPO.setBpdInstanceId(ID.get(POType.BPDInstance, bpdInstanceId));
            taskPO.setCreatedByBpdRef(createdByBpdRef);
            taskPO.setCreatedByBpdFlowObjectId(createdByFlowObjectId);
            taskPO.setActivityName(activityName);
            taskPO.setAssumerId(ID.get(POType.User, assumerId));

            BasedReference.check(rootContext, attachedFormRef);
            taskPO.setAttachedFormRef(attachedFormRef);

            BasedReference.check(rootContext, attachedExternalActivityRef);
            taskPO.setAttachedExtActivityRef(attachedExternalActivityRef);

            // The snapshot id and tip flag are stored only with a root context. getTaskDetail
            // later rebuilds the context from these two fields.
            if (rootContext != null) {
                taskPO.setSnapshotId(rootContext.getSnapshotId());
                taskPO.setTip(rootContext.isTip());
            }

            // The task row is saved before its execution context, narratives, attachment links and
            // send-to rows, which all refer to its id.
            TaskFactory.getInstance().save(taskPO);

            TaskExecutionContext taskExecutionContext = TaskExecutionContextFactory.getInstance().create();
            taskExecutionContext.setTaskId(ID.get(POType.Task, id));
            taskExecutionContext.setExecutionContext(execCtx);
            TaskUtil.insertTaskExecutionContext(taskExecutionContext);

            String[] narrative = task.getNarrative();
            if (narrative != null) {
                for (int i = 0; i < narrative.length; i++) {
                    TaskNarrative taskNarrative = TaskNarrativeFactory.getInstance().create();
                    taskNarrative.setTaskId(ID.get(POType.Task, id));
                    // Narrative sequence numbers start at 1 and follow the array order, and the
                    // text is stored as UTF-8. getTaskDetail decodes it the same way.
                    taskNarrative.setSeq((long) (i + 1));
                    taskNarrative.setNarrative(narrative[i].getBytes("UTF-8"));
                    TaskNarrativeFactory.getInstance().save(taskNarrative);
                } // for [narrative.length]
            }

            TaskAttachment[] aAttach = task.getTaskAttachment();
            if (aAttach != null) {
                for (int i = 0; i < aAttach.length; i++) {
                    TaskAttachment attachment = aAttach[i];

                    BigDecimal attachId = attachment.getId();
                    // Only attachments without an id are inserted as new rows. Attachments that
                    // already have an id are just linked again, which is how one file is shared
                    // across several tasks created from the same send.
                    if (attachId == null) {
                        // Set task attachment & link
                        attachment.setCreatedBy(task.getRcvdFrom());
                        attachId = setTaskAttachment(attachment);
                        attachment.setId(attachId);
                    }

                    // Link order is 1-based and follows the array order, so with three attachments
                    // the links get sequence numbers 1, 2 and 3.
                    getTaskAttachmentLinkDAO().insert(ID.get(POType.Task, id), ID.get(POType.TaskAttachment, attachId),
                        BigDecimal.valueOf(i + 1));
                } // for

                // The array now holds the ids assigned above. Callers that pass it on reuse those
                // rows.
                task.setTaskAttachment(aAttach);
            }

            String[] aSendTo = task.getSendTo();
            if (aSendTo != null) {
                for (int i = 0; i < aSendTo.length; i++) {
                    TaskSendToList taskSendTo = TaskSendToListFactory.getInstance().create();
                    taskSendTo.setTaskId(ID.get(POType.Task, id));
                    taskSendTo.setSeq((long) (i + 1));
                    taskSendTo.setSendToId(aSendTo[i]);
                    TaskSendToListFactory.getInstance().save(taskSendTo);
                }
            }

            if (processTimingLog.isInfoEnabled()) {
                if (routing != null) {
                    processTimingLog.info("NewTask UID " + userId + " TID " + sendingTaskId + " NTID " + id + " NPID "
                        + routing);
                }
            }

            return task;
        }
        catch (Exception e) {
            logCat.error("Exception in createATask " + e.getClass().getName(), e);
            // Every failure, including one from the narrative or attachment steps, comes back as a
            // CoreException. Rows saved before the failure are not removed here.
            throw new CoreException(logCat, "Cannot create sent task for user (reason: " + e + ")", e);
        }
    }

    private static HashMap messageFormats = new HashMap();

    /**
     * Finds and loads the mail template from the classpath, and caches it in memory for future reference.
     * 
     * @param tpl the classpath resource name of the template.
     * 
     * @return String The body of the message, or null if it could not be loaded.
     */
    private static String getMessageFormat(String tpl) {
        if (tpl == null) {
            logCat.warn("Mail template properties not found. Aborting sending email.");
            return null;
        }
        // Check if the message is in the hashtable
        if (null != messageFormats.get(tpl)) {
            return (String) messageFormats.get(tpl);
        }

        ClassLoader cLoader = TaskCore.class.getClassLoader();
        URL urlTpl = cLoader.getResource(tpl);

        if (urlTpl == null) {
            logCat.warn("Mail template properties found but file is not in classpath (" + tpl + "). Aborting.");
            return null;
        }

        StringBuilder sbBody = new StringBuilder(10240);

        try {
            // The template is read with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlTpl.openStream()));

            try {
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with the platform line separator, so the cached body's
                    // line endings depend on the server platform.
                    sbBody.append(line).append(System.getProperty("line.separator"));
                }
            } finally {
                br.close();
            }
        }
        catch (IOException e) {
            logCat.warn("IO Error reading template (" + urlTpl + "). Aborting. Exception: " + e);
            return null;
        }

        String mfObject = sbBody.toString();
        messageFormats.put(tpl, mfObject);

        return mfObject;
    }

    /**
     * Sends email to external email addresses.
     * 
     * @param externalMail - the SendExternalMail object to send the email with.
     * @param senderId the id of the user sending the email.
     * @param to the recipient of the email.
     * @param task the task being sent via email.
     * @param attachments any attachments to the task.
     * @throws Exception
     */
    private static void sendMail(SendExternalMail externalMail, BigDecimal senderId, String to, svrTask task,
        TaskAttachment[] attachments) throws Exception {
        String[] narrative = task.getNarrative();
        String finalNarrative;

        StringBuilder taskNarrative = new StringBuilder(1024);
        if (narrative != null)
            for (int i = 0; i < narrative.length; i++) {
                taskNarrative.append(narrative[i]).append("\n");
            }
        finalNarrative = taskNarrative.toString();

        String clientLink = serverConfig.getEmail().getMailTemplate().getClientLink();
        String imageLink = serverConfig.getWebImages().getPrefix();

        if (imageLink == null) {
            // take image link from client link
            imageLink = clientLink;
        }
        else {
            // make sure there's no trailing slash
            if (imageLink.endsWith("/")) {
                imageLink = imageLink.substring(0, imageLink.length() - 1);
            }
        }

        String body;

        if (task.hasProcess()) {
            // Has Process
            String mfObject = getMessageFormat(serverConfig.getEmail().getMailTemplate().getProcess());
            // A missing template silently skips this recipient. No exception is thrown, so no
            // failure is recorded for the email.
            if (mfObject == null) {
                return;
            }

            // Placeholders are replaced by plain string substitution, not by MessageFormat. {3} is
            // never filled in.
            body = StringUtils.replace(mfObject, "{0}", finalNarrative);
            body = StringUtils.replace(body, "{1}", clientLink);
            body = StringUtils.replace(body, "{2}", task.getId());
            body = StringUtils.replace(body, "{4}", imageLink); // image link
        }
        else {
            // No process: no client link or task id in the body.
            String mfObject = getMessageFormat(serverConfig.getEmail().getMailTemplate().getNoProcess());
            if (mfObject == null) {
                return;
            }

            body = StringUtils.replace(mfObject, "{0}", finalNarrative);
            body = StringUtils.replace(body, "{4}", imageLink);
        }

        String fromName = UserCore.getUserFullName(senderId);
        if (fromName == null)
            fromName = UserCore.getUsername(senderId);

        String fromEmail = null;
        if (serverConfig.getEmail().isValidFromRequired())
            fromEmail = serverConfig.getEmail().getDefaultFromAddress();

        // Replace tokens the with values from the tasks.
        if (null != body) {
            body = StringUtils.replace(body, "{subject}", task.getSubject());
            body = StringUtils.replace(body, "{from}", fromName);

            // Replace user/role keyword with users name/role and not number
            if (task.getUserId() != null && ID.getBigDecimal(task.getUserId()).intValue() != -1)
                body = StringUtils.replace(body, "{to}", UserCore.getUsername(ID.getBigDecimal(task.getUserId())));
            else
                body = StringUtils.replace(body, "{to}", GroupCore.getDisplayGroupName(ID.get(POType.UserGroup, task
                    .getGroupId())));

            body = StringUtils.replace(body, "{dueDate}", task.getDateDue().getTime().toString());
            Priority pri = PriorityFactory.getInstance().findByPrimaryKey(task.getPriority());
            if (pri != null)
                body = StringUtils.replace(body, "{priority}", pri.getName());
            else
                body = StringUtils.replace(body, "{priority}", "Normal");
            body = StringUtils.replace(body, "{recDate}", task.getRcvdDate().toString());

            if (task.hasProcess()) {
                TWProcess tasksProcess = TWProcessFactory.getInstance().findByPrimaryKey(
                    task.getRootVersioningContext(), task.getStartProcessRef());
                body = StringUtils.replace(body, "{actName}", tasksProcess.getName());
            }
        }

        // Send the email
        externalMail.execute(to, fromName, fromEmail, null, null, task.getSubject(), body, attachments);
    }

    /**
     * Get the code for the icon to display on for the status of the given task.
     * 
     * @param userId
     *            the userId of the task message
     * @param subject
     *            the subject of the task
     * @param dateRead
     *            the date the task was read
     * @param distCode
     *            the distribution code on the task
     * @return the code of the icon
     */
    public static int getStatusIconCode(BigDecimal userId, String subject, Date dateRead, Integer distCode) {
        if (logCat.isDebugEnabled())
            logCat.debug("getStatusIconCode userId = " + userId + " subject = \"" + subject + "\" read date = "
                + dateRead + " dist code = " + distCode);

        boolean re = false;
        boolean fwd = false;

        if (subject != null) {
            re = subject.startsWith("Re:");
            fwd = subject.startsWith("Fwd:");
        }

        int code;
        // Codes come in pairs, with the even code for unread and the odd code for read: "Re:"
        // gives 0 or 1, "Fwd:" 2 or 3, anything else 4 or 5. For example, a read "Fwd:" task gives
        // 3. The prefixes are case-sensitive.
        if (re)
            code = 0; /* re and not read */
        else if (fwd)
            code = 2; /* fwd and not read */
        else
            code = 4; /* not read */

        if (dateRead != null)
            code++;

        // Distribution codes 2 and 0 override the read/reply result with 6 and 7. Any other code
        // keeps it.
        if (distCode != null) {
            if (distCode.intValue() == 2)
                /* general notification */
                code = 6;
            else if (distCode.intValue() == 0)
                /* special notification */
                code = 7;
        }

        if (logCat.isDebugEnabled())
            logCat.debug("getStatusIconCode code = " + code);

        return code;
    }

    public static TaskAttachmentLinkDAO getTaskAttachmentLinkDAO() {
        return Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT_LINK);
    }

    private static TaskAttachmentDAO getTaskAttachmentDAO() {
        return Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT);
    }

    /**
     * Sets the task attachment as specified by the TaskAttachment object passed in as an argument.
     * 
     * @param attachment the TaskAttachment object containing information about the attachment.
     * 
     * @return the BigDecimal representing the id of the attachment that has been set.
     * @throws CoreException
     */
    public static BigDecimal setTaskAttachment(TaskAttachment attachment) throws CoreException {
        try {
            com.alvilin.client.persistence.TaskAttachment ta = TaskAttachmentFactory.getInstance().create();
            ta.setFileName(attachment.getFileName());
            ta.setContentType(attachment.getContentType());
            ta.setCreatedBy(attachment.getCreatedBy().longValue());
            ta.setCreatedDate(UtilityAllCore.getCurrentTimestamp());
            ta.setFileDetail(attachment.getData());

            TaskAttachmentFactory.getInstance().save(ta);

            return ID.getBigDecimal(ta.getId());
        }
        catch (Exception e) {
            throw new CoreException(logCat, e.getMessage(), e);
        }
    }

    /**
     * Retrieves the task attachment specified by the attachment id.
     * 
     * @param id the id of the attachment to retrieve.
     * 
     * @return the task attachment for a given attachment id.
     * @throws AlraNoException
     */
    private static TaskAttachment getTaskAttachmentById(ID<POType.TaskAttachment> id)
        throws AlraNoException {
        TaskAttachment taskAttach = null;
        com.alvilin.client.persistence.TaskAttachment obj;

        // Only metadata is copied here. File data is loaded separately by getTaskAttachmentData.
        obj = TaskAttachmentFactory.getInstance()
            .findQuietlyByPrimaryKey(id);
        if (obj != null) {
            taskAttach = new TaskAttachment();
            taskAttach.setId(ID.getBigDecimal(obj.getFileId()));
            taskAttach.setFileName(obj.getFileName());
            taskAttach.setContentType(obj.getContentType());
            taskAttach.setCreatedBy(BigDecimal.valueOf(obj.getCreatedBy().longValue()));
            taskAttach.setCreatedDate(obj.getCreatedDate());
        }

        return taskAttach;
    }

    /**
     * Retrieves all the attachments for a given task.
     * 
     * @param taskId the id of the task to retrieve attachments for.
     * 
     * @return task attachments for a given task id.
     */
    public static TaskAttachment[] getTaskAttachments(BigDecimal taskId) {
        TaskAttachment[] retval = null;

        try {
            List<ID<POType.TaskAttachment>> attachments = getTaskAttachmentLinkDAO().findAttachmentsByTask(
                ID.get(POType.Task, taskId));
            // An empty link list returns null, not an empty array. Callers such as getTaskDetail
            // treat null as having no attachments.
            if (attachments.size() > 0) {
                retval = new TaskAttachment[attachments.size()];

                int i = 0;
                for (Iterator<ID<POType.TaskAttachment>> it = attachments.iterator(); it.hasNext();) {
                    ID<POType.TaskAttachment> id = it.next();
                    TaskAttachment taskAttach = getTaskAttachmentById(id);
                    // A missing attachment row leaves a null slot at the end of the array, because
                    // the array is sized from the link count.
                    if (taskAttach != null)
                        retval[i++] = taskAttach;
                }
            }
        }
        catch (Exception e) {
            // Lookup failures are swallowed, so the caller gets null or a partly filled array.
            ExceptionLogger.ignoreException(e);
        }

        return retval;
    }

    /**
     * Retrieves the task attachment data and information about the attachment for a given attachment id.
     * 
     * @param attachId the id of the attachment to retrieve.
     * 
     * @return the task attachment data for a given id.
     * @throws AlraNoException
     */
    public static TaskAttachment getTaskAttachmentData(BigDecimal attachId) throws AlraNoException {
        TaskAttachment ta = getTaskAttachmentById(ID.get(POType.TaskAttachment, attachId));
        if (ta != null)
            ta.setData(getTaskAttachmentDAO().getDataByPrimaryKey(ID.get(POType.TaskAttachment, attachId)));
        return ta;
    }

    // FILTER UTILS
    /**
     * Determines whether a task can be forwarded.
     * 
     * @param hasProcess - boolean - indicates whether a task has a process assigned to it
     * @param executionStatus the status of the execution of a process assigned to the task.
     * @param status the current status of the task.
     * 
     * @return the boolean indicating whether task can be forwarded or not.
     */
    public static boolean canForward(boolean hasProcess, BigDecimal executionStatus, String status) {
        boolean flgForward = false;

        // Forward, reply and close share one rule: allowed without a process, or with a process
        // whose execution status is 1 or 4. A null execution status on a process task denies them.
        // The status is read by its first character and must not be null.
        if (!status.startsWith("2")) {
            if (!hasProcess)
                flgForward = true;
            else if (executionStatus != null && (executionStatus.intValue() == 1 || executionStatus.intValue() == 4))
                flgForward = true;
        }

        return flgForward;
    }

    /**
     * Determines whether a task can be replied to.
     * 
     * @param userId - the owner of the task.
     * @param hasProcess - boolean - indicates whether a process is assigned to the task.
     * @param executionStatus the status of execution of a process assigned to the task.
     * @param status the current status of a task.
     * 
     * @return boolean indicating whether a task can be replied to or not.
     */
    public static boolean canReply(BigDecimal userId, boolean hasProcess, BigDecimal executionStatus, String status) {
        boolean flgReply = false;

        // Role tasks (user id -1) can never be replied to.
        if (!status.startsWith("2") && userId.intValue() != -1) {
            if (!hasProcess)
                flgReply = true;
            else if (executionStatus != null && (executionStatus.intValue() == 1 || executionStatus.intValue() == 4))
                flgReply = true;
        }

        return flgReply;
    }

    /**
     * Determines whether a task can be closed.
     * 
     * @param hasProcess - boolean - indicates whether a process is attached to the task.
     * @param executionStatus the status of the process execution in the context of this task.
     * @param status the current status of the task.
     * 
     * @return boolean indicating whether task can be closed or not.
     */
    public static boolean canClose(boolean hasProcess, BigDecimal executionStatus, String status) {
        boolean flgClose = false;

        if (!status.startsWith("3")) {
            if (!hasProcess)
                flgClose = true;
            else if (executionStatus != null && (executionStatus.intValue() == 1 || executionStatus.intValue() == 4))
                flgClose = true;
        }

        return flgClose;
    }

    /**
     * Determines whether a task can be marked as current.
     * 
     * @param status the status of a task.
     * 
     * @return boolean indicating whether the task can be marked as current.
     */
    public static boolean canCurrent(String status) {
        boolean flgCurrent = false;

        // Only statuses starting with "3" or "4" can be made current again.
        if (status.startsWith("3") || status.startsWith("4"))
            flgCurrent = true;

        return flgCurrent;
    }

    /**
     * Determines whether a task can be deleted.
     * 
     * @param routing the reference to a process assigned to a task.
     * @param executionStatus the status of process execution in the context of this task.
     * @param status the current status of the task.
     * 
     * @return boolean indicating whether the task can be deleted.
     */
    public static boolean canDelete(Reference<POType.TWProcess> routing, BigDecimal executionStatus, String status) {
        boolean flgDelete = false;

        // Deletion is allowed only for statuses starting with "2" or "3", the same statuses that
        // block forward or close.
        if (status.startsWith("2") || status.startsWith("3")) {
            if (routing == null)
                flgDelete = true;
            else if (executionStatus != null && (executionStatus.intValue() == 1 || executionStatus.intValue() == 4))
                flgDelete = true;
        }

        return flgDelete;
    }

    /**
     * Determines whether a special option can be set on a task.
     * 
     * @param status the status of a task.
     * @param userId the id of the owner of the task.
     * 
     * @return boolean indicating whether special option can be set on this task.
     */
    public static boolean canSpecial(String status, BigDecimal userId) {
        boolean flgSpecial = false;

        // Only statuses starting with "1", on tasks held by a single user, allow the special
        // option.
        if (status.startsWith("1") && userId.intValue() != -1) {
            flgSpecial = true;
        }

        return flgSpecial;
    }

    /**
     * Bundles the attachments together by reading the files from the hard drive.
     * 
     * @param attachments the paths of the files that should be bundled into attachments
     * @param task the svrTask object to set the attachments on.
     * @param userId the id of the user creating the attachments.
     * 
     * @throws AlraNoException
     */
    public static void processAttachments(String[] attachments, svrTask task, BigDecimal userId)
        throws AlraNoException {
        ArrayList attachmentList = new ArrayList();
        for (int i = 0; i < attachments.length; i++) {
            String path = attachments[i];

            try {
                File file = new File(path);
                TaskAttachment taskAttach = createTaskAttachment(file);
                taskAttach.setCreatedBy(userId);
                attachmentList.add(taskAttach);
            }
            catch (Exception e) {
                logCat.error("Cannot process attachment \"" + path + "\" (" + e.getMessage() + ")");
                // The first unreadable file stops processing, and the task keeps its earlier
                // attachments.
                throw new AlraNoException(e.getMessage());
            }
        }

        TaskAttachment[] aAttach = new TaskAttachment[attachmentList.size()];
        aAttach = (TaskAttachment[]) attachmentList.toArray(aAttach);
        task.setTaskAttachment(aAttach);
    }

    /**
     * Creates the task attachment based on the File object passed in as argument.
     * 
     * @param file the file object pointing to the attachment to create.
     * @return the attachment holding the file's content
     * @throws IOException
     */
    public static TaskAttachment createTaskAttachment(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        DataInputStream din = new DataInputStream(fin);
        // The file length is cast to int, so the whole file is read into memory. Content type is
        // always "application/unknown".
        byte[] data = new byte[(int) file.length()];

        din.readFully(data);
        fin.close();
        din.close();

        if (logCat.isDebugEnabled())
            logCat.debug("Creating task attachment = " + file.getName());

        return new TaskAttachment(file.getName(), data, "application/unknown");
    }

    /**
     * Modifies a given task according to the parameters of this method.
     * 
     * @param userId the id of the owner of the task.
     * @param task the Task to modify.
     * @param priorityId the id of the new priority.
     * @param subjectAction the action to be performed on this task's subject. Possible values are
     *            constants from
     * {@link com.alvilin.core.TWConstants} class starting with OPTION_SUBJECT_
     * @param subject the new subject.
     * @param dueDateSpecification the specification of the due date.
     * @param narrativeAction the action to be performed on the narrative of the task. Possible values are
     *            constants from {@link com.alvilin.core.TWConstants} class starting with OPTION_NARRATIVE_
     * @param narrative the new narrative.
     * @param status the new status.
     * @throws AlraNoException
     */
    public static void modifyTask(BigDecimal userId, Task task, ID<POType.Priority> priorityId, BigDecimal subjectAction,
        String subject, DueDateSpecification dueDateSpecification, BigDecimal narrativeAction, String narrative,
        String status) throws AlraNoException {
        if(dueDateSpecification != null)    {
            Timestamp dueDate = UtilityAllCore.toTimestamp(MultiCalendarUtils.calculateDuedate(dueDateSpecification));
            task.setDueDate(dueDate);
            task.setDueTime(dueDate);
        }

        if (status != null) {
            changeTaskStatus(status, task, userId);
        }

        if (priorityId != null) {
            changeTaskPriority(priorityId, task);
        }

        if (subjectAction != null && subject != null) {
            changeTaskSubject(subjectAction, subject, task);
        }

        if (narrativeAction != null && narrative != null) {
            changeTaskNarrative(narrativeAction, narrative, task);
        }
    }

    /**
     * Changes task status to a specified value.
     * 
     * @param status the status to set on the task.
     * @param task the Task to change status for.
     * @param userId the id of the user who is the owner of the task.
     * @throws AlraNoException
     */
    public static void changeTaskStatus(String status, Task task, BigDecimal userId) throws AlraNoException {
        // Statuses "31", "32" and "91" close the task and set its execution status to 1. "91"
        // becomes "92" when the current status starts with '2'.
        if (status.equals("31") || status.equals("32") || status.equals("91")) {
            // Cancel task or close task(force), or close task(normally)
            task.setCloseDatetime(UtilityAllCore.getCurrentTimestamp());
            task.setCloseBy(ID.get(POType.User, userId));
            if (status.equals("91")) {
                if (task.getStatus().charAt(0) == '2') {
                    // Special
                    task.setStatus("92");
                }
                else {
                    // Normal
                    task.setStatus("91");
                }
            }
            else
                task.setStatus(status);
            task.setExecutionStatus(BigDecimal.valueOf(1));
        }
        else if (status.equals("11") || status.equals("12")) {
            // Mark task as new or received: open again, so it has no closed date
            task.setStatus(status);
            task.setCloseDatetime(null);
            task.setCloseBy(null);
        }
        else if (status.equals("41")) {
            // Mark task as current
            task.setStatus(status);
        }
    }

    /**
     * Changes task priority to a specified value.
     * 
     * @param priority the priority to set on the task.
     * @param task the task whose priority you want to change.
     */
    public static void changeTaskPriority(ID<POType.Priority> priority, Task task) {
        task.setPriorityId(priority);
    }

    /**
     * Changes task subject to a specified value.
     * 
     * @param subjectAction the action to perform on the new value of the subject to be set on a task.
     * @param subject the new value of the subject.
     * @param task the Task whose subject is to be modified.
     * 
     * @throws AlraNoException
     */
    public static void changeTaskSubject(BigDecimal subjectAction, String subject, Task task) throws AlraNoException {
        String oldSubject = task.getSubject();
        String newSubject;

        if (subjectAction.equals(TWConstants.OPTION_SUBJECT_PREFIX))
            newSubject = subject + oldSubject;
        else if (subjectAction.equals(TWConstants.OPTION_SUBJECT_POSTFIX))
            newSubject = oldSubject + subject;
        else if (subjectAction.equals(TWConstants.OPTION_SUBJECT_REPLACE)) {
            newSubject = subject;
        }
        else {
            throw new AlraNoException("Unknown SubjectOption");
        }

        // Subjects longer than 255 characters, counted after prefixing or postfixing, are
        // rejected.
        if (newSubject != null && newSubject.length() > 255)
            throw new TWComponentWorkerException(MessageCache.getInstance().getMessage(
                "component.taskaction.worker.subject_is_too_long", newSubject));

        task.setSubject(newSubject);
    }

    /**
     * Changes the narrative to a specified value.
     * 
     * @param narrativeAction the action to perform on the narrative. Possible values are
     * constants from {@link com.alvilin.core.TWConstants} class starting with OPTION_NARRATIVE_
     * @param narrative
     * @param task
     * 
     * @throws AlraNoException
     */
    public static void changeTaskNarrative(BigDecimal narrativeAction, String narrative, Task task)
        throws AlraNoException {
        if (task.getTaskId() == null)
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "component.taskaction.worker.task_id_is_null", new Object[] { task.getTaskId() }));

        TaskNarrative taskNarrative = null;
        // Only the first narrative row is edited. Additional rows are left unchanged.
        List<TaskNarrative> taskNarratives = TaskNarrativeFactory.getInstance().findByTaskId(task.getTaskId());
        if (taskNarratives != null && taskNarratives.size() > 0)
            taskNarrative = taskNarratives.get(0);
        // With no existing narrative, the text is stored as-is whatever the action, so even an
        // unknown action succeeds here.
        if (taskNarrative == null) {
            taskNarrative = TaskNarrativeFactory.getInstance().create();
            taskNarrative.setTaskId(task.getTaskId());
            taskNarrative.setSeq(1L);
            taskNarrative.setNarrative(DAOHelper.stringToByteArray(narrative));
            TaskNarrativeFactory.getInstance().save(taskNarrative);
        }
        else {
            String newNarrative;
            String currentNarrative = DAOHelper.byteArrayToString(taskNarrative.getNarrative());

            if (narrativeAction.equals(TWConstants.OPTION_NARRATIVE_PREFIX))
                newNarrative = narrative + currentNarrative;
            else if (narrativeAction.equals(TWConstants.OPTION_NARRATIVE_REPLACE))
                newNarrative = narrative;
            else
                throw new TWComponentWorkerException("Unknown NarrativeOption");

            taskNarrative.setNarrative(DAOHelper.stringToByteArray(newNarrative));
            TaskNarrativeFactory.getInstance().save(taskNarrative);
        }
    }

    public static svrTask defineSvrTask(com.alvilin.data.Task task, BigDecimal uid) throws CoreException {
        return defineSvrTask(task, uid, false);
    }

    public static svrTask defineSvrTask(com.alvilin.data.Task task, BigDecimal uid, boolean ignoreCalTZ)
        throws CoreException {
        try {
            svrTask newTask = new svrTask();
            newTask.setRootVersioningContext(task.getRootVersioningContext());

            newTask.setPriority(task.getPriority());

            Calendar cal = task.getDateDue();
            // Only the due date is carried over, and it is taken as given. ignoreCalTZ has no
            // effect in this method.
            if (cal != null) {
                String recipient;
                if (task.getSendTo() != null)
                    recipient = task.getSendTo()[0];
                else {
                    UserInfo senderInfo = UserCore.getUserInfoObject(uid);
                    recipient = senderInfo.getUsername();

                }
                newTask.setDateDue(cal);
            }

            if (logCat.isDebugEnabled()) {
                logCat.debug("svrTask(...) task duedate=" + newTask.getDateDue());
            }

            newTask.setSubject(task.getSubject());
            newTask.setUserFrom(task.getUserFrom());
            newTask.setStartProcessRef(task.getStartProcessRef());
            newTask.setNarrative(task.getNarrative());
            newTask.setTaskAttachment(task.getTaskAttachment());
            newTask.setSendTo(task.getSendTo());
            newTask.setAttachedFormRef(task.getAttachedFormRef());
            newTask.setAttachedExternalActivityRef(task.getAttachedExternalActivityRef());

            return newTask;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new CoreException(logCat, e.getMessage());
        }
    }

    /**
     * Creates the new task(s) with given parameters.
     * This calls {@link #defineSvrTask(com.alvilin.data.Task, BigDecimal, boolean)} for you.
     * 
     * @param rootVersioningContext - context for the "send to" names
     * @param pathFromRootToCreator - where and how we got here
     * @param userIdOfSender
     * @param bpdTokenSnapshot
     * @param sendTo
     * @param priorityId
     * @param subject
     * @param dueDateSpecification
     * @param narrative
     * @param processRef
     * @param processParameterValues
     * @param attachmentFileNames
     * @param forceSend
     * @param neverSaveExecContext
     * @param attachedFormRef
     * @param attachedExternalActivityRef
     * @return IDs of the created tasks, as Strings
     * @throws AlraNoException
     */
    public static List<String> createNewTasks(
        VersioningContext rootVersioningContext,
        DependencyPath pathFromRootToCreator,
        BigDecimal userIdOfSender, BPDTokenSnapshot bpdTokenSnapshot,
        String[] sendTo,
        ID<POType.Priority> priorityId,
        String subject,
        DueDateSpecification dueDateSpecification,
        String narrative,
        BasedReference<POType.TWProcess> processRef,
        Map<String, Object> processParameterValues,
        String[] attachmentFileNames,
        boolean forceSend, boolean neverSaveExecContext,
        BasedReference<POType.InfoPathForm> attachedFormRef,
        BasedReference<POType.ExternalActivity> attachedExternalActivityRef) throws AlraNoException {

        // The root context is pinned to a snapshot before the references are checked against it.
        rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
        BasedReference.check(rootVersioningContext, processRef);
        BasedReference.check(rootVersioningContext, attachedFormRef);
        BasedReference.check(rootVersioningContext, attachedExternalActivityRef);

        if(logCat.isDebugEnabled())  {
            logCat.debug("createNewTasks(" + userIdOfSender + ", " + bpdTokenSnapshot + ", " + sendTo + ", " + priorityId + ", " + subject + ", " +
                dueDateSpecification + ", " + narrative + ", " + processRef + ", " + processParameterValues + ", " + attachmentFileNames + ", " + forceSend + ", " +
                neverSaveExecContext + ", " + attachedFormRef + ", " + attachedExternalActivityRef + ")");
        }

        com.alvilin.data.Task task = new com.alvilin.data.Task();

        if (sendTo != null && sendTo.length > 0) {
            task.setSendTo(sendTo);
        }

        if(processRef != null)  {
            task.setStartProcessRef(processRef);
        }

        task.setRootVersioningContext(rootVersioningContext);

        task.setPriority(priorityId);
        
        if(dueDateSpecification != null)    {
            Timestamp dueDate = UtilityAllCore.toTimestamp(MultiCalendarUtils.calculateDuedate(dueDateSpecification));
            if(logCat.isDebugEnabled())   {
                logCat.debug("Due date calculated to " + dueDate);
            }
            Calendar cal = new GregorianCalendar();
            cal.setTime(dueDate);
            task.setDateDue(cal);
        }

        task.setSubject(subject);

        if (attachedFormRef != null)
            task.setAttachedFormRef(attachedFormRef);

        if (attachedExternalActivityRef != null)
            task.setAttachedExternalActivityRef(attachedExternalActivityRef);
        
        if (narrative != null) {
            task.setNarrative(new String[] {narrative});
        }

        // Attachment files are read and attached to the task
        if(attachmentFileNames != null && attachmentFileNames.length > 0)    {
            TaskAttachment[] aAttach = new TaskAttachment[attachmentFileNames.length];
            for(int i=0; i<attachmentFileNames.length; i++) {
                String fileName = attachmentFileNames[i];
                File file = new File(fileName);
                try {
                    aAttach[i] = createTaskAttachment(file);
                }
                catch (IOException e) {
                    throw AlraNoException.asAlraNoException(e);
                }
            }
            task.setTaskAttachment(aAttach);
        }

        // The sender is the fallback recipient inside defineSvrTask when no send-to list is given.
        svrTask newTask = defineSvrTask(task, userIdOfSender, true);
        if (processRef != null) {

            SymbolTable symbolsToSend = new SymbolTable();

            ExecutionContext newExecutionContext = new ExecutionContext(
                rootVersioningContext,
                processRef, symbolsToSend, bpdTokenSnapshot);
            try {
                newExecutionContext.init(processParameterValues, null);
                newExecutionContext.setNeverSaveExecutionContext(neverSaveExecContext);
                byte[] newExecContextBytes = ExecutionContextHelper.serializeExecutionContext(newExecutionContext);
                newTask.setExecutionContext(newExecContextBytes);
            }
            finally {
                newExecutionContext.clearScriptRunners();
            }
        }

        //create all the tasks
        TaskCreationResult result = TaskCore.createTask(userIdOfSender, newTask, serverConfig
            .isCreateSentTasks(), null, forceSend, bpdTokenSnapshot);
        // This throws only when nothing was created and calendar conflicts were reported. A
        // partial result is returned normally.
        if (result.getTaskList().size() == 0 && result.hasCalendarConflicts()) {
            throw new RuntimeException("Calendar conflicts in creating tasks: " + result.toXMLString());
        }

        List<String> idsOfCreatedTasks = new ArrayList<String>();
        for (int i = 0; i < result.getTaskList().size(); i++) {
            TaskCreationResult.Task createdTask = (TaskCreationResult.Task) result.getTaskList().get(i);
            
            idsOfCreatedTasks.add(createdTask.getTaskId());
        }

        return idsOfCreatedTasks;
    }

    /**
     * Reassign the given task to the given user or role, using the coercion procedure
     * for converting a String to a list of either users or roles.
     * @param taskId
     * @param reassignTo
     * @param resetTask if true, set received to now and others to null
     */
    public static void reassignTask(BigDecimal taskId, String reassignTo, boolean resetTask) throws AlraNoException {
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        reassignTask(task, reassignTo, resetTask);
    }

    /**
     * Reassign the given task to the given user or role, using the coercion procedure
     * for converting a String to a list of either users or roles.
     * @param task the task
     * @param reassignTo
     * @param resetTask if true, set received to now and others to null
     */
    public static void reassignTask(Task task, String reassignTo, boolean resetTask) throws AlraNoException {

        //Resolve user names to IDs, and throw nice error if problems
        GroupInfo groupInfo = ParticipantHelper.resolveUserGroups(reassignTo, true, true);

        // Exactly one user or one role is allowed, and the role branch is checked first.
        if (groupInfo.getNumberOfGroups() + groupInfo.getNumberOfUsers() > 1)  {
            throw new AlraNoException("More than one user/role specified");
        }

        if(groupInfo.getNumberOfGroups() > 0 ){
            Iterator it = groupInfo.getGroupIterator();
            if(!it.hasNext()){
                throw new AlraNoException("Nonexistent role specified. User: " + reassignTo);
            }
            UserGroup userGroup = (UserGroup)it.next();
            if (logCat.isDebugEnabled()) {
                logCat.debug("reassignTask(...) reassign to groupId=" + userGroup.getGroupId());
            }
            // The user id of -1 marks the task as assigned to a role. Every check against -1 in
            // this class (isOwner, canReply, canSpecial, getTaskDetail) depends on that marker.
            task.setUserId(ID.get(POType.User,BigDecimal.valueOf(-1)));
            task.setGroupId(userGroup.getGroupId());
            task.setGroupIdType(TaskCore.TASK_ASSIGNED_TO_ROLE_TYPE_ID);
        }
        else{
            Iterator it = groupInfo.getUserIterator();
            if(!it.hasNext()){
                throw new AlraNoException("Nonexistent user specified. User: " + reassignTo);
            }
            GroupInfo.UserInfo userInfo = (GroupInfo.UserInfo)it.next();
            if (logCat.isDebugEnabled()) {
                logCat.debug("reassignTask(...) reassign to userId=" + userInfo.getUserId());
            }
            task.setUserId(ID.get(POType.User, userInfo.getUserId()));
            // As in updateTaskRead, the previous group id is kept in negated form once the task
            // belongs to a single user. The group id type is set to TASK_NO_ROLE_TYPE_ID so
            // readers can tell the two cases apart.
            task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
            task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
        }

        // Reset makes the task look newly received: the receive time becomes now, and the sent,
        // read and closed state is cleared.
        if (resetTask)  {
            task.setRcvdDatetime(UtilityAllCore.getCurrentTimestamp());
            task.setSentDatetime(null);
            task.setReadDatetime(null);
            task.setCloseDatetime(null);
            task.setCloseBy(null);
        }

        //now do the wrapup work to make it all work properly
        TaskUtil.saveTask(task);
    }

    public static Pair<DependencyPath, VersioningContext> getProcessVersioningContext(com.alvilin.data.Task task) {
        DependencyPath pathToBase;
        VersioningContext baseContext;
        if (task.getStartProcessRef() != null) {
            pathToBase = task.getStartProcessRef().getDependencyPath();
            // With a start process, the base context is resolved along the process reference's
            // dependency path. Without one, the root context is used with an empty path.
            baseContext = Reference.resolve(task.getRootVersioningContext(), pathToBase);
        }
        else {
            pathToBase = DependencyPath.EMPTY_PATH;
            baseContext = task.getRootVersioningContext();
        }

        return new Pair(pathToBase, baseContext);
    }


}
