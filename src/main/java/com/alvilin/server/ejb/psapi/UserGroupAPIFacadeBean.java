/*
 * Session bean facade for user and group queries, where each business method forwards to
 * UserGroupAPIFacadeCore. Every method opens an instrumentation period labelled with the core
 * method name. It wraps the core call in an anonymous EjbCallExecutor, runs that through
 * handleEjbCall, and closes the period in a finally block. The core is fetched from Registry by
 * core class and delegate interface inside execute, so the lookup happens on every call. The only
 * instance state is the SessionContext, which the container sets through setSessionContext and
 * which handleEjbCall passes to EjbServerUtils together with the shared logger.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.SessionBean;

import org.apache.log4j.Category;

public class UserGroupAPIFacadeBean implements SessionBean {
    /**
     * One log4j Category is shared by all instances of the bean, and it is the logger handed to
     * EjbServerUtils.handleEjbCall.
     */
    protected final static Category logger = Category.getInstance(UserGroupAPIFacadeBean.class.getName());
    /**
     * Stays null until the container calls setSessionContext; handleEjbCall passes it on as it is,
     * so business methods depend on that call having happened first.
     */
    protected javax.ejb.SessionContext sessionContext = null;
    
    /**
     * Stores the container's context for later use by handleEjbCall; nothing else in the bean
     * reads it.
     */
    public void setSessionContext(javax.ejb.SessionContext sessionContext) throws javax.ejb.EJBException, java.rmi.RemoteException {
        this.sessionContext = sessionContext;
    }
    /**
     * The lifecycle callbacks are empty because the bean holds no state beyond the context, so
     * there is nothing to set up, release or save on passivation.
     */
    public void ejbCreate() throws javax.ejb.CreateException{
    }
    public void ejbRemove() throws javax.ejb.EJBException{
    }
    public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
    }
    public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
    }

    /**
     * All business methods go through here so exception handling and logging are uniform; the
     * executor's checked exceptions surface as AlraNoException.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        // Delegates to the shared EjbServerUtils helper with this class's logger and the current
        // session context, so every facade method gets the same treatment for whatever its
        // executor throws.
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    public User findUserByName(final String username) throws RemoteException, AlraNoException {
        // begin returns an int handle for this call's period, and that same handle must be given
        // to end.
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.findUserByName");
        try {
            // The anonymous executor captures the final username parameter; the core call runs
            // only when handleEjbCall invokes execute.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<User>() {
                @Override
                public User execute() throws Exception {
                    // The core instance is resolved from Registry by its class and the delegate
                    // interface on every call rather than kept in a field.
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .findUserByName(username);
                }
            });
        } finally {
            // Closing the period in finally keeps begin and end paired on both the normal return
            // and the exception path.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Follows the same begin, execute, end pattern as findUserByName, and the id is passed through
     * unchanged as a BigDecimal.
     */
    public User findUserById(final java.math.BigDecimal userId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.findUserById");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<User>() {
                @Override
                public User execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .findUserById(userId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Group counterpart of findUserByName; in the core the name lookup goes through
     * GroupCore.getOrCreateGroup.
     */
    public UserGroup findUserGroupByName(final String userGroupName) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.findUserGroupByName");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<UserGroup>() {
                @Override
                public UserGroup execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .findUserGroupByName(userGroupName);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Group counterpart of findUserById; in the core the id lookup goes through the plain
     * GroupCore.getGroup.
     */
    public UserGroup findUserGroupById(final java.math.BigDecimal userGroupId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.findUserGroupById");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<UserGroup>() {
                @Override
                public UserGroup execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .findUserGroupById(userGroupId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no parameters and returns the collection the core builds, with every entry already
     * converted to the psapi UserGroup type.
     */
    public Collection<UserGroup> getUserGroups() throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getUserGroups");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<UserGroup>>() {
                @Override
                public Collection<UserGroup> execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getUserGroups();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public Collection<User> getUsers() throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getUsers");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<User>>() {
                @Override
                public Collection<User> execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getUsers();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The filter string is passed through untouched, and UserCore.getUsersByFilter decides how it
     * matches users.
     */
    public Collection<User> getUsersByFilter(final String filter) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getUsersByFilter");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<User>>() {
                @Override
                public Collection<User> execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getUsersByFilter(filter);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no argument; the core asks the security delegate for the current user id and then
     * reuses its by-id lookup.
     */
    public User getCurrentUser() throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getCurrentUser");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<User>() {
                @Override
                public User execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getCurrentUser();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The core throws AlraNoException when the role id matches no group, instead of returning
     * an empty collection.
     */
    public Collection<java.math.BigDecimal> getRoleUserIds(final java.math.BigDecimal roleId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getRoleUserIds");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<BigDecimal>>() {
                @Override
                public Collection<BigDecimal> execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getRoleUserIds(roleId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Like getRoleUserIds, but the core turns each member id into a User, and an unknown role
     * fails the same way.
     */
    public Collection<User> getRoleUsers(final java.math.BigDecimal roleId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getRoleUsers");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<User>>() {
                @Override
                public Collection<User> execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getRoleUsers(roleId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The core wraps the numeric id as a User-typed ID before asking GroupCore for that user's
     * group memberships.
     */
    public Collection<UserGroup> getUserMemberships(final BigDecimal userId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("UserGroupAPIFacadeCore.getUserMemberships");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<UserGroup>>() {
                @Override
                public Collection<UserGroup> execute() throws Exception {
                    return (
                            Registry.getInstance().getEjbCore(UserGroupAPIFacadeCore.class, UserGroupAPIFacadeDelegate.class))
                            .getUserMemberships(userId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
