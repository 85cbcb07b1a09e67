/*
 * Declares remote operations that create, update and delete internal user groups and edit their
 * members. Members can be users or other groups, so groups can nest. Create and update take a
 * UserGroup and return one. The membership calls take member and group IDs. Every add and remove
 * call has an overload with an extra updateAll flag, and each member kind also has a set method
 * that takes a whole collection of IDs.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface InternalGroups extends EJBObject {
    
    /**
     * Returns a UserGroup rather than void, so the caller should use the returned object and not
     * the one it passed in.
     */
    UserGroup createInternalGroup(UserGroup group) throws RemoteException, AlraNoException;

    UserGroup updateInternalGroup(UserGroup group) throws RemoteException, AlraNoException;

    /**
     * Deletion is by ID alone, unlike create and update, which exchange whole UserGroup objects.
     */
    void deleteInternalGroup(ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException;

    void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException;

    /**
     * Same arguments as the two-argument overload above plus the updateAll flag. The remove and
     * group-member methods follow the same pattern.
     */
    void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId, boolean updateAll) throws RemoteException,
        AlraNoException;

    void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws RemoteException,
        AlraNoException;

    void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId, boolean updateAll) throws RemoteException,
        AlraNoException;

    /**
     * Takes the complete collection of user IDs in one call, unlike the add and remove methods,
     * which handle one ID at a time.
     */
    void setUserMembersForInternalGroup(Collection<ID<POType.User>> userIds, ID<POType.UserGroup> groupId) throws RemoteException,
        AlraNoException;

    /**
     * The member here is itself a group ID, which lets groups nest inside groups.
     */
    void addGroupToInternalGroup(ID<POType.UserGroup> memberGroupId, ID<POType.UserGroup> groupId) throws RemoteException,
        AlraNoException;

    void addGroupToInternalGroup(ID<POType.UserGroup> memberGroupId, ID<POType.UserGroup> groupId, boolean updateAll)
        throws RemoteException, AlraNoException;

    void removeGroupFromInternalGroup(ID<POType.UserGroup> memberGroupId, ID<POType.UserGroup> groupId) throws RemoteException,
        AlraNoException;

    void removeGroupFromInternalGroup(ID<POType.UserGroup> memberGroupId, ID<POType.UserGroup> groupId, boolean updateAll)
        throws RemoteException, AlraNoException;

    /**
     * Group-member counterpart of setUserMembersForInternalGroup, taking a collection of group IDs
     * in one call.
     */
    void setGroupMembersForInternalGroup(Collection<ID<POType.UserGroup>> memberGroupIds, ID<POType.UserGroup> groupId)
        throws RemoteException, AlraNoException;
}
