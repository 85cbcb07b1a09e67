/*
 * Decides whether an action may run: it maps the action number to a type name and finds the first
 * configured policy entry of that type. The action is granted when that entry lists no roles, or
 * when the current user belongs to one of the listed roles. Policy entries are read from the
 * server configuration on every call. Any failure while matching is logged and counts as a denial.
 */
package com.alvilin.server.api;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ActionPolicyActionConfig;
import com.alvilin.server.core.GroupCore;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultActionPolicy implements ActionPolicy
{
    private static final Logger log = Logger.getLogger(DefaultActionPolicy.class);

    public DefaultActionPolicy() { }

    public boolean canExecuteAction(int action, BigDecimal userId) throws AlraNoException
    {
        boolean canExecute = false;

        // This is fetched outside the try block, so a failure reading the configuration reaches
        // the caller instead of becoming a denial.
        ActionPolicyActionConfig [] actions = TWConfiguration.getInstance().
                getServer().getPortal().getDefaultActionPolicy().getAction();
        try
        {
            // An action number outside 1 to 17 gives a null type, so no entry is found and the
            // result is false; for example, 7 looks up the entry typed ACTION_ASSIGN_TASK.
            canExecute = canUserExecuteAction(userId, findAction(actions, getActionType(action)));
        }
        catch (Exception e)
        {
            // Any exception from matching, such as a null entry type or a null role name, leaves
            // canExecute false.
            log.error("canExecuteAction(...): " + e);
        }
        return canExecute;
    }

    /**
     * Returns false for a null entry and true for an entry whose role list is null; an empty role
     * array grants nothing, because the loop never runs.
     */
    private boolean canUserExecuteAction(BigDecimal userId, ActionPolicyActionConfig action) throws Exception
    {
        boolean canExecute = false;

        if (action != null)
        {
            String [] roleNames = action.getRole();
            if (roleNames != null)
            {
                nextRole: for (int i=0; i<roleNames.length; i++)
                {
                    String roleName = roleNames[i];
                    // Blank role names are skipped rather than matched.
                    if (roleName.trim().length() > 0)
                    {
                        UserGroup roleConstraint = GroupCore.getOrCreateGroup(roleName);
                        if (roleConstraint != null)
                        {
                            // Memberships are fetched again for every non-blank role and are
                            // compared by group id, not by name.
                            List<UserGroup> roles =
                                SecurityDelegateFactory.getInstance().newInstance().listCurrentUserGroupMemberships(null);
                            for (Iterator<UserGroup> groupIterator = roles.iterator(); groupIterator.hasNext();)
                            {
                                UserGroup role = groupIterator.next();
                                if (roleConstraint.getGroupId().equals(role.getGroupId()))
                                {
                                    canExecute = true;
                                    // Leaves both loops at the first matching group, since one
                                    // match is enough.
                                    break nextRole;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                //if there are no roles defined then any user can perform this action
                canExecute = true;
            }
        }
        return canExecute;
    }

    /**
     * Maps the numeric action code to the type string used in the policy configuration; codes
     * other than 1 to 17 return null.
     */
    private String getActionType(int action)
    {
        String actionType = null;

        switch (action)
        {
            case 1:
                actionType = "ACTION_ABORT_INSTANCE"; break;
            case 2:
                actionType = "ACTION_SUSPEND_INSTANCE"; break;
            case 3:
                actionType = "ACTION_RESUME_INSTANCE"; break;
            case 4:
                actionType = "ACTION_ADD_COMMENT"; break;
            case 5:
                actionType = "ACTION_ADD_HELP_REQUEST"; break;
            case 6:
                actionType = "ACTION_RESPOND_HELP_REQUEST"; break;
            case 7:
                actionType = "ACTION_ASSIGN_TASK"; break;
            case 8:
                actionType = "ACTION_REASSIGN_TASK"; break;
            case 9:
                actionType = "ACTION_REASSIGN_TASK_USER_ROLE"; break;
            case 10:
                actionType = "ACTION_CHANGE_TASK_DUEDATE"; break;
            case 11:
                actionType = "ACTION_CHANGE_INSTANCE_DUEDATE"; break;
            case 12:
                actionType = "ACTION_CHANGE_TASK_PRIORITY"; break;
            case 13:
                actionType = "ACTION_ASSIGN_AND_RUN_TASK"; break;
            case 14:
                actionType = "ACTION_MOVE_TOKEN"; break;
            case 15:
                actionType = "ACTION_INJECT_TOKEN"; break;
            case 16:
                actionType = "ACTION_VIEW_PROCESS_DIAGRAM"; break;
            case 17:
                actionType = "ACTION_VIEW_PROCESS_AUDIT"; break;
            default: break;
        }
        return actionType;
    }

    /**
     * Returns the first entry whose type equals actionType exactly, so a duplicated type honours
     * only its first entry; a null type skips the search and returns null.
     */
    private ActionPolicyActionConfig findAction(ActionPolicyActionConfig[] actions, String actionType)
    {
        ActionPolicyActionConfig action = null;

        if (actionType != null)
        {
            for (int i=0; i<actions.length; i++)
            {
                if (actions[i].getType().equals(actionType))
                {
                    action = actions[i];
                    break;
                }
            }
        }
        return action;
    }
}
