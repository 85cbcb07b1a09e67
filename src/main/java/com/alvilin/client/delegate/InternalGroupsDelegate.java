/*
 * Declares the client-side operations on internal user groups: creating, updating and deleting a
 * group, and adding, removing or setting the user and child-group members of a group. Groups are
 * named by ID<POType.UserGroup> and users by ID<POType.User>. Every method may throw
 * AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.Collection;

/**
 * The annotation records the remote interface name and the JNDI constant key that belong to this
 * delegate.
 */
@DelegateBean(
        remoteInterfaceName = "com.alvilin.server.ejb.security.InternalGroups",
        jndiConstant = "EJB_INTERNAL_GROUPS"
)
public interface InternalGroupsDelegate extends AbstractDelegate {

    UserGroup createInternalGroup(UserGroup group) throws AlraNoException;

    UserGroup updateInternalGroup(UserGroup group) throws AlraNoException;

    void deleteInternalGroup(ID<POType.UserGroup> groupId) throws AlraNoException;

    void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws AlraNoException;

    /**
     * This overload adds a transitively flag; the two-argument form leaves that choice to the
     * implementation. The remove, addGroup and removeGroup pairs follow the same pattern.
     */
    void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId, boolean transitively) throws AlraNoException;

    void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws AlraNoException;

    void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId, boolean transitively) throws AlraNoException;

    /**
     * Takes the whole collection of user IDs for one group in a single call, not one user at a
     * time.
     */
    void setUserMembersForInternalGroup(Collection<ID<POType.User>> userIds, ID<POType.UserGroup> groupId) throws AlraNoException;

    void addGroupToInternalGroup(ID<POType.UserGroup> childGroupId, ID<POType.UserGroup> groupId) throws AlraNoException;

    void addGroupToInternalGroup(ID<POType.UserGroup> childGroupId, ID<POType.UserGroup> groupId, boolean transitively) throws AlraNoException;

    void removeGroupFromInternalGroup(ID<POType.UserGroup> childGroupId, ID<POType.UserGroup> groupId) throws AlraNoException;

    void removeGroupFromInternalGroup(ID<POType.UserGroup> childGroupId, ID<POType.UserGroup> groupId, boolean transitively) throws AlraNoException;

    void setGroupMembersForInternalGroup(Collection<ID<POType.UserGroup>> childGroupIds, ID<POType.UserGroup> groupId) throws AlraNoException;
}
