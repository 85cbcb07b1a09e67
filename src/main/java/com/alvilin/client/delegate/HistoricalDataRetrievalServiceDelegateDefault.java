/*
 * Gives clients four read calls on a historical data retrieval service and chooses one of three
 * routes for each call. When running inside core and forceEjbCall is false, it calls the
 * implementation that Registry returns for "HistoricalDataRetrievalServiceCore" directly.
 * Otherwise it gets an EJB home from getHome, creates a bean, calls it and removes it. On the
 * WebSphere 6.1 platform that EJB work runs in a PrivilegedExceptionAction handed to
 * WebsphereDelegateHelper. The fields are set only by the constructors, and every Exception is
 * rethrown through BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.analysis.HistoricalDataRetrievalService;
import com.alvilin.server.ejb.analysis.HistoricalDataRetrievalServiceHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class HistoricalDataRetrievalServiceDelegateDefault implements HistoricalDataRetrievalServiceDelegate {

    /**
     * When this is non-null, getHome builds its own InitialContext against this URL and never
     * looks at locator.
     */
    private String providerUrl;

    /**
     * Used by getHome only when providerUrl is null; null here means
     * ServiceLocator.getDefaultInstance(). It is also passed unchanged to WebsphereDelegateHelper
     * on the WebSphere 6.1 route.
     */
    private ServiceLocator locator;

    /**
     * When true, calls go through the EJB even inside core. It stays false unless a two-argument
     * constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves both lookup fields null, so getHome falls back to the default ServiceLocator and
     * calls take the in-core shortcut when inside core.
     */
    public HistoricalDataRetrievalServiceDelegateDefault() {
    }

    public HistoricalDataRetrievalServiceDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public HistoricalDataRetrievalServiceDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    public HistoricalDataRetrievalServiceDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public HistoricalDataRetrievalServiceDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Resolves the remote home again on each call, with no caching; a non-null providerUrl wins
     * over locator.
     */
    protected HistoricalDataRetrievalServiceHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                // Only the provider URL is set here; other JNDI settings come from the environment
                // defaults of InitialContext.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                Object fromLookup = ctx.lookup("ejb/ProcDataRetrieval");
                // PortableRemoteObject.narrow converts the looked-up remote object to the home
                // type, which a plain cast cannot be relied on to do for RMI-IIOP stubs.
                return (HistoricalDataRetrievalServiceHome) PortableRemoteObject.narrow(fromLookup, HistoricalDataRetrievalServiceHome.class);
            } else {
                // This local variable shadows the field, so a null field becomes the default
                // instance without changing the field itself.
                ServiceLocator locator = this.locator == null? ServiceLocator.getDefaultInstance(): this.locator;
                // The narrowed home is passed through locator.proxyEJBHome, and its result is what
                // callers receive.
                return locator.proxyEJBHome((HistoricalDataRetrievalServiceHome) PortableRemoteObject.narrow(locator.lookup("ejb/ProcDataRetrieval"), HistoricalDataRetrievalServiceHome.class));
            }
        } catch (NamingException e) {
            // Lookup and narrowing failures surface as ServiceLocatorException, which the public
            // methods then wrap again.
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns a map from String keys to lists of DataChangeRecord, using the routing described
     * above. The params argument is final so the anonymous action can capture it.
     */
    public Map<String, List<DataChangeRecord>> getDataChangeHistory(final DataChangeRetrievalParameters params) throws BusinessDelegateException, AlraNoException {
        try {
            //inside core, call the core implementation directly
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                // The core object is requested as a HistoricalDataRetrievalServiceDelegate, so the
                // call is the same method on the same interface, with no EJB, locator or platform
                // check involved.
                return Registry.getInstance().getEjbCore("HistoricalDataRetrievalServiceCore", HistoricalDataRetrievalServiceDelegate.class).getDataChangeHistory(params);
            }
            //on Websphere 6.1, make the EJB call as the current subject
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                // The cast is needed because PrivilegedExceptionAction.run returns Object.
                return (Map<String, List<DataChangeRecord>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // A fresh bean is created for each call, and remove in the finally block
                        // releases it even when the business call throws.
                        HistoricalDataRetrievalService home = getHome().create();
                        try {
                            return home.getDataChangeHistory(params);
                        } finally {
                            home.remove();
                        }
                    }
                });
            } else {
                // Same create, call and remove sequence as the WebSphere route, run directly on
                // the calling thread without the subject wrapper.
                HistoricalDataRetrievalService home = getHome().create();
                try {
                    return home.getDataChangeHistory(params);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception t) {
            // Catches Exception from every route, including ServiceLocatorException from getHome
            // and exceptions thrown inside the privileged action; Errors are not caught here.
            throw BusinessDelegateException.asBusinessDelegateException(t);
        }
    }

    /**
     * Passes the participant map, keyed by participant ID with a versioning context and reference
     * pair per entry, together with perfServerName, unchanged to whichever route is chosen. The
     * routing is the same as in getDataChangeHistory.
     */
    public HistoricalDataRetrievalServiceDelegate.ParticipantUserMap getParticipantUserMap(final Map<ID<POType.Participant>, Pair<VersioningContext, Reference<POType.Participant>>> participants, final String perfServerName) throws BusinessDelegateException, AlraNoException {
        try {
            //inside core, call the core implementation directly
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("HistoricalDataRetrievalServiceCore", HistoricalDataRetrievalServiceDelegate.class).getParticipantUserMap(participants, perfServerName);
            }
            //on Websphere 6.1, make the EJB call as the current subject
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (HistoricalDataRetrievalServiceDelegate.ParticipantUserMap) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        HistoricalDataRetrievalService home = getHome().create();
                        try {
                            return home.getParticipantUserMap(participants, perfServerName);
                        } finally {
                            home.remove();
                        }
                    }
                });
            } else {
                HistoricalDataRetrievalService home = getHome().create();
                try {
                    return home.getParticipantUserMap(participants, perfServerName);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception t) {
            throw BusinessDelegateException.asBusinessDelegateException(t);
        }
    }

    /**
     * Looks up group information for one group name through the same three routes; groupName is
     * passed as is, including null.
     */
    public HistoricalDataRetrievalServiceDelegate.GroupInfo getGroupInfo(final String groupName) throws BusinessDelegateException, AlraNoException {
        try {
            //inside core, call the core implementation directly
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("HistoricalDataRetrievalServiceCore", HistoricalDataRetrievalServiceDelegate.class).getGroupInfo(groupName);
            }
            //on Websphere 6.1, make the EJB call as the current subject
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (HistoricalDataRetrievalServiceDelegate.GroupInfo) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        HistoricalDataRetrievalService home = getHome().create();
                        try {
                            return home.getGroupInfo(groupName);
                        } finally {
                            home.remove();
                        }
                    }
                });
            } else {
                HistoricalDataRetrievalService home = getHome().create();
                try {
                    return home.getGroupInfo(groupName);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception t) {
            throw BusinessDelegateException.asBusinessDelegateException(t);
        }
    }

    /**
     * Takes no arguments and returns a map from Long keys to String values, through the same three
     * routes.
     */
    public Map<Long, String> getUserIdMapping() throws BusinessDelegateException, AlraNoException {
        try {
            //inside core, call the core implementation directly
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("HistoricalDataRetrievalServiceCore", HistoricalDataRetrievalServiceDelegate.class).getUserIdMapping();
            }
            //on Websphere 6.1, make the EJB call as the current subject
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (Map<Long, String>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        HistoricalDataRetrievalService home = getHome().create();
                        try {
                            return home.getUserIdMapping();
                        } finally {
                            home.remove();
                        }
                    }
                });
            } else {
                HistoricalDataRetrievalService home = getHome().create();
                try {
                    return home.getUserIdMapping();
                } finally {
                    home.remove();
                }
            }
        } catch (Exception t) {
            throw BusinessDelegateException.asBusinessDelegateException(t);
        }
    }
}
