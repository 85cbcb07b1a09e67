/*
 * Answers the UserGroupAPIFacadeDelegate queries from UserCore and GroupCore and converts their
 * persistence objects into the psapi User and UserGroup data classes. Each public method carries
 * TransactionType with Propagation.REQUIRED. The CoreBean annotation names UserGroupAPIFacadeBean,
 * which fetches this class from Registry and forwards to it. Results pass through toUser or
 * toUserGroup, which map a null source to null and fill some fields with fixed values instead of
 * stored data.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.UserGroupAPIFacadeBean")
public class UserGroupAPIFacadeCore implements UserGroupAPIFacadeDelegate {

    @TransactionType(propagation= Propagation.REQUIRED)
    public User findUserByName(String username) throws AlraNoException {
        // Name lookups go through getOrCreateUserInfoObject, while findUserById uses the plain
        // getUserInfoObject; a null result from either becomes a null User.
        return toUser(UserCore.getOrCreateUserInfoObject(username));
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public User findUserById(BigDecimal userId) throws AlraNoException {
        return toUser(UserCore.getUserInfoObject(userId));
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public UserGroup findUserGroupByName(String userGroupName) throws AlraNoException {
        return toUserGroup(GroupCore.getOrCreateGroup(userGroupName));
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public UserGroup findUserGroupById(BigDecimal userGroupId) throws AlraNoException {
        return toUserGroup(GroupCore.getGroup(userGroupId));
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public Collection<UserGroup> getUserGroups() throws AlraNoException {
        // Result order follows the iteration order of GroupCore.getAllGroups.
        ArrayList<UserGroup> result = new ArrayList<UserGroup>();
        for (com.alvilin.client.persistence.UserGroup userGroup : GroupCore.getAllGroups()) {
            result.add(toUserGroup(userGroup));
        }
        return result;
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public Collection<User> getUsers() throws AlraNoException {
        ArrayList<User> result = new ArrayList<User>();

        for (UserInfo userInfo : UserCore.getAllUsers()) {
            result.add(toUser(userInfo));
        }

        return result;
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public Collection<User> getUsersByFilter(String filter) throws AlraNoException {
        // Uses a LinkedList here, unlike the ArrayList in getUsers; both keep the order in which
        // UserCore returns users.
        List<User> result = new LinkedList<User>();

        for (UserInfo userInfo : UserCore.getUsersByFilter(filter)) {
            result.add(toUser(userInfo));
        }

        return result;
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public User getCurrentUser() throws AlraNoException {
        // The security delegate's current user id, queried with a null argument, is converted with
        // ID.getBigDecimal and resolved through findUserById, so the same lookup and null handling
        // apply.
        return findUserById(ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null)));
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public Collection<BigDecimal> getRoleUserIds(BigDecimal roleId) throws AlraNoException {
        // getGroup serves only as an existence check; for an existing group the member ids are
        // returned straight from getGroupMemberIds without conversion.
        if(GroupCore.getGroup(roleId) == null)
            throw new AlraNoException("server.task.resolveUserGroup.unknown_role_list", new Object[] {roleId});
        else
            return GroupCore.getGroupMemberIds(roleId);
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public Collection<User> getRoleUsers(BigDecimal roleId) throws AlraNoException {
        List<User> users = new ArrayList<User>();
        if(GroupCore.getGroup(roleId) == null)
            throw new AlraNoException("server.task.resolveUserGroup.unknown_role_list", new Object[] {roleId});
        // Each member id is resolved with its own getUserInfoObject call. An id with no UserInfo
        // adds a null entry because toUser maps null to null; for example, three member ids with
        // one missing give a list of three with one null.
        Collection<BigDecimal> userIds = GroupCore.getGroupMemberIds(roleId);
        for(BigDecimal userId : userIds) {
            UserInfo userInfo = UserCore.getUserInfoObject(userId);
            users.add(toUser(userInfo));
        }
        return users;
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public Collection<UserGroup> getUserMemberships(BigDecimal userId) throws AlraNoException {
        List<com.alvilin.client.persistence.UserGroup> groups =
            GroupCore.getUserGroupMemberships(ID.get((POType.WithNumericID) POType.User, userId));
        List<UserGroup> retUG = new ArrayList<UserGroup>();
        for(com.alvilin.client.persistence.UserGroup group : groups)
            retUG.add(toUserGroup(group));
        return retUG;
    }

    private User toUser(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        User user = new User();
        // The id goes through ID.getBigDecimal and then longValue, which drops any fractional part
        // and keeps only the low 64 bits of a value beyond the long range.
        user.setUserID(ID.getBigDecimal(userInfo.getUserId()).longValue());
        user.setUserName(userInfo.getUsername());
        user.setFullName(userInfo.getFullname());

        // The disabled flag and last login date are set to fixed values, false and null, rather
        // than read from UserInfo.
        user.setDisabled(false);
        user.setLstLoginDate(null);

        return user;
    }

    private UserGroup toUserGroup(com.alvilin.client.persistence.UserGroup groupInfo) {
        if (groupInfo == null) {
            return null;
        }
        UserGroup userGroup = new UserGroup();
        // The calendar id is always BigDecimal.ZERO and is not taken from the group.
        userGroup.setCalendarId(BigDecimal.ZERO);
        userGroup.setDescription(groupInfo.getDescription());
        userGroup.setUserGroupId(ID.getBigDecimal(groupInfo.getGroupId()));
        userGroup.setName(groupInfo.getName());
        userGroup.setDisplayName(groupInfo.getDisplayName());
        userGroup.setParentUserGroupId(ID.getBigDecimal(groupInfo.getParentGroupId()));
        return userGroup;
    }
}
