/*
 * Implements the workflow delegate by forwarding calls to a remote workflow manager bean, whose
 * home is looked up by JNDI name through ServiceLocator. Two usage styles exist side by side.
 * Resume calls, evaluateExpression and cleanup use the single bean held in workflowManager, which
 * a constructor creates or receives. executeProcessByUCA, runProcess, runProcessInTX and
 * setupTaskExecutionContext each create a fresh bean, use it once and remove it in a finally
 * block. Every resume call rewrites wasDebug, so cleanup knows whether the last resume ran in
 * debug mode and must send a debug event before removing the bean.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.event.DebugEvent;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.UserPreference;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.workflow.DebugContext;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerHome;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;
import com.alvilin.utility.ExceptionLogger;

import java.math.BigDecimal;
import java.rmi.NoSuchObjectException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.Handle;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EJBWorkflowManagerDelegateDefault
        implements EJBWorkflowManagerDelegate {
    /**
     * Creates the held bean through the home's no-argument create; any failure in lookup or
     * creation is printed and rethrown as a BusinessDelegateException.
     */
    public EJBWorkflowManagerDelegateDefault() throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            workflowManager = workflowManagerHome.create();
            wasDebug = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Binds the held bean to a process from the start by passing the root VersioningContext and
     * the process reference to create.
     */
    public EJBWorkflowManagerDelegateDefault(VersioningContext rootContext,
            BasedReference<POType.TWProcess> processRef) throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            workflowManager = workflowManagerHome.create(rootContext, processRef);
            wasDebug = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * No lookup happens here and nothing can fail; the bean passed in becomes the one that cleanup
     * later removes.
     */
    public EJBWorkflowManagerDelegateDefault(
            EJBWorkflowManagerInterface workflowManager) {
        this.workflowManager = workflowManager;
        wasDebug = false;
    }

    public void cleanup() throws BusinessDelegateException {
        try {
            // The debug event is sent only when the last resume call used a non-zero debug level
            // and distributed events are enabled in the server configuration. It carries the
            // bean's handle, its execution context GUID and its root versioning context.
            if (wasDebug && TWConfiguration.getInstance().getServer().isDistributedEventsEnabled()) {
                Handle handle = workflowManager.getHandle();
                String execContextGUID = workflowManager.getExecutionContextGUID();
                DebugEvent event =
                        new DebugEvent(execContextGUID, handle, userName, 2);
                event.setRootVersioningContext(workflowManager.getRootVersioningContext());
                EventAdapter eventAdapter = (Registry.getInstance().getObject(PsRegistryConstants.EVENT_ADAPTER));
                eventAdapter.sendEvent(event);
            }

            // Because the event step shares this try, an exception there skips remove; every
            // exception is logged and dropped, so cleanup does not report failure.
            workflowManager.remove();
        } catch (Exception ignore) {
            ExceptionLogger.ignoreException(ignore);
        }
    }

    public EJBWorkflowManagerResult resumeTask(BigDecimal taskId,
            Object workerData, HashMap additionalVariables, UserPreference userPreference, boolean userInitiated)
            throws BusinessDelegateException {
        try {
            // Resetting the flag to false means that a plain resume coming after a debug resume
            // stops cleanup from sending the debug event.
            wasDebug = false;
            return workflowManager.resumeTask(taskId, workerData, additionalVariables, userPreference, userInitiated);
        } catch (Exception e) {
            e.printStackTrace();
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult resumeTask(BigDecimal taskId,
            Object workerData, HashMap additionalVariables, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException {
        try {
            // Any non-zero level, for example 1, sets the flag, and 0 clears it, just as the plain
            // overload does.
            wasDebug = (debug != 0);
            return workflowManager.resumeTask(taskId, workerData, additionalVariables, debug, debugContext,
                                              userPreference, userInitiated);
        } catch (Exception e) {
            e.printStackTrace();
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult resumeTask(BigDecimal taskId,
            Throwable webUIException, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException {
        try {
            wasDebug = (debug != 0);
            // The web UI Throwable goes to the bean in place of worker data and additional
            // variables.
            return workflowManager.resumeTask(taskId, webUIException, debug, debugContext, userPreference, userInitiated);
        } catch (Exception e) {
            e.printStackTrace();
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Unlike the resumeTask overloads, the resumeProcess overloads convert the exception without
     * printing its stack trace first.
     */
    public EJBWorkflowManagerResult resumeProcess(Object workerData,
            HashMap additionalVariables, UserPreference userPreference, boolean userInitiated)
            throws BusinessDelegateException {
        try {
            wasDebug = false;
            return workflowManager.resumeProcess(workerData, additionalVariables, userPreference, userInitiated);
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult resumeProcess(Object workerData,
            HashMap additionalVariables, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException {
        try {
            wasDebug = (debug != 0);
            return workflowManager.resumeProcess(workerData, additionalVariables, debug, debugContext,
                                                 userPreference, userInitiated);
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult resumeProcess(Throwable webUIException, int debug, DebugContext debugContext,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException {
        try {
            wasDebug = (debug != 0);
            return workflowManager.resumeProcess(webUIException, debug, debugContext, userPreference, userInitiated);
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult executeProcessByUCA(
            VersioningContext rootContext, BasedReference<POType.TWProcess> processRef,
            HashMap additionalVariables) throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            EJBWorkflowManagerInterface ejbWorkflowManager =
                workflowManagerHome.create(rootContext, processRef);
            // The nested try makes sure the per-call bean is removed whether the call returns or
            // throws; the result is returned once remove has finished.
            try {
                return ejbWorkflowManager.executeProcessByUCA(
                            additionalVariables);
            } finally {
                try {
                    ejbWorkflowManager.remove();
                } catch (NoSuchObjectException noSuchObjectException) {
                    ExceptionLogger.ignoreException(noSuchObjectException);
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult executeProcessByUCA(
            VersioningContext rootContext, BasedReference<POType.TWProcess> processRef,
            Collection parameterMappings) throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            EJBWorkflowManagerInterface ejbWorkflowManager =
                workflowManagerHome.create(rootContext, processRef);
            try {
                return ejbWorkflowManager.executeProcessByUCA(
                      parameterMappings);
            } finally {
                // Here any failure in remove, NoSuchObjectException included, replaces the call's
                // result or exception and is converted by the outer catch.
                ejbWorkflowManager.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult runProcess(VersioningContext rootContext,
            BasedReference<POType.TWProcess> processRef, HashMap additionalVariables,
            UserPreference userPreference, boolean userInitiated) throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            EJBWorkflowManagerInterface ejbWorkflowManager =
                workflowManagerHome.create(rootContext, processRef);
            try {
                // The bean was created with the context and reference, so only the variables and
                // the user arguments are passed to it here.
                return ejbWorkflowManager.runProcess(additionalVariables, userPreference, userInitiated);
            } finally {
                ejbWorkflowManager.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public EJBWorkflowManagerResult runProcessInTX(
            VersioningContext rootContext, BasedReference<POType.TWProcess> processRef,
            HashMap additionalVariables, UserPreference userPreference, boolean userInitiated)
            throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            EJBWorkflowManagerInterface ejbWorkflowManager =
                workflowManagerHome.create(rootContext, processRef);
            try {
                // The lifecycle matches runProcess; only the bean method that is called differs.
                return ejbWorkflowManager.runProcessInTX(additionalVariables,
                                                         userPreference, userInitiated);
            } finally {
                ejbWorkflowManager.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public void setupTaskExecutionContext(BigDecimal taskId,
            HashMap additionalVariables) throws BusinessDelegateException {
        try {
            EJBWorkflowManagerHome workflowManagerHome =
                    getEJBWorkflowManagerHome();
            // This bean is made with the no-argument create, so unlike the beans created for
            // running processes it is not bound to a process.
            EJBWorkflowManagerInterface manager =
                    workflowManagerHome.create();
            try {
                manager.setupTaskExecutionContext(taskId, additionalVariables);
            } finally {
                manager.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    public String evaluateExpression(String expression) throws BusinessDelegateException {
        try {
            // This runs against the held bean, so the expression is evaluated in whatever context
            // the constructor gave that bean.
            return workflowManager.evaluateExpression(expression);
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Looks up the home under ejb/EJBWorkflowManager and narrows it with PortableRemoteObject, as
     * RMI-IIOP remote references require. Because the method is protected, a subclass can supply
     * the home in another way.
     */
    protected EJBWorkflowManagerHome getEJBWorkflowManagerHome()
            throws NamingException, ServiceLocatorException {
        Object object =
                ServiceLocator.getDefaultInstance().lookup(
                        "ejb/EJBWorkflowManager");
        return (EJBWorkflowManagerHome) PortableRemoteObject.narrow(
                        object, EJBWorkflowManagerHome.class);
    }

    /**
     * Set once by a constructor and used by the resume calls, evaluateExpression and cleanup; the
     * per-call operations never touch it.
     */
    private EJBWorkflowManagerInterface workflowManager;
    /**
     * True when the last resume call on this delegate had a non-zero debug level; only cleanup
     * reads it.
     */
    private boolean wasDebug = false;
    /**
     * Passed to the DebugEvent that cleanup builds.
     */
    private String userName = null;
}
