/*
 * Carries out the SecurityProviderDelegate operations, each choosing one of three routes on every
 * call. Inside the core, with forceEjbCall false, the call goes straight to the
 * "SecurityProviderCore" object from the Registry. If the platform property reports WEBSPHERE61,
 * the remote call runs as a PrivilegedExceptionAction through WebsphereDelegateHelper with the
 * locator. Otherwise the bean is created from getHome and called directly. getHome resolves the
 * home through a JNDI context built from providerUrl, or else through the configured or default
 * ServiceLocator. Each bean is removed in a finally block after its single call, and every
 * exception is handed to BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.security.SecurityProvider;
import com.alvilin.server.ejb.security.SecurityProviderHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SecurityProviderDelegateDefault implements SecurityProviderDelegate {
    /**
     * When set, it takes priority over locator in getHome; no constructor sets both.
     */
    private String providerUrl;
    private ServiceLocator locator;
    /**
     * Defaults to false; true sends even in-core callers through the remote EJB instead of the
     * Registry core object.
     */
    private boolean forceEjbCall;

    public SecurityProviderDelegateDefault() {
    }

    public SecurityProviderDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public SecurityProviderDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    public SecurityProviderDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public SecurityProviderDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Looks up "ejb/SecurityProvider" on one of two paths and narrows the result to
     * SecurityProviderHome; a fresh lookup is made on every call, so nothing is cached here.
     */
    protected SecurityProviderHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                Hashtable jndiProps = new Hashtable();
                // Only the provider URL is supplied, so the context factory and other JNDI
                // settings come from the default environment.
                jndiProps.put("java.naming.provider.url", providerUrl);

                InitialContext ctx = new InitialContext(jndiProps);

                // PortableRemoteObject.narrow is used instead of a plain cast because a remote
                // home reference may be a stub that needs narrowing.
                return (SecurityProviderHome) PortableRemoteObject.narrow(
                        ctx.lookup("ejb/SecurityProvider"),
                        SecurityProviderHome.class);
            } else {
                ServiceLocator l = locator;

                // A delegate built with no locator and no URL falls back to the process-wide
                // default ServiceLocator.
                if (l == null)
                    l = ServiceLocator.getDefaultInstance();

                // Only this path wraps the home with proxyEJBHome; a home found through
                // providerUrl is returned unwrapped.
                return l.proxyEJBHome(
                        (SecurityProviderHome) PortableRemoteObject.narrow(
                                l.lookup("ejb/SecurityProvider"),
                                SecurityProviderHome.class));
            }
        } catch (NamingException e) {
            // Only naming failures are wrapped here; other runtime exceptions from narrow or the
            // locator propagate as they are.
            throw new ServiceLocatorException(e);
        }
    }

    public ProviderUser saveProviderUser(final ProviderUser user) throws BusinessDelegateException, AlraNoException {
        try {
			// Both conditions must hold, so forceEjbCall can push an in-core caller onto the EJB
			// route.
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
				return Registry.getInstance().getEjbCore(
						"SecurityProviderCore", SecurityProviderDelegate.class).saveProviderUser(user);
			// The platform is read from its property on each call, not at construction time, so a
			// change to that property affects later calls.
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
				return (ProviderUser)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction<Object>() {
			      public Object run() throws Exception {
			        // The qualified this is needed because getHome belongs to the enclosing
			        // delegate, not to the anonymous action.
			        SecurityProvider home = SecurityProviderDelegateDefault.this.getHome().create();
			        try {
			          return home.saveProviderUser(user);
			        } finally {
			          // Removing in finally releases the bean even when saveProviderUser throws;
			          // the exception then still reaches the outer catch.
			          home.remove();
			        } 
			      }
			    });
			// Fallback route for any platform other than WEBSPHERE61 when the call is not served
			// in-core.
			SecurityProvider home = getHome().create();
			try {
				return home.saveProviderUser(user);
			} finally {
				home.remove();
			}
		} catch (Exception e) {
            // The catch takes every Exception, including AlraNoException and
            // ServiceLocatorException, and the helper decides what is thrown to the caller.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Follows the same three routes as saveProviderUser, but with nested if-else blocks, since
     * there is no return value to return early with.
     */
    public void deleteProviderUser(final ID<POType.ProviderUser> userId) throws BusinessDelegateException, AlraNoException {
        try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("SecurityProviderCore", SecurityProviderDelegate.class).deleteProviderUser(userId);
            } else {
            	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
            		WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, (new PrivilegedExceptionAction<Object>() {
						public Object run() throws Exception {
						      SecurityProvider home = SecurityProviderDelegateDefault.this.getHome().create();
						      try {
						        home.deleteProviderUser(userId);
						      } finally {
						        home.remove();
						      } 
						      // PrivilegedExceptionAction must return an Object, so this void call
						      // returns null and the helper's result is ignored.
						      return null;
						    }
					}));
	            } else {
	            	SecurityProvider home = getHome().create();
	            	try {
	            		home.deleteProviderUser(userId);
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
     * Same routing as saveProviderUser, with the helper's Object result cast back to ProviderUser
     * on the WebSphere route.
     */
    public ProviderUser getProviderUser(final ID<POType.ProviderUser> userId) throws BusinessDelegateException, AlraNoException {
        try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
				return Registry.getInstance().getEjbCore(
						"SecurityProviderCore", SecurityProviderDelegate.class).getProviderUser(userId);
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
				return (ProviderUser)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction<Object>() {
			      public Object run() throws Exception {
			        SecurityProvider home = SecurityProviderDelegateDefault.this.getHome().create();
			        try {
			          return home.getProviderUser(userId);
			        } finally {
			          home.remove();
			        } 
			      }
			    });
			SecurityProvider home = getHome().create();
			try {
				return home.getProviderUser(userId);
			} finally {
				home.remove();
			}
		} catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same three-route pattern, looking the user up by name instead of by ID.
     */
    public ProviderUser getProviderUserByName(final String name) throws BusinessDelegateException, AlraNoException {
        try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
				return (Registry.getInstance().getEjbCore(
						"SecurityProviderCore", SecurityProviderDelegate.class))
						.getProviderUserByName(name);
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
				return (ProviderUser)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction<Object>() {
			      public Object run() throws Exception {
			        SecurityProvider home = SecurityProviderDelegateDefault.this.getHome().create();
			        try {
			          return home.getProviderUserByName(name);
			        } finally {
			          home.remove();
			        } 
			      }
			    });
			SecurityProvider home = getHome().create();
			try {
				return home.getProviderUserByName(name);
			} finally {
				home.remove();
			}
		} catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The warning suppression covers the cast of the helper's Object result to the raw List type
     * on the WebSphere route.
     */
    @SuppressWarnings("unchecked")
    public List<ProviderUser> listProviderUsersWithFilter(final String filter) throws BusinessDelegateException, AlraNoException {
        try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
				return (Registry.getInstance().getEjbCore(
						"SecurityProviderCore", SecurityProviderDelegate.class))
						.listProviderUsersWithFilter(filter);
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
				return (List)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction<Object>() {
			      public Object run() throws Exception {
			        SecurityProvider home = SecurityProviderDelegateDefault.this.getHome().create();
			        try {
			          return home.listProviderUsersWithFilter(filter);
			        } finally {
			          home.remove();
			        } 
			      }
			    });
			SecurityProvider home = getHome().create();
			try {
				return home.listProviderUsersWithFilter(filter);
			} finally {
				home.remove();
			}
		} catch (Exception e) {
            // Every failure, on any of the three routes, leaves this method through the same
            // conversion.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
