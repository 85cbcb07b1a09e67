/*
 * Declares the remote task operations a client reaches after TaskHome.create(): reading task
 * detail, creating, replying to and forwarding tasks, closing and deleting them, managing
 * attachments, reading history, priorities and summaries, and housekeeping. Tasks are addressed by
 * String ids here, while attachments and summaries use BigDecimal ids.
 */
package com.alvilin.server.ejb.task;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.HKStatistics;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.EJBObject;

import org.jdom.Document;

/**
 * Remote task operations. Every call can throw RemoteException as well as AlraNoException, so
 * callers must handle both.
 */
public interface TaskInterface extends EJBObject
{
    /**
     * Unlike getDetailForward, this variant takes an extra int getStatus argument that is passed
     * through to the implementing bean.
     */
    public abstract Task getDetail(UserPreference userPreference, String taskId, int getStatus) throws RemoteException, AlraNoException;

    public abstract Task getDetailForward(UserPreference userPreference, String taskId) throws RemoteException, AlraNoException;

    /**
     * newTask, replyTask and forwardTask all return a TaskCreationResult, and their notifyTicket
     * flag is a boxed Boolean, so callers may pass null.
     */
    public abstract TaskCreationResult newTask(Task task, Boolean notifyTicket, UserPreference userPreference) throws RemoteException, AlraNoException;

    /**
     * Besides the new Task, a reply also takes the String id of the existing task it answers.
     */
    public abstract TaskCreationResult replyTask(String taskId, Task task, Boolean notifyTicket, UserPreference userPreference) throws RemoteException, AlraNoException;

    /**
     * The primitive cloneAttachments flag, unlike the Boolean notifyTicket, can never be null.
     */
    public abstract TaskCreationResult forwardTask(String taskId, Task task, Boolean notifyTicket, boolean cloneAttachments, UserPreference userPreference) throws RemoteException, AlraNoException;

    /**
     * closeTask, deleteTask and the attachment list calls identify the task by a String bpdId.
     */
    public abstract void closeTask(String bpdId, UserPreference userPreference) throws RemoteException, AlraNoException;

    public abstract void deleteTask(String bpdId, UserPreference userPreference) throws RemoteException, AlraNoException;

    public abstract TaskAttachment[] getTaskAttachments(String bpdId, UserPreference userPreference) throws RemoteException, AlraNoException;

    /**
     * Takes no UserPreference, unlike the other attachment calls.
     */
    public abstract TaskAttachment getTaskAttachmentData(BigDecimal attachmentId) throws RemoteException, AlraNoException;

    /**
     * Returns a BigDecimal, the same id type that addTaskAttachment and getTaskAttachmentData
     * take.
     */
    public abstract BigDecimal setTaskAttachment(TaskAttachment body, UserPreference userPreference) throws RemoteException, AlraNoException;

    /**
     * The List is raw, so its element type is not checked here and must match what the bean
     * expects.
     */
    public abstract void deleteTaskAttachments(List attachmentIds) throws RemoteException, AlraNoException;

    public abstract void addTaskAttachment(String bpdId, BigDecimal attachmentId, UserPreference userPreference) throws RemoteException, AlraNoException;

    public abstract void removeTaskAttachments(String bpdId, List attachmentId, UserPreference userPreference) throws RemoteException, AlraNoException;

    /**
     * History comes back as a JDOM Document.
     */
    public abstract Document getTaskHistory(String bpdId, UserPreference userPreference) throws RemoteException, AlraNoException;

    public abstract TaskPriority[] getAllTaskPriority() throws RemoteException, AlraNoException;

    public abstract ExtendedTaskSummary getTaskSummary(BigDecimal  taskSummaryID, TimeZone timeZone) throws RemoteException, AlraNoException;

    /**
     * Returns nothing; HKStatistics are obtained through the separate getHouseKeepingStatistics
     * call.
     */
    public abstract void doHouseKeeping(int retentionTime) throws RemoteException, AlraNoException;

    public abstract HKStatistics getHouseKeepingStatistics() throws RemoteException, AlraNoException;

    }
