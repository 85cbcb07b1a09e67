package com.alvilin.core.script.js;

import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.objects.RoleScriptable;
import com.alvilin.core.script.js.objects.UserScriptable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;

/**
 * Helper class for adding or removing roles and users from user groups
 */
public class RoleMembershipHelper {

    public static final String USER_TYPE = "user";
    public static final String ROLE_TYPE = "role";
    public static final String PG_TYPE = "pg";

    //regex for parsing input
    public static final String REGEX_COLON_WITH_WHITESPACE = "\\s*:\\s*"; //whitespace then colon then whitespace
    public static final String REGEX_COMMA_WITH_WHITESPACE = "\\s*,\\s*"; //whitespace then comma then whitespace
    /**
     * Accepts one or more names separated by commas, each optionally preceded by a word and a
     * colon, e.g. "foo, role:bar".
     */
    public static final String REGEX_GENERIC_CSV_LIST = "(?i)((\\w+\\s*:)?\\s*\\w+\\s*,\\s*)*((\\w+\\s*:)?\\s*\\w+)+"; //one or more comma delimited strings with optional prefix string of a String followed by a ":"
    public static final String REGEX_USER = "(?i)(user\\s*:\\s*)?\\w+"; //optional "user : " prefix to an alphanumeric/underscore string
    /**
     * Accepts one or more user names separated by commas, so a single name without a comma matches
     * as well.
     */
    public static final String REGEX_USERS_CSV = "(?i)((user\\s*:\\s*)?\\w+\\s*,\\s*)*((user\\s*:\\s*)?\\w+)"; //user: prefixed comma delimited users
    public static final String REGEX_ROLE = "(?i)(role\\s*:\\s*)?\\w+"; //optional "role : " prefix to an alphanumeric/underscore string
    public static final String REGEX_ROLES_CSV = "(?i)((role\\s*:\\s*)?\\w+\\s*,\\s*)*((role\\s*:\\s*)?\\w+)"; //role: prefixed comma delimited roles
    public static final String REGEX_PG = "(?i)(pg\\s*:\\s*)?\\w+"; //optional "pg : " prefix to an alphanumeric/underscore string
    public static final String REGEX_PG_CSV = "(?i)((pg\\s*:\\s*)?\\w+\\s*,\\s*)+((pg\\s*:\\s*)?\\w+)*"; //pg: prefixed comma delimited pgs


    /**
     * This method adds/removes the passed in member(s), specified by an RoleScriptable object, comma delimited String of
     * optionally "role:" prefixed role names, or an array of String/RoleScriptable objects, to the group with the passed in groupId.
     *
     * @param groupId     The ID of the group whose membership is to be modified.
     * @param members     The role(s) to be added/removed the group, as an RoleScriptable object, a String, or an
     *                    array of Strings/RoleScriptable objects
     * @param addToGroup  <code>true</code> to add group(s), <code>false</code> to remove group(s)
     * @throws AlraNoException for failure modifying role or group membership
     */
    public static void modifyRoleGroupMembership(Object members, ID<POType.UserGroup> groupId, boolean addToGroup) throws AlraNoException {
        // A null member set or null group is a silent no-op rather than an error.
        if (members == null || groupId == null) {
            return;
        }
        // first select the appropriate command (add or remove)
        ModifyMembershipCommand command = addToGroup ? new ModifyMembershipCommand.AddRole() : new ModifyMembershipCommand.RemoveRole();

        //if a single RoleScriptable was passed in just execute on that and return, no sense in doing anymore work
        if (members instanceof RoleScriptable) {
            RoleScriptable role = (RoleScriptable) members;
            command.execute(role.getId(), groupId);
        }//if it isn't a single RoleScriptable, it might be a single string containing a CSV list of groups
        else if (members instanceof String) {
            // The whole string must match the roles CSV pattern before it is split, so a malformed
            // list fails before any membership is changed.
            String csGroupNames = ((String) members).trim();
            Utilities.validateString(csGroupNames, /*canBeEmpty=*/false, REGEX_ROLES_CSV);
            for (String name : getNamesFromCSVColonDelimitedString(csGroupNames)) {
                // The name is looked up and its ID used directly, so a name the factory cannot
                // resolve fails here, after earlier names in the list were already applied.
                UserGroup role = UserGroupFactory.getInstance().findByName(name);
                ID<POType.UserGroup> roleId = role.getId();
                command.execute(roleId, groupId);
            }
        } else if (members instanceof NativeArray) {
            //else it's an array of group names and/or JS RoleScriptable objects
            Iterator iter = new Utilities.NativeArrayIterator((NativeArray) members);
            modifyRolesFromList(iter, groupId, command);
        } else if (members instanceof ArrayScriptable) {
            Iterator iter = ((ArrayScriptable) members).getArrayList().iterator();
            modifyRolesFromList(iter, groupId, command);
        } else if (members instanceof TWObjectScriptable && ((TWObjectScriptable) members).getTWObject().isArray()) {
            Iterator iter = ((TWObjectScriptable) members).getTWObject().getUnmodifiableArray().iterator();
            modifyRolesFromList(iter, groupId, command);
        }
    }

