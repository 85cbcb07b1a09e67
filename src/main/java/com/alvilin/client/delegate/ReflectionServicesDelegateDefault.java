/*
 * Routes reflection queries either straight to an in-process core object or through a remote
 * ReflectionServices EJB. The queries cover class metadata, assignability, array checks,
 * reflective invocation, jar and class listing, and a managed-asset URL test. Each public method
 * first checks TWEnvironment.isInsideCore() together with the forceEjbCall flag. The in-process
 * path asks Registry for the ReflectionServicesCore object. The remote path gets a home from
 * getHome(), creates a bean, makes one call and removes the bean in a finally block, and on the
 * WEBSPHERE61 platform these steps run inside a PrivilegedExceptionAction handed to
 * WebsphereDelegateHelper with the locator field. Every exception on any path is converted into a
 * BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.reflection.ReflectionServices;
import com.alvilin.server.ejb.reflection.ReflectionServicesHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This is the delegate for ReflectionServices, and the remote and embedded implementations.
 */
public class ReflectionServicesDelegateDefault implements ReflectionServicesDelegate {

    /**
     * JNDI provider URL; when it is non-null, getHome() builds its own InitialContext from it and
     * ignores the locator. Only the String constructors set it.
     */
    private String providerUrl;
    /**
     * Locator used by getHome() when providerUrl is null; if this is null too, the default
     * ServiceLocator is used instead. It is also passed unchanged to WebsphereDelegateHelper, so
     * it is null there whenever a String constructor was used.
     */
    private ServiceLocator locator;
    /**
     * When true, calls go through the remote bean even inside the core; it stays false unless a
     * two-argument constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves providerUrl and locator null, so getHome() falls back to
     * ServiceLocator.getDefaultInstance() and the in-process shortcut stays available.
     */
    public ReflectionServicesDelegateDefault() {
    }

