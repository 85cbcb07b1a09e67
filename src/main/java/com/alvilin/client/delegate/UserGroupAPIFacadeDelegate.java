/*
 * Declares the user and user-group queries a client can make: single look-ups by name or by
 * BigDecimal id, listings of all users and groups or of users matching a filter, the calling user,
 * a role's users, and the groups one user belongs to. Ids here are BigDecimal throughout, both as
 * arguments and in getRoleUserIds' result, and every method can fail with AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import java.math.BigDecimal;
import java.util.Collection;

/**
 * Client-side face of the UserGroupAPIFacade service; UserGroupAPIFacadeCore is its in-process implementation.
 */
public interface UserGroupAPIFacadeDelegate extends AbstractDelegate
{
    User findUserByName(String username) throws AlraNoException;

    User findUserById(BigDecimal userId) throws AlraNoException;

    UserGroup findUserGroupByName(String userGroupName) throws AlraNoException;

    UserGroup findUserGroupById(BigDecimal userGroupId) throws AlraNoException;

    Collection<UserGroup> getUserGroups() throws AlraNoException;

    Collection<User> getUsers() throws AlraNoException;

    Collection<User> getUsersByFilter(String filter) throws AlraNoException;

    User getCurrentUser() throws AlraNoException;

    /**
     * Asks about the same role as getRoleUsers but yields only the users' BigDecimal ids rather
     * than User objects.
     */
    Collection<BigDecimal> getRoleUserIds(BigDecimal roleId) throws AlraNoException;

    Collection<User> getRoleUsers(BigDecimal roleId) throws AlraNoException;

    Collection<UserGroup> getUserMemberships(BigDecimal userId) throws AlraNoException;

}
