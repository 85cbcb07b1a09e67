/*
 * Serves a tail of a named log and the list of all logs. When running inside the core and no EJB
 * call is forced, it calls the in-process "LogWatcherCore" object from the Registry. Otherwise it
 * looks up the LogWatcher EJB home, creates a session, makes one call and removes the session. On
 * WebSphere 6.1 that remote sequence runs through WebsphereDelegateHelper with the configured
 * locator. Any Exception raised along the way is rethrown through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.logwatch.LogWatcherHome;
import com.alvilin.server.ejb.logwatch.LogWatcherInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class LogWatcherDelegateDefault implements LogWatcherDelegate {

    /**
     * With neither a provider URL nor a locator set, getHome falls back to the default
     * ServiceLocator, and forceEjbCall stays false.
     */
    public LogWatcherDelegateDefault() {}

    /**
     * When non-null, this takes precedence in getHome and the locator is not used for the lookup,
     * though the WebSphere path still passes the locator to the helper.
     */
    private String providerUrl;
    private ServiceLocator locator;
    /**
     * When true, the remote EJB path is used even inside the core, bypassing the Registry's
     * in-process object.
     */
    private boolean forceEjbCall;

    public LogWatcherDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public LogWatcherDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    public LogWatcherDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public LogWatcherDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Each call performs a fresh JNDI lookup of "ejb/LogWatch" and narrows the result to
     * LogWatcherHome. Callers create a session from the returned home and must remove it after
     * use.
     */
    protected LogWatcherHome getHome() throws ServiceLocatorException {
        try {
            // with a provider URL, look the home up through a context pointed at that URL
            if (providerUrl != null) {
                // Only the provider URL is placed in the environment, so the remaining JNDI
                // settings come from InitialContext's usual defaults.
                Hashtable<String, String> jndiProps = new Hashtable<String, String>();
                jndiProps.put("java.naming.provider.url", providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (LogWatcherHome) PortableRemoteObject.narrow
                    (ctx.lookup("ejb/LogWatch"), LogWatcherHome.class);
            }
            // An explicitly supplied locator wins over the shared default instance.
            ServiceLocator loc = locator == null ? ServiceLocator.getDefaultInstance() : locator;
            // Unlike the provider-URL branch, the narrowed home is passed through the locator's
            // proxyEJBHome, and that result is what gets returned.
            return loc.proxyEJBHome((LogWatcherHome) PortableRemoteObject.narrow
                (loc.lookup("ejb/LogWatch"), LogWatcherHome.class));
        } catch (NamingException e) {
            // Failures in creating the context or in the lookup surface as
            // ServiceLocatorException. Exceptions from narrowing are not caught here.
            throw new ServiceLocatorException(e);
        }
    }

    public String[] getLogTail(final String logName, final String searchFor, final int lines) throws BusinessDelegateException, AlraNoException {
        try {
            // Inside the core, the call goes straight to the registered core object, with no
            // session creation and no removal.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                    "LogWatcherCore", LogWatcherDelegate.class).getLogTail(logName, searchFor, lines);
            } else {
                // The platform comes from a property, and only WebSphere 6.1 gets the
                // subject-context wrapper.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    return (String[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                // If create fails, there is nothing to remove. Once created, the
                                // finally block removes the session even when getLogTail throws.
                                LogWatcherInterface home = getHome().create();
                                try {
                                    return home.getLogTail(logName, searchFor, lines);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                } else {
                    LogWatcherInterface home = getHome().create();
                    try {
                        return home.getLogTail(logName, searchFor, lines);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Naming, remote and runtime failures from every branch all leave through this single
            // conversion.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Follows the same three-way dispatch as getLogTail, but the call takes no arguments.
     */
    public String[] getAllLogs() throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                    "LogWatcherCore", LogWatcherDelegate.class).getAllLogs();
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    return (String[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                LogWatcherInterface home = getHome().create();
                                try {
                                    return home.getAllLogs();
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                } else {
                    // The session is created per call and removed in finally, so no remote state
                    // outlives this method.
                    LogWatcherInterface home = getHome().create();
                    try {
                        return home.getAllLogs();
                    } finally {
                        home.remove();
                    }
	            }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
