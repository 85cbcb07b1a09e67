/*
 * Implements the scoreboard delegate by sending each call down one of three paths. Inside the
 * core, unless forceEjbCall is set, it forwards to the object the registry returns for
 * ScoreboardAPICore. When the platform read from the property equals WEBSPHERE61, it runs the
 * remote call inside WebsphereDelegateHelper's privileged action together with the locator.
 * Otherwise it calls the remote EJB directly. Each remote call gets a home from getHome, creates a
 * bean, invokes one method and removes the bean in a finally block, and any exception on any path
 * is rethrown as a BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.server.ejb.api.ScoreboardAPIHome;
import com.alvilin.server.ejb.api.ScoreboardAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ScoreboardAPIDelegateDefault implements ScoreboardAPIDelegate {
    /**
     * When non-null, getHome builds its own InitialContext against this URL and ignores locator
     * entirely.
     */
    private String providerUrl;
    /**
     * Used by getHome only when providerUrl is null, which then falls back to the default
     * ServiceLocator if this is null; it is also handed to the WEBSPHERE61 helper exactly as
     * stored, even when null.
     */
    private ServiceLocator locator;
    /**
     * When true, the in-core shortcut is skipped even inside the core, so every call goes over
     * EJB; it stays false unless a constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves all three fields unset, so getHome uses the default ServiceLocator and the in-core
     * shortcut stays enabled.
     */
    public ScoreboardAPIDelegateDefault() {
    }

    public ScoreboardAPIDelegateDefault(final String providerUrl) {
        super();
        this.providerUrl = providerUrl;
    }

    public ScoreboardAPIDelegateDefault(final ServiceLocator locator) {
        super();
        this.locator = locator;
    }

    /**
     * A provider URL combined with forceEjbCall set to true sends every call to that server's EJB,
     * even when the code runs inside the core.
     */
    public ScoreboardAPIDelegateDefault(final String providerUrl, boolean forceEjbCall) {
        super();
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public ScoreboardAPIDelegateDefault(final ServiceLocator locator, boolean forceEjbCall) {
        super();
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Both branches look up the name ejb/ScoreboardAPI and narrow the result to ScoreboardAPIHome.
     * The providerUrl branch creates a fresh InitialContext on each call, and any NamingException
     * from either branch is wrapped in ServiceLocatorException.
     */
    protected ScoreboardAPIHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (ScoreboardAPIHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ScoreboardAPI"), ScoreboardAPIHome.class);
            } else {
                // This local variable shadows the field so that the default-instance fallback does
                // not overwrite the stored locator.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                // Here the narrowed home is passed through proxyEJBHome before it is returned,
                // while the providerUrl branch returns the narrowed home as is.
                return locator.proxyEJBHome((ScoreboardAPIHome) PortableRemoteObject.narrow(
                                                    locator.lookup("ejb/ScoreboardAPI"), ScoreboardAPIHome.class));
            }
        } catch ( NamingException e ) {
            throw new ServiceLocatorException(e);
        }
    }

    @Override
    public Collection<Favorite> getScoreboardFavorites() throws BusinessDelegateException, AlraNoException {
        try {
            // The shortcut needs both conditions: running inside the core and forceEjbCall being
            // false. It then calls the core object in-process, with no bean creation or removal.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ScoreboardAPIDelegate delegate = Registry.getInstance().getEjbCore("ScoreboardAPICore", ScoreboardAPIDelegate.class);
                return delegate.getScoreboardFavorites();

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                // run performs the same create, invoke and remove sequence as the plain branch,
                // but under the helper and with the locator. Because the action returns Object,
                // the result is cast back to the collection type.
                return (Collection<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {@Override public Object run() throws Exception {
                    ScoreboardAPIInterface home = getHome().create();
                    try {
                        return home.getScoreboardFavorites();
                    } finally {
                        // remove runs even when the remote call throws, so the created bean is
                        // released before the exception reaches the outer catch.
                        home.remove();
                    }
                }});
            } else {
                ScoreboardAPIInterface home = getHome().create();
                try {
                    return home.getScoreboardFavorites();
                } finally {
                    home.remove();
                }
            }
        } catch (final Exception e) {
            // Every Exception ends up here, including AlraNoException thrown by the in-core
            // delegate and ServiceLocatorException thrown by getHome, and the factory method
            // converts it.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    @Override
    public Scoreboard getScoreboardByFavoriteId(final ID<POType.Favorite> id) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ScoreboardAPIDelegate delegate = Registry.getInstance().getEjbCore("ScoreboardAPICore", ScoreboardAPIDelegate.class);
                return delegate.getScoreboardByFavoriteId(id);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (Scoreboard) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {@Override public Object run() throws Exception {
                    ScoreboardAPIInterface home = getHome().create();
                    try {
                        return home.getScoreboardByFavoriteId(id);
                    } finally {
                        home.remove();
                    }
                }});
            } else {
                ScoreboardAPIInterface home = getHome().create();
                try {
                    return home.getScoreboardByFavoriteId(id);
                } finally {
                    home.remove();
                }
            }
        } catch (final Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    @Override
    public String getScoreboardContent(final ID<POType.Favorite> id, final HttpRequestModel request) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ScoreboardAPIDelegate delegate = Registry.getInstance().getEjbCore("ScoreboardAPICore", ScoreboardAPIDelegate.class);
                return delegate.getScoreboardContent(id, request);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {@Override public Object run() throws Exception {
                    ScoreboardAPIInterface home = getHome().create();
                    try {
                        return home.getScoreboardContent(id, request);
                    } finally {
                        home.remove();
                    }
                }});
            } else {
                ScoreboardAPIInterface home = getHome().create();
                try {
                    return home.getScoreboardContent(id, request);
                } finally {
                    home.remove();
                }
            }
        } catch (final Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    @Override
    public boolean isScoreboardExposedToCurrentUser(final VersioningContext versioningContext, final ID<POType.Scoreboard> reportId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ScoreboardAPIDelegate delegate = Registry.getInstance().getEjbCore("ScoreboardAPICore", ScoreboardAPIDelegate.class);
                return delegate.isScoreboardExposedToCurrentUser(versioningContext, reportId);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                // The helper returns Object, so the remote boolean comes back as a Boolean and is
                // auto-unboxed by the return on the next line.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {@Override public Object run() throws Exception {
                    ScoreboardAPIInterface home = getHome().create();
                    try {
                        return home.isScoreboardExposedToCurrentUser(versioningContext, reportId);
                    } finally {
                        home.remove();
                    }
                }});
                return objValue;
            } else {
                ScoreboardAPIInterface home = getHome().create();
                try {
                    return home.isScoreboardExposedToCurrentUser(versioningContext, reportId);
                } finally {
                    home.remove();
                }
            }
        } catch (final Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    @Override
    public String getScoreboardContent(final Reference<POType.Scoreboard> reference, final ID<POType.Snapshot> snapshot, final HttpRequestModel requestModel) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ScoreboardAPIDelegate delegate = Registry.getInstance().getEjbCore("ScoreboardAPICore", ScoreboardAPIDelegate.class);
                return delegate.getScoreboardContent(reference, snapshot, requestModel);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {@Override public Object run() throws Exception {
                    ScoreboardAPIInterface home = getHome().create();
                    try {
                        return home.getScoreboardContent(reference, snapshot, requestModel);
                    } finally {
                        home.remove();
                    }
                }});
            } else {
                ScoreboardAPIInterface home = getHome().create();
                try {
                    return home.getScoreboardContent(reference, snapshot, requestModel);
                } finally {
                    home.remove();
                }
            }
        } catch (final Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

}
