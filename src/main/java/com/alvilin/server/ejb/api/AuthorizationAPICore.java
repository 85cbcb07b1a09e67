package com.alvilin.server.ejb.api;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.client.delegate.AuthorizationAPIDelegate;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.CoreBean;
import com.alvilin.server.api.ActionPolicy;
import com.alvilin.server.api.AuthorizationAPI;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.TaskRoleUtil;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * <p>
 * This is the default implementation of {@link com.alvilin.client.delegate.AuthorizationAPIDelegate}.
 * It delegates to the configured {@link com.alvilin.server.api.AuthorizationAPI} and
 * {@link com.alvilin.server.api.ActionPolicy} implementations.
 * </p>
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.AuthorizationAPIBean")
public class AuthorizationAPICore implements AuthorizationAPIDelegate {


    private static final Logger log = Logger.getLogger(AuthorizationAPICore.class);


    /**
     * This instance is used as the delegate
     */
    private static AuthorizationAPICore instance = new AuthorizationAPICore();



    /**
     * Instances should only be requested through this static method.
     * @return The instance of AuthorizationAPICore
     */
    public static AuthorizationAPICore getInstance()
    {
        return instance;
    }


    /////////////////////////////////////
    // Loading of Interface Implementations
    /////////////////////////////////////


    private static AuthorizationAPI authorizationAPI = null;

    /**
     * This method retrieves an instance of the authorization implementation for AlraNo.
     * @return The current instance to query for authorization purposes.
     */
    private synchronized AuthorizationAPI getAuthorizationAPI() throws AlraNoException
    {
        // The implementation class is loaded lazily from configuration and cached in a static
        // field for the life of the class. Later configuration changes are not seen. The method is
        // synchronized so concurrent first calls create only one instance.
        if (authorizationAPI == null)
        {
            try
            {
                authorizationAPI = (AuthorizationAPI) Class.forName(TWConfiguration.getInstance().getServer().getPortal().getAuthorizationImplementation()).newInstance();
                if (log.isDebugEnabled()) {
                    log.debug("Loading Authorization API implementation " + authorizationAPI.getClass().getName());
                }
            }
            catch (Exception e)
            {
                // A failed load leaves the field null, so the next call tries to load it again.
                throw AlraNoException.asAlraNoException(e);
            }
        }
        return authorizationAPI;
    }




    private static ActionPolicy actionPolicy = null;

    /**
     * This method retrieves an instance of the action policy implementation for AlraNo.
     * @return The current instance to query for authorization purposes.
     */
    private synchronized ActionPolicy getActionPolicy() throws AlraNoException
    {
        // Loaded lazily and cached the same way as the authorization implementation; synchronized
        // so that only one instance is ever stored.
        if (actionPolicy == null)
        {
            try
            {
                actionPolicy = (ActionPolicy) Class.forName(TWConfiguration.getInstance().getServer().getPortal().getActionPolicy()).newInstance();
                if (log.isDebugEnabled()) {
                    log.debug("Loading Action Policy: " + actionPolicy.getClass().getName());
                }
            }
            catch (Exception e)
            {
                // Any failure, including a class that is missing or not an ActionPolicy, leaves
                // the field null, so the next call retries.
                throw AlraNoException.asAlraNoException(e);
            }
        }
        return actionPolicy;
    }




    /////////////////////////////////////
    // BEGIN Implementation of AuthorizationAPIDelegate
    /////////////////////////////////////



