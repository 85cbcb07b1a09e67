/*
 * Answers authorization questions about help viewing and editing, searching on users or roles,
 * viewing instances and tasks, reassigning tasks and executing actions by forwarding each one to
 * one of three back ends. Every public method takes the same route. Inside the core and without
 * forceEjbCall, it calls the object the Registry returns for "AuthorizationAPICore". Otherwise,
 * when the configured platform equals WEBSPHERE61, the remote call runs inside an action handed to
 * WebsphereDelegateHelper. In any other case the remote call is made directly. Each remote call
 * gets the home from getHome, creates a bean, makes one call and removes the bean in a finally
 * block, and any Exception is rethrown through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.api.AuthorizationAPIHome;
import com.alvilin.server.ejb.api.AuthorizationAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Holds only configuration set at construction and keeps no per-call state, so every call repeats
 * the route decision and, on the remote routes, a fresh lookup, create and remove.
 */
public class AuthorizationAPIDelegateDefault implements AuthorizationAPIDelegate {
    /**
     * JNDI provider URL. When it is non-null, getHome ignores the locator and builds its own
     * InitialContext aimed at this URL.
     */
    private String providerUrl;
    /**
     * Used by getHome only when providerUrl is null, with ServiceLocator.getDefaultInstance()
     * taking its place if this is null too. It is also passed to WebsphereDelegateHelper on the
     * WEBSPHERE61 route, even when null.
     */
    private ServiceLocator locator;
    /**
     * When true, the in-core shortcut is skipped, so calls reach the remote bean even from inside
     * the core. Constructors that do not take it leave it false.
     */
    private boolean forceEjbCall;

    /**
     * With neither URL nor locator, remote calls resolve the home through the default
     * ServiceLocator instance and the in-core shortcut stays enabled.
     */
    public AuthorizationAPIDelegateDefault() {
    }

