package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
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

import java.util.Date;
import java.util.List;
import java.util.Map;

/******************************************************************************
 * Security Delegate: Remote delegate for the security EJB.
 */
@DelegateBean(jndiConstant = "EJB_SECURITY",
        remoteInterfaceName = "com.alvilin.server.ejb.security.SecurityInterface")
public interface SecurityDelegate extends AbstractDelegate {


    /**
     * Gets the user ID of the current user.
     *
     * @return The user ID
     */
    public ID<POType.User> getCurrentUserId(UserPreference preference) throws AlraNoException;


    /**
     * Gets the user name of the current user.
     *
     * @return The user name
     */
    public String getCurrentUserName(UserPreference preference) throws AlraNoException;


    /**
     * Gets the actual user ID of the assume-user user.
     *
     * @return The user ID
     */
    public ID<POType.User> getRealUserId() throws AlraNoException;


    /**
     * Gets the actual user name of the assume-user user.
     *
     * @return The user name
     */
    public String getRealUserName() throws AlraNoException;


    /**
     * Verify that the current user password is current, and get their group memberships.
     *
     * @return List of group membership names
     */
    public List<String> initializeNewLogin(UserPreference preference) throws AlraNoException, DisabledUserException;


    /**
     * Gets the user info of all of the users whose names match
     * filter. Has basic wildcard characters (* and ?) support.
     *
     * @param filter The filter
     * @return The list of user info
     */
    public List<UserInfo> listUsersWithFilter(String filter) throws AlraNoException;


    /**
     * Gets a list of Strings containing all of the user names that match
     * filter. Has basic wildcard characters (* and ?) support.
     *
     * @param filter The filter
     * @return The list of user names
     */
    public List<String> listUserNamesWithFilter(String filter) throws AlraNoException;


    /**
     * Gets the user group with a given name.
     *
     * @param name The group name
     * @return The user group information
     */
    public UserGroup getGroupByName(String name) throws AlraNoException;