    /**
     * Determines if the user has permissions to view the help request and response page
     *
     * @param userId user id to check for permissions
     * @return true if the user has permission to view the page , false otherwise
     * @throws com.alvilin.core.AlraNoException Exceptions
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean processHelp_canView(BigDecimal userId) throws AlraNoException
    {
        return getAuthorizationAPI().processHelp_canView(userId);
    }




    /**
     * Determines if the user has permissions to edit (add help requests, respond to help requests)
     * in pages that should have that access
     *
     * @param userId user id of the user to check for permissions
     * @return true if the user has permission to edit , false otherwise
     * @throws com.alvilin.core.AlraNoException Exceptions
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean processHelp_canEdit(BigDecimal userId) throws AlraNoException
    {
        return getAuthorizationAPI().processHelp_canEdit(userId);
    }




    /**
     * Does the current user calling into this method have permission to query on the specified user.
     *
     * @param userId The ID of the user being queried
     * @return true if the user has permission to do the search, false otherwise
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException
    {
        return getAuthorizationAPI().canSearchOnUser(userId);
    }




    /**
     * Does the current user calling into this method have permission to query on the specified users.
     *
     * @param userIds The Collection of user IDs (BigDecimal) being queried
     * @return true if the user has permission to do the search, false otherwise
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnUsers(Collection userIds) throws AlraNoException
    {
        // An empty collection returns true, since no ID was denied. The loop stops at the first
        // refusal.
        boolean canSearch = true;
        for (Iterator it = userIds.iterator(); it.hasNext(); )
        {
            BigDecimal userId = (BigDecimal) it.next();
            canSearch = canSearchOnUser(userId);
            if (!canSearch)
            {
                break;
            }
        }
        return canSearch;
    }





    /**
     * Does the current user calling into this method have permission to query on the specified role.
     *
     * @param roleId The ID of the role being queried
     * @return true if the user has permission to do the search, false otherwise
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException
    {
        return getAuthorizationAPI().canSearchOnRole(roleId);
    }




    /**
     * Does the current user calling into this method have permission to query on the specified roles.
     *
     * @param roleIds The Collection of roles IDs (BigDecimal) being queried
     * @return true if the user has permission to do the search, false otherwise
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnRoles(Collection roleIds) throws AlraNoException
    {
        // An empty collection returns true; the first refused role ends the loop.
        boolean canSearch = true;
        for (Iterator it = roleIds.iterator(); it.hasNext(); )
        {
            BigDecimal roleId = (BigDecimal) it.next();
            canSearch = canSearchOnRole(roleId);
            if (!canSearch)
            {
                break;
            }
        }
        return canSearch;
    }




    /**
     * Determines whether the current user can perform a view of the instanceId.
     *
     * @param instanceId
     *            The instanceId being checked.
     * @return True if the current user can view the instanceId.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewInstance(BigDecimal instanceId)
            throws AlraNoException
    {
        return canViewInstance(instanceId, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    /**
     * Determines whether a user can perform a view of the instanceId.
     * @param instanceId The instanceId being checked.
     * @param userId The userId performing the view of the instance.
     * @return True if the user can view the instanceId.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewInstance(BigDecimal instanceId, BigDecimal userId)
            throws AlraNoException
    {
        return getAuthorizationAPI().canViewInstance(instanceId, userId);
    }




    /**
     * Determines whether the current user can perform a view of the instanceIds.
     * @param instanceIds A collection of instanceIds being checked.
     * @return True if the current user can view all the instanceIds.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewInstances(Collection instanceIds)
            throws AlraNoException
    {
        return canViewInstances(instanceIds, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    /**
     * Determines whether a user can perform a view of the instanceIds.
     * @param instanceIds A collection of instanceIds being checked.
     * @param userId The userId performing the view of the instance.
     * @return True if the user can view all the instanceIds.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewInstances(Collection instanceIds, BigDecimal userId)
            throws AlraNoException
    {
        // An empty collection returns true, and the first instance that cannot be viewed stops the
        // loop.
        boolean canView = true;
        for (Iterator it = instanceIds.iterator(); it.hasNext(); )
        {
            BigDecimal instanceId = (BigDecimal) it.next();
            canView = canViewInstance(instanceId, userId);
            if (!canView)
            {
                break;
            }
        }
        return canView;
    }




    /**
     * Determines whether the current user can perform a view of the taskId.
     *
     * @param taskId
     *            The taskId being checked.
     * @return True if the current user can view the task.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewTask(BigDecimal taskId)
            throws AlraNoException
    {
        return canViewTask(taskId, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    /**
     * Determines whether a user can perform the view on this taskId.
     * @param taskId The taskId being checked.
     * @param userId The userId performing the view of the task.
     * @return True if the user can view the task.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewTask(BigDecimal taskId, BigDecimal userId)
            throws AlraNoException
    {
        return getAuthorizationAPI().canViewTask(taskId, userId);
    }





    /**
     * Determines whether the current user can perform a view of the taskIds.
     * @param taskIds A collection of the taskIds being checked. 
     * @return True if the current user can view all the tasks.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewTasks(Collection taskIds)
            throws AlraNoException
    {
        return canViewTasks(taskIds, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    /**
     * Determines whether a user can perform the view on these taskIds.
     * @param taskIds A collection of the taskIds being checked.
     * @param userId The userId performing the view of the task.
     * @return True if the user can view all the tasks.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewTasks(Collection taskIds, BigDecimal userId)
            throws AlraNoException
    {
        // An empty collection returns true; the check stops at the first task that cannot be
        // viewed.
        boolean canView = true;
        for (Iterator it = taskIds.iterator(); it.hasNext(); )
        {
            BigDecimal taskId = (BigDecimal) it.next();
            canView = canViewTask(taskId, userId);
            if (!canView)
            {
                break;
            }
        }
        return canView;
    }





    /**
     * This method should determine whether the current user can reassign a particular
     * task described by the taskId passed in to the given user.
     * @param userId
     *  The user to assign the task.
     * @param taskId taskId
     * @return boolean true or false
     * @throws AlraNoException if an error occurs
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignToUser(BigDecimal userId, BigDecimal taskId) throws AlraNoException
    {
        return getAuthorizationAPI().canReassignToUser(userId, taskId);
    }




    /**
     * This method should determine whether the current user can reassign the collection
     * of tasks passed in as taskIds to the given user.
     * @param userId
     *  The user to assign the tasks.
     * @param taskIds
     *  A collection of taskIds..
     * @return true if current user can reassign the tasks.
     * @throws AlraNoException
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignsToUser(BigDecimal userId, Collection taskIds) throws AlraNoException
    {
        // An empty collection returns true; the first refused task ends the loop.
        boolean canReassign = true;
        for (Iterator it = taskIds.iterator(); it.hasNext(); )
        {
            BigDecimal taskId = (BigDecimal) it.next();
            canReassign = canReassignToUser(userId, taskId);
            if (!canReassign)
            {
                break;
            }
        }
        return canReassign;
    }






    /**
     * This method should determine whether the current user can reassign a particular
     * task described by the taskId passed in to the given role.
     * @param roleId
     *   The role to assign the task.
     * @param taskId taskId
     * @return boolean true or false
     * @throws AlraNoException if an error occurs
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignToRole(BigDecimal roleId, BigDecimal taskId) throws AlraNoException
    {
        return getAuthorizationAPI().canReassignToRole(roleId, taskId);
    }




    /**
     * This method should determine whether the current user can reassign the collection
     * of tasks passed in to the given role.
     * @param roleId
     *   The role to assign the tasks.
     * @param taskIds
     *  A list of task Ids.
     * @return true if current user can reassign the tasks.
     * @throws AlraNoException
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignsToRole(BigDecimal roleId, Collection<BigDecimal> taskIds) throws AlraNoException
    {
        // An empty collection returns true, and the loop stops at the first refusal.
        boolean canReassign = true;
        for (BigDecimal taskId : taskIds)
        {
            canReassign = canReassignToRole(roleId, taskId);
            if (!canReassign)
            {
                break;
            }
        }
        return canReassign;
    }





    /**
     * Determines whether the current user can execute a particular AlraNo
     * action using the context in the data Object.
     *
     * @param action
     *            The action being checked.
     * @param data
     *            Enough context data for the underlying implementation to
     *            determine if the action can be performed.
     * @return True if the current user can perform the action on the data.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canExecuteAction(int action, Object data)
            throws AlraNoException
    {
        return canExecuteAction(action, data, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    /**
     * Determines if a specific user can execute a particular AlraNo
     * action using the context in the data Object.
     *
     * @param action The action being checked.
     * @param data Enough context data for the underlying implementation to
     *            determine if the action can be performed.
     * @param userId The user performing the action.
     * @return True if the user can perform the action on the data.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canExecuteAction(int action, Object data, BigDecimal userId)
            throws AlraNoException
    {
        boolean canExecute = false;

        if (log.isDebugEnabled()) {
            log.debug("canExecuteAction(...) action=" + action + ", data=" + data + ", userId=" + userId);
        }

        //Check if the user is allowed to perform this action at all
        canExecute = getActionPolicy().canExecuteAction(action, userId);

        if (log.isDebugEnabled()) {
            log.debug("canExecuteAction(...) Action Policy returned=" + canExecute);
        }

        // The context check runs only when the policy allows the action, so both must pass. An
        // action code with no case keeps the policy result unchanged, meaning the policy alone
        // decides it.
        if (canExecute)
        {
            // action codes as defined by the authorization API
            switch (action)
            {
                case 1:
                    // Each cast assumes the data for that action code is a BigDecimal ID; any
                    // other type throws ClassCastException.
                    canExecute = checkAbortInstanceContext((BigDecimal) data);
                    break;
                case 2:
                    canExecute = checkSuspendInstanceContext((BigDecimal) data);
                    break;
                case 3:
                    canExecute = checkResumeInstanceContext((BigDecimal) data);
                    break;
                case 4:
                    // Codes 4 and 6 pass data through uncast, because their context checks accept
                    // any object.
                    canExecute = checkAddCommentContext(data);
                    break;
                case 5:
                    canExecute = checkAddHelpRequestContext((BigDecimal) data);
                    break;
                case 6:
                    canExecute = checkRespondHelpRequestContext(data);
                    break;
                // Codes 7 and 13 share the same context check; only the multi-item guard in
                // canExecutesAction separates them.
                case 7:
                case 13:
                    canExecute = checkAssignTaskContext((BigDecimal) data);
                    break;
                case 8:
                    canExecute = checkReassignTaskContext((BigDecimal) data);
                    break;
                case 9:
                    canExecute = checkReassignTaskUserRoleContext((BigDecimal) data);
                    break;
                case 10:
                    canExecute = checkChangeTaskDuedateContext((BigDecimal) data);
                    break;
                case 11:
                    canExecute = checkChangeInstanceDuedateContext((BigDecimal) data);
                    break;
                case 12:
                    canExecute = checkChangeTaskPriorityContext((BigDecimal) data);
                    break;
            }

            if (log.isDebugEnabled()) {
                log.debug("canExecuteAction(...) Context check returned=" + canExecute);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("canExecuteAction(...) canExecute=" + canExecute);
        }

        return canExecute;
    }




    /**
     * Determines which objects within a collection can be performed by a AlraNo action.
     *
     * @param action
     *            The action being checked.
     * @param data
     *            Context data to check to see if the user can perform the action on these items
     * @return The set of allowed object IDs.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs during the check
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public Set canExecuteActionBulk(int action, Collection data) throws AlraNoException
    {
        return canExecuteActionBulk(action, data, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    @SuppressWarnings({"unchecked"})
    @TransactionType(propagation = Propagation.REQUIRED)
    public Set canExecuteActionBulk(int action, Collection data, BigDecimal userId) throws AlraNoException
    {
        // The action policy is asked once for the user as a whole; if it refuses, no items are
        // loaded and the result is empty.
        if (!this.getActionPolicy().canExecuteAction(action, userId))
        {
            return Collections.emptySet();
        }

        int length = data.size();
        // Sized to about twice the input so the set can hold every ID without resizing under the
        // default load factor. For 10 IDs the capacity is 21.
        Set<BigDecimal> canExecute = new HashSet<BigDecimal>(length * 2 + 1);

        // action codes as defined by the authorization API
        switch (action)
        {
            case 1:
                checkAbortInstanceContextBulk(data, canExecute);
                break;
            case 2:
                checkSuspendInstanceContextBulk(data, canExecute);
                break;
            case 3:
                checkResumeInstanceContextBulk(data, canExecute);
                break;
            case 4:
                checkAddCommentContextBulk(data, canExecute);
                break;
            case 5:
                checkAddHelpRequestContextBulk(data, canExecute);
                break;
            case 6:
                checkRespondHelpRequestContextBulk(data, canExecute);
                break;
            case 7:
            case 13:
                checkAssignTaskContextBulk(data, canExecute);
                break;
            case 8:
                checkReassignTaskContextBulk(data, canExecute);
                break;
            case 9:
                checkReassignTaskUserRoleContextBulk(data, canExecute);
                break;
            case 10:
                checkChangeTaskDuedateContextBulk(data, canExecute);
                break;
            case 11:
                checkChangeInstanceDuedateContextBulk(data, canExecute);
                break;
            case 12:
                checkChangeTaskPriorityContextBulk(data, canExecute);
                break;
            // Actions 16 and 17 exist only in the bulk path; the single-item check has no case for
            // them.
            case 16:
                checkViewProcessDiagramContextBulk(data, canExecute);
                break;
            case 17:
                checkViewProcessAuditContextBulk(data, canExecute);
                break;
            // An unknown action code leaves the set empty, so every item is denied, but the policy
            // call above still ran.
            default:
                log.warn("Unrecognized action: "
                        + action);
                break;
        }

        return canExecute;
    }





    /**
     * Does the user have permission to perform the action on all the objects specified.
     *
     * @param action
     *            The action being checked.
     * @param datas
     *            A collection of Context data to check to see if the user can perform the action on these items
     * @return True if the user can perform the action on all the items.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs checking the action
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canExecutesAction(int action, Collection datas) throws AlraNoException
    {
        return canExecutesAction(action, datas, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }




    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canExecutesAction(int action, Collection datas, BigDecimal userId) throws AlraNoException
    {
        // This initial value is never read; every path below returns directly.
        boolean canExecute = false;

        // adding a help request and claiming a task only work on a single item
        if ((action == 5) && (datas != null) && (datas.size() > 1))
        {
            return false;
        }

        // Action 13 likewise accepts only a single item. Action 7 shares its context check but has
        // no such limit.
        if ((action == 13) && (datas != null) && (datas.size() > 1))
        {
            return false;
        }

        // An empty or null collection is refused rather than treated as vacuously allowed. This
        // must stay after the size checks, which already guard against null themselves.
        if ((datas == null) || (datas.isEmpty()))
        {
            return false;
        }

        Set allowedObjects = canExecuteActionBulk(action, datas, userId);
        // Every requested ID must come back from the bulk check; one missing or refused ID makes
        // the whole call false. The IDs must be BigDecimal values equal to the ones the bulk check
        // returns, or containsAll fails.
        return allowedObjects.containsAll(datas);
    }



    /**
     * Determines whether the instance in question is in a state that
     * supports being aborted.
     * @param instanceId The instanceId for the appropriate instance.
     * @return True if the execution status of the instance allows aborting.
     * @throws com.alvilin.core.AlraNoException
     *         If the instance cannot be found.
     */
    private boolean checkAbortInstanceContext(BigDecimal instanceId)
            throws AlraNoException
    {
        return canAbort(getExecutionStatus(instanceId));
    }




