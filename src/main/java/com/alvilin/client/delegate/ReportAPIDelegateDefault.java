/*
 * Routes report lookups, report-page rendering and a visibility check either to the in-process
 * ReportAPICore object from Registry or to a remote ReportAPI EJB. Each method first checks
 * TWEnvironment.isInsideCore() against forceEjbCall. The remote path gets a home from getHome(),
 * creates a bean, makes one call and removes the bean in a finally block. On the WEBSPHERE61
 * platform those remote steps run inside a PrivilegedExceptionAction passed, with the locator, to
 * WebsphereDelegateHelper. The constructor chosen decides whether getHome() uses a provider URL or
 * a ServiceLocator, and every exception is converted by
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.server.ejb.api.ReportAPIHome;
import com.alvilin.server.ejb.api.ReportAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This is the delegate for ReportAPI, and the remote and embedded implementations.
 */
public class ReportAPIDelegateDefault implements ReportAPIDelegate {

    /**
     * When set, getHome() looks up ejb/ReportAPI through a context built from this URL instead of
     * through the locator.
     */
    private String providerUrl;
    /**
     * Used by getHome() only when providerUrl is null, with ServiceLocator.getDefaultInstance()
     * taken if this is null as well; it is also handed unchanged to WebsphereDelegateHelper.
     */
    private ServiceLocator locator;
    /**
     * Forces the remote bean even inside the core; only the two-argument constructors can set it
     * to true.
     */
    private boolean forceEjbCall;

    public ReportAPIDelegateDefault() {
    }

    public ReportAPIDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public ReportAPIDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    public ReportAPIDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public ReportAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Runs on every remote call; only the locator path wraps the narrowed home with proxyEJBHome,
     * and a NamingException becomes a ServiceLocatorException.
     */
    protected ReportAPIHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (ReportAPIHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ReportAPI"), ReportAPIHome.class);
            } else {
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                return locator.proxyEJBHome((ReportAPIHome) PortableRemoteObject.narrow(locator.lookup("ejb/ReportAPI"), ReportAPIHome.class));
            }
        } catch (NamingException e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Loads the Report for reportID in the given portal versioning context, by whichever of the
     * three routes applies.
     */
    public Report getReport(final ID<POType.Report> reportID, final VersioningContext portalVersioningContext) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReportAPICore", ReportAPIDelegate.class).getReport(reportID, portalVersioningContext);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    // The action's Object result is cast to Report; getHome() and create() run
                    // inside the action, so they share the helper's context.
                    return (Report) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReportAPIInterface home = getHome().create();
                            try {
                                return home.getReport(reportID, portalVersioningContext);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    // One bean per call: it is created here and removed in the finally block even
                    // when getReport throws.
                    ReportAPIInterface home = getHome().create();
                    try {
                        return home.getReport(reportID, portalVersioningContext);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the content of a report page as a String; all four arguments reach the core object
     * or the bean unchanged.
     */
    public String getReportContent(
            final ID<POType.Report> reportID,
            final ID<POType.ReportPage> reportPageID,
            final HttpRequestModel httpRequestModel,
            final VersioningContext portalVersioningContext)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReportAPICore", ReportAPIDelegate.class).getReportContent(reportID, reportPageID, httpRequestModel, portalVersioningContext);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReportAPIInterface home = getHome().create();
                            try {
                                return home.getReportContent(reportID, reportPageID, httpRequestModel, portalVersioningContext);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    ReportAPIInterface home = getHome().create();
                    try {
                        return home.getReportContent(reportID, reportPageID, httpRequestModel, portalVersioningContext);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * On the WEBSPHERE61 path the bean's boolean comes back boxed and is unboxed at the return
     * inside the try, so a failure there also reaches the catch.
     */
    public boolean isReportExposedToCurrentUser(final VersioningContext portalVersioningContext, final Reference<POType.Report> report)
            throws BusinessDelegateException, AlraNoException
    {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReportAPICore", ReportAPIDelegate.class).isReportExposedToCurrentUser(portalVersioningContext, report);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReportAPIInterface home = getHome().create();
                            try {
                                return home.isReportExposedToCurrentUser(portalVersioningContext, report);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                    return objValue;
                } else {
                    ReportAPIInterface home = getHome().create();
                    try {
                        return home.isReportExposedToCurrentUser(portalVersioningContext, report);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, whether from the lookup, create(), the call itself or remove(),
            // leaves as whatever asBusinessDelegateException produces.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

}
