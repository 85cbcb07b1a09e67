/*
 * Exposes the runtime-error operations as an EJB session bean, and every business method forwards
 * to the method of the same name on RuntimeErrorAPICore. That core is obtained from the Registry
 * by core class and delegate interface. Each call is wrapped twice. An ejbCall instrumentation
 * period is opened first and closed in a finally block. The core call itself runs inside an
 * EjbCallExecutor that handleEjbCall passes on to EjbServerUtils, along with this bean's logger
 * and session context. The bean holds no business state; its only field is the session context set
 * by the container.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.RuntimeErrorAPIDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.RuntimeError;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class RuntimeErrorAPIBean implements SessionBean {
    protected static final Category logger = Category.getInstance(RuntimeErrorAPIBean.class.getName());

    /**
     * Stays null until the container calls setSessionContext, and handleEjbCall passes whatever it
     * holds, so business calls rely on that callback having run first.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        this.sessionContext = sessionContext;
    }

    /**
     * The lifecycle callbacks are empty because the bean holds no resources to create, release or
     * restore across passivation.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() throws EJBException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Single funnel for every business method below: execute() is not called here but by
     * EjbServerUtils.handleEjbCall, which also receives the class logger and the current
     * sessionContext.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    public RuntimeError[] findAllErrors() throws RemoteException, AlraNoException {
        // begin returns a period handle that must be handed back to end; the label names the core
        // method, and the timed span covers the registry lookup and the core work together.
        int _period = CommonServerInstrumentations.ejbCall.begin("RuntimeErrorAPICore.findAllErrors");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<RuntimeError[]>() {
                public RuntimeError[] execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RuntimeErrorAPICore.class, RuntimeErrorAPIDelegate.class).findAllErrors();
                }
            });
        } finally {
            // Ending in finally closes the period even when handleEjbCall throws, so failed calls
            // are timed as well as successful ones.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * instanceId is final so the anonymous executor can capture it; every parameter in this class
     * is final for the same reason.
     */
    public RuntimeError findErrorByInstanceId(final ID<POType.BPDInstance> instanceId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RuntimeErrorAPICore.findErrorByInstanceId");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<RuntimeError>() {
                public RuntimeError execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RuntimeErrorAPICore.class, RuntimeErrorAPIDelegate.class).findErrorByInstanceId(instanceId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public RuntimeError findErrorById(final long errId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RuntimeErrorAPICore.findErrorById");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<RuntimeError>() {
                public RuntimeError execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RuntimeErrorAPICore.class, RuntimeErrorAPIDelegate.class).findErrorById(errId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public void insertError(final RuntimeError err) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RuntimeErrorAPICore.insertError");
        try {
            // A Void executor: execute() returns null only to satisfy the generic signature, and
            // the value handleEjbCall returns is discarded.
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(RuntimeErrorAPICore.class, RuntimeErrorAPIDelegate.class).insertError(err);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public void deleteError(final long errId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RuntimeErrorAPICore.deleteError");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(RuntimeErrorAPICore.class, RuntimeErrorAPIDelegate.class).deleteError(errId);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Goes through the same instrumented EJB path as the data calls, although on the core side it
     * only delegates to UtilityAllCore.formatMessage.
     */
    public String formatMessage(final String key, final String[] params) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RuntimeErrorAPICore.formatMessage");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
                public String execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RuntimeErrorAPICore.class, RuntimeErrorAPIDelegate.class).formatMessage(key, params);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
