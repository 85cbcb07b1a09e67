/*
 * Exposes business process definition lookups as a session bean that forwards each call to the
 * registered BPDAPICore. Each method opens an instrumentation period named after the core method,
 * runs the core call through handleEjbCall as an EjbServerUtils.EjbCallExecutor with the class
 * logger and session context, and ends the period in finally. Results come back exactly as the
 * core produces them.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.BPDAPIDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class BPDAPIBean implements SessionBean
{
    protected static final Category logger = Category.getInstance(BPDAPIBean.class.getName());

    /**
     * Null until the container injects it; handleEjbCall passes it on as is.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.sessionContext = ctx;
    }

    public void ejbCreate() throws CreateException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    public void ejbRemove() throws EJBException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    public void ejbActivate() throws EJBException, RemoteException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    public void ejbPassivate() throws EJBException, RemoteException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    /**
     * Funnel for every business method here: EjbServerUtils.handleEjbCall runs the executor with
     * this class's logger and session context, and only AlraNoException or unchecked exceptions
     * can leave it.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> toExecute) throws AlraNoException
    {
        return EjbServerUtils.handleEjbCall(toExecute, logger, sessionContext);
    }

    /**
     * Resolves one activity name from a versioning context, a BPD id and a guid; all three are
     * final so the anonymous executor can capture them.
     */
    public String getTaskActivityName(final VersioningContext context, final ID<POType.BPD> bpdId, final String guid) throws RemoteException, AlraNoException
      {
            // begin runs before the try, so end in the finally is reached only once a handle
            // exists, and then on both return and exception.
            int period = CommonServerInstrumentations.ejbCall.begin("BPDAPICore.getTaskActivityName");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>()
                {
                    public String execute() throws Exception {
                      // The core is fetched from the Registry on each call, keyed by the core
                      // class and the client delegate interface.
                      return Registry.getInstance().getEjbCore(BPDAPICore.class, BPDAPIDelegate.class).getTaskActivityName(context, bpdId, guid);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Batch form taking a map from String to an already resolved BPD id, so no versioning context
     * is needed; the HashMap of names comes back from the core unchanged.
     */
    public HashMap<String,String> getTaskActivityNames(final HashMap<String,ResolvedID<POType.BPD>> guidBpdIdMap) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("BPDAPICore.getTaskActivityNames");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<HashMap<String,String>>()
                {
                    public HashMap<String,String> execute() throws Exception {
                      return Registry.getInstance().getEjbCore(BPDAPICore.class, BPDAPIDelegate.class).getTaskActivityNames(guidBpdIdMap);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Single lookup by versioning context and BPD id.
     */
    public BusinessData getBusinessData(final VersioningContext context, final ID<POType.BPD> bpdID) throws RemoteException, AlraNoException
      {
            // Same label as the collection overload below, so instrumentation readings for both
            // getBusinessData methods are recorded under one name.
            int period = CommonServerInstrumentations.ejbCall.begin("BPDAPICore.getBusinessData");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BusinessData>()
                {
                    public BusinessData execute() throws Exception {
                      return Registry.getInstance().getEjbCore(BPDAPICore.class, BPDAPIDelegate.class).getBusinessData(context, bpdID);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Overload taking resolved BPD ids instead of a context and one id, returning the core's
     * collection as is.
     */
    public Collection<BusinessData> getBusinessData(final Collection<ResolvedID<POType.BPD>> bpdIDs) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("BPDAPICore.getBusinessData");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<BusinessData>>()
                {
                    public Collection<BusinessData> execute() throws Exception {
                      return Registry.getInstance().getEjbCore(BPDAPICore.class, BPDAPIDelegate.class).getBusinessData(bpdIDs);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
}
