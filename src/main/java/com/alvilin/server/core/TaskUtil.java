/*
 * Static helpers that load, save and delete tasks through TaskFactory, and their execution
 * contexts through TaskExecutionContextFactory. Saving a task and removing a task each build a
 * TXCommand and run it with execute, while execution-context saves call the factory directly.
 * Removal deletes the records that refer to a task before the task itself.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskExecutionContext;
import com.alvilin.client.persistence.TaskExecutionContextFactory;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentLinkDAO;
import com.alvilin.server.ejb.persistence.dao.TaskNarrativeDAO;
import com.alvilin.server.ejb.persistence.dao.TaskSendToListDAO;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskUtil {

	private static final Category logCat = Logger.getLogger(TaskUtil.class);
	
	/**
	 * Save the task within a transaction
	 * 
	 * @param task
	 *            the task to persist
	 * 
	 * @exception AlraNoException
	 *                if the save operation is unsuccessful
	 */
	public static void saveTask(final Task task) throws AlraNoException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("Saving task, task = " + task);
		}
		TXCommand<Task> command = new TXCommand<Task>() {

			// The command's result is not read by saveTask, so null is returned.
			protected Task doInTransaction() throws AlraNoException {
				TaskFactory.getInstance().save(task);
				return null;
			}
		};
		// Nothing is saved until execute runs doInTransaction.
		command.execute();
	}

	public static Task getTask(String sTaskId) throws AlraNoException {
		// The string is parsed with new BigDecimal, so "42" loads the task with id 42, a
		// non-numeric string throws NumberFormatException and null throws NullPointerException.
		return getTask(ID.get(POType.Task, new BigDecimal(sTaskId)));
	}
	
	public static Task getTask(ID<POType.Task> taskId) throws AlraNoException {
		return TaskFactory.getInstance().findByPrimaryKey(taskId);
	}

	public static Map<ID<POType.Task>, Task> getTasks(Collection<ID<POType.Task>> taskIds) throws AlraNoException {
		// The result is keyed by task ID, so callers look up each requested task by its ID.
		return TaskFactory.getInstance().findByPrimaryKeys(taskIds);
	}

	/** @deprecated  replaced with getTaskExecutionContext(ID<POType.Task> taskId) */
	@Deprecated
	public static TaskExecutionContext getTaskExecutionContext(BigDecimal taskId) throws AlraNoException {
		// Wraps the number in a typed task ID and performs the same lookup as the ID overload.
		return TaskExecutionContextFactory.getInstance().findByTask(ID.get(POType.Task, taskId));
	}

	public static TaskExecutionContext getTaskExecutionContext(ID<POType.Task> taskId) throws AlraNoException {
		return TaskExecutionContextFactory.getInstance().findByTask(taskId);
	}
	
	public static void updateTaskExecutionContext(final TaskExecutionContext taskExecutionContext) throws AlraNoException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("Updating task execution context, taskExecutionContext = " + taskExecutionContext);
		}

		// Update and insert make the same save call and differ only in their debug text.
		TaskExecutionContextFactory.getInstance().save(taskExecutionContext);
	}
	
	public static void insertTaskExecutionContext(final TaskExecutionContext taskExecutionContext) throws AlraNoException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("Inserting task execution context, taskExecutionContext = " + taskExecutionContext);
		}

		TaskExecutionContextFactory.getInstance().save(taskExecutionContext);
	}
	
	public static void removeTask(final ID<POType.Task> taskId) throws AlraNoException {

		if (logCat.isDebugEnabled()) {
			logCat.debug("Removing task, taskId = " + taskId);
		}

		TXCommand<Task> command = new TXCommand<Task>() {

			protected Task doInTransaction() throws AlraNoException {
				// Narratives, attachment links, the send-to list and the execution context are
				// removed before the task, all within the same doInTransaction call.
				Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_NARRATIVE).removeByTaskId(taskId);
				Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT_LINK).delete(taskId);
				Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_SEND_TO_LIST).removeByTaskId(taskId);
				TaskExecutionContextFactory.getInstance().removeByTask(taskId);
				TaskFactory.getInstance().remove(taskId);
				return null;
			}

		};
		command.execute();
	}
	
	/**
	 * @deprecated replaced with removeTask(ID<POType.Task> taskId)
	 */
	@Deprecated
	public static void removeTask(BigDecimal taskId) throws AlraNoException {
		// Converts the number to a typed ID and delegates, so both overloads delete the same
		// records.
		removeTask(ID.get(POType.Task, taskId));
	}
	
}
