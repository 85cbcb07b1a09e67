/*
 * Stateless session bean that times one call with the ejbCall instrumentation and forwards it,
 * through EjbServerUtils.handleEjbCall with this bean's logger and session context, to
 * StatisticsCore.getCounts fetched from the Registry.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.StatisticsDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.tracking.statistics.RecordCounts;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Stateless Session Java Bean that calls into the statistics core.
 */
public class StatisticsBean
    implements SessionBean  {

	/**
	 * Logger passed to EjbServerUtils.handleEjbCall together with each callback.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	protected static final Category logger = Category.getInstance(StatisticsBean.class.getName());

    /**
     * Null until the container calls setSessionContext; every call afterwards passes it to
     * EjbServerUtils.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext ctx)
        throws EJBException, RemoteException {
        sessionContext = ctx;
    }

    public void ejbCreate()
        throws CreateException {
    }

    public void ejbRemove()
        throws EJBException {
    }

    public void ejbActivate()
        throws EJBException, RemoteException {
    }

    public void ejbPassivate()
        throws EJBException, RemoteException {
    }

    /**
     * Central wrapper, so getCounts only has to supply the executor.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> callback) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(callback, logger, sessionContext);
    }

    public RecordCounts getCounts() throws RemoteException, AlraNoException {
        // The token from begin must be returned to end; the label names the core method.
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("StatisticsCore.getCounts");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<RecordCounts>() {
                public RecordCounts execute() throws Exception {
                    return (Registry.getInstance().
                      getEjbCore(StatisticsCore.class, StatisticsDelegate.class)).getCounts();
                }
            });
        } finally {
            // Ends the period even when the core call or the wrapper throws.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

}
