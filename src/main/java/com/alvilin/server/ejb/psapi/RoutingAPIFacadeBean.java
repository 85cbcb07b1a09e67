/*
 * EJB session bean whose only business method, routeToken, times each call with the ejbCall
 * instrumentation. Inside that timing it runs the routing core fetched from the Registry through
 * EjbServerUtils' shared call handling, using this bean's logger and session context. Its
 * lifecycle methods are empty, so the session context is the only state it keeps.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.RoutingAPIFacadeDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

@SuppressWarnings("serial")
public class RoutingAPIFacadeBean implements SessionBean {

    protected static final Category logger = Category.getInstance(RoutingAPIFacadeBean.class.getName());

    /**
     * Stays null until the container calls setSessionContext; handleEjbCall passes on whatever
     * value is held at the time of the call.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        this.sessionContext = sessionContext;
    }

    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() throws EJBException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Every business call should go through this wrapper, so that errors are handled the same way
     * with this bean's logger and context.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }
    
    public List<String> routeToken(final int action, final BPDInstanceId bpdInstanceId, final String targetFlowObjectId, final String sourceFlowObjectId) throws RemoteException, AlraNoException {
        // The value returned by begin marks this call's timing, and it must be handed to end so
        // the measurement is closed.
        int period = CommonServerInstrumentations.ejbCall.begin("RoutingAPIFacadeCore.routeToken");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<String>>() {
                @Override
                public List<String> execute() throws Exception {
                    // The core is looked up in the Registry on every call, and the parameters are
                    // final so that this anonymous executor can capture them.
                    return Registry.getInstance().getEjbCore(RoutingAPIFacadeCore.class, RoutingAPIFacadeDelegate.class).routeToken(action, bpdInstanceId, targetFlowObjectId, sourceFlowObjectId);
                }
            });
        } finally {
            // Running end in finally closes the timing even when the routing call throws.
            CommonServerInstrumentations.ejbCall.end(period);
        }
    }

}
