/*
 * Routes the two user-status calls by the same rules on every call. Inside the core with no forced
 * remote call, it uses the Registry's "UserStatusServicesCore" object. Under WebSphere 6.1 it
 * wraps the remote call in WebsphereDelegateHelper. Otherwise it calls the remote bean directly.
 * Each remote call gets the home from getHome, creates a bean, makes one call and removes the bean
 * in finally, so no bean is reused between calls. Every exception is rethrown in the form that
 * asBusinessDelegateException returns.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.userstatus.BranchActivitySummary;
import com.alvilin.server.ejb.userstatus.UserStatusServices;
import com.alvilin.utility.ApplicationServerPlatform;

import java.util.Hashtable;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class UserStatusServicesDelegateDefault
        implements UserStatusServicesDelegate
{
    /**
     * When non-null, getHome looks up the home through its own InitialContext built on this URL.
     */
    private String providerUrl;

    /**
     * Null unless a locator constructor set it; getHome then falls back to
     * ServiceLocator.getDefaultInstance().
     */
    private ServiceLocator locator;

    /**
     * Defaults to false; when true, calls made inside the core still take a remote route.
     */
    private boolean forceEjbCall = false;

    public UserStatusServicesDelegateDefault()
    {
        super();
    }

    public UserStatusServicesDelegateDefault(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }

    public UserStatusServicesDelegateDefault(ServiceLocator locator)
    {
        this.locator = locator;
    }

    public UserStatusServicesDelegateDefault(String providerUrl, boolean forceEjbCall)
    {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public UserStatusServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * No caching: each call repeats the lookup of "ejb/UserStatusServices". A NamingException is
     * wrapped in ServiceLocatorException; a failing narrow propagates as thrown.
     */
    protected com.alvilin.server.ejb.userstatus.UserStatusServicesHome getHome() throws ServiceLocatorException
    {
        try
        {
            if (providerUrl != null)
            {
                // use a one-off contact URL if provided
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(javax.naming.Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (com.alvilin.server.ejb.userstatus.UserStatusServicesHome)
                        PortableRemoteObject.narrow(ctx.lookup("ejb/UserStatusServices"),
                                com.alvilin.server.ejb.userstatus.UserStatusServicesHome.class);
            }
            else
            {
                // use the service locator (and default contact URL) otherwise
                ServiceLocator locator = (this.locator != null) ? this.locator : ServiceLocator.getDefaultInstance();
                return
                        locator.proxyEJBHome((com.alvilin.server.ejb.userstatus.UserStatusServicesHome)
                                PortableRemoteObject.narrow(locator.lookup("ejb/UserStatusServices"),
                                        com.alvilin.server.ejb.userstatus.UserStatusServicesHome.class));
            }
        }
        catch (NamingException e)
        {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * All five arguments are passed unchanged to whichever route is chosen; they are final so the
     * anonymous action can capture them.
     */
    public Pair<EventSequence, EventSequence> setClientActivityStatus(final String clientUUID, final ID<POType.Branch> branchId, final boolean tip, final Set<ID> editing, final Set<ID> viewingOnly) throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Both conditions must hold: for example, inside the core with forceEjbCall true,
            // control falls through to the platform check.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("UserStatusServicesCore", UserStatusServicesDelegate.class).setClientActivityStatus(clientUUID, branchId, tip, editing, viewingOnly);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The helper returns Object, so the result is cast back to the Pair type without a
                // generic check.
                return (Pair<EventSequence, EventSequence>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        UserStatusServices home = getHome().create();
                        try {
                            return home.setClientActivityStatus(clientUUID, branchId, tip, editing, viewingOnly);
                        } finally {
                            // Runs whether or not setClientActivityStatus throws, so the bean is
                            // always removed after a call.
                            home.remove();
                        }
                    }
                });
            }
            else
            {
                // create() precedes the try, so a failure in create skips remove().
                UserStatusServices home = getHome().create();
                try {
                    return home.setClientActivityStatus(clientUUID, branchId, tip, editing, viewingOnly);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same dispatch as setClientActivityStatus; only the branch id is forwarded.
     */
    public BranchActivitySummary getBranchActivitySummary(final ID<POType.Branch> branchId) throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("UserStatusServicesCore", UserStatusServicesDelegate.class).getBranchActivitySummary(branchId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Cast back from the Object that the WebSphere helper returns.
                return (BranchActivitySummary) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        UserStatusServices home = getHome().create();
                        try {
                            return home.getBranchActivitySummary(branchId);
                        } finally {
                            home.remove();
                        }
                    }
                });
            }
            else
            {
                UserStatusServices home = getHome().create();
                try {
                    return home.getBranchActivitySummary(branchId);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e)
        {
            // Failures from lookup, create, the call or remove all end up here.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

}