    /**
     * Applies the command to each element in order; an unsupported element raises a script error,
     * and elements before it stay applied.
     */
    private static void modifyRolesFromList(Iterator iter, ID<POType.UserGroup> groupId, ModifyMembershipCommand command) throws AlraNoException {
        String csGroupNames;
        while (iter.hasNext()) {
            Object object = iter.next();
            //if we find a string, assume it is a CSV list
            if (object instanceof String) {
                csGroupNames = ((String) object).trim();
                // Each string element is checked against the single-role pattern, so one array
                // entry names exactly one role, optionally "role:" prefixed.
                Utilities.validateString(csGroupNames, /*canBeEmpty=*/false, REGEX_ROLE);
                for (String name : getNamesFromCSVColonDelimitedString(csGroupNames)) {
                    UserGroup role = UserGroupFactory.getInstance().findByName(name);
                    ID<POType.UserGroup> roleId = role.getId();
                    command.execute(roleId, groupId);
                }
            } else if (object instanceof RoleScriptable) {
                //else it's just a RoleScriptable, so execute on it
                RoleScriptable r = (RoleScriptable) object;
                command.execute(r.getId(), groupId);
            } else {
                //it's an object of some other unsupported type.
                throw Context.reportRuntimeError("Invalid Type: " + object.getClass().getSimpleName());
            }
        }
    }

    /**
     * This method adds/removes the passed in member(s), specified by an UserScriptable object, comma delimited String of
     * optionally "user:" prefixed users, or an array of String/UserScriptable objects, to the group with the passed in groupId.
     *
     * @param groupId     The ID of the group whose membership is to be modified.
     * @param members     The user(s) to be added/removed the group, as an UserScriptable object, a String, or an
     *                    array of Strings/UserScriptable objects
     * @param addToGroup  <code>true</code> to add user(s), <code>false</code> to remove user(s)
     * @throws AlraNoException for failure modifying users or group membership
     */
    public static void modifyUserGroupMembership(Object members, ID<POType.UserGroup> groupId, boolean addToGroup) throws AlraNoException {
        // A null member set or null group is a silent no-op rather than an error.
        if (members == null || groupId == null) {
            return;
        }
        // first select the appropriate command (add or remove)
        ModifyMembershipCommand command = addToGroup ? new ModifyMembershipCommand.AddUser() : new ModifyMembershipCommand.RemoveUser();

        //if a single UserScriptable was passed in just execute on that and return, no sense in doing anymore work
        if (members instanceof UserScriptable) {
            UserScriptable user = (UserScriptable) members;
            command.execute(user.getId(), groupId);
        }//if it isn't a single UserScriptable, it might be a single string containing a CSV list of users
        else if (members instanceof String) {
            String csUserNames = ((String) members).trim();
            Utilities.validateString(csUserNames, /*canBeEmpty=*/false, REGEX_USERS_CSV);
            for (String userName : getNamesFromCSVColonDelimitedString(csUserNames)) {
                // Each name is resolved and applied in turn, so a lookup failure leaves earlier
                // users already added or removed.
                User usr = UserFactory.getInstance().findByName(userName);
                command.execute(usr.getId(), groupId);
            }
        } else if (members instanceof NativeArray) {
            Iterator iter = new Utilities.NativeArrayIterator((NativeArray) members);
            modifyUsersFromList(iter, groupId, command);
        } else if (members instanceof ArrayScriptable) {
            Iterator iter = ((ArrayScriptable) members).getArrayList().iterator();
            modifyUsersFromList(iter, groupId, command);
        } else if(members instanceof TWObjectScriptable && ((TWObjectScriptable) members).getTWObject().isArray()){
            Iterator iter = ((TWObjectScriptable) members).getTWObject().getUnmodifiableArray().iterator();
            modifyUsersFromList(iter, groupId, command);
        }
    }