    /**
     * Looks up a group by id, while getGroupByName looks it up by name.
     */
    public UserGroup getGroup(ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * Gets the user information with a given user name.
     *
     * @param userName The user name
     * @return The user information
     */
    public UserInfo getUserByName(String userName) throws AlraNoException;


    /**
     * Given a list of user names, get the users, creating those that do not exist.
     *
     * @param names Add the users represented by these names
     */
    public List<UserInfo> getOrCreateUsersByNames(List<String> names) throws AlraNoException;


    /**
     * Get a list of all of the users in the user source.
     *
     * @return List of all of the users
     */
    public List<UserInfo> listAllUsers() throws AlraNoException;


    /**
     * Sync the users in the user store with the users in the list.
     *
     * @param names List of user names to sync
     */
    public void syncUsers(List<String> names) throws AlraNoException;


    /**
     * List the user groups that the current user is a member of.
     *
     * @param preference the UserPreference object
     * @return List of user groups
     */
    public List<UserGroup> listCurrentUserGroupMemberships(UserPreference preference) throws AlraNoException;


    /**
     * List the security groups that the current user is a member of.
     *
     * @param preference the UserPreference object
     * @return List of user groups
     */
    public List<UserGroup> listCurrentUserSecurityGroupMemberships(UserPreference preference) throws AlraNoException;


    /**
     * Gets the user information for a given user ID.
     *
     * @param userId The user ID
     * @param preference The request preference
     * @return The user information
     */
    public UserInfo getUserInformation(ID<POType.User> userId, UserPreference preference) throws AlraNoException;


    /**
     * Gets a list of all of the user groups.
     *
     * @return The list of groups
     */
    public List<UserGroup> listAllGroups() throws AlraNoException;

    /**
     * Gets the user groups that match filter.
     *
     * @param filter The filter
     * @return The list of groups
     */
    public List<UserGroup> listGroups(Filter filter) throws AlraNoException;

    /**
     * Gets the user groups whose names match
     * filter. Has basic wildcard characters (* and ?) support.
     *
     * @param filter The filter
     * @return The list of groups
     */
    public List<UserGroup> listGroupsWithFilter(String filter) throws AlraNoException;


    /**
     * Lists all user attribute definitions; single ones are fetched below by id or by name.
     */
    public List<UserAttributeDefinition> listUserAttributeDefinitions() throws AlraNoException;


    public UserAttributeDefinition getUserAttributeDefinition(ID<POType.UserAttributeDefinition> id) throws AlraNoException;


    public UserAttributeDefinition getUserAttributeDefinitionByName(String name) throws AlraNoException;


    /**
     * Gets a map containing the user attributes for a given user as name/value pairs.
     */
    public Map<String, String> getUserAttributes(ID<POType.User> id) throws AlraNoException;


    /**
     * Sets the user attributes for a given user id.
     */
    public void setUserAttributes(ID<POType.User> id, Map<String, String> map) throws AlraNoException;


    /**
     * Get a list of the users that you can assume for the current user.
     *
     * @param preference The request preference
     * @return List of users
     */
    public List<AssumeUserInfo> listAssumeUsers(UserPreference preference) throws AlraNoException;

    /**
     * Get a list of the users that have given access to you via the grant access mechanism
     *
     * @param preference The request preference
     * @return list of users that can be assumed
     */
    public List<AssumeUserInfo> listGrantAccessUsers(UserPreference preference) throws AlraNoException;


    /**
     * Add a new user to the assume-user list.  For every user added, you can optionally set a start and an end date.
     * Any task assigned to you before the start date will not be visible to "user" until the start date.
     * Any execution of a globally exposed web service started before the start date will not be executable by the assume-user "user"
     * Any task assigned to you after the end date will not be visible to "user".  You will need to remove/add the
     * assumeuser after the end date to give "user" access to new tasks assigned to you.
     * Any execution of a globally exposed web service started after the end date will not be executable by the assume-user "user".
     * If either date is null the start/end date is not checked, so tasks will be always visible to the assume-user user who has been added.
     * <p/>
     * This method will also verify that the user currently exists.
     *
     * @param user      Name of the user to add
     * @param startDate Optional start date for the assume user access
     * @param endDate   Optional end date for the assume user acces
     */
    public void addAssumeUser(String user, Date startDate, Date endDate, UserPreference preference) throws AlraNoException;


    /**
     * Delete an assume-user user from the list.
     *
     * @param user Name of the user to delete
     */
    public void deleteAssumeUser(String user, UserPreference preference) throws AlraNoException;


    /**
     * Assume the role of the user.
     *
     * @param user Name of the user to assume
     */
    public void assumeUser(String user, UserPreference preference) throws AlraNoException;


    /**
     * Undo an assume-user user from the list.
     *
     * @param preference The request preference
     */
    public void unassumeUser(UserPreference preference) throws AlraNoException;


    /**
     * List user descendants by group.
     *
     * @param groupId The group ID
     * @return The list of users
     */
    public List<UserInfo> listUserDescendantsByGroup(ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * List user children by group.
     *
     * @param groupId The group ID
     * @return The list of users
     */
    public List<UserInfo> listUserChildrenByGroup(ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * List group descendants by group.
     *
     * @param groupId The group ID
     * @return The list of groups
     */
    public List<UserGroup> listGroupDescendantsByGroup(ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * List group children by group.
     *
     * @param groupId The group ID
     * @return The list of groups
     */
    public List<UserGroup> listGroupChildrenByGroup(ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * List all the groups an object is a member of
     *
     * @param groupId The group ID
     * @return The list of groups if found
     */
    public List<UserGroup> listGroupAncestorsByGroup(ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * Updates the membership of a specific group.
     *
     * @param groupName Name of the group
     * @return The list of members if group found
     */
    public List<String> updateGroupMembership(String groupName) throws AlraNoException;


    /**
     * Detects if a user is a member of a given group.
     */
    public boolean isMemberOf(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws AlraNoException;


    /**
     * Detects if a user is a member of a user group.
     *
     * @param preference The request preference
     * @param groupName The name of the group
     * @return <code>true</code> if the current user is a member of the group
     * name; otherwise <code>false</code>
     * @throws AlraNoException Thrown when there is a problem with the
     *                            application
     */
    public boolean isCurrentUserMemberOfGroup(UserPreference preference, String groupName)
            throws AlraNoException;


    /**
     * Fetches users for the given ids as one batch.
     */
    public List<UserInfo> getUsersByIds(List<ID<POType.User>> userIds) throws AlraNoException;


    /**
     * Given a list of ids or names, get the corresponding users, creating those that do not exist.
     *
     * @param idsOrNames Add the users represented by these Ids or names
     * @return users, in the order given in idsOrNames
     */
    public List<UserInfo> getOrCreateUsersByIdsOrNames(List idsOrNames) throws AlraNoException;


    /**
     * Tells whether the given user is an admin user, for any user id rather than the current user.
     */
    public boolean isAdminUser(ID<POType.User> userId) throws AlraNoException;

}
