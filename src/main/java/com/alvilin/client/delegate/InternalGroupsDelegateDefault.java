/*
 * Routes each internal-group operation on user groups either to an in-process core object or to
 * the remote InternalGroups session bean. Every public method first checks whether the code runs
 * inside the core and forceEjbCall is false; if so it calls the InternalGroupsCore object from the
 * Registry directly. Otherwise it gets the home through getHome, creates a bean, makes the one
 * call and removes the bean in a finally block. On the WEBSPHERE61 platform that remote sequence
 * runs inside WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive. Every failure is
 * rethrown through BusinessDelegateException.asBusinessDelegateException.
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
import com.alvilin.server.ejb.security.InternalGroups;
import com.alvilin.server.ejb.security.InternalGroupsHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Holds no cached home or bean, so each method call does a fresh lookup and bean create/remove;
 * the three fields are set only by the constructors.
 */
public class InternalGroupsDelegateDefault implements InternalGroupsDelegate {
    /**
     * When non-null, getHome builds its own InitialContext against this URL and ignores locator
     * entirely.
     */
    private String providerUrl = null;
    /**
     * Used by getHome only when providerUrl is null, falling back to
     * ServiceLocator.getDefaultInstance() when this is null; it is also passed unchanged, possibly
     * null, to the WebSphere helper.
     */
    private ServiceLocator locator = null;
    /**
     * When true, the in-core shortcut is skipped and every call goes through the EJB home, even
     * inside the core.
     */
    private boolean forceEjbCall = false;

    /**
     * Leaves all fields unset, so remote calls resolve the home through the default ServiceLocator
     * and no call is forced onto the EJB path.
     */
    public InternalGroupsDelegateDefault() {
    }

