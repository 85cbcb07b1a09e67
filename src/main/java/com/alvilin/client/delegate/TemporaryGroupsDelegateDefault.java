/*
 * Forwards temporary user-group creation and deletion along one of three routes, chosen on each
 * call: an in-process core object from the Registry when running inside the core and no remote
 * call is forced, or the remote bean run through WebsphereDelegateHelper when the platform
 * property names WebSphere 6.1, or the remote bean called directly otherwise. Both remote routes
 * get the home from getHome, create a bean, make one call and remove the bean in a finally block.
 * The fields are set only by the constructors and decide how the home is found and whether the
 * in-process route may be used.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.security.TemporaryGroups;
import com.alvilin.utility.ApplicationServerPlatform;

import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TemporaryGroupsDelegateDefault
        implements TemporaryGroupsDelegate
{
    /**
     * JNDI provider URL; when non-null, getHome builds its own InitialContext from it and ignores
     * any locator.
     */
    private String providerUrl;

    /**
     * Used by getHome when no URL is set, and passed as-is to WebsphereDelegateHelper; null unless
     * a locator constructor supplied it.
     */
    private ServiceLocator locator;

    /**
     * When true, the in-process core route is skipped even inside the core, so every call goes to
     * the remote bean.
     */
    private boolean forceEjbCall = false;

    /**
     * Leaves URL and locator null, so getHome falls back to ServiceLocator.getDefaultInstance().
     */
    public TemporaryGroupsDelegateDefault()
    {
        super();
    }

    public TemporaryGroupsDelegateDefault(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }

    public TemporaryGroupsDelegateDefault(ServiceLocator locator)
    {
        this.locator = locator;
    }

    public TemporaryGroupsDelegateDefault(String providerUrl, boolean forceEjbCall)
    {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public TemporaryGroupsDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Looks up "ejb/TemporaryGroups" afresh on every call, with no caching. With a URL, a new
     * InitialContext is made each time. Otherwise the configured or default locator does the
     * lookup, and proxyEJBHome wraps the narrowed home. NamingException becomes
     * ServiceLocatorException; other exceptions pass through unchanged.
     */
    protected com.alvilin.server.ejb.security.TemporaryGroupsHome getHome() throws ServiceLocatorException
    {
        try
        {
            if (providerUrl != null)
            {
                // use a one-off contact URL if provided
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(javax.naming.Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (com.alvilin.server.ejb.security.TemporaryGroupsHome)
                        PortableRemoteObject.narrow(ctx.lookup("ejb/TemporaryGroups"),
                                com.alvilin.server.ejb.security.TemporaryGroupsHome.class);
            }
            else
            {
                // use the service locator (and default contact URL) otherwise
                ServiceLocator locator = (this.locator != null) ? this.locator : ServiceLocator.getDefaultInstance();
                return
                        locator.proxyEJBHome((com.alvilin.server.ejb.security.TemporaryGroupsHome)
                                PortableRemoteObject.narrow(locator.lookup("ejb/TemporaryGroups"),
                                        com.alvilin.server.ejb.security.TemporaryGroupsHome.class));
            }
        }
        catch (NamingException e)
        {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns the UserGroup that the chosen route gives back for userGroup and the userIds list.
     */
    public UserGroup createTemporaryGroup(final UserGroup userGroup, final List<Object> userIds) throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // forceEjbCall overrides the inside-core check: a delegate built with (url, true)
            // inside the core still goes remote.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("TemporaryGroupsCore", TemporaryGroupsDelegate.class).createTemporaryGroup(userGroup, userIds);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The action runs the same create/call/remove sequence as the direct route, and
                // its Object result is cast back to UserGroup. The parameters are final so the
                // anonymous class can capture them.
                return (UserGroup) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TemporaryGroups home = getHome().create();
                        try {
                            return home.createTemporaryGroup(userGroup, userIds);
                        } finally {
                            // Removing in finally releases the bean even when the call throws.
                            home.remove();
                        }
                    }
                });
            }
            else
            {
                // create() sits outside the try, so remove() runs only once a bean exists.
                TemporaryGroups home = getHome().create();
                try {
                    return home.createTemporaryGroup(userGroup, userIds);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, including AlraNoException, passes through
            // asBusinessDelegateException, so callers see a single wrapped form.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same three-way dispatch as createTemporaryGroup, but there is no result to return.
     */
    public void deleteTemporaryGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                Registry.getInstance().getEjbCore("TemporaryGroupsCore", TemporaryGroupsDelegate.class).deleteTemporaryGroup(groupId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TemporaryGroups home = getHome().create();
                        try {
                            home.deleteTemporaryGroup(groupId);
                        } finally {
                            home.remove();
                        }
                        // The action must return an Object; the helper's result is ignored by the
                        // caller here.
                        return null;
                    }
                });
            }
            else
            {
                TemporaryGroups home = getHome().create();
                try {
                    home.deleteTemporaryGroup(groupId);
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

}
