/*
 * Declares the remote task-services calls reached through TaskServicesHome.create(): creating
 * tasks for a process, modifying one task, finding tasks by a TaskFilter and deleting all tasks.
 * Every method throws RemoteException and AlraNoException.
 */
package com.alvilin.server.ejb.taskservices;

import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.TaskSummary;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

public interface TaskServicesInterface extends EJBObject
{
    /**
     * Fullest createTasks overload; compared with the shorter one it adds a DueDateSpecification
     * after subject and the primitive notify and urgent flags after attachmentNames. Owners are
     * passed as a String array and the result is a List of Strings.
     */
    List<String> createTasks(VersioningContext versioningContext, DependencyPath dependencies, BigDecimal processTemplateId, BPDTokenSnapshot launcherContext, String[] ownerName, ID<POType.Priority> priorityId, String subject, DueDateSpecification dueDate, String description, BasedReference<POType.TWProcess> processRef, Map<String, Object> transientVariables, String[] attachmentNames, boolean notify, boolean urgent, BasedReference<POType.InfoPathForm> launcherForm, BasedReference<POType.ExternalActivity> externalJavaClass) throws RemoteException, AlraNoException;

    /**
     * Same arguments in the same order minus dueDate, notify and urgent, so callers must keep this
     * exact sequence.
     */
    List<String> createTasks(VersioningContext versioningContext, DependencyPath dependencies, BigDecimal processTemplateId, BPDTokenSnapshot launcherContext, String[] ownerName, ID<POType.Priority> priorityId, String subject, String description, BasedReference<POType.TWProcess> processRef, Map<String, Object> transientVariables, String[] attachmentNames, BasedReference<POType.InfoPathForm> launcherForm, BasedReference<POType.ExternalActivity> externalJavaClass) throws RemoteException, AlraNoException;

    /**
     * Identifies the task by a BigDecimal taskId plus a BigDecimal version, and gives the owner as
     * an id together with a String ownerType.
     */
    void modifyTask(BigDecimal taskId, BigDecimal version, ID<POType.Priority> priority, BigDecimal ownerId, String ownerType, DueDateSpecification dueDateSpec, BigDecimal processTemplateId, String description, String subject) throws RemoteException, AlraNoException;

    /**
     * TaskFilter is Serializable, which lets it cross this remote call.
     */
    List<TaskSummary> findTasks(TaskFilter filter) throws RemoteException, AlraNoException;

    void deleteAllTasksForTestingOnly() throws RemoteException, AlraNoException;
}
