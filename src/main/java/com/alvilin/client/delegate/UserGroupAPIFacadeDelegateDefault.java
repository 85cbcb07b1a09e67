/*
 * Forwards each UserGroupAPIFacadeDelegate call, with its arguments and result unchanged, to the
 * object getCore returns. getCore asks FacadeBeanCaller.create for that object on every call,
 * passing the interface, the core name, the JNDI name ejb/UserGroupAPIFacade and the remote home
 * class. The class holds no state, so one instance can serve any number of callers, and every
 * exception the core throws reaches the caller as is.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import java.math.BigDecimal;
import java.util.Collection;

/**
 * Calls UserGroupAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/UserGroupAPIFacade, see FacadeBeanCaller).
 */
public class UserGroupAPIFacadeDelegateDefault implements UserGroupAPIFacadeDelegate
{
    /**
     * Handed to FacadeBeanCaller.create together with the JNDI name and home class; it names the
     * in-process implementation for the case where the call runs inside the core.
     */
    private static final String CORE_NAME = "UserGroupAPIFacadeCore";

    public UserGroupAPIFacadeDelegateDefault()
    {
    }

    /**
     * Every business method goes through this one protected method, so a subclass can override it
     * to route all calls to another implementation.
     */
    protected UserGroupAPIFacadeDelegate getCore()
    {
        // Nothing here keeps the result, so each business method triggers a fresh create call.
        return FacadeBeanCaller.create(UserGroupAPIFacadeDelegate.class, CORE_NAME, "ejb/UserGroupAPIFacade", com.alvilin.server.ejb.psapi.UserGroupAPIFacadeHome.class);
    }

    public User findUserByName(String username) throws AlraNoException
    {
        return getCore().findUserByName(username);
    }

    public User findUserById(BigDecimal userId) throws AlraNoException
    {
        return getCore().findUserById(userId);
    }

    public UserGroup findUserGroupByName(String userGroupName) throws AlraNoException
    {
        return getCore().findUserGroupByName(userGroupName);
    }

    public UserGroup findUserGroupById(BigDecimal userGroupId) throws AlraNoException
    {
        return getCore().findUserGroupById(userGroupId);
    }

    public Collection<UserGroup> getUserGroups() throws AlraNoException
    {
        return getCore().getUserGroups();
    }

    public Collection<User> getUsers() throws AlraNoException
    {
        return getCore().getUsers();
    }

    public Collection<User> getUsersByFilter(String filter) throws AlraNoException
    {
        return getCore().getUsersByFilter(filter);
    }

    public User getCurrentUser() throws AlraNoException
    {
        return getCore().getCurrentUser();
    }

    public Collection<BigDecimal> getRoleUserIds(BigDecimal roleId) throws AlraNoException
    {
        return getCore().getRoleUserIds(roleId);
    }

    public Collection<User> getRoleUsers(BigDecimal roleId) throws AlraNoException
    {
        return getCore().getRoleUsers(roleId);
    }

    public Collection<UserGroup> getUserMemberships(BigDecimal userId) throws AlraNoException
    {
        return getCore().getUserMemberships(userId);
    }

}