    /**
     * Same as the role variant but for users: string entries must match the single-user pattern,
     * other types raise a script error.
     */
    private static void modifyUsersFromList(Iterator iter, ID<POType.UserGroup> groupId, ModifyMembershipCommand command) throws AlraNoException {
        String csUserNames;
        while (iter.hasNext()) {
            Object object = iter.next();
            if (object instanceof String) {
                csUserNames = ((String) object).trim();
                Utilities.validateString(csUserNames, /*canBeEmpty=*/false, REGEX_USER);
                for (String userName : getNamesFromCSVColonDelimitedString(csUserNames)) {
                    User usr = UserFactory.getInstance().findByName(userName);
                    command.execute(usr.getId(), groupId);
                }
            } else if (object instanceof UserScriptable) {
                UserScriptable us = (UserScriptable) object;
                command.execute(us.getId(), groupId);
            } else {
                //it's an object of some other unsupported type.
                throw Context.reportRuntimeError("Invalid Type: " + object.getClass().getSimpleName());
            }
        }
    }

    /**
     * Validate and parse the input String for names, stripping any "prefix:" from each entry. For example, given the
     * String param "foo, role:bar, gah", the returned List will then contain "foo", "bar" and "gah"
     *
     * @param csRoleNames a comma delimited String of names
     * @return the List of names contained in <code>csRoleNames</code>
     */
    public static List<String> getNamesFromCSVColonDelimitedString(String csRoleNames) {
        // Validated again here because this method is public and may receive input no caller has
        // checked.
        Utilities.validateString(csRoleNames, false, REGEX_GENERIC_CSV_LIST);
        csRoleNames = csRoleNames.trim();
        List<String> result = new ArrayList<String>();
        // store the individual names in an array
        String[] names = csRoleNames.split(REGEX_COMMA_WITH_WHITESPACE);

        // strip off any preceding prefix and add alpha numeric name to result array
        for (String name : names) {
            String[] tokens = name.split(REGEX_COLON_WITH_WHITESPACE);
            // If a name contains no colon, split yields the whole name as its only token, which is
            // then kept unchanged.
            result.add(tokens[tokens.length - 1]); //add the last entry in tokens (if ':' was found, that is the alphanumerics following the ':'; otherwise original string)
        }

        return result;
    }

    /**
     * Add and remove strategies chosen once per call so the parsing paths stay the same for both
     * directions.
     */
    private interface ModifyMembershipCommand {
        void execute(ID memberId, ID<POType.UserGroup> groupId) throws AlraNoException;

        static class AddUser implements ModifyMembershipCommand {
            public void execute(ID userId, ID<POType.UserGroup> groupId) throws AlraNoException {
                InternalGroupsDelegateFactory.getInstance().newInstance().addUserToInternalGroup(userId, groupId);
            }
        }

        static class RemoveUser implements ModifyMembershipCommand {
            public void execute(ID userId, ID<POType.UserGroup> groupId) throws AlraNoException {
                InternalGroupsDelegateFactory.getInstance().newInstance().removeUserFromInternalGroup(userId, groupId);
            }
        }

        static class AddRole implements ModifyMembershipCommand {
            public void execute(ID roleId, ID<POType.UserGroup> groupId) throws AlraNoException {
                InternalGroupsDelegateFactory.getInstance().newInstance().addGroupToInternalGroup(roleId, groupId);
            }
        }

        static class RemoveRole implements ModifyMembershipCommand {
            public void execute(ID roleId, ID<POType.UserGroup> groupId) throws AlraNoException {
                InternalGroupsDelegateFactory.getInstance().newInstance().removeGroupFromInternalGroup(roleId, groupId);
            }
        }
    }
}
