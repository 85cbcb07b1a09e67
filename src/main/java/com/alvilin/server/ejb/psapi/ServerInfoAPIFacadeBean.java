/*
 * Serves the database's current date to remote callers. getDatabaseDate wraps a Registry lookup of
 * ServerInfoAPIFacadeCore in an EjbCallExecutor and passes it to EjbServerUtils.handleEjbCall with
 * this class's logger and the stored session context, timing the whole call with an
 * instrumentation period. The only state is the session context that setSessionContext stores and
 * handleEjbCall forwards; the lifecycle methods do nothing.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.ServerInfoAPIFacadeDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class ServerInfoAPIFacadeBean implements SessionBean {
    protected static final Category logger =
            Category.getInstance(ServerInfoAPIFacadeBean.class.getName());

    protected SessionContext sessionContext = null;

    public ServerInfoAPIFacadeBean() {
    }

    public void setSessionContext(SessionContext sessionContext)
            throws EJBException, RemoteException {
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
     * Every executor goes through the shared EjbServerUtils handler with this bean's logger and
     * context, so all calls here share one handling path.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }
    
    public Date getDatabaseDate() throws RemoteException, AlraNoException {
        // begin returns a handle that must be passed back to end; the finally block closes the
        // period even when the call throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("ServerInfoAPIFacadeCore.getDatabaseDate");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Date>() {
                public Date execute() throws Exception {
                    // The core is looked up on each call, keyed by core class and delegate
                    // interface, and does the actual work.
                    return Registry.getInstance().getEjbCore(ServerInfoAPIFacadeCore.class, ServerInfoAPIFacadeDelegate.class).getDatabaseDate();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