    public ReflectionServicesDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public ReflectionServicesDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Like the one-argument form, but passing true sends every call through the remote bean even
     * when isInsideCore() is true.
     */
    public ReflectionServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public ReflectionServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Called again for every remote call, so each call repeats the JNDI lookup; this class keeps
     * no reference to the home between calls.
     */
    protected ReflectionServicesHome getHome() throws ServiceLocatorException {
        try {
            // Provider-URL path: a new context with only PROVIDER_URL set, and the narrowed home
            // is returned without the locator's proxyEJBHome wrapping.
            if (providerUrl != null) {
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (ReflectionServicesHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ReflectionServices"), ReflectionServicesHome.class);
            } else {
                // The local variable shadows the field, so the default instance is used for this
                // lookup without being stored back into this.locator.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                // The looked-up object is narrowed to ReflectionServicesHome first, and the
                // locator then wraps that home with proxyEJBHome before it is returned.
                return locator.proxyEJBHome((ReflectionServicesHome) PortableRemoteObject.narrow(locator.lookup("ejb/ReflectionServices"), ReflectionServicesHome.class));
            }
        } catch (NamingException e) {
            // Lookup failures leave as ServiceLocatorException; the public methods catch that
            // along with every other exception and convert it.
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns the class metadata as a String; the WEBSPHERE61 branch casts the action's Object
     * result back to String.
     */
    public String getClassMetaData(final VersioningContext context, final String className) throws BusinessDelegateException, AlraNoException {
        try {
            // Both conditions must hold for the in-process shortcut; running outside the core, or
            // forceEjbCall being true, takes the remote branch.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                // The core object is fetched from Registry under the name ReflectionServicesCore
                // and typed as ReflectionServicesDelegate, so the same method is called on it with
                // the same arguments.
                return Registry.getInstance().getEjbCore("ReflectionServicesCore", ReflectionServicesDelegate.class).getClassMetaData(context, className);
            } else {
                // The platform is read from a property on every call, so a change to it affects
                // later calls without rebuilding the delegate.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    // getHome(), create() and remove() all run inside run(), so the lookup and the
                    // bean's whole life happen within whatever context the helper sets up.
                    return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            // A new bean is created for each call and is never reused across
                            // calls.
                            ReflectionServices home = getHome().create();
                            try {
                                return home.getClassMetaData(context, className);
                            } finally {
                                // remove() runs whether the call returned or threw, so the bean
                                // created for this call does not outlive it.
                                home.remove();
                            }
                        }
                    });
                } else {
                    ReflectionServices home = getHome().create();
                    try {
                        return home.getClassMetaData(context, className);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Catches Exception from every branch, including ServiceLocatorException from
            // getHome() and anything the helper throws, so callers see failures only as what
            // asBusinessDelegateException returns.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Asks whether the second named type can be assigned to the first, using the same in-process
     * or remote routing as getClassMetaData.
     */
    public boolean isAssignableFrom(final VersioningContext context, final String potentialSuperClassOrInterfaceName, final String potentialSubClassOrImplementationName)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReflectionServicesCore", ReflectionServicesDelegate.class).isAssignableFrom(context, potentialSuperClassOrInterfaceName, potentialSubClassOrImplementationName);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    // The bean's primitive boolean is boxed into the action's Object result and
                    // cast back to Boolean here.
                    Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReflectionServices home = getHome().create();
                            try {
                                return home.isAssignableFrom(context, potentialSuperClassOrInterfaceName, potentialSubClassOrImplementationName);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                    // Unboxing happens inside the try block, so any exception it raises reaches
                    // the same catch as the remote call.
                    return objValue;
                } else {
                    ReflectionServices home = getHome().create();
                    try {
                        return home.isAssignableFrom(context, potentialSuperClassOrInterfaceName, potentialSubClassOrImplementationName);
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
     * Checks whether the named type is an array, with the same three-way routing and the same
     * Boolean round trip as isAssignableFrom.
     */
    public boolean isArray(final VersioningContext context, final String type)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReflectionServicesCore", ReflectionServicesDelegate.class).isArray(context, type);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReflectionServices home = getHome().create();
                            try {
                                return home.isArray(context, type);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                    return objValue;
                } else {
                    ReflectionServices home = getHome().create();
                    try {
                        return home.isArray(context, type);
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
     * Calls methodName on className with the given parameter types and values and returns the
     * result as a plain Object; parameterTypes and parameters pass through unchanged on every
     * path.
     */
    public Object invoke(final VersioningContext context, final String className, final String methodName, final Class[] parameterTypes, final Object[] parameters) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReflectionServicesCore", ReflectionServicesDelegate.class).invoke(context, className, methodName, parameterTypes, parameters);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    // No cast is needed here because the action already returns the Object that
                    // this method returns.
                    return WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReflectionServices home = getHome().create();
                            try {
                                return home.invoke(context, className, methodName, parameterTypes, parameters);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    ReflectionServices home = getHome().create();
                    try {
                        return home.invoke(context, className, methodName, parameterTypes, parameters);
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
     * The annotation covers the unchecked cast from the action's Object result to Map<String,
     * List<String>> in the WEBSPHERE61 branch.
     */
    @SuppressWarnings(value = {"unchecked"})
    public Map<String, List<String>> getJarsAndClasses(final VersioningContext context)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ReflectionServicesCore", ReflectionServicesDelegate.class).getJarsAndClasses(context);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    return (Map<String, List<String>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReflectionServices home = getHome().create();
                            try {
                                return home.getJarsAndClasses(context);
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    ReflectionServices home = getHome().create();
                    try {
                        return home.getJarsAndClasses(context);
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
     * Returns nothing, so a failed test is reported only through an exception, which becomes a
     * BusinessDelegateException like everywhere else.
     */
    public void testManagedAssetURL(final VersioningContext context, final String resourceName) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("ReflectionServicesCore", ReflectionServicesDelegate.class).testManagedAssetURL(context, resourceName);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ReflectionServices home = getHome().create();
                            try {
                                home.testManagedAssetURL(context, resourceName);
                                // run() must return an Object, so it returns null after the void
                                // call, and the helper's result is not used.
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    ReflectionServices home = getHome().create();
                    try {
                        home.testManagedAssetURL(context, resourceName);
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
