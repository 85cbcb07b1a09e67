/*
 * Exposes the report operations as an EJB session bean. Each business method opens an ejbCall
 * instrumentation period and hands an executor to the shared EJB call handler, together with this
 * bean's logger and session context. It ends the period in a finally block, even when the call
 * throws. The executor looks up the ReportAPICore implementation through the Registry and forwards
 * the arguments unchanged. The container must call setSessionContext before any business method,
 * because handleEjbCall passes on the stored context.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.ReportAPIDelegate;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * An EJB to perform reporting related operations.
 */
public class ReportAPIBean implements SessionBean {
    protected static final Category logger = Category.getInstance(ReportAPIBean.class.getName());
    /**
     * Null until the container calls setSessionContext; every business method reads it through
     * handleEjbCall.
     */
    protected SessionContext sessionContext = null;

    /**
     * set the session context
     */
    public void setSessionContext(SessionContext sessionContext)
        throws EJBException, RemoteException {
	this.sessionContext = sessionContext;
    }

    /**
     * Create the bean
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * remove the bean
     */
    public void ejbRemove() throws EJBException {
    }

    /**
     * The only instance state is the session context, so activation and passivation have nothing
     * to save or restore.
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Single funnel for every business method: the executor runs inside
     * EjbServerUtils.handleEjbCall with this bean's logger and session context, so its error
     * handling and logging are shared.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    /**
     * @see com.alvilin.client.delegate.ReportAPIDelegate#getReport(com.alvilin.client.persistence.common.ID,
     * com.alvilin.client.persistence.common.versioning.VersioningContext)
     */
    public Report getReport(final ID<POType.Report> id, VersioningContext portalVersioningContext) throws RemoteException, AlraNoException {
        // Copied to a final local so the anonymous executor below can capture it; the parameter
        // itself is not final.
        final VersioningContext portalVersioningContext1 = portalVersioningContext;

		int _period = CommonServerInstrumentations.ejbCall.begin("ReportAPICore.getReport");
		try {
			return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Report>() {
                public Report execute() throws Exception {
		            // The core is fetched from the Registry on each call, keyed by the core class
		            // and its delegate interface, instead of being held in a field.
		            return Registry.getInstance().getEjbCore(ReportAPICore.class, ReportAPIDelegate.class).getReport(id, portalVersioningContext1);
                }
            });
		}
		finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

    /**
     * @see com.alvilin.client.delegate.ReportAPIDelegate#getReportContent(com.alvilin.client.persistence.common.ID,
     * com.alvilin.client.persistence.common.ID,
     * com.alvilin.data.HttpRequestModel,
     * com.alvilin.client.persistence.common.versioning.VersioningContext)
     */
    public String getReportContent(final ID<POType.Report> id, final ID<POType.ReportPage> pageId, final HttpRequestModel requestModel, final VersioningContext versioningContext) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("ReportAPICore.getReportContent");
		try {
			return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
                public String execute() throws Exception {
		            return Registry.getInstance().getEjbCore(ReportAPICore.class, ReportAPIDelegate.class).getReportContent(id, pageId, requestModel, versioningContext);
                }
            });
		}
		finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

    /**
     * Same begin, delegate, end pattern as getReport. The answer, whether the current user has a
     * matching enabled favorite for the report, comes entirely from the core.
     */
    public boolean isReportExposedToCurrentUser(VersioningContext versioningContext, final Reference<POType.Report> reportRef) throws RemoteException, AlraNoException {
        final VersioningContext versioningContext1 = versioningContext;

		int _period = CommonServerInstrumentations.ejbCall.begin("ReportAPICore.isReportExposedToCurrentUser");
		try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception {
		            return Registry.getInstance().getEjbCore(ReportAPICore.class, ReportAPIDelegate.class).isReportExposedToCurrentUser(versioningContext1, reportRef);
                }
            });
		}
		finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}
}
