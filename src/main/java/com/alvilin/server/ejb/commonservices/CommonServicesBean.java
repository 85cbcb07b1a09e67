/*
 * Exposes the common services as a session bean, and each business method forwards to the
 * CommonServicesCore fetched from the Registry under the CommonServicesDelegate interface. Every
 * call is wrapped twice. First an instrumentation period is begun under the core method's name and
 * ended in a finally block. Inside that period the work runs as an executor through handleEjbCall,
 * which gives EjbServerUtils this class's logger and the session context. The lifecycle callbacks
 * do nothing, so the context set by the container is the only state an instance holds.
 */
package com.alvilin.server.ejb.commonservices;

import com.alvilin.client.delegate.CommonServicesDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class CommonServicesBean implements SessionBean
{
    /**
     * Static, so every instance passes the same category to EjbServerUtils.handleEjbCall.
     */
    protected static final Category logger = Category.getInstance(CommonServicesBean.class.getName());

    protected SessionContext sessionContext = null;
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        // Kept for handleEjbCall; until the container calls this, handleEjbCall would receive
        // null.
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
     * Single path for all six business methods, so each gets the same logger and session context
     * without repeating them.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
    {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    public TWConfiguration getConfiguration(final String environment) throws RemoteException, AlraNoException {
        // The int returned by begin is the handle that end needs, and the finally block ends the
        // period even when handleEjbCall throws, so failed calls are timed too.
        int _period = CommonServerInstrumentations.ejbCall.begin("CommonServicesCore.getConfiguration");
        try {
		        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWConfiguration>() {
		            public TWConfiguration execute() throws Exception {
		                // environment is final so the anonymous executor can capture it, and the
		                // core is resolved inside execute so the lookup happens under
		                // handleEjbCall.
		                return Registry.getInstance().getEjbCore(CommonServicesCore.class, CommonServicesDelegate.class).getConfiguration(environment);
		            }
		        });
		      } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    public BigDecimal getNextPK(final String tableid) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("CommonServicesCore.getNextPK");
        try {
		        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BigDecimal>() {
		            public BigDecimal execute() throws Exception {
		                // Only the call is forwarded here; key generation belongs to the core.
		                return Registry.getInstance().getEjbCore(CommonServicesCore.class, CommonServicesDelegate.class).getNextPK(tableid);
		            }
		        });
		      } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    public TWUUID getSystemGuid() throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("CommonServicesCore.getSystemGuid");
        try {
		        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWUUID>() {
		            public TWUUID execute() throws Exception {
		                // Same wrapping as the other methods, with no argument to capture.
		                return Registry.getInstance().getEjbCore(CommonServicesCore.class, CommonServicesDelegate.class).getSystemGuid();
		            }
		        });
		      } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    public void setSystemProperty(final String key, final String value) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("CommonServicesCore.setSystemProperty");
        try {
		        // The executor is typed Void and returns null, and the value handleEjbCall returns
		        // is dropped.
		        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
		            public Void execute() throws Exception {
		                Registry.getInstance().getEjbCore(CommonServicesCore.class, CommonServicesDelegate.class).setSystemProperty(key, value);
		        return null;
		            }
		        });
		      } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    public String getSystemProperty(final String key) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("CommonServicesCore.getSystemProperty");
        try {
		        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
		            public String execute() throws Exception {
		                // Any null the core returns for a missing or blank property reaches the
		                // caller unchanged.
		                return Registry.getInstance().getEjbCore(CommonServicesCore.class, CommonServicesDelegate.class).getSystemProperty(key);
		            }
		        });
		      } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    public void updateRuntimeConfiguration(final TWConfiguration config) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("CommonServicesCore.updateRuntimeConfiguration");
        try {
		        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
		            public Void execute() throws Exception {
		                // Same wrapping as setSystemProperty, with config captured as a final
		                // parameter.
		                Registry.getInstance().getEjbCore(CommonServicesCore.class, CommonServicesDelegate.class).updateRuntimeConfiguration(config);
		        return null;
		            }
		        });
		      } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

}
