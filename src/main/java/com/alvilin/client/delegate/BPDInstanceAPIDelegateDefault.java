/*
 * Implements the instance operations by routing each call one of three ways, chosen afresh on
 * every call. Inside the core, unless forceEjbCall is set, the call goes straight to the object
 * Registry.getEjbCore returns for BPDInstanceAPICore. On the WEBSPHERE61 platform the remote call
 * runs inside WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive through a
 * PrivilegedExceptionAction; elsewhere it runs directly. Both remote routes get the home from
 * getHome, create a bean, make one call and remove the bean in a finally block. Every route
 * funnels exceptions into BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.api.BPDInstanceAPIHome;
import com.alvilin.server.ejb.api.BPDInstanceAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class BPDInstanceAPIDelegateDefault implements BPDInstanceAPIDelegate {


    /**
     * When non-null, getHome builds its own InitialContext against this URL and ignores locator.
     */
    private String providerUrl;
    /**
     * getHome uses this locator when providerUrl is null, falling back to
     * ServiceLocator.getDefaultInstance() when this is null too. It is also passed as given to the
     * WebSphere helper, null included.
     */
    private ServiceLocator locator;
    /**
     * When true, even code inside the core skips the Registry shortcut and goes through a remote
     * bean; it is false unless a constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves all three fields unset, so lookups use the default ServiceLocator and the in-core
     * shortcut stays enabled.
     */
    public BPDInstanceAPIDelegateDefault() {
    }

    /**
     * Fields are set only in constructors, so one delegate keeps one lookup route for its
     * lifetime; no constructor sets both providerUrl and locator.
     */
    public BPDInstanceAPIDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public BPDInstanceAPIDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Same as the providerUrl constructor, but it can force the remote route even inside the core.
     */
    public BPDInstanceAPIDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public BPDInstanceAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Resolves the home under the JNDI name ejb/BPDInstanceAPI anew on each call, with no caching.
     * A provider URL takes precedence: a fresh InitialContext holding only PROVIDER_URL is used,
     * and the narrowed home is returned as is. Otherwise the locator's lookup result is narrowed
     * and then wrapped by proxyEJBHome. Only NamingException is converted here; other runtime
     * failures pass through.
     */
    protected BPDInstanceAPIHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                // PortableRemoteObject.narrow is used because an RMI-IIOP lookup result may be a
                // stub that a plain cast cannot convert to the home type.
                return (BPDInstanceAPIHome) PortableRemoteObject.narrow(ctx.lookup("ejb/BPDInstanceAPI"), BPDInstanceAPIHome.class);
            } else {
                // A locator given to a constructor wins over the default instance, and
                // proxyEJBHome is applied only on this route.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                return locator.proxyEJBHome((BPDInstanceAPIHome) PortableRemoteObject.narrow(locator.lookup("ejb/BPDInstanceAPI"), BPDInstanceAPIHome.class));
            }
        } catch (NamingException e) {
            // Wrapping keeps the checked NamingException out of getHome's signature; the delegate
            // methods' catch blocks then pass the ServiceLocatorException to
            // asBusinessDelegateException.
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * All three routes pass instanceIds through unchanged. Any exception, including
     * AlraNoException, is converted by BusinessDelegateException.asBusinessDelegateException.
     */
    public List getBusinessData(final List instanceIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            // In-core shortcut: when isInsideCore() is true and forceEjbCall is false, instanceIds
            // goes to the Registry's BPDInstanceAPICore object with no JNDI lookup or bean
            // lifecycle.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                // The Registry result is typed through BPDInstanceAPIDelegate.class, so this call
                // is checked against this interface rather than the remote one.
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        getBusinessData(instanceIds);
            }else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            // Runs when the WebSphere helper invokes the action. The bean is
                            // created inside run, so the home lookup, create and call all happen
                            // within that invocation.
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();

                                try {
                                    return home.getBusinessData(instanceIds);
                                } finally {
                                    // remove runs even when the business call throws, so each
                                    // created bean is released; an exception from remove would
                                    // replace the call's own exception.
                                    home.remove();
                                }
                            }
                        });
            } else {
                // Plain remote route: the same create, call and remove sequence as the WebSphere
                // branch, but without the helper.
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.getBusinessData(instanceIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the boolean from whichever route ran; the in-core and plain remote routes return it
     * directly with no boxing.
     */
    public boolean abortInstance(final BigDecimal instanceId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        abortInstance(instanceId);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                // run returns Object, so the boolean from abortInstance is boxed to Boolean inside
                // the action and unboxed below. For example, a true result travels through the
                // helper as Boolean.TRUE and comes back as true.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();

                                try {
                                    return home.abortInstance(instanceId);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                 return objValue.booleanValue();
                
            } else {
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.abortInstance(instanceId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            // Any exception from any branch is passed through asBusinessDelegateException,
            // including a ServiceLocatorException from getHome or one thrown by remove.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Takes a raw Collection and passes it unchanged on every route; element types are not checked
     * here.
     */
    public int abortInstances(final Collection instanceIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        abortInstances(instanceIds);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {                
                // The int result takes the same boxing path: a bean result of 2 is returned from
                // run as Integer 2, cast back from Object and unboxed to 2 below.
                Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();

                                try {
                                    return home.abortInstances(instanceIds);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.intValue();
            } else {
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.abortInstances(instanceIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same three-route pattern as abortInstance, differing only in the method called on the core
     * object or bean.
     */
    public boolean suspendInstance(final BigDecimal instanceId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        suspendInstance(instanceId);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();

                                try {
                                    return home.suspendInstance(instanceId);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.booleanValue();
            } else {
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.suspendInstance(instanceId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Collection variant of suspendInstance. The collection is passed unchanged on every route,
     * and the int comes back through Integer boxing on the WebSphere route.
     */
    public int suspendInstances(final Collection instanceIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        suspendInstances(instanceIds);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();
                                try {
                                    return home.suspendInstances(instanceIds);

                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.intValue();
            } else {
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.suspendInstances(instanceIds);

                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same structure again; only the method invoked on the core object or bean changes.
     */
    public boolean resumeInstance(final BigDecimal instanceId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        resumeInstance(instanceId);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();

                                try {
                                    return home.resumeInstance(instanceId);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.booleanValue();

            } else {
                BPDInstanceAPIInterface home = getHome().create();
                try {
                    return home.resumeInstance(instanceId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Mirrors suspendInstances; an empty or null collection is handed on as is, with no local
     * check.
     */
    public int resumeInstances(final Collection instanceIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        resumeInstances(instanceIds);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();
                                try {
                                    return home.resumeInstances(instanceIds);

                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.intValue();

            } else {
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.resumeInstances(instanceIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Both instanceId and dueDate are final so the anonymous action can capture them for the
     * WebSphere route.
     */
    public boolean changeInstanceDueDate(final BigDecimal instanceId, final Calendar dueDate)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        changeInstanceDueDate(instanceId, dueDate);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();

                                try {
                                    return home.changeInstanceDueDate(instanceId, dueDate);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.booleanValue();

            } else {
                BPDInstanceAPIInterface home = getHome().create();
                try {
                    return home.changeInstanceDueDate(instanceId, dueDate);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Collection form of changeInstanceDueDate, taking one dueDate for the whole collection and
     * returning an int on every route.
     */
    public int changeInstancesDueDate(final Collection instanceIds, final Calendar dueDate)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                // As in the other in-core branches, the Registry object returns a primitive
                // directly, so only the WebSphere branch needs the Integer cast.
                return Registry.getInstance().getEjbCore("BPDInstanceAPICore", BPDInstanceAPIDelegate.class).
                        changeInstancesDueDate(instanceIds, dueDate);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                BPDInstanceAPIInterface home = getHome().create();
                                try {
                                    return home.changeInstancesDueDate(instanceIds, dueDate);

                                } finally {
                                    home.remove();
                                }
                            }
                        });
                return objValue.intValue();

            } else {
                BPDInstanceAPIInterface home = getHome().create();

                try {
                    return home.changeInstancesDueDate(instanceIds, dueDate);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
}
