/*
 * Session-bean facade exposing one data transfer operation. It opens a period with the shared
 * EJB-call instrumentation, then runs transferData on the core registered for the data transfer
 * delegate interface. The call goes through EjbServerUtils, which receives this bean's logger and
 * session context. The lifecycle callbacks are empty, and the session context is the only instance
 * state kept, solely for that helper.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.DataTransferDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.tracking.transfer.DataTransferCore;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class DataTransferBean implements SessionBean {

    protected static final Category logger = Category.getInstance(DataTransferBean.class.getName());

    /**
     * Set by the container through setSessionContext before any business method runs; every
     * handleEjbCall passes it along.
     */
    protected SessionContext sessionContext = null;

    public DataTransferBean() {
    }

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.sessionContext = ctx;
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
     * Single route for business calls, so each one gets the same logger and context handling from
     * EjbServerUtils.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    public void  transferData() throws RemoteException, AlraNoException {
        // The period token from begin must be handed back to end; the finally block does so even
        // when the core or the helper throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("DataTransferCore.transferData");
        try {
            handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        // The core is fetched from the registry on every call rather than cached
                        // in a field.
                        Registry.getInstance().getEjbCore(DataTransferCore.class, DataTransferDelegate.class).transferData();
                        return null;
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

}
