/*
 * EJB session bean that forwards process search calls to the ProcessSearchAPICore from the
 * registry, running each through EjbServerUtils.handleEjbCall with this bean's logger and session
 * context inside an instrumentation period. Its lifecycle methods do nothing except store the
 * context.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.ProcessSearchAPIDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.psapi.data.Query;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class ProcessSearchAPIBean implements SessionBean {
    protected static final Category logger = Category.getInstance(ProcessSearchAPIBean.class.getName());

    /**
     * Set by the container through setSessionContext and passed on by handleEjbCall; before that
     * call it is null.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext)
        throws EJBException, RemoteException {
        this.sessionContext = sessionContext;
    }

    public void ejbCreate() throws CreateException {
    }

    /**
     * @see javax.ejb.SessionBean
     */
    public void ejbRemove() throws EJBException {
    }

    /**
     * @see javax.ejb.SessionBean
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     *
     * @see javax.ejb.SessionBean
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Shared wrapper for both business methods, so they handle exceptions and the session context
     * the same way.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    public QueryResultWithCount executeQuery(
        final Query query,
        final ID<POType.User> userId,
        final int startIndex,
        final int endIndex,
        final UserPreference userPreference,
        final boolean autoFilterByCurrentUser)
        throws RemoteException, AlraNoException {
        // The period starts before the call and ends in finally, so it closes whether the core
        // returns or throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("ProcessSearchAPICore.executeQuery");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<QueryResultWithCount>() {
                public QueryResultWithCount execute() throws Exception {
                    // The core is fetched from the registry on each call, and all arguments are
                    // passed through unchanged.
                    return Registry.getInstance().getEjbCore(ProcessSearchAPICore.class, ProcessSearchAPIDelegate.class).executeQuery(query, userId, startIndex, endIndex, userPreference,autoFilterByCurrentUser);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public Query getQueryForSavedSearch(final String savedSearchName) throws RemoteException, AlraNoException {
        // Follows the same pattern as executeQuery: an instrumentation period closed in finally
        // around a handleEjbCall that delegates to the core.
        int _period = CommonServerInstrumentations.ejbCall.begin("ProcessSearchAPICore.getQueryForSavedSearch");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Query>() {
                public Query execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ProcessSearchAPICore.class, ProcessSearchAPIDelegate.class).getQueryForSavedSearch(savedSearchName);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