    /**
     * Remote calls look the home up directly at this URL. Passing null here leaves the object
     * behaving like the no-argument constructor.
     */
    public AuthorizationAPIDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    /**
     * Remote calls go through this locator. A null value is not rejected; the default instance is
     * substituted at lookup time.
     */
    public AuthorizationAPIDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Sets no locator, so the WEBSPHERE61 route hands a null locator to the helper.
     */
    public AuthorizationAPIDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Because no providerUrl is set, getHome always goes through the locator path for objects
     * built here.
     */
    public AuthorizationAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    // Looks up the home directly at the provider URL if one was given, otherwise through the service locator
    protected AuthorizationAPIHome getHome() throws ServiceLocatorException {
        // The try spans both lookup paths so a NamingException from either one leaves as a
        // ServiceLocatorException. A ServiceLocatorException raised by the locator itself passes
        // through unchanged.
        try {
            // The URL takes precedence. Since each constructor sets at most one of providerUrl and
            // locator, only one of the two paths is reachable for a given object.
            if (providerUrl != null) {
                // Only PROVIDER_URL is put in the environment; other JNDI settings come from the
                // usual defaults such as jndi.properties or system properties. A new context is
                // built on every call and nothing is cached.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                // narrow is used instead of a plain cast because a remote lookup over RMI-IIOP can
                // return a stub that only narrow converts to the home interface.
                return (AuthorizationAPIHome) PortableRemoteObject.narrow(ctx.lookup("ejb/AuthorizationAPI"), AuthorizationAPIHome.class);
            } else {
                // This local shadows the field, so the field is never modified. The default
                // instance is resolved again on each lookup.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                // The narrowed home goes through locator.proxyEJBHome, and the object that call
                // returns is what callers get, not the raw narrowed home.
                return locator.proxyEJBHome((AuthorizationAPIHome) PortableRemoteObject.narrow(locator.lookup("ejb/AuthorizationAPI"), AuthorizationAPIHome.class));
            }
        } catch (NamingException e) {
            // The original NamingException is kept as the cause, so callers see the JNDI reason
            // inside the ServiceLocatorException.
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * The parameter is final because the anonymous action below captures it. As an example of a
     * full path: with forceEjbCall false inside the core, the call goes to the registry object and
     * no JNDI, create or remove happens.
     */
    public boolean processHelp_canView(final BigDecimal userId)
            throws BusinessDelegateException, AlraNoException {
        try {
            // Both conditions are evaluated on every call. If forceEjbCall is true, the in-core
            // test no longer matters and control falls to the platform check.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).processHelp_canView(userId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // The remote call is wrapped as a PrivilegedExceptionAction and handed, together
                // with the locator field, to WebsphereDelegateHelper. Whatever object comes back
                // is cast to Boolean.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // getHome() runs inside the action, so the lookup, like the create and the
                        // call, happens within whatever the helper does around run().
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.processHelp_canView(userId);
                            return boo;
                        } finally {
                            // remove() runs whether the call returned or threw, so no bean created
                            // here outlives the call. If remove itself throws, that exception
                            // replaces the call's result or error.
                            home.remove();
                        }
                    }

                });
                // Returning the Boolean from a boolean method unboxes it. A null result would
                // throw NullPointerException, which the catch below wraps like any other failure.
                return objValue;
            } else {
                // This is the route for any platform other than WEBSPHERE61: the same create, call
                // and remove sequence, made on the current thread without the helper.
                AuthorizationAPIInterface home = getHome().create();
                try {
                    return home.processHelp_canView(userId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            // Catching Exception sends lookup, create, call and remove failures from all three
            // routes, checked or unchecked, through one conversion point.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Follows the same three-way route as processHelp_canView, forwarding the edit check with the
     * user id unchanged.
     */
    public boolean processHelp_canEdit(final BigDecimal userId)
            throws BusinessDelegateException, AlraNoException {
        try {
            // In-core callers with forceEjbCall false never touch getHome, so a missing JNDI setup
            // only matters on the two remote routes.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).processHelp_canEdit(userId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // The cast to Boolean happens on the helper's return value. A result of any other
                // type throws ClassCastException here, inside the try, and is wrapped.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.processHelp_canEdit(userId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // The remote interface's result is returned straight from inside the try; the
                    // finally block still removes the bean before the value reaches the caller.
                    return home.processHelp_canEdit(userId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            // Because the cause is converted here, callers of processHelp_canEdit receive a
            // BusinessDelegateException instead of raw remote or naming exceptions.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Forwards the single target user id unchanged on every route. No null check is made here, so
     * null handling is left to the target.
     */
    public boolean canSearchOnUser(final BigDecimal userToSearchId)
            throws BusinessDelegateException, AlraNoException {
        try {
            // valueOfFromProperty is only called when the in-core branch is not taken, and it is
            // called again on each invocation.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canSearchOnUser(userToSearchId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            // run() returns Object, so this Boolean travels back through the
                            // helper as an Object and is cast back in the enclosing method.
                            Boolean boo = home.canSearchOnUser(userToSearchId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // One remote round trip per call: for example, checking three users one at a
                    // time costs three creates, three calls and three removes.
                    return home.canSearchOnUser(userToSearchId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Collection variant: the whole collection is passed in a single call on each route. For
     * example, 50 ids cost one create, one canSearchOnUsers call and one remove, not 50.
     */
    public boolean canSearchOnUsers(final Collection<BigDecimal> searchUserIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canSearchOnUsers(searchUserIds);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // The collection reference is captured by the action and passed as is. It is not
                // copied here, so changes made to it before run() executes would be seen by the
                // call.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canSearchOnUsers(searchUserIds);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // The collection is handed over as the caller supplied it; an empty or null
                    // collection is not special-cased here.
                    return home.canSearchOnUsers(searchUserIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Role counterpart of canSearchOnUser, forwarding the role id unchanged on all three routes.
     */
    public boolean canSearchOnRole(final BigDecimal roleId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canSearchOnRole(roleId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // The helper receives the locator field, not the locator getHome actually
                // resolves, so with a null field it gets null even though getHome falls back to
                // the default instance.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canSearchOnRole(roleId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // The result of canSearchOnRole is returned directly without unboxing, since
                    // the interface call already yields the value the method returns.
                    return home.canSearchOnRole(roleId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Sends all role ids in one remote call, so one bean create and one remove per invocation
     * regardless of how many ids are given.
     */
    public boolean canSearchOnRoles(final Collection<BigDecimal> searchRoleIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canSearchOnRoles(searchRoleIds);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canSearchOnRoles(searchRoleIds);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                // Unboxed on return, so a null Boolean from the helper surfaces as a wrapped
                // NullPointerException instead of false.
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    return home.canSearchOnRoles(searchRoleIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Checks a single instance id. It uses the same routing and wrapping as the other single-id
     * checks, with no caching of earlier answers.
     */
    public boolean canViewInstance(final BigDecimal instanceId)
            throws BusinessDelegateException, AlraNoException {
        try {
            // A call from inside the core keeps running on the calling thread and uses the
            // registry object, which must expose canViewInstance for this line to compile.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canViewInstance(instanceId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canViewInstance(instanceId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    return home.canViewInstance(instanceId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Batch form of canViewInstance that returns a single boolean for the whole collection,
     * computed by the target in one call.
     */
    public boolean canViewInstances(final Collection<BigDecimal> instanceIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canViewInstances(instanceIds);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canViewInstances(instanceIds);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // As in the other methods, the return inside try runs before the finally, so
                    // the bean is removed after the answer is obtained but before it reaches the
                    // caller.
                    return home.canViewInstances(instanceIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Single task check using the same create, call and remove sequence per invocation on the
     * remote routes.
     */
    public boolean canViewTask(final BigDecimal taskId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canViewTask(taskId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            // Boxing the target's answer into a Boolean lets it pass through
                            // run(), which can only return an Object.
                            Boolean boo = home.canViewTask(taskId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    return home.canViewTask(taskId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Batch task check. The collection is forwarded whole, and the answer is whatever single
     * boolean the target computes for it.
     */
    public boolean canViewTasks(final Collection<BigDecimal> taskIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canViewTasks(taskIds);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canViewTasks(taskIds);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // No bean is reused between calls; each invocation of canViewTasks opens its
                    // own create and remove pair.
                    return home.canViewTasks(taskIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The target user comes first and the task second, and that order is kept on all three routes.
     * Swapping the arguments would compile, since both are BigDecimal, but would ask a different
     * question.
     */
    public boolean canReassignToUser(final BigDecimal toUserId, final BigDecimal taskId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canReassignToUser(toUserId, taskId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // Both parameters are final so the anonymous action can read them; the action
                // captures toUserId and taskId, not copies made at construction.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canReassignToUser(toUserId, taskId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // Forwards both ids in one remote call, so checking one reassignment costs one
                    // create and one remove.
                    return home.canReassignToUser(toUserId, taskId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Collection form of canReassignToUser: one target user against many task ids, sent as a
     * single call returning one boolean.
     */
    public boolean canReassignsToUser(final BigDecimal toUserId, final Collection<BigDecimal> taskIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canReassignsToUser(toUserId, taskIds);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canReassignsToUser(toUserId, taskIds);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // User id first, then the task collection, matching the parameter order of
                    // this method.
                    return home.canReassignsToUser(toUserId, taskIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Role counterpart of canReassignToUser, keeping the role id first and the task id second on
     * every route.
     */
    public boolean canReassignToRole(final BigDecimal toRoleId, final BigDecimal taskId)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canReassignToRole(toRoleId, taskId);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canReassignToRole(toRoleId, taskId);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // Both BigDecimal ids travel unchanged, so their scale and precision reach the
                    // target exactly as the caller passed them.
                    return home.canReassignToRole(toRoleId, taskId);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * One role against many task ids in a single call, returning one boolean for the whole batch.
     */
    public boolean canReassignsToRole(final BigDecimal toRoleId, final Collection<BigDecimal> taskIds)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canReassignsToRole(toRoleId, taskIds);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canReassignsToRole(toRoleId, taskIds);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // The answer is the target's single boolean for the whole collection; no
                    // per-task result is available through this method.
                    return home.canReassignsToRole(toRoleId, taskIds);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * action is a primitive int and data an untyped Object. Both pass through unchanged, and the
     * meaning of each action code is left to the target.
     */
    public boolean canExecuteAction(final int action, final Object data)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canExecuteAction(action, data);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // The int is captured by value in the action, while data is captured by reference.
                // On the remote routes data has to be something the EJB call can transfer.
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canExecuteAction(action, data);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    return home.canExecuteAction(action, data);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Collection form of canExecuteAction. One action code is applied to every element of the raw
     * Collection, and the target returns a single boolean.
     */
    public boolean canExecutesAction(final int action, final Collection datas)
            throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canExecutesAction(action, datas);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Boolean boo = home.canExecutesAction(action, datas);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
                // Unboxed like the other boolean methods, so a null result cannot be returned as
                // false here.
                return objValue;
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    return home.canExecutesAction(action, datas);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Unlike the boolean checks, this returns a Set of BigDecimal. There is no unboxing, so a null
     * set from any route is returned as null instead of failing.
     */
    public Set<BigDecimal> canExecuteActionBulk(final int action, final Collection datas) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
                return Registry.getInstance().getEjbCore("AuthorizationAPICore", AuthorizationAPIDelegate.class).canExecuteActionBulk(action, datas);
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(com.alvilin.utility.ApplicationServerPlatform.valueOfFromProperty())) {
                // The helper's result is returned straight through a cast to Set<BigDecimal>. Only
                // the Set type is checked at runtime; the element type is not.
                return (Set<BigDecimal>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        AuthorizationAPIInterface home = getHome().create();
                        try {
                            Set<BigDecimal> boo = home.canExecuteActionBulk(action, datas);
                            return boo;
                        } finally {
                            home.remove();
                        }
                    }

                });
            } else {
                AuthorizationAPIInterface home = getHome().create();
                try {
                    // The set comes back from the remote call and is returned to the caller after
                    // the finally block has removed the bean.
                    return home.canExecuteActionBulk(action, datas);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            // Same conversion as the boolean methods, so callers handle failures of the bulk check
            // the same way.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

}
