/*
 * Session bean front for the user-status core: it records a client's activity on a branch and
 * reads a branch's activity summary. Each business method opens an instrumentation period named
 * after the core method and wraps the real call in an EjbCallExecutor. It passes that executor to
 * EjbServerUtils with this bean's logger and session context. The executor fetches the
 * UserStatusServicesCore delegate from the Registry on every call and forwards the arguments
 * unchanged. The period is closed in a finally block, so it ends on both return and exception.
 */
package com.alvilin.server.ejb.userstatus;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.UserStatusServicesDelegate;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class UserStatusServicesBean implements SessionBean
{
    protected static final Category logger = Category.getInstance(UserStatusServicesBean.class.getName());

    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext)
            throws EJBException, RemoteException {
        // Kept for handleEjbCall; the container sets it before business methods are invoked.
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

    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> ec) throws AlraNoException
    {
        return EjbServerUtils.handleEjbCall(ec, logger, sessionContext);
    }

    /**
     * Parameters are final because the anonymous executor below captures them; the returned pair
     * is whatever the core returns, which is null when branchId is null.
     */
    public Pair<EventSequence, EventSequence> setClientActivityStatus(final String clientUUID,
            final ID<POType.Branch> branchId, final boolean tip, final Set<ID> editing, final Set<ID> viewingOnly
    ) throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin(
                "UserStatusServicesCore.setClientActivityStatus");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Pair<EventSequence, EventSequence>>() {
                public Pair<EventSequence, EventSequence> execute() throws Exception {
                    UserStatusServicesDelegate delegate =
                            Registry.getInstance().getEjbCore(
                                    UserStatusServicesCore.class, UserStatusServicesDelegate.class);
                    // Resolving the delegate inside execute keeps the Registry lookup under the
                    // same handling as the core call itself.
                    return delegate.setClientActivityStatus(clientUUID, branchId, tip, editing, viewingOnly);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public BranchActivitySummary getBranchActivitySummary(final ID<POType.Branch> branchId)
            throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin(
                "UserStatusServicesCore.getBranchActivitySummary");
        try
        {
            return handleEjbCall(
                    new EjbServerUtils.EjbCallExecutor<BranchActivitySummary>() {
                        public BranchActivitySummary execute() throws Exception {
                            UserStatusServicesDelegate delegate =
                                    Registry.getInstance().getEjbCore(
                                            UserStatusServicesCore.class, UserStatusServicesDelegate.class);
                            // Returns the summary the core hands back after purging stale clients
                            // from it.
                            return delegate.getBranchActivitySummary(branchId);
                        }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
