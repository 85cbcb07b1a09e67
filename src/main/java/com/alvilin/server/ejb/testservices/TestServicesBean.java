/*
 * Exposes the testing-only deletion of every process instance and task as a session bean method.
 * The call is timed by an instrumentation period that opens before the work and closes in a
 * finally block. The work runs inside an executor handed to EjbServerUtils together with this
 * bean's logger and session context. That executor looks up the TestServicesCore delegate from the
 * Registry and invokes it.
 */
package com.alvilin.server.ejb.testservices;

import com.alvilin.client.delegate.TestServicesDelegate;
import com.alvilin.core.Registry;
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
 * Session bean wrapper for the {@link TestServicesCore Test Services Core}.
 *
 */
public class TestServicesBean implements SessionBean
{
	protected static final Category logger = Category.getInstance(TestServicesBean.class.getName());

	protected SessionContext sessionContext = null;

	public void setSessionContext(SessionContext sessionContext)
			throws EJBException, RemoteException {
		// Stored for handleEjbCall, so the container must set it before any business method runs.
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

	public void deleteAllProcessInstancesAndTasks()
            throws RemoteException, AlraNoException
	{
        // The returned period must be passed to end below; the finally block closes it even when
        // the delegate throws.
        final int _period = CommonServerInstrumentations.ejbCall.begin(
                "TestServicesCore.deleteAllProcessInstancesAndTasks");
        try
        {
		    handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
		    {
			    public Void execute() throws Exception {
				    TestServicesDelegate delegate =
					    Registry.getInstance().getEjbCore(
						    TestServicesCore.class, TestServicesDelegate.class);
				    delegate.deleteAllProcessInstancesAndTasks();
				    // The executor is typed Void, so null is its only possible result.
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
