package com.alvilin.server.ejb.workflow;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
 * Workflow Engine
 */
public interface EJBWorkflowManagerInterface extends EJBObject
{
    // debug modes constants
    public final static int DEBUG_MODE_DISABLED = 0; // no debugging
    /**
     * Values for the debugMode parameter of resumeTask and resumeProcess; DEBUG_MODE_DISABLED
     * means execution runs without stopping.
     */
    public final static int DEBUG_MODE_STOP_ON_NEXT_ITEM = 1; // stop immediately after execution of the first step
    public final static int DEBUG_MODE_RUN_TILL_BREAKPOINT = 2; // runs till any breakpoint is reached
    public final static int DEBUG_MODE_STEP_OVER = 3; // stop after execution of the next step on the same level

    /**
     * Resumes the given activity with a return value and updated variables, without debugging.
     */
    EJBWorkflowManagerResult resumeTask(
        BigDecimal activityId, // null if any
        Object value, // return value of the activity
        HashMap variables, // variables list with new values
        UserPreference userPref,
        boolean lockNecessary)
    throws
        AlraNoException,
        RemoteException;

    /**
     * Same as the plain resume but under the given debug mode; debugContext supplies values used
     * when evaluating break conditions.
     */
    EJBWorkflowManagerResult resumeTask(
        BigDecimal activityId, // null if any
        Object value, // return value of the activity
        HashMap variables, // variables list with new values
        int debugMode, // debugging mode and breakConditionId, if breakpoint mode is used
        DebugContext debugContext, // extra parameters for debug condition's expression evaluation
        UserPreference userPref,
        boolean lockNecessary)
    throws
        AlraNoException,
        RemoteException;

    /**
     * Resumes the activity by delivering a Throwable in place of a normal return value.
     */
    EJBWorkflowManagerResult resumeTask(
        BigDecimal activityId,
        Throwable result,
        int debugMode, // debugging mode and breakConditionId, if breakpoint mode is used
        DebugContext debugContext, // extra parameters for debug condition's expression evaluation
        UserPreference userPref,
        boolean lockNecessary)
    throws
        AlraNoException,
        RemoteException;

    /**
     * Resumes the process as a whole rather than a specific activity, with no debugging.
     */
    EJBWorkflowManagerResult resumeProcess(
        Object value, // return value of the activity
        HashMap variables, // variables list with new values
        UserPreference userPref,
        boolean lockNecessary)
    throws
        AlraNoException,
        RemoteException;

    /**
     * Process-level resume under the given debug mode and debug context.
     */
    EJBWorkflowManagerResult resumeProcess(
        Object value, // return value of the activity
        HashMap variables, // variables list with new values
        int debugMode, // debugging mode and breakConditionId, if breakpoint mode is used
        DebugContext debugContext, // extra parameters for debug condition's expression evaluation
        UserPreference userPref,
        boolean lockNecessary)
    throws
        AlraNoException,
        RemoteException;

    /**
     * Process-level resume that delivers a Throwable as the result.
     */
    EJBWorkflowManagerResult resumeProcess(
        Throwable result,
        int debugMode, // debugging mode and breakConditionId, if breakpoint mode is used
        DebugContext debugContext, // extra parameters for debug condition's expression evaluation
        UserPreference userPref,
        boolean lockNecessary)
    throws
        AlraNoException,
        RemoteException;

    /**
     * Both overloads execute the process from the supplied variables; they differ only in the
     * collection type passed.
     */
    EJBWorkflowManagerResult executeProcessByUCA( HashMap variables )
    throws
        AlraNoException,
        RemoteException;

    EJBWorkflowManagerResult executeProcessByUCA( Collection variables )
    throws
        AlraNoException,
        RemoteException;

    /**
     * Evaluates the expression against this service instance and returns the result as a string.
     */
    String evaluateExpression(
        String expression)
    throws
        AlraNoException,
        RemoteException;

    
    /**
     * Start the process synchronously. 
     */
    EJBWorkflowManagerResult runProcess(
        HashMap variables, // variables list with initial values
        UserPreference userPref,
        boolean lockNecessary)
    throws 
        AlraNoException,
        RemoteException;

    /**
     * Start the process synchronously in a separate transaction.
     */
    EJBWorkflowManagerResult runProcessInTX(
        HashMap variables, // variables list with initial values
        UserPreference userPref,
        boolean lockNecessary)
    throws 
        AlraNoException,
        RemoteException;

    /**
     * Prepare the instance for a task execution in a scripting context.
     */
    void setupTaskExecutionContext(BigDecimal taskId, HashMap variables)
        throws AlraNoException, RemoteException;

    /**
     * Get the top level execution context guid.
     */
    String getExecutionContextGUID() throws AlraNoException, RemoteException;

    /**
     * Versioning context the engine currently runs in, which may differ from the root context
     * returned below.
     */
    VersioningContext getCurrentVersioningContext() throws AlraNoException, RemoteException;

    VersioningContext getRootVersioningContext() throws AlraNoException, RemoteException;
}
