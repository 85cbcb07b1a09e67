/*
 * Answers authorization questions about users, roles, tasks and process instances, mostly by
 * delegating to TaskRoleUtil for checks on the current user's roles and their child roles.
 * Instance visibility rests on task visibility: the instance's tasks come from the task services
 * delegate, and each one is tested with canViewTask. Reassignment checks combine a task-ownership
 * test with a test on the target user or role. A configured SQL query, formatted on each call, can
 * test whether an assigned user is in a child role.
 */
package com.alvilin.server.api;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.TaskSummary;
import com.alvilin.server.core.TaskRoleUtil;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.ejb.taskservices.TaskFilter;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultAuthorizationAPI implements AuthorizationAPI {

    private static final Logger log = Logger.getLogger(DefaultAuthorizationAPI.class);

    public DefaultAuthorizationAPI() {
    }
    /*
    (non-Javadoc)
    @see com.alvilin.server.api.AuthorizationAPI#canSearchOnUser(java.math.BigDecimal)
    */
    public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException {
        ID<POType.User> userIdTemp = ID.get(POType.User, userId);
        if (log.isDebugEnabled()) {
            log.debug("canSearchOnUser(...) userId=" + userId);
        }
        boolean result = false;
        // True when the searched user is the current user, or belongs to the current user's roles
        // or their child roles; the second check runs only if the first is false.
        result = TaskRoleUtil.isItMe(userIdTemp) || TaskRoleUtil.isUserInMyOrInChildrenRoles(userIdTemp);
        if (log.isDebugEnabled()) {
            log.debug("canSearchOnUser(...) result=" + result);
        }
        return result;
    }
    /*
    (non-Javadoc)
    @see com.alvilin.server.api.AuthorizationAPI#canSearchOnRole(java.math.BigDecimal)
    */
    public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException {
        if (log.isDebugEnabled()) {
            log.debug("canSearchOnRole(...) roleId=" + roleId);
        }
        boolean result = false;
        // A role is searchable when it is one of the current user's roles or one of their child
        // roles.
        result = TaskRoleUtil.isRoleMineOrChildren(ID.get(POType.UserGroup, roleId));
        if (log.isDebugEnabled()) {
            log.debug("canSearchOnRole(...) result=" + result);
        }
        return result;
    }

    /**
     * The query is read and compiled once, when the class initializes, so later configuration
     * changes are not seen here, and a failure at this point fails class initialization.
     */
    private static final String inChildRoleQuery =
            TWConfiguration.getInstance().getServer().getPortal().getUserOrg().getInChildRoleQuery();
    private static final MessageFormat inChildRoleQueryFormat =
            StringUtilities.buildQueryMessageFormat(inChildRoleQuery);
    /**
     * One connection factory is shared by all instances for the child-role query.
     */
    private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();
    
    public boolean canViewInstance(BigDecimal instanceId, BigDecimal userId) throws AlraNoException
    {
        Collection list = getInstanceTasks(instanceId);

        // Starts true only when the instance has no tasks; otherwise each task's result overwrites
        // it. For example, task A denied and then task B allowed gives true after B.
        boolean result = list.isEmpty();
        // an instance without tasks can be viewed
        
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            TaskSummary task = (TaskSummary) it.next();
            // Each check loads the task again by id, so the cost grows with the number of tasks
            // examined before the first viewable one.
            result = canViewTask(new BigDecimal(task.getId()), userId);
            if (result)
            {
                break;
            }
        }
        if (log.isDebugEnabled())
        {
            log.debug("canViewInstance(...) result=" + result);
        }
        return result;
    }

    /**
     * Finds tasks through the task services delegate, filtered only by the process instance id.
     */
    private Collection getInstanceTasks(BigDecimal instanceId) throws AlraNoException
    {
        TaskFilter filter = new TaskFilter();
        filter.setBpdInstanceId(new BPDInstanceId(instanceId));
        
        return TaskServicesDelegateFactory.getInstance().newInstance().findTasks(filter);
    }
    
    public boolean canViewTask(BigDecimal taskId, BigDecimal userId) throws AlraNoException
    {
        ID<POType.Task> taskIdTemp = ID.get(POType.Task, taskId);
        boolean result = false;
        
        if (log.isDebugEnabled())
        {
            log.debug("canViewTask(...) taskId=" + taskId + " userId=" + userId);
        }
        
        Task task = TaskUtil.getTask(taskIdTemp);
                
        // if there is a user owner he can read it
        BigDecimal taskUserID = ID.getBigDecimal(task.getUserId());
        // The owner match uses BigDecimal.equals, which also compares scale, so an owner id of 7
        // does not match a userId of 7.0.
        if (taskUserID != null)
        {
            result = taskUserID.equals(userId);
        }
                
        // explicit role: its members and its managers can read it
        ID<POType.UserGroup> taskRoleID = task.getGroupId();
        // The role check runs only when the owner test did not grant access and the task has a
        // group: userId must belong to that group, or the current user must manage it.
        if (!result && taskRoleID != null)
        {
            result = TaskRoleUtil.isUserMemberOfGroup(userId, taskRoleID) || TaskRoleUtil.isCurrentUserManagerOfGroup(taskRoleID);
        }

        if (log.isDebugEnabled())
        {
            log.debug("canViewTask(...) result=" + result);
        }
        return result;
    }

    /*
    (non-Javadoc)
    @see com.alvilin.server.api.AuthorizationAPI#canReassignToUser(java.math.BigDecimal,
    *   java.math.BigDecimal)
    */
    public boolean canReassignToUser(BigDecimal userId, BigDecimal taskId) throws AlraNoException {
        ID<POType.User> userIdTemp = ID.get(POType.User, userId);
        boolean canReassign = false;
        if (log.isDebugEnabled()) {
            log.debug("canReassignToUser(...) userId=" + userId + " taskId=" + taskId);
        }
        // Ownership is checked first and short-circuits. The target must then be the current user
        // or a member of the current user's child roles, not of the current user's own roles as in
        // canSearchOnUser.
        canReassign = isTaskOwnershipOkForReassign(taskId) &&
                (TaskRoleUtil.isItMe(userIdTemp) || TaskRoleUtil.isUserInChildrenRoles(userIdTemp));
        if (log.isDebugEnabled()) {
            log.debug("canReassignToUser(...) result=" + canReassign);
        }
        return canReassign;
    }
    /*
    (non-Javadoc)
    @see com.alvilin.server.api.AuthorizationAPI#canReassignToRole(java.math.BigDecimal,
    *   java.math.BigDecimal)
    */
    public boolean canReassignToRole(BigDecimal roleId, BigDecimal taskId) throws AlraNoException {
        boolean canReassign = false;
        if (log.isDebugEnabled()) {
            log.debug("canReassignToRole(...) roleId=" + roleId + " taskId=" + taskId);
        }
        // Unlike canReassignToUser, the target role may be one of the current user's own roles as
        // well as a child role.
        canReassign = isTaskOwnershipOkForReassign(taskId) &&
                TaskRoleUtil.isRoleMineOrChildren(ID.get(POType.UserGroup, roleId));
        if (log.isDebugEnabled()) {
            log.debug("canReassignToRole(...) result=" + canReassign);
        }
        return canReassign;
    }
    /*
    (non-Javadoc)
    @see com.alvilin.server.api.AuthorizationAPI#processHelp_canView(java.math.BigDecimal)
    */
    public boolean processHelp_canView(BigDecimal userId) throws AlraNoException {
        // Viewing process help is granted to every user, whatever userId is.
        return true;
    }

    /*
    (non-Javadoc)
    @see com.alvilin.server.api.AuthorizationAPI#processHelp_canEdit(java.math.BigDecimal)
    */
    public boolean processHelp_canEdit(BigDecimal userId) throws AlraNoException {
        // The required role name comes from the authoring environment configuration and is
        // compared case-insensitively with the names of userId's groups; a user with no groups
        // gets false.
        String role = TWConfiguration.getInstance().getAuthoringEnvironment().getProcessHelpAccessRole();
        boolean canEdit = false;
        List<UserGroup> roles = TaskRoleUtil.listUserGroups(ID.get(POType.User, userId));
        for(int i=0; i<roles.size(); i++) {
            UserGroup group = roles.get(i);
            if (role.equalsIgnoreCase(group.getName())) {
                canEdit = true;
                break;
            }
        }
        return canEdit;
    }

    /**
     * Checks that the current user's role is the same as or a parent of the task's role
     * or of the role of the task's user.
     */
    protected boolean isTaskOwnershipOkForReassign(BigDecimal taskId) throws AlraNoException {
        // The task-user test is tried only when the task-role test fails.
        ID<POType.Task> taskIdTemp = ID.get(POType.Task, taskId);
        return TaskRoleUtil.userRoleIsTheSameOrParentOfTaskRole(taskIdTemp) ||
                TaskRoleUtil.userRoleIsTheSameOrParentOfTaskUserRole(taskIdTemp);
    }
    /**
     * Returns false at once for a null task user; otherwise it fills the configured query with
     * myUserId as argument 0 and taskUserId as argument 1, and runs it inside a transaction.
     */
    @SuppressWarnings("unchecked")
    protected boolean isAssignedUserInChildRole(BigDecimal myUserId, BigDecimal taskUserId) throws AlraNoException {
        if (taskUserId == null)
        {
            return false;
        }
        Object args[] =
        { myUserId, taskUserId };
        final String query = inChildRoleQueryFormat.format(args);
        final Boolean ok = (Boolean) DbUtils.executeInTransaction(connectionFactory, 
                new DbUtils.ConnectionExecuteFunction() {
                    public Object  execute(Connection connection) throws SQLException, AlraNoException {
                        Statement statement = null;
                        ResultSet resultSet = null;
                        try {
                            statement = connection.createStatement();
                            resultSet = statement.executeQuery(query);
                            // Only the existence of a row matters; its columns are never read.
                            if (resultSet.next()) {
                                return Boolean.TRUE;
                            }
                            else {
                                return Boolean.FALSE;
                            }
                        } finally {
                            // Closes the result set before its statement, inside finally, so both
                            // are released even when the query throws.
                            if (resultSet != null) {
                                resultSet.close();
                            }
                            if (statement != null) {
                                statement.close();
                            }
                        }
                    }
                }
            );
        return ok;  
    }

}
