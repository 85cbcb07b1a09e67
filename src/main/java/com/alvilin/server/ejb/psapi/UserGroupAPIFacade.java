/*
 * Declares the remote user and group lookups: a single user or group by name or by BigDecimal id,
 * all users or all groups, users matching a filter string, the current user, the users of a role
 * and the groups a user belongs to. Each call returns psapi User or UserGroup objects, or
 * BigDecimal ids.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.EJBObject;

/**
 * Remote interface of the UserGroupAPIFacadeBean session bean: its business methods, each forwarded to
 * UserGroupAPIFacadeCore within an EJB call of the caller.
 */
public interface UserGroupAPIFacade extends EJBObject
{
    User findUserByName(String username) throws RemoteException, AlraNoException;

    User findUserById(java.math.BigDecimal userId) throws RemoteException, AlraNoException;

    UserGroup findUserGroupByName(String userGroupName) throws RemoteException, AlraNoException;

    UserGroup findUserGroupById(java.math.BigDecimal userGroupId) throws RemoteException, AlraNoException;

    Collection<UserGroup> getUserGroups() throws RemoteException, AlraNoException;

    Collection<User> getUsers() throws RemoteException, AlraNoException;

    Collection<User> getUsersByFilter(String filter) throws RemoteException, AlraNoException;

    User getCurrentUser() throws RemoteException, AlraNoException;

    /**
     * Returns only the ids of the role's users; getRoleUsers takes the same role id and returns
     * full User objects.
     */
    Collection<java.math.BigDecimal> getRoleUserIds(java.math.BigDecimal roleId) throws RemoteException, AlraNoException;

    Collection<User> getRoleUsers(java.math.BigDecimal roleId) throws RemoteException, AlraNoException;

    Collection<UserGroup> getUserMemberships(BigDecimal userId) throws RemoteException, AlraNoException;
}
