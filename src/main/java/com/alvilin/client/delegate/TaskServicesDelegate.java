/*
 * Declares the task-services operations: creating tasks from a business-process context, modifying
 * a task, finding tasks by filter, and deleteAllTasksForTestingOnly. TaskServicesDelegateDefault
 * implements it either by calling the in-core object directly or through the TaskServices session
 * bean. TaskServicesDelegateFactory obtains an instance from Registry.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.TaskSummary;
import com.alvilin.server.ejb.taskservices.TaskFilter;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@DelegateBean(jndiConstant = "EJB_TASK_SERVICES", remoteInterfaceName = "com.alvilin.server.ejb.taskservices.TaskServicesInterface")
public interface TaskServicesDelegate extends AbstractDelegate {

	/**
	 * Full form of task creation, returning a List of String values. The default implementation
	 * passes all sixteen arguments through unchanged.
	 */
	public List<String> createTasks(
			final VersioningContext rootVersioningContext,
			final DependencyPath pathFromRootToCreator,
			final BigDecimal userIdOfSender,
			final BPDTokenSnapshot businessProcessToken, 
			final String[] sendTo,
			final ID<POType.Priority> priorityId, 
			final String subject, 
			final DueDateSpecification dueDateSpecification,
			final String narrative, 
			final BasedReference<POType.TWProcess> processId, 
			final Map<String, Object> processParameterValues,
			final String[] attachmentFileNames, 
			final boolean forceSend, 
			final boolean neverSaveExecContext,
			final BasedReference<POType.InfoPathForm> attachedFormId,
			final BasedReference<POType.ExternalActivity> attachedExternalActivityId
			) 
	throws AlraNoException;

	/**
	 * Shorter overload without dueDateSpecification, forceSend or neverSaveExecContext. The
	 * default implementation forwards it to the matching thirteen-argument overload on its target
	 * rather than filling in values itself.
	 */
	public List<String> createTasks(
			final VersioningContext rootVersioningContext,
			final DependencyPath pathFromRootToCreator,
			final BigDecimal userIdOfSender,
			final BPDTokenSnapshot businessProcessToken, 
			final String[] sendTo,
			final ID<POType.Priority> priorityId, 
			final String subject,
			final String narrative, 
			final BasedReference<POType.TWProcess> processId, 
			final Map<String, Object> processParameterValues,
			final String[] attachmentFileNames, 
			final BasedReference<POType.InfoPathForm> attachedFormId,
			final BasedReference<POType.ExternalActivity> attachedExternalActivityId
			) 
	throws AlraNoException;

	/**
	 * Subject and narrative each come with a separate BigDecimal action value. The user and task
	 * ids are BigDecimal, while the priority is a typed ID.
	 */
	public void modifyTask(
			final BigDecimal userId,
			final BigDecimal taskId, 
			final ID<POType.Priority> priorityId, 
			final BigDecimal subjectAction,
			final String subject, 
			final DueDateSpecification dueDate, 
			final BigDecimal narrativeAction,
			final String narrative, 
			final String status
			) 
	throws AlraNoException;
	
	
	/**
	 * Returns the TaskSummary objects produced for the given TaskFilter.
	 */
	public List<TaskSummary> findTasks(TaskFilter filter) throws AlraNoException;


	public void deleteAllTasksForTestingOnly() throws AlraNoException;
}
