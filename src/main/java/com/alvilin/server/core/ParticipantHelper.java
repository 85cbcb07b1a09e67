/*
 * Resolves a participant string into users, groups and, when asked, notification email addresses,
 * all collected in one GroupInfo. The public resolveUserGroups entry points treat the whole string
 * as a DATA entry. It is split on semicolons, and each piece is either a bare user name or a
 * TYPE:value token naming a role or a user. A role is kept as a group when a process is present
 * and is otherwise expanded into its member users. Users resolved by name add their name and id,
 * plus an email when requested and enabled in their profile. Every handler writes into the same
 * GroupInfo passed down the recursion.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.GroupInfo;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.routing.Address;
import com.alvilin.data.Profile;
import com.alvilin.servlet.util.ProfileCache;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Parsing participant entries
 */
public final class ParticipantHelper
{
    private final static Logger logCat = Logger.getLogger(ParticipantHelper.class.getName());

    /**
     * Type codes that handleGroup dispatches on. LIST_TYPE has no entry in groupTypes, so it is
     * reached only from handleRole and never from a written prefix.
     */
    private static final int ROLE_TYPE = 0;
    private static final int LIST_TYPE = 2;
    private static final int DATA_TYPE = 5;
    private static final int USER_TYPE = 7;

    /**
     * Parallel arrays: groupTypes[j] is the prefix text that maps to groupTypeIds[j]. The match
     * ignores case, so "role:Admins" gives ROLE_TYPE.
     */
    private static String[] groupTypes = { "ROLE", "DATA", "USER" };
    private static int[] groupTypeIds = { ROLE_TYPE, DATA_TYPE, USER_TYPE };

    private ParticipantHelper()
    {
    }

    /**
     * Central dispatcher that the handlers call back into, so a DATA entry can recurse into roles,
     * lists and users. Any type code other than the four constants is rejected with an
     * illegal_type error.
     */
    private static void handleGroup(int type, GroupInfo userGroupInfo, boolean hasProcess, String group, boolean needEmailInfo) throws AlraNoException
    {
        switch (type)
        {
            case ROLE_TYPE:
                handleRole(userGroupInfo, hasProcess, group, needEmailInfo);
                break;

            case LIST_TYPE:
                handleList(userGroupInfo, hasProcess, group, needEmailInfo);
                break;

            case DATA_TYPE:
                // Example: "ROLE:Sales;user1" is split into "ROLE:Sales" and "user1", and each
                // piece is handled on its own. A failure in one piece stops the loop, so the
                // pieces after it are not resolved.
                String[] groups = StringUtilities.splitString(group, ";");
                for (int i = 0; i < groups.length; ++i)
                {
                    String onegroup = groups[i];
                    handleData(userGroupInfo, hasProcess, onegroup, needEmailInfo);
                }
                break;

            case USER_TYPE:
                handleUser(userGroupInfo, hasProcess, group, needEmailInfo);
                break;

            default:
                throw new CoreException(logCat, "server.task.resolveUserGroup.illegal_type", new Object[] { Integer.valueOf(type) });
        }
    }

    /**
     * Without a colon the entry is taken as a plain user name. With a colon, the prefix picks the
     * handler and the trimmed remainder is passed on. An unrecognized prefix yields type -1 and is
     * reported with the whole entry in the error.
     */
    private static void handleData(GroupInfo userGroupInfo, boolean hasProcess, String group, boolean needEmailInfo) throws AlraNoException
    {
        GroupToken token = parseGroupToken(group);

        if (token == null)
        {
            handleGroup(USER_TYPE, userGroupInfo, hasProcess, group, needEmailInfo);
        }
        else
        {
            if (token.getTypeId() == -1)
            {
                throw new CoreException(logCat, "server.task.resolveUserGroup.illegal_type", new Object[] { group });
            }
            handleGroup(token.getTypeId(), userGroupInfo, hasProcess, token.getValue(), needEmailInfo);
        }
    }

    /**
     * Only the first colon separates type from value, so the value may itself contain colons. The
     * value is trimmed but the type name is not, so a space around the prefix leaves it unmatched
     * and gives -1.
     */
    private static GroupToken parseGroupToken(String group) throws AlraNoException
    {
        int typeSeparatorIndex = group.indexOf(':');
        if (typeSeparatorIndex == -1)
            return null;
        else
        {
            int typeId = -1;
            String typeName = group.substring(0, typeSeparatorIndex);
            String value = group.substring(typeSeparatorIndex + 1).trim();

            // The loop does not stop at a match. Since the prefixes differ, at most one can match.
            for (int j = 0; j < groupTypes .length; j++)
            {
                if (groupTypes[j].equalsIgnoreCase(typeName))
                    typeId = groupTypeIds[j];
            }

            return new GroupToken(typeId, value);
        }
    }

