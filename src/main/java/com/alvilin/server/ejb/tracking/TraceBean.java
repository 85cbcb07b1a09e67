/*
 * Exposes trace tracking as a session bean whose business methods each forward their arguments to
 * the TraceCore obtained from the Registry for TraceCore and TraceDelegate. Every call follows the
 * same path: it opens a timing period named after the core method, wraps the forwarded call in an
 * EjbCallExecutor, and passes that executor to EjbServerUtils.handleEjbCall together with the
 * shared logger and this bean's session context. The period is closed in a finally block. The bean
 * keeps no state of its own beyond the container-supplied context.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.TraceDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * The lifecycle callbacks are empty because the bean holds no resources; each business call looks
 * up its core anew.
 */
public class TraceBean implements SessionBean
{


    /**
     * The single logger for all instances, passed into every handleEjbCall so the shared utility
     * logs under this class's name.
     */
    protected static final Category logger = Category.getInstance(TraceBean.class.getName());

    /**
     * Null until the container calls setSessionContext; handleEjbCall receives whatever value is
     * held at call time.
     */
    protected SessionContext sessionContext = null;


    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
    {
        this.sessionContext = sessionContext;
    }


    public void ejbCreate() throws CreateException
    {
    }


    public void ejbRemove() throws EJBException
    {
    }


    public void ejbActivate() throws EJBException, RemoteException
    {
    }


    public void ejbPassivate() throws EJBException, RemoteException
    {
    }


    /**
     * The single funnel for every business method, so the logger and session context are supplied
     * the same way in each case.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
    {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }






	/**
	 * Returns the ID produced by the core for the new trace, passing type and synchronizationId
	 * through unchanged.
	 */
	public com.alvilin.client.persistence.common.ID received(final Integer type, final String synchronizationId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        // The int returned by begin identifies this timing period and must be handed back to end,
        // which the finally block does even when the call throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.received");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.client.persistence.common.ID>()
            {
                public com.alvilin.client.persistence.common.ID execute() throws Exception
                {
                     // The core is fetched from the Registry on every invocation rather than
                     // cached in a field, so the bean never holds a core reference between calls.
                     return com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).received(type, synchronizationId);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


	public void deleteTraceRecord(final com.alvilin.client.persistence.common.ID loadTraceId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.deleteTraceRecord");
        try
        {
            // The executor is typed Void because handleEjbCall needs a result type; execute
            // returns null and the result is ignored.
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).deleteTraceRecord(loadTraceId);
                     return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


	/**
	 * Forwards only the trace ID; the core derives the new status and received time itself.
	 */
	public void receiveCompleted(final com.alvilin.client.persistence.common.ID loadTraceId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.receiveCompleted");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).receiveCompleted(loadTraceId);
                     return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


	/**
	 * The error flag is forwarded unchanged, so the core alone chooses between the failed and the
	 * succeeded validation status.
	 */
	public void validated(final com.alvilin.client.persistence.common.ID loadTraceId, final boolean error) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.validated");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).validated(loadTraceId, error);
                     return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


	/**
	 * Same shape as validated, but the loaded call on the core is chosen, so the core records the
	 * load outcome.
	 */
	public void loaded(final com.alvilin.client.persistence.common.ID loadTraceId, final boolean error) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.loaded");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).loaded(loadTraceId, error);
                     return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


	/**
	 * Any exception raised by the core is left to handleEjbCall, and the timing period still ends
	 * in the finally block.
	 */
	public void deleted(final com.alvilin.client.persistence.common.ID loadTraceId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.deleted");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).deleted(loadTraceId);
                     return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


	/**
	 * The core is given only the trace ID and computes the requeued status itself.
	 */
	public void requeued(final com.alvilin.client.persistence.common.ID loadTraceId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TraceCore.requeued");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    com.alvilin.core.Registry.getInstance().getEjbCore(TraceCore.class, TraceDelegate.class).requeued(loadTraceId);
                     return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


}
