/*
 * Exposes the data-change history lookup as an EJB session bean by forwarding each call to the
 * core object obtained from the registry. The lifecycle callbacks do nothing except keep the
 * session context, which handleEjbCall passes on to EjbServerUtils together with the logger.
 */
package com.alvilin.server.ejb.analysis;

import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.client.delegate.DataRetrievalServiceDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class DataRetrievalServiceBean implements SessionBean
{
	protected static final Category logger = Category.getInstance(DataRetrievalServiceBean.class.getName());
	protected SessionContext sessionContext = null;


	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException
	{
		sessionContext = ctx;
	}

	public void ejbCreate()
		throws CreateException
	{
	}

	public void ejbRemove()
		throws EJBException
	{
	}


	public void ejbActivate()
		throws EJBException, RemoteException
	{
	}


	public void ejbPassivate()
		throws EJBException, RemoteException
	{
	}


	/**
	 * Routes a business method through the shared EjbServerUtils handling, with this bean's logger
	 * and session context.
	 */
	protected <T> T handleEjbCall(
		final EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
	{
		return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
	}


	public Map<String, List<DataChangeRecord>> getDataChangeHistory(
		final DataChangeRetrievalParameters params) throws RemoteException, AlraNoException
	{
		// The period token from begin must reach end in the finally block, so the timing is closed
		// whether the call returns or throws.
		int _period = CommonServerInstrumentations.ejbCall.begin("DataRetrievalServiceCore.getDataChangeHistory");
		try
		{
			return handleEjbCall(
				new EjbServerUtils.EjbCallExecutor<Map<String, List<DataChangeRecord>>>()
				{
					// The registry supplies an object implementing DataRetrievalServiceDelegate,
					// and the parameters are passed to it unchanged.
					public Map<String, List<DataChangeRecord>> execute()
						throws Exception
					{
						// the following statement is supposed to transparently work with both local core and remote
						// bean because they both implement the same interface DataRetrievalServiceDelegate
						return Registry.getInstance().getEjbCore(
							DataRetrievalServiceCore.class, DataRetrievalServiceDelegate.class).getDataChangeHistory(
								params);
					}
				});

		} finally
		{
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}
}