    private static void handleRole(GroupInfo userGroupInfo, boolean hasProcess, String group, boolean needEmailInfo) throws AlraNoException
    {

        // The group is looked up before the process check, so this lookup also happens on the path
        // that then delegates to handleList.
        UserGroup groupData = GroupCore.getOrCreateGroup(group);


        if (!hasProcess)
        {
            // no process so resolving it as a list
            handleGroup(LIST_TYPE, userGroupInfo, hasProcess, group, needEmailInfo);
            return;
        }

        // With a process the role is kept as a group. Its members are read only to collect their
        // emails; they are not added as users.
        if (groupData != null)
        {
            userGroupInfo.addGroup(groupData);

            if (needEmailInfo)
            {
                List<BigDecimal> userMembers = GroupCore.getGroupMemberIds(ID.getBigDecimal(groupData.getGroupId()));

                if (userMembers.size() > 0)
                    for (BigDecimal memberId : userMembers)
                    {
                        UserInfo userInfo = UserCore.getUserInfoObject(memberId);

                        // Members whose profile has no enabled, non-blank task email contribute
                        // nothing.
                        String userEmail = getUserEmail(userInfo.getUsername());

                        if (userEmail != null)
                            userGroupInfo.addEmailInfo(userEmail);
                    }
            }

            return;
        }

        // Reached only when the group lookup returned null.
        throw new CoreException(logCat, "server.task.resolveUserGroup.unknown_role_list", new Object[] { group });
    }

    /**
     * Expands a group into its members, each resolved by user name through the USER handler, so
     * each one is added to userGroupInfo as a user. An empty group is treated as an error rather
     * than an empty result.
     */
    private static void handleList(GroupInfo userGroupInfo, boolean hasProcess, String group, boolean needEmailInfo) throws AlraNoException
    {
        UserGroup listData = GroupCore.getOrCreateGroup(group);

        if (listData == null)
        {
            throw new CoreException(logCat, "server.task.resolveUserGroup.unknown_role_list", new Object[] { group });
        }

        List<BigDecimal> userMembers = GroupCore.getGroupMemberIds(ID.getBigDecimal(listData.getGroupId()));

        if (userMembers.size() <= 0)
        {
            throw new CoreException(logCat, "server.task.resolveUserGroup.no_members", new Object[] { group });
        }

        for (BigDecimal memberId : userMembers)
        {
            UserInfo ui = UserCore.getUserInfoObject(memberId);
            handleGroup(USER_TYPE, userGroupInfo, hasProcess, ui.getUsername(), needEmailInfo);
        }
    }

    /**
     * Resolves a user by name and records its name and numeric id. The email is added only when
     * requested and getUserEmail finds one.
     */
    private static void handleUser(GroupInfo userGroupInfo, boolean hasProcess, String group, boolean needEmailInfo) throws AlraNoException
    {

        UserInfo userInfo = UserCore.getOrCreateUserInfoObject(group);

        if (userInfo != null)
        {
            userGroupInfo.addUser(userInfo.getUsername(), ID.getBigDecimal(userInfo.getUserId()));

            if (needEmailInfo)
            {
                String userEmail = getUserEmail(userInfo.getUsername());

                if (userEmail != null)
                    userGroupInfo.addEmailInfo(userEmail);
            }
            return;
        }

        throw new CoreException(logCat, "server.task.resolveUserGroup.unknown_user", new Object[] { group });
    }

    /**
     * Returns the task email from the cached profile only when task notification is enabled and
     * the address is not blank. Otherwise it returns null, which callers treat as no email to add.
     */
    private static String getUserEmail(String userName) throws AlraNoException
    {
        Profile profile = ProfileCache.getInstance().getCacheData(UserCore.getOrCreateUserId(userName));

        if (logCat.isDebugEnabled())
        {
            logCat.debug("getUserEmail() userName="+userName +" taskNotify="+profile.isTaskNotification() +" taskEmail="+ profile.getTaskEmail());
        }

        if (profile.isTaskNotification())
        {
            String userEmail = profile.getTaskEmail();

            if ((userEmail != null) && (!userEmail.trim().equals("")))
                return userEmail;
        }

        return null;
    }

    /**
     *
     * @param address
     * @param hasProcess
     * @param needEmailInfo - emailInfo should only be returned when needed
     * @return resolved users and groups
     */
    public static GroupInfo resolveUserGroups(Address address, boolean hasProcess, boolean needEmailInfo)
    {
        // The address is resolved through its string form, which is parsed like any participant
        // string.
        return resolveUserGroups(address.toString(), hasProcess, needEmailInfo);
    }

    /**
     * @param group
     * @param hasProcess whether roles can be kept as groups rather than resolved as lists
     * @param needEmailInfo
     * @return List of users created from list of groups when needed
     */
    public static GroupInfo resolveUserGroups(String group, boolean hasProcess, boolean needEmailInfo)
    {
        GroupInfo grpInfo = new GroupInfo();
        resolveUserGroups(grpInfo, group, hasProcess,  needEmailInfo);
        return grpInfo;
    }

    /**
     * Starts at DATA_TYPE so the string gets split and typed. Errors are logged, not thrown:
     * entries resolved before the failing one stay in userGroupInfo and the rest are skipped, so
     * callers can get a partial result without notice.
     */
    public static void resolveUserGroups(GroupInfo userGroupInfo, String group, boolean hasProcess, boolean needEmailInfo)
    {
        try
        {
            handleGroup(DATA_TYPE, userGroupInfo, hasProcess, group, needEmailInfo);
        }
        catch (AlraNoException e)
        {
            logCat.error("Cannot handle group:" + e);
        }
    }

    /**
     * Result of parseGroupToken: a type code, which is -1 when the prefix is unknown, and the
     * trimmed text after the colon.
     */
    private static class GroupToken
    {
        private int typeId;

        private String value;

        public GroupToken(int typeId, String value)
        {
            this.typeId = typeId;
            this.value = value;
        }

        public int getTypeId()
        {
            return typeId;
        }

        public String getValue()
        {
            return value;
        }
    }
}