    /**
     * Only providerUrl is set, so getHome bypasses the locator and the WebSphere helper receives a
     * null locator.
     */
    public InternalGroupsDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    /**
     * Lookups go through the given locator instead of the default one.
     */
    public InternalGroupsDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Same as the providerUrl constructor, plus a flag that can force the EJB route inside the
     * core.
     */
    public InternalGroupsDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Same as the locator constructor, plus a flag that can force the EJB route inside the core.
     */
    public InternalGroupsDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Resolves the InternalGroupsHome under the JNDI name "ejb/InternalGroups" on each call,
     * narrowing the raw lookup result with PortableRemoteObject as RMI-IIOP requires before the
     * cast.
     */
    protected InternalGroupsHome getHome() throws ServiceLocatorException {
        try {
            // The providerUrl path takes precedence, so an object built with both a URL and a
            // locator is not possible through these constructors.
            if (providerUrl != null) {
                Hashtable<String,String> jndiProps = new Hashtable<String,String>();
                // Only the provider URL is put into the environment; any other JNDI settings come
                // from the platform defaults.
                jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (InternalGroupsHome) PortableRemoteObject.narrow(ctx.lookup("ejb/InternalGroups"), InternalGroupsHome.class);
            } else {
                // The local variable shadows the field so the default locator is picked per call
                // without overwriting this.locator.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                // Unlike the providerUrl path, the narrowed home is passed through proxyEJBHome on
                // the locator before being returned.
                return locator.proxyEJBHome((InternalGroupsHome) PortableRemoteObject.narrow(locator.lookup("ejb/InternalGroups"), InternalGroupsHome.class));
            }
        } catch (NamingException e) {
            // Only NamingException is wrapped here; exceptions of other types from the locator
            // propagate as they are.
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns the UserGroup produced by the core object or by the bean; this class neither
     * inspects nor changes the passed userGroup. For example, with forceEjbCall false inside the
     * core the Registry object's result is returned, while outside the core on WEBSPHERE61 the
     * helper's result is cast back to UserGroup.
     */
    public UserGroup createInternalGroup(final UserGroup userGroup) throws BusinessDelegateException, AlraNoException {
        try {
            // Both conditions must hold for the direct call; forceEjbCall true or running outside
            // the core both lead to the EJB branch below.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                // The Registry is asked for an object of type InternalGroupsDelegate under the
                // name InternalGroupsCore, so the same method signature is called in-process.
                return Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).createInternalGroup(userGroup);
            } else {
                // The platform comes from ApplicationServerPlatform.valueOfFromProperty() and is
                // compared to WEBSPHERE61 on every call, so a change in that value affects the
                // next call.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    // The action type is raw, so run returns Object and the result needs the cast
                    // to UserGroup; the field locator, not the one chosen in getHome, is what the
                    // helper receives.
                    return (UserGroup) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            // The variable named home holds the bean created from the home, not
                            // the home itself; getHome runs inside run so the lookup happens
                            // within the helper's context too.
                            InternalGroups home = getHome().create();
                            try {
                                return home.createInternalGroup(userGroup);
                            } finally {
                                // Removing the bean in finally releases it whether
                                // createInternalGroup returns or throws.
                                home.remove();
                            }
                        }
                    });
                } else {
                    // Same create, call and remove sequence as inside the action, run directly on
                    // the calling thread's context.
                    InternalGroups home = getHome().create();
                    try {
                        return home.createInternalGroup(userGroup);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from either branch, including ServiceLocatorException from getHome and
            // exceptions from the helper, is handed to asBusinessDelegateException and its result
            // thrown.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Follows the same routing as createInternalGroup and returns the UserGroup given back by the
     * core object or the bean, not the argument.
     */
    public UserGroup updateInternalGroup(final UserGroup userGroup) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).updateInternalGroup(userGroup);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    // The helper's Object result is cast to UserGroup, as in createInternalGroup.
                    return (UserGroup) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                return home.updateInternalGroup(userGroup);
                            } finally {
                                // The bean is removed even if the update fails.
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        return home.updateInternalGroup(userGroup);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Wraps every failure the same way as the other methods.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Deletes by ID only; no UserGroup is loaded or returned here.
     */
    public void deleteInternalGroup(final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).deleteInternalGroup(internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    // run returns null to satisfy PrivilegedExceptionAction, and the helper's
                    // return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                home.deleteInternalGroup(internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.deleteInternalGroup(internalGroupId);
                        // The return inside try still runs the finally block, so the bean is
                        // removed before the method exits.
                        return;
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
     * Two-argument variant; it calls the two-argument remote or core method and does not choose
     * any doCacheReset value itself.
     */
    public void addUserToInternalGroup(final ID<POType.User> userId, final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).addUserToInternalGroup(userId, internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // userId and internalGroupId are final so the anonymous action can
                                // capture them.
                                home.addUserToInternalGroup(userId, internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.addUserToInternalGroup(userId, internalGroupId);
                        // Returning from the try block still removes the bean through finally.
                        return;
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
     * Passes doCacheReset through unchanged to whichever target is chosen; this class does nothing
     * with the flag itself.
     */
    public void addUserToInternalGroup(final ID<POType.User> userId, final ID<POType.UserGroup> internalGroupId, final boolean doCacheReset) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).addUserToInternalGroup(userId, internalGroupId, doCacheReset);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // The flag reaches the bean exactly as passed.
                                home.addUserToInternalGroup(userId, internalGroupId, doCacheReset);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.addUserToInternalGroup(userId, internalGroupId, doCacheReset);
                        return;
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
     * Mirror of the two-argument add: the core object or the bean gets the same two IDs, with no
     * cache flag chosen here.
     */
    public void removeUserFromInternalGroup(final ID<POType.User> userId, final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).removeUserFromInternalGroup(userId, internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // The bean performs the removal; the result of the action is null
                                // and ignored by the caller.
                                home.removeUserFromInternalGroup(userId, internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.removeUserFromInternalGroup(userId, internalGroupId);
                        return;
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
     * Three-argument removal that forwards doCacheReset as given on both routes.
     */
    public void removeUserFromInternalGroup(final ID<POType.User> userId, final ID<POType.UserGroup> internalGroupId, final boolean doCacheReset) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).removeUserFromInternalGroup(userId, internalGroupId, doCacheReset);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // Same create, call and remove pattern as the other methods, with
                                // the flag forwarded.
                                home.removeUserFromInternalGroup(userId, internalGroupId, doCacheReset);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.removeUserFromInternalGroup(userId, internalGroupId, doCacheReset);
                        return;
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
     * Passes userIds through as given; this method does no null, empty or duplicate check on the
     * collection, so such cases are decided by the core object or the bean.
     */
    public void setUserMembersForInternalGroup(final Collection<ID<POType.User>> userIds, final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).setUserMembersForInternalGroup(userIds, internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // The collection reference is captured by the action and handed to
                                // the bean call unchanged.
                                home.setUserMembersForInternalGroup(userIds, internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.setUserMembersForInternalGroup(userIds, internalGroupId);
                        return;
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
     * Adds one group, identified by groupId, as a member of the internal group; both IDs are typed
     * as UserGroup IDs.
     */
    public void addGroupToInternalGroup(final ID<POType.UserGroup> groupId, final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).addGroupToInternalGroup(groupId, internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // groupId is the member and internalGroupId the container, in that
                                // argument order.
                                home.addGroupToInternalGroup(groupId, internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.addGroupToInternalGroup(groupId, internalGroupId);
                        return;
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
     * Group-member variant that forwards doCacheReset unchanged on both routes.
     */
    public void addGroupToInternalGroup(final ID<POType.UserGroup> groupId, final ID<POType.UserGroup> internalGroupId, final boolean doCacheReset) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).addGroupToInternalGroup(groupId, internalGroupId, doCacheReset);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // The flag is passed to the bean in the third position, after the
                                // two IDs.
                                home.addGroupToInternalGroup(groupId, internalGroupId, doCacheReset);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.addGroupToInternalGroup(groupId, internalGroupId, doCacheReset);
                        return;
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
     * Removes the member group from the internal group; the two-argument method is called on the
     * target, with no cache flag chosen here.
     */
    public void removeGroupFromInternalGroup(final ID<POType.UserGroup> groupId, final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).removeGroupFromInternalGroup(groupId, internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // As in the add, groupId is the member and internalGroupId the
                                // container.
                                home.removeGroupFromInternalGroup(groupId, internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.removeGroupFromInternalGroup(groupId, internalGroupId);
                        return;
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
     * Three-argument removal of a member group, forwarding doCacheReset as given.
     */
    public void removeGroupFromInternalGroup(final ID<POType.UserGroup> groupId, final ID<POType.UserGroup> internalGroupId, final boolean doCacheReset) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).removeGroupFromInternalGroup(groupId, internalGroupId, doCacheReset);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // Bean call with the flag; removal of the bean still happens in
                                // the finally block.
                                home.removeGroupFromInternalGroup(groupId, internalGroupId, doCacheReset);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.removeGroupFromInternalGroup(groupId, internalGroupId, doCacheReset);
                        return;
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
     * Passes groupIds through as given, like setUserMembersForInternalGroup; no check of the
     * collection is made here.
     */
    public void setGroupMembersForInternalGroup(final Collection<ID<POType.UserGroup>> groupIds, final ID<POType.UserGroup> internalGroupId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("InternalGroupsCore", InternalGroupsDelegate.class).setGroupMembersForInternalGroup(groupIds, internalGroupId);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform
                        .valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            InternalGroups home = getHome().create();
                            try {
                                // The groupIds reference goes to the bean call unchanged.
                                home.setGroupMembersForInternalGroup(groupIds, internalGroupId);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    InternalGroups home = getHome().create();
                    try {
                        home.setGroupMembersForInternalGroup(groupIds, internalGroupId);
                        return;
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Wraps every failure the same way as the other methods.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
