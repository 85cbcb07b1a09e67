/*
 * Declares remote calls for user identity, user and group lookup, group hierarchy queries, user
 * attributes and the assume-user feature. Calls that concern the current session take a
 * UserPreference, while lookups by ID or name do not. This keeps current-user answers, which take
 * that argument, apart from real-user answers, which take none. The hierarchy queries come in
 * children and descendant forms for both users and groups, plus an ancestors query for groups.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.data.AssumeUserInfo;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.utility.DisabledUserException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Interface to the security system.
 */
public interface SecurityInterface extends EJBObject {
    /**
     * Takes a UserPreference, unlike getRealUserId, which has no arguments. This lets the current
     * and real user answers differ while another user is assumed.
     */
    ID<POType.User> getCurrentUserId(UserPreference pref) throws RemoteException, AlraNoException;

    String getCurrentUserName(UserPreference pref) throws RemoteException, AlraNoException;

    ID<POType.User> getRealUserId() throws RemoteException, AlraNoException;

    String getRealUserName() throws RemoteException, AlraNoException;

    /**
     * May also throw DisabledUserException, so callers must catch it separately from
     * AlraNoException.
     */
    List<String> initializeNewLogin(UserPreference pref) throws RemoteException, AlraNoException,
        DisabledUserException;

    /**
     * Matches users by a String pattern, while listGroups takes a persistence Filter object
     * instead.
     */
    List<UserInfo> listUsersWithFilter(String filterPattern) throws RemoteException, AlraNoException;

    List<String> listUserNamesWithFilter(String filterPattern) throws RemoteException, AlraNoException;

    UserGroup getGroupByName(String name) throws RemoteException, AlraNoException;

    UserGroup getGroup(ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException;

    UserInfo getUserByName(String name) throws RemoteException, AlraNoException;

    /**
     * The records list is sent in one call, and a UserInfo list comes back. syncUsers takes the
     * same List<String> type and returns nothing.
     */
    List<UserInfo> getOrCreateUsersByNames(List<String> records) throws RemoteException, AlraNoException;

    List<UserInfo> listAllUsers() throws RemoteException, AlraNoException;

    void syncUsers(List<String> records) throws RemoteException, AlraNoException;

    /**
     * The security-group variant below takes the same UserPreference and returns a separate list
     * of group memberships.
     */
    List<UserGroup> listCurrentUserGroupMemberships(UserPreference pref) throws RemoteException, AlraNoException;

    List<UserGroup> listCurrentUserSecurityGroupMemberships(UserPreference pref) throws RemoteException,
        AlraNoException;

    UserInfo getUserInformation(ID<POType.User> userId, UserPreference pref) throws RemoteException, AlraNoException;

    List<UserGroup> listAllGroups() throws RemoteException, AlraNoException;

    /**
     * Accepts any persistence Filter implementation, including RegularGroupsFilter from this
     * package.
     */
    List<UserGroup> listGroups(Filter filter) throws RemoteException, AlraNoException;

    List<UserGroup> listGroupsWithFilter(String filterPattern) throws RemoteException, AlraNoException;

    List<UserAttributeDefinition> listUserAttributeDefinitions() throws RemoteException, AlraNoException;

    /**
     * Attribute definitions can be fetched by ID or by name, while getUserAttributes and
     * setUserAttributes exchange values as a String-to-String map keyed per user.
     */
    UserAttributeDefinition getUserAttributeDefinition(ID<POType.UserAttributeDefinition> attributeId)
        throws RemoteException, AlraNoException;

    UserAttributeDefinition getUserAttributeDefinitionByName(String name) throws RemoteException,
        AlraNoException;

    Map<String, String> getUserAttributes(ID<POType.User> userId) throws RemoteException, AlraNoException;

    void setUserAttributes(ID<POType.User> userId, Map<String, String> userAttributes) throws RemoteException,
        AlraNoException;

    /**
     * The assume-user calls all take the caller's UserPreference. addAssumeUser adds a start and
     * end Date, and deleteAssumeUser identifies the entry by user name.
     */
    List<AssumeUserInfo> listAssumeUsers(UserPreference pref) throws RemoteException, AlraNoException;

    List<AssumeUserInfo> listGrantAccessUsers(UserPreference pref) throws RemoteException, AlraNoException;

    void addAssumeUser(String name, Date start, Date end, UserPreference pref) throws RemoteException,
        AlraNoException;

    void deleteAssumeUser(String name, UserPreference pref) throws RemoteException, AlraNoException;

    /**
     * Pairs with unassumeUser, which needs only the UserPreference to end the assumption.
     */
    void assumeUser(String name, UserPreference pref) throws RemoteException, AlraNoException;

    void unassumeUser(UserPreference pref) throws RemoteException, AlraNoException;

    /**
     * Despite the parameter name, the argument is a typed group ID. The descendant queries differ
     * from the children queries, which take the same argument.
     */
    List<UserInfo> listUserDescendantsByGroup(ID<POType.UserGroup> parentguid) throws RemoteException, AlraNoException;

    List<UserInfo> listUserChildrenByGroup(ID<POType.UserGroup> parentguid) throws RemoteException, AlraNoException;

    List<UserGroup> listGroupDescendantsByGroup(ID<POType.UserGroup> parentguid) throws RemoteException, AlraNoException;

    List<UserGroup> listGroupChildrenByGroup(ID<POType.UserGroup> parentguid) throws RemoteException, AlraNoException;

    /**
     * The only upward query here, taking a child group ID and returning its ancestor groups.
     */
    List<UserGroup> listGroupAncestorsByGroup(ID<POType.UserGroup> childguid) throws RemoteException, AlraNoException;

    /**
     * Takes a group by name rather than by ID and returns a list of Strings.
     */
    List<String> updateGroupMembership(String groupName) throws RemoteException, AlraNoException;

    boolean isMemberOf(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException;

    /**
     * Checks the current user by group name, whereas isMemberOf checks an explicit user ID against
     * a group ID.
     */
    boolean isCurrentUserMemberOfGroup(UserPreference pref, String groupName) throws RemoteException,
        AlraNoException;

    List<UserInfo> getUsersByIds(List<ID<POType.User>> userIds) throws RemoteException, AlraNoException;

    /**
     * The raw List parameter accepts a mix of element types, which matches the IDs-or-names
     * wording but is not checked by the compiler.
     */
    List<UserInfo> getOrCreateUsersByIdsOrNames(List idsOrNames) throws RemoteException, AlraNoException;

    boolean isAdminUser(ID<POType.User> userId) throws RemoteException, AlraNoException;
}
