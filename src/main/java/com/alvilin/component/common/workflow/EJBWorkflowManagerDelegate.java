/*
 * Client-side contract for driving a workflow manager bean. It covers resuming a stored task or
 * the current process, running a process, preparing a task's execution context and evaluating an
 * expression, and cleanup releases the bean.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.UserPreference;
import com.alvilin.server.ejb.workflow.DebugContext;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;

public interface EJBWorkflowManagerDelegate extends AbstractDelegate {
    /**
     * In EJBWorkflowManagerDelegateDefault this removes the held bean, and any failure inside it
     * is logged and dropped instead of being thrown.
     */
    void cleanup() throws BusinessDelegateException;
    /**
     * Each resume operation comes in three forms: a plain one, one with a debug level and
     * DebugContext, and one that passes a Throwable from the web UI in place of worker data;
     * EJBWorkflowManagerDelegateDefault turns on debug mode whenever the level is non-zero.
     */
    EJBWorkflowManagerResult resumeTask(BigDecimal taskId, Object workerData,
            HashMap additionalVariables, UserPreference userPreference,
            boolean userInitiated) throws BusinessDelegateException;
    EJBWorkflowManagerResult resumeTask(BigDecimal taskId, Object workerData,
            HashMap additionalVariables, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException;
    EJBWorkflowManagerResult resumeTask(BigDecimal taskId,
            Throwable webUIException, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated)
           throws BusinessDelegateException;
    EJBWorkflowManagerResult resumeProcess(Object workerData,
            HashMap additionalVariables, UserPreference userPreference,
            boolean userInitiated) throws BusinessDelegateException;
    EJBWorkflowManagerResult resumeProcess(Object workerData,
            HashMap additionalVariables, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException;
    EJBWorkflowManagerResult resumeProcess(Throwable webUIException, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException;
    /**
     * These operations take the root VersioningContext and the process reference on each call;
     * EJBWorkflowManagerDelegateDefault runs each one on a bean created for that call and removes
     * the bean afterwards.
     */
    EJBWorkflowManagerResult executeProcessByUCA(VersioningContext rootContext,
            BasedReference<POType.TWProcess> processRef, HashMap additionalVariables) throws BusinessDelegateException;
    EJBWorkflowManagerResult executeProcessByUCA(VersioningContext rootContext,
            BasedReference<POType.TWProcess> processRef, Collection parameterMappings) throws BusinessDelegateException;
    EJBWorkflowManagerResult runProcess(VersioningContext rootContext,
            BasedReference<POType.TWProcess> processRef, HashMap additionalVariables,
            UserPreference userPreference, boolean userInitiated)
           throws BusinessDelegateException;
    /**
     * Takes the same arguments as runProcess but calls the bean's runProcessInTX.
     */
    EJBWorkflowManagerResult runProcessInTX(VersioningContext rootContext,
            BasedReference<POType.TWProcess> processRef, HashMap additionalVariables,
            UserPreference userPreference, boolean userInitiated)
           throws BusinessDelegateException;
    void setupTaskExecutionContext(BigDecimal taskId,
            HashMap additionalVariables) throws BusinessDelegateException;
    /**
     * EJBWorkflowManagerDelegateDefault evaluates this on its held bean, not on a bean created for
     * the call.
     */
    String evaluateExpression(String expression) throws BusinessDelegateException;
}