    private void checkAbortInstanceContextBulk(Collection instanceIds, Set canExecute) throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                return canAbort(o.getExecutionStatus().intValue());
            }
        });
    }




    private boolean canAbort(int executionStatus)
    {
        // Statuses 2, 4 and 5 block aborting; every other status allows it.
        return 
               (executionStatus != 4)
            && (executionStatus != 2)
            && (executionStatus != 5);
    }




    /**
     * Determines whether the instance in question is in a state that
     * supports being suspended.
     * @param instanceId The instanceId for the appropriate instance.
     * @return True if the execution status of the instance allows suspending.
     * @throws com.alvilin.core.AlraNoException
     *         If the instance cannot be found.
     */
    private boolean checkSuspendInstanceContext(BigDecimal instanceId)
            throws AlraNoException
    {
        return canSuspend(getExecutionStatus(instanceId));
    }




    private void checkSuspendInstanceContextBulk(Collection instanceIds, Set canExecute) throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                return canSuspend(o.getExecutionStatus().intValue());
            }
        });
    }




    private boolean canSuspend(int executionStatus)
    {
        // Suspending is blocked in statuses 2 to 6, a superset of the abort exclusions that also
        // covers 3 and 6.
        return (executionStatus != 4)
            && (executionStatus != 5)
            && (executionStatus != 2)
            && (executionStatus != 3)
            && (executionStatus != 6);
    }




    /**
     * Determines whether the instance in question is in a state that
     * supports being resumed.
     * @param instanceId The instanceId for the appropriate instance.
     * @return True if the execution status of the instance allows resuming.
     * @throws com.alvilin.core.AlraNoException
     *         If the instance cannot be found.
     */
    private boolean checkResumeInstanceContext(BigDecimal instanceId)
            throws AlraNoException
    {
        if (log.isDebugEnabled()) {
            log.debug("checkResumeInstanceContext(...) instanceId=" + instanceId);
        }

        int executionStatus = getExecutionStatus(instanceId);
        if (log.isDebugEnabled()) {
            log.debug("checkResumeInstanceContext(...) executionStatus=" + executionStatus);
        }
        
        return canResume(executionStatus);
    }




    private void checkResumeInstanceContextBulk(Collection instanceIds, Set canExecute) throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                return canResume(o.getExecutionStatus().intValue());
            }
        });
    }




    private boolean canResume(int executionStatus)
    {
        // Only status 6 can be resumed, and 6 is one of the statuses that block suspending.
        return executionStatus == 6;
    }




    /*
     * Base Check Methods
     */


    /**
     * This method will alway return true for an add comment. It should be
     * checked with the instance that is to be commented on for a regular user,
     * although no checking is done in the default implementation
     * @param data The instance that represents the context
     * @return Always returns true as our default implementation.
     */
    private boolean checkAddCommentContext(Object data)
    {
        return true;
    }




    @SuppressWarnings({"unchecked"})
    private void checkAddCommentContextBulk(Collection instanceIds, Set canExecute)
    {
        // Every given ID is added unchecked, whether or not the object exists.
        canExecute.addAll(instanceIds);
    }




    /**
     * Determines whether the instance in question is in a state that
     * supports sending a help request.
     * @param instanceId The instanceId for the appropriate instance.
     * @return True if the execution status of the instance allows help requests.
     * @throws com.alvilin.core.AlraNoException If the instance cannot be found.
     */
    private boolean checkAddHelpRequestContext(BigDecimal instanceId)
            throws AlraNoException
    {
        int executionStatus = getExecutionStatus(instanceId);
        return canAddHelpRequest(executionStatus);
    }




    @SuppressWarnings({"unchecked"})
    private void checkAddHelpRequestContextBulk(Collection instanceIds, Set canExecute)
            throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                return canAddHelpRequest(o.getExecutionStatus().intValue());
            }
        });
    }




    private boolean canAddHelpRequest(int executionStatus)
    {
        // Only status 4 blocks help requests.
        return (executionStatus != 4);
    }




    /**
     * This method will alway return true for responding to a help request, It
     * should be checked with the help request that is to be responded to as far
     * as status goes, and if the user has permission, although no checking is
     * done in the default implementation
     * @param data The help request that represents the context
     * @return Always returns true as our default implementation.
     */
    private boolean checkRespondHelpRequestContext(Object data)
    {
        return true;
    }




    @SuppressWarnings({"unchecked"})
    private void checkRespondHelpRequestContextBulk(Collection instanceIds, Set canExecute)
    {
        // Every given ID is added without loading anything, so unknown IDs also pass.
        canExecute.addAll(instanceIds);
    }




    /**
     * Determines whether the task in question is in a state that
     * supports assigning the task.
     * @param taskId The ID of the task.
     * @return true only if the task is in a modifiable state, is not assigned to
     * a user (userId == -1), has a group and the current user's role is the same as
     * or a parent of the task role, false otherwise
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs while loading the task
     */
    private boolean checkAssignTaskContext(BigDecimal taskId)
            throws AlraNoException
    {
        // The task is loaded for each call, and what happens for an unknown ID depends on
        // TaskUtil.
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));

        return canAssignTask(task);
    }




    @SuppressWarnings({"unchecked"})
    private void checkAssignTaskContextBulk(Collection taskIds, Set canExecute)
            throws AlraNoException
    {
        checkTaskMaps(taskIds, canExecute, new UnaryPredicate<Task>()
        {
            @Override
            public boolean execute(Task o)
            {
                // A failure while checking one task is logged and that task is denied, so the rest
                // of the batch still gets checked.
                try
                {
                    return canAssignTask(o);
                }
                catch (AlraNoException e)
                {
                    log.error("Exception checking canAssignTask", e);
                }
                return false;
            }
        });
    }




    private boolean canAssignTask(Task task) throws AlraNoException
    {
        Object taskStatus = task.getStatus();

        if (!canChangeTask(taskStatus))
        {
            return false;
        }

        // if task is already assigned to a user it can't be claimed
        if (ID.getBigDecimal(task.getUserId()).intValue() != -1)
        {
            return false;
        }

        UserGroup taskUserGroup =
                task.getGroupId() != null ? GroupCore.getGroup(
                        ID.getBigDecimal(task.getGroupId()))
                        : null;

        // The group must exist to allow assigning. Only then is the caller's role checked against
        // the task role.
        return taskUserGroup != null ?
                TaskRoleUtil.userRoleIsTheSameOrParentOfTaskRole(task.getTaskId())
                : false;
    }




    /**
     * Determines whether the task in question is in a state that
     * supports reassigning the task.
     * @param taskId The ID of the task.
     * @return True if the task is in a modifiable state, is assigned to a user and a group,
     * and the current user is the assigned user or the manager of the group, false otherwise.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs while loading the task
     */
    private boolean checkReassignTaskContext(BigDecimal taskId)
            throws AlraNoException
    {
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));

        return canReassignTask(task);
    }




    private void checkReassignTaskContextBulk(Collection taskIds, Set canExecute)
            throws AlraNoException
    {
        checkTaskMaps(taskIds, canExecute, new UnaryPredicate<Task>()
        {
            @Override
            public boolean execute(Task o)
            {
                // An error on one task denies only that task; the remaining tasks are still
                // checked.
                try
                {
                    return canReassignTask(o);
                }
                catch (AlraNoException e)
                {
                    log.error("Exception checking canReassignTask", e);
                }
                return false;
            }
        });
    }




    private boolean canReassignTask(Task task) throws AlraNoException
    {
        Object taskStatus = task.getStatus();

        if (!canChangeTask(taskStatus))
        {
            return false;
        }

        // Reassigning needs an assigned user (not null and not -1) and a group other than null or
        // 0. The null checks in the two conditions below are therefore already settled here.
        if (task.getUserId() == null
                || ID.getBigDecimal(task.getUserId()).equals(BigDecimal.valueOf(-1))
                || task.getGroupId() == null
                || ID.getBigDecimal(task.getGroupId()).longValue() == 0)
        {
            // User has to be assigned first.
            return false;
        }
        // the assigned user can reassign the task
        if (task.getUserId() != null && TaskRoleUtil.isCurrentUserAssignedToTask(task))
        {
            return true;
        }
        // the manager of the task's group can reassign the task
        if (task.getGroupId() != null
                && TaskRoleUtil.isCurrentUserManagerOfGroup(task.getGroupId()))
        {
            return true;
        }
        return false;
    }




    /**
     * Determines whether the task in question is in a state that
     * supports reassigning the task's user or role.
     * @param taskId The ID of the task.
     * @return True if the task is in a modifiable state and the current user is the
     * assigned user or the manager of the task's group, false otherwise.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs while loading the task
     */
    private boolean checkReassignTaskUserRoleContext(BigDecimal taskId)
            throws AlraNoException
    {
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));

        return canReassignTaskUserRole(task);
    }




    private void checkReassignTaskUserRoleContextBulk(Collection taskIds, Set canExecute)
            throws AlraNoException
    {
        checkTaskMaps(taskIds, canExecute, new UnaryPredicate<Task>()
        {
            @Override
            public boolean execute(Task o)
            {
                // Exceptions are caught per task and count as a denial, so a single bad task does
                // not stop the bulk check.
                try
                {
                    return canReassignTaskUserRole(o);
                }
                catch (AlraNoException e)
                {
                    log.error("Exception checking canReassignTaskUserRole", e);
                }
                return false;
            }
        });
    }




    private boolean canReassignTaskUserRole(Task task) throws AlraNoException
    {
        Object taskStatus = task.getStatus();

        if (!canChangeTask(taskStatus))
        {
            return false;
        }

        // Unlike canReassignTask, there is no requirement that a user or group already be
        // assigned. The caller only has to be the assigned user or the group manager.
        if (task.getUserId() != null && TaskRoleUtil.isCurrentUserAssignedToTask(task))
        {
            // the assigned user
            return true;
        }

        if (task.getGroupId() != null && TaskRoleUtil.isCurrentUserManagerOfGroup(task.getGroupId()))
        {
            // manager of the group that the task is assigned to
            return true;
        }

        return false;
    }




    /**
     * Determines whether the task in question is in a state that
     * supports changing due dates on tasks.
     * @param taskId The ID of the task.
     * @return True if the task is in a modifiable state.
     * @throws com.alvilin.core.AlraNoException
     *         if an error occurs while loading the task
     */
    private boolean checkChangeTaskDuedateContext(BigDecimal taskId)
            throws AlraNoException
    {
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        // Status is read as a string and checked against the fixed codes in canChangeTask.
        String taskStatus = task.getStatus();
        return canChangeTask(taskStatus);
    }




    private void checkChangeTaskDuedateContextBulk(Collection taskIds, Set canExecute) throws AlraNoException
    {
        checkTaskMaps(taskIds, canExecute, new UnaryPredicate<Task>()
        {
            @Override
            public boolean execute(Task o)
            {
                return canChangeTask(o.getStatus());
            }
        });
    }




    /**
     * Same rule as for changing a task due date; only the task status matters.
     */
    private boolean checkChangeTaskPriorityContext(BigDecimal taskId)
            throws AlraNoException
    {
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        String taskStatus = task.getStatus();

        return canChangeTask(taskStatus);
    }




    private void checkChangeTaskPriorityContextBulk(Collection taskIds, Set canExecute) throws AlraNoException
    {
        checkTaskMaps(taskIds, canExecute, new UnaryPredicate<Task>()
        {
            @Override
            public boolean execute(Task o)
            {
                return canChangeTask(o.getStatus());
            }
        });
    }




    // task status codes in which the task can no longer be changed
    private boolean canChangeTask(Object taskStatus)
    {
        // Status values are compared as strings, so a null status counts as changeable.
        return !"32".equals(taskStatus)
                && !"61".equals(taskStatus)
                && !"62".equals(taskStatus);
    }




    /**
     * Determines whether the instance in question is in a state that
     * supports changing its due date.
     * @param instanceId The ID of the instance.
     * @return True if the instance is in a modifiable state.
     * @throws com.alvilin.core.AlraNoException
     *         If the instance cannot be found.
     */
    private boolean checkChangeInstanceDuedateContext(BigDecimal instanceId)
            throws AlraNoException
    {
        int executionStatus = getExecutionStatus(instanceId);
        return canChangeInstanceDueDate(executionStatus);
    }




    private void checkChangeInstanceDuedateContextBulk(Collection instanceIds, Set canExecute) throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                return canChangeInstanceDueDate(o.getExecutionStatus().intValue());
            }
        });
    }
    
    
    
    
    private void checkViewProcessDiagramContextBulk(Collection instanceIds, Set canExecute) throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                try {
                    // This checks view rights for the current caller rather than the user ID
                    // passed to the bulk method.
                    return canViewInstance(ID.getBigDecimal(o.getBpdInstanceId()));
                }
                catch (AlraNoException e)
                {
                    // The predicate cannot throw checked exceptions, so the failure is wrapped and
                    // ends the whole bulk check instead of denying one item.
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
            }
        });
    }
    
    
    private void checkViewProcessAuditContextBulk(Collection instanceIds, Set canExecute) throws AlraNoException
    {
        checkBpdInstanceMaps(instanceIds, canExecute, new UnaryPredicate<BPDInstance>()
        {
            @Override
            public boolean execute(BPDInstance o)
            {
                // Every instance that loads is allowed; IDs that do not resolve still drop out
                // through the map.
                return true;
            }
        });
    }




    private boolean canChangeInstanceDueDate(int executionStatus)
    {
        // Only status 4 blocks changing the due date.
        return executionStatus != 4;
    }




    /*
     * Utility Methods
     */


    private int getExecutionStatus(BigDecimal instanceId)
            throws AlraNoException
    {
        BPDInstanceFactory INSTANCES = BPDInstanceFactory.getInstance();
        BPDInstance instance =
                INSTANCES.findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
        // A missing instance is an error on the single-item path, whereas the bulk path just
        // leaves the ID out.
        if (instance == null)
        {
            throw new AlraNoException(
                    "Cannot find BPD Instance=" + instanceId);
        }
        return instance.getExecutionStatus().intValue();
    }




    /**
     * Fetch a collection of BPDInstances given a collection of bpdInstanceID's
     *
     * @param instanceIds The collection of instance ID's
     * @return Map containing a map of the BPDInstances
     */
    private Map<ID<POType.BPDInstance>, BPDInstance> getBpdInstances(Collection<BigDecimal> instanceIds) throws AlraNoException
    {
        Collection<ID<POType.BPDInstance>> keys = CollectionsFactory.transformCollection(instanceIds, new UnaryFunction<BigDecimal, ID<POType.BPDInstance>, AlraNoException>()
        {
            @Override
            public ID<POType.BPDInstance> execute(BigDecimal id) throws AlraNoException
            {
                return ID.get(POType.BPDInstance, id);
            }
        });

        // Only instances that were found appear in the map, and the result is keyed by typed ID.
        return BPDInstanceDAO.loadBPDInstances(keys);
    }




    private void checkBpdInstanceMaps(Collection<BigDecimal> instanceIds, Set<BigDecimal> canExecute, UnaryPredicate<BPDInstance> filter)
            throws AlraNoException
    {
        checkMapDataAgainstFilter(getBpdInstances(instanceIds), canExecute, filter);
    }




    /**
    * Fetch a collection of Tasks given a collection of Task ID's
    *
    * @param taskIds The collection of task ID's
    * @return Map of the tasks keyed by their ID
    */
    private Map<ID<POType.Task>, Task> getTasks(Collection<BigDecimal> taskIds) throws AlraNoException
    {
        Collection<ID<POType.Task>> keys = CollectionsFactory.transformCollection(taskIds, new UnaryFunction<BigDecimal, ID<POType.Task>, AlraNoException>()
        {
            @Override
            public ID<POType.Task> execute(BigDecimal id) throws AlraNoException
            {
                return ID.get(POType.Task, id);
            }
        });

        // The result is keyed by typed task ID; only tasks that exist are expected as entries.
        return TaskUtil.getTasks(keys);
    }




    private void checkTaskMaps(Collection<BigDecimal> taskIds, Set<BigDecimal> canExecute, UnaryPredicate<Task> filter)
            throws AlraNoException
    {
        checkMapDataAgainstFilter(getTasks(taskIds), canExecute, filter);
    }



    //
    // Generic Bulk Checks
    //

    
    
    private <T extends POType.WithNumericID<T>, P extends AbstractPO<T>> void checkMapDataAgainstFilter(Map<ID<T>, P> map, Set<BigDecimal> canExecute, UnaryPredicate<P> filter)
    {
        // Only entries present in the loaded map are tested, so an ID that did not resolve to an
        // object is never added to the result and counts as not permitted.
        for (Map.Entry<ID<T>, P> entry : map.entrySet())
        {
            if (filter.execute(entry.getValue()))
            {
                // The result holds the map key turned back into a BigDecimal, so callers compare
                // against the same numeric IDs they passed in.
                canExecute.add(ID.getBigDecimal(entry.getKey()));
            }
        }
    }
}
