package com.alvilin.server.ejb.task;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.TaskDelegate;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.TaskAttachmentFactory;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.web.Id;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.HKStatistics;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.core.accelerator.AcceleratorDriver;
import com.alvilin.server.data.svrTask;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentLinkDAO;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.userorg.UserOrgModule;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

@SuppressWarnings("deprecation")
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.task.TaskBean")
public class TaskCore implements TaskDelegate {
	private static final Logger logCat = Logger.getLogger(TaskCore.class);

	private BigDecimal getCurrentUserId(UserPreference userPreference) throws AlraNoException {
		UserOrgModule userOrg = UserOrgModule.getInstance();
		return ID.getBigDecimal(userOrg.getIdFromPrincipalName(userOrg.getCurrentUsername(EjbServerUtils.getEJBContext()), userPreference));
	}

	/**
	 * Get the details for the given taskId.
	 *
	 * @param userPreference
	 *            the user preference
	 * @param messageId
	 *            the message id
	 * @param mode
	 *            bit set for different modes (bit 1: do not mark as read, bit 2: view only)
	 * @return the detail
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public Task getDetail(UserPreference userPreference, String messageId, int mode) throws AlraNoException {
		boolean flgUpdateRead = (mode & 1) <= 0;
		boolean flgView = (mode & 2) > 0;
		BigDecimal uid = getCurrentUserId(userPreference);
		Task task = com.alvilin.server.core.TaskCore.getTaskDetail(messageId, uid, userPreference.getTimeZone());

		// Check if uid is task owner
		if (!com.alvilin.server.core.TaskCore.isOwner(ID.getBigDecimal(task.getUserId()), task.getGroupId(), uid) && !flgView)
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.core.taskbean.Not_Task_Owner"));

		if ((task.getStatus().equals("91") || task.getStatus().equals("92")) && !flgView)
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.core.taskbean.Task_Deleted"));

		if (task.getDateRead() == null && (!task.hasProcess() || task.getStatus().startsWith("2")) && flgUpdateRead) {
			if (logCat.isDebugEnabled())
				logCat.debug("Update read date of task " + task.getId());
			Calendar cal = com.alvilin.server.core.TaskCore.updateTaskRead(uid, messageId);
			if (cal != null)
				task.setDateRead(cal.getTime());
		}

		return task;
	}

	/**
	 * Get the details for the given taskId.
	 *
	 * @param userPreference
	 *            the user preference
	 * @param messageId
	 *            the message id
	 * @return the detail forward
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public Task getDetailForward(UserPreference userPreference, String messageId) throws AlraNoException {
		BigDecimal uid = getCurrentUserId(userPreference);
		Task task = com.alvilin.server.core.TaskCore.getTaskDetail(messageId, uid, userPreference.getTimeZone());

		// set the subject
		if (!task.getSubject().startsWith("Fwd: "))
			task.setSubject("Fwd: " + task.getSubject());

		String[] narrative = task.getNarrative();
		String forwardHeader = TWConfiguration.getInstance().getServer().getForwardHeader();

		String userName = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserName(userPreference);
		String fullName = UserCore.getUserFullName(uid);
		if (fullName == null)
			fullName = "";

		Object[] forwardArgs = { "\n", fullName, userName, UtilityAllCore.getCurrentDate() };
		String hdr = MessageFormat.format(forwardHeader, forwardArgs);

		if (narrative != null) {
			// cater for narrative being empty
			if (narrative.length == 0)
				narrative = new String[1];
			// set the hdr in the first element of the narrative
			if (narrative[0] == null)
				narrative[0] = hdr;
			else
				narrative[0] = hdr + "\n" + narrative[0];
		}

		task.setNarrative(narrative);
		return task;
	}

	/**
	 * Get the attachments for the given taskId.
	 *
	 * @param messageId
	 *            the message id
	 * @param userPreference
	 *            the user preference
	 * @return the task attachments details
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public TaskAttachment[] getTaskAttachments(String messageId, UserPreference userPreference) throws AlraNoException {

		BigDecimal uid = getCurrentUserId(userPreference);
		com.alvilin.client.persistence.Task task = com.alvilin.server.core.TaskCore.getTask(messageId, uid);

		if (task != null)
			return com.alvilin.server.core.TaskCore.getTaskAttachments(ID.getBigDecimal(task.getTaskId()));
		else
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.core.taskbean.Not_Task_Owner"));
	}

	/**
	 * Get attachment details for the given attachment id.
	 *
	 * @param attachId
	 *            the attach id
	 * @return the task attachment data
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public TaskAttachment getTaskAttachmentData(BigDecimal attachId) throws AlraNoException {
		TaskAttachment taskAttach = com.alvilin.server.core.TaskCore.getTaskAttachmentData(attachId);

		if (taskAttach != null)
			return taskAttach;
		else
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.core.taskbean.Missing_Att", attachId.toString()));
	}

	/**
	 * Set the attachment for a given task.
	 *
	 * @param attachment
	 *            the attachment
	 * @param userPreference
	 *            the user preference
	 * @return the task attachment id
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public BigDecimal setTaskAttachment(TaskAttachment attachment, UserPreference userPreference) throws AlraNoException {
		BigDecimal uid = getCurrentUserId(userPreference);
		attachment.setCreatedBy(uid);
		return com.alvilin.server.core.TaskCore.setTaskAttachment(attachment);
	}

	/**
	 * Delete task attachments.
	 *
	 * @param attachments
	 *            the attachments ids (java.lang.BigDecimal)
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void deleteTaskAttachments(List attachments) throws AlraNoException {
		TaskAttachmentLinkDAO taskAttachmentLinkDAO = Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT_LINK);
		try {
			for (BigDecimal id : (List<BigDecimal>)attachments) {
				List<ID<POType.Task>> tasks = taskAttachmentLinkDAO.findTasksByAttachment(ID.get(POType.TaskAttachment, id));
				if (tasks.size() == 0) {
					TaskAttachmentFactory.getInstance().remove(ID.get(POType.TaskAttachment, id));
				}
			}
		} catch (Exception e) {
			throw AlraNoException.asAlraNoException(e);
		}
	}

	/**
	 * Add the given attachments to the given taskId.
	 * NOTE: This does not store the attachments, it assumes the attachments have already been set.
	 *
	 * @param taskId
	 *            the task id to attach the attachments to
	 * @param attachId
	 *            the attach id
	 * @param userPreference
	 *            the user preference
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void addTaskAttachment(String taskId, BigDecimal attachId, UserPreference userPreference) throws AlraNoException {
		TaskAttachmentLinkDAO taskAttachmentLinkDAO = Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT_LINK);
		taskAttachmentLinkDAO.insert(ID.get(POType.Task, new BigDecimal(taskId)), ID.get(POType.TaskAttachment, attachId));
	}

	/**
	 * Removes the given taskId from the attachments given.
	 * NOTE: This does not delete the task attachment data.
	 *
	 * @param taskId
	 *            the task id
	 * @param attachments
	 *            the attachments (java.lang.BigDecimal)
	 * @param userPreference
	 *            the user preference
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void removeTaskAttachments(String taskId, List attachments, UserPreference userPreference) throws AlraNoException {
		TaskAttachmentLinkDAO taskAttachmentLinkDAO = Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT_LINK);
		ID<POType.Task> task = ID.get(POType.Task, new BigDecimal(taskId));
		for (Object id : attachments)
			taskAttachmentLinkDAO.delete(task, ID.get(POType.TaskAttachment, (BigDecimal)id));
	}

	/**
	 * Create a new task using the information supplied and add it to the user's task list.
	 *
	 * @param task
	 *            the task
	 * @param forceSend
	 *            whether to force sending the task; the defaults are used if null
	 * @param userPreference
	 *            The user preferences
	 * @return the new task creation result
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public TaskCreationResult newTask(Task task, Boolean forceSend, UserPreference userPreference) throws AlraNoException {

		if (logCat.isDebugEnabled())
			logCat.debug("newTask(...)");

		BigDecimal uid = getCurrentUserId(userPreference);
		svrTask newTask = com.alvilin.server.core.TaskCore.defineSvrTask(task, uid);
		newTask.setExecutionContext(task.getExecutionContext());
		if (forceSend != null)
			return com.alvilin.server.core.TaskCore.createTask(uid, newTask, true, null, forceSend.booleanValue());
		else
			return com.alvilin.server.core.TaskCore.createTask(uid, newTask, true, null);
	}

	/**
	 * Create a new task as a reply using the information supplied and add it to the user's task list.
	 *
	 * @param messageId
	 *            the message id to perform the reply to
	 * @param replyTask
	 *            the task details of the reply to task
	 * @param forceSend
	 *            whether to force sending the task
	 * @param userPreference
	 *            the user preference
	 * @return the task creation result
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public TaskCreationResult replyTask(String messageId, Task replyTask, Boolean forceSend, UserPreference userPreference) throws AlraNoException {
		BigDecimal uid = getCurrentUserId(userPreference);
		svrTask newTask = com.alvilin.server.core.TaskCore.defineSvrTask(replyTask, uid);
		return com.alvilin.server.core.TaskCore.replyTask(uid, uid, new BigDecimal(messageId), newTask, forceSend);
	}

	/**
	 * Create a new task as a forward using the information supplied and add it to the user's task list.
	 *
	 * @param messageId
	 *            the message id to perform the forward on
	 * @param forwardTask
	 *            the task details of the forward to task
	 * @param forceSend
	 *            whether to force sending the task
	 * @param doResetOrigId
	 *            whether to reset the original task id
	 * @param userPreference
	 *            the user preference
	 * @return the task creation result
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public TaskCreationResult forwardTask(String messageId, Task forwardTask, Boolean forceSend, boolean doResetOrigId, UserPreference userPreference)
			throws AlraNoException {
		BigDecimal uid = getCurrentUserId(userPreference);
		svrTask newTask = com.alvilin.server.core.TaskCore.defineSvrTask(forwardTask, uid);
		return com.alvilin.server.core.TaskCore.forwardTask(uid, uid, new BigDecimal(messageId), newTask, forceSend, doResetOrigId);
	}

	/**
	 * Closes the task of the given messageId (marks the task closed).
	 *
	 * @param messageId
	 *            the message id to close
	 * @param userPreference
	 *            the user preference
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void closeTask(String messageId, UserPreference userPreference) throws AlraNoException {
		BigDecimal uid = getCurrentUserId(userPreference);
		AcceleratorDriver.closeTask(uid, new BigDecimal(messageId));
		if(TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()){
			BigDecimal taskId = Id.getId(messageId).getValue();
			ExecutionContext executionContext = ExecutionContextHelper.getExecutionContextOfTask(taskId);
			if (executionContext != null && executionContext.isTrackingEnabled())
				transferTrackingData(messageId, uid);
		}
	}

	private void transferTrackingData(String messageId, BigDecimal uid) throws AlraNoException {
		com.alvilin.client.persistence.Task task = com.alvilin.server.core.TaskCore.getTask(messageId, uid);
		TransferQueue transferQueue = new TransferQueue();
		transferQueue.queueForTransfer(new TrackedValuesRecord(task, uid), 0L);
	}

	/**
	 * Deletes the given task.
	 *
	 * @param messageId
	 *            the message id to delete
	 * @param userPreference
	 *            the user preference
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void deleteTask(String messageId, UserPreference userPreference) throws AlraNoException {
		if (logCat.isDebugEnabled())
			logCat.debug("Deleting task = " + messageId);

		AcceleratorDriver.deleteTask(getCurrentUserId(userPreference), new BigDecimal(messageId));
	}

	/**
	 * Builds the history tree of all tasks sharing the original task of the given task.
	 *
	 * @param messageId
	 *            the message id
	 * @param userPreference
	 *            the user preference
	 * @return the task history as XML document
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public Document getTaskHistory(String messageId, UserPreference userPreference) throws AlraNoException {
		BigDecimal uid = getCurrentUserId(userPreference);
		com.alvilin.client.persistence.Task task = com.alvilin.server.core.TaskCore.getTask(messageId, uid);
		if (task != null) {

			//retrieve all tasks origined from the one and only initial
			List<com.alvilin.client.persistence.Task> tasks = TaskFactory.getInstance().findByOrigTask(task.getOrigTaskId());

			if (tasks != null) {
				//convert the ordered list into a tree to put in the XML object

				Element root = null;
				Element curRoot = null;
				HashMap<ID<POType.Task>, Element> mapRoot = new HashMap<ID<POType.Task>, Element>();

				boolean firstIteration = true;
				for (com.alvilin.client.persistence.Task t : tasks) {
					// a task sent without a distribution code has no group id type, which getStatusIconCode takes as null
					int iconCode = com.alvilin.server.core.TaskCore.getStatusIconCode(ID.getBigDecimal(t.getUserId()), t.getSubject(), t.getReadDatetime(), t.getGroupIdType() == null ? null : t.getGroupIdType().intValue());

					Element child = new Element("task");
					ArrayList<Attribute> aAttr = new ArrayList<Attribute>(5);
					Attribute attr = new Attribute("taskid", ID.getBigDecimal(t.getTaskId()).toString());
					aAttr.add(attr);
					attr = new Attribute("status", t.getStatus());
					aAttr.add(attr);
					String name;
					BigDecimal userId = ID.getBigDecimal(t.getUserId());
					if (!userId.equals(new BigDecimal(-1))) {
						// Use this only if the task has a real user id (and not -1 which this code assumes as a workgroup task)
						UserInfo userInfo = UserCore.getUserInfoObject(userId);
						name = userInfo.getQualifiedName();
					} else {
						// In case of worgroup task, use the name of the workgroup
						UserGroup ug = GroupCore.getGroup(ID.getBigDecimal(t.getGroupId()));
						name = ug.getName();
					}
					attr = new Attribute("userid", name);
					aAttr.add(attr);
					attr = new Attribute("subject", t.getSubject());
					aAttr.add(attr);
					attr = new Attribute("statusiconcode", Integer.toString(iconCode));
					aAttr.add(attr);
					child.setAttributes(aAttr);

					if (firstIteration) {
						root = child;
						curRoot = child;
						firstIteration = false;
					} else {
						if (t.getRcvdTaskId() != null) {
							curRoot = mapRoot.get(t.getRcvdTaskId());
						}
						curRoot.addContent(child);
					}

					//aggiungo la relazione genitori con i figli
					mapRoot.put(t.getTaskId(), child);
				}

				return new Document(root);
			} else {
				throw new AlraNoException(MessageCache.getInstance().getMessage("server.core.taskbean.Missing_History_Task"));
			}
		} else
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.core.taskbean.Not_Task_Owner"));

	}

	/**
	 * Get all configurable Task Priorities.
	 *
	 * @return the all task priority
	 */
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public TaskPriority[] getAllTaskPriority() {

		try {
			List<Priority> priorities = PriorityFactory.getInstance().findAll();
			TaskPriority[] retval = new TaskPriority[priorities.size()];
			int i = 0;
			for (Priority mapPriority : priorities) {
				TaskPriority taskPriority = new TaskPriority();
				taskPriority.setId(mapPriority.getId());
				taskPriority.setName(mapPriority.getName());
				if (mapPriority.getRanking() != null)
					taskPriority.setRanking(mapPriority.getRanking().intValue());
				retval[i++] = taskPriority;
			}
			return retval;
		} catch (AlraNoException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get summary information on a TW task (does not get the narrative information)
	 *
	 * @param taskId
	 *            the task id
	 * @param tz
	 *            the time zone for the due date
	 * @return the task summary
	 * @throws AlraNoException
	 */
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public ExtendedTaskSummary getTaskSummary(BigDecimal taskId, TimeZone tz) throws AlraNoException {

		if (taskId == null)
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.ejb.task.impl.TaskBean.findByPK_task_id_is_null"));

		com.alvilin.client.persistence.Task task = TaskFactory.getInstance().findByPrimaryKey(ID.get(POType.Task, taskId));
		if (task == null) {
			throw new AlraNoException(MessageCache.getInstance().getMessage("server.ejb.task.impl.TaskBean.task_not_found"));
		}
		ExtendedTaskSummary result = new ExtendedTaskSummary();

		VersioningContext rootContext;
		if (task.getSnapshotId() == null)
			rootContext = null;
		else
			rootContext = VersioningContext.forSnapshot(task.getSnapshotId(), task.getTip());
		result.setRootVersioningContext(rootContext);

		result.setId(ID.getBigDecimal(task.getId()).toString());
		result.setUserId(task.getUserId());
		result.setStatus(task.getStatus());
		result.setPriority(task.getPriorityId());
		result.setDateDue(UtilityAllCore.toCalendar(task.getDueDate(), tz));
		result.setSubject(task.getSubject());

		String userName = UserCore.getUsername(ID.getBigDecimal(task.getRcvdFrom()));
		result.setUserFrom(userName);

		int iconCode = com.alvilin.server.core.TaskCore.getStatusIconCode(ID.getBigDecimal(task.getUserId()), task.getSubject(), task.getReadDatetime(), task.getGroupIdType() == null ? null : task.getGroupIdType().intValue());

		result.setStatusIconCode(iconCode);

		result.setExecutionStatus(task.getExecutionStatus());

		return result;
	}


	/**
	 * Perform Tasks house keeping
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void doHouseKeeping(int mode) throws AlraNoException {
		if (logCat.isDebugEnabled())
			logCat.debug("doHouseKeeping: mode = " + mode);
		AcceleratorDriver.doHouseKeeping(mode);
	}

	/**
	 *  Retrieve statistics about tasks and files in the system
	 *  which are subject of housekeeping task
	 */
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public HKStatistics getHouseKeepingStatistics() throws AlraNoException {
		if(logCat.isDebugEnabled())
			logCat.debug("getHouseKeepingStatistics");
		SimpleJdbcTemplate jdbcTemplate = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
		String fileCountSql = TWConfiguration.getInstance().getServer().getHouseKeepingConfig().getFileCountQuery();
		Long fileCount = jdbcTemplate.queryForLong(fileCountSql);
		String taskCountSql = TWConfiguration.getInstance().getServer().getHouseKeepingConfig().getTaskCountQuery();
		Long taskCount = jdbcTemplate.queryForLong(taskCountSql);
		return new HKStatistics(taskCount, fileCount);
	}

}
