/*
 * Creates and deletes temporary user groups, each inside a required transaction that joins the
 * caller's transaction if one is open. Creation resolves the given member ids or names to user
 * ids, then prepares, saves and caches the group before setting its members. Deletion removes only
 * groups whose type is the temporary marker, then resets the group cache.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.TemporaryGroupsDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.cache.GroupInfoCache;
import com.alvilin.utility.spring.TransactionType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.security.TemporaryGroupsBean")
public class TemporaryGroupsCore implements TemporaryGroupsDelegate {
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public UserGroup createTemporaryGroup(UserGroup newGroup, List<Object> members) throws AlraNoException {
        // Null entries in the returned list are skipped below, so only resolved users become
        // members; the new list is sized to the input as an upper bound.
        List<UserInfo> unsorted = SecurityDelegateFactory.getInstance().newInstance().getOrCreateUsersByIdsOrNames(members);
        List<ID<POType.User>> memberUsers = new ArrayList<ID<POType.User>>(unsorted.size());
        for (UserInfo userInfo : unsorted) {
            if (userInfo != null) {
                memberUsers.add(userInfo.getUserId());
            }
        }
        // The display name is filled before the id suffix is added, so a group named Team that
        // gets id 1234 is saved as Team (1234) but still displayed as Team.
        if (newGroup.getDisplayName() == null)
            newGroup.setDisplayName(newGroup.getGroupName());
        // group type 2 marks a temporary group
        newGroup.setGroupType(2);
        newGroup.setId(PKGeneratorSingleton.getInstance().getNewId(POType.UserGroup));
        newGroup.setGroupName(newGroup.getGroupName() + " (" + ID.getBigDecimal(newGroup.getId()) + ")");
        UserGroupFactory.getInstance().save(newGroup);
        GroupInfoCache.getInstance().addCacheData(newGroup);
        // Runs after save and caching because the membership call refers to the new group by its
        // generated id.
        InternalGroupsDelegateFactory.getInstance().newInstance().setUserMembersForInternalGroup(memberUsers, newGroup.getId());
        return newGroup;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void deleteTemporaryGroup(ID<POType.UserGroup> groupId) throws AlraNoException {
        UserGroup group = UserGroupFactory.getInstance().findByPrimaryKey(groupId);
        if (group.getGroupType().intValue() != 2) {
            throw new AlraNoException("Cannot delete group '" + group.getGroupName() + "' because it is not a temporary group");
        }
        UserGroupFactory.getInstance().remove(groupId);
        // The id and name used for the cache reset were read from the group loaded before removal.
        GroupCore.resetCache(group.getId(), group.getName());
    }
}
