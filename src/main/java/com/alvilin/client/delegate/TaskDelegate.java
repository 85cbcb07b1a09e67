/*
 * Declares the task operations a client reaches through a delegate: reading task detail, creating,
 * replying to and forwarding tasks, closing and deleting them, managing attachments, reading
 * history as a JDOM Document, listing priorities, and housekeeping. The DelegateBean annotation
 * links the interface to a JNDI constant and a remote interface name, and TaskDelegateFactory
 * obtains an implementation from Registry. Every method reports failure as AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.HKStatistics;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;

import java.math.BigDecimal;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Document;

/**
 * Names the EJB_TASK JNDI constant and the remote interface associated with this delegate.
 */
@DelegateBean(jndiConstant = "EJB_TASK", remoteInterfaceName = "com.alvilin.server.ejb.task.TaskInterface")
public interface TaskDelegate extends AbstractDelegate {

	/**
	 * Loads one task by id, where mode selects how the detail is read. Failures surface as
	 * AlraNoException.
	 */
	public Task getDetail(UserPreference up,
			final String taskId, final int mode)
			throws AlraNoException;

	public Task getDetailForward(UserPreference up,
			final String taskId) throws AlraNoException;

	/**
	 * The three creation calls each return a TaskCreationResult. Reply and forward also take the
	 * parent task's id as a String. All three take a Boolean resend flag, which, being a wrapper
	 * type, can be null.
	 */
	public TaskCreationResult newTask(final Task task,
			final Boolean resend, UserPreference up)
			throws AlraNoException;

	public TaskCreationResult replyTask(final String parentTaskId,
			final Task task, final Boolean resend, UserPreference up)
			throws AlraNoException;

	public TaskCreationResult forwardTask(final String parentTaskId,
			final Task task, final Boolean resend, final boolean inclNarr,
			UserPreference up) throws AlraNoException;

	public void closeTask(final String taskId, UserPreference up)
			throws AlraNoException;

	public void deleteTask(final String taskId, UserPreference up)
			throws AlraNoException;

	public TaskAttachment[] getTaskAttachments(final String taskId,
			UserPreference up) throws AlraNoException;

	/**
	 * Attachment ids are BigDecimal, while task ids are String throughout. The exception is
	 * getTaskSummary, which takes a BigDecimal task id and a TimeZone.
	 */
	public TaskAttachment getTaskAttachmentData(final BigDecimal attachmentId)
			throws AlraNoException;

	public BigDecimal setTaskAttachment(final TaskAttachment att,
			UserPreference up) throws AlraNoException;

	/**
	 * Takes a raw List, so element types are not checked at compile time; removeTaskAttachments
	 * does the same.
	 */
	public void deleteTaskAttachments(final List attachmentIds)
			throws AlraNoException;

	public void addTaskAttachment(final String taskId,
			final BigDecimal attachmentId, UserPreference up)
			throws AlraNoException;

	public void removeTaskAttachments(final String taskId,
			final List attIds, UserPreference up)
			throws AlraNoException;

	public Document getTaskHistory(final String taskId,
			UserPreference up) throws AlraNoException;

	public TaskPriority[] getAllTaskPriority()
			throws AlraNoException;

	public ExtendedTaskSummary getTaskSummary(BigDecimal taskId, TimeZone timeZone)
			throws AlraNoException;

	public void doHouseKeeping(int days) throws AlraNoException;

	public HKStatistics getHouseKeepingStatistics() throws AlraNoException;
}
