/*
 * Forwards each authorization check unchanged to the object FacadeBeanCaller.create returns for
 * this interface, given the core name, the bean name ejb/AuthorizationAPIFacade and the bean's
 * home interface class. getCore is evaluated inside every method, so nothing is cached here and
 * each call gets whatever FacadeBeanCaller provides then. Unlike the Registry-only delegates, the
 * choice between the in-process core and the session bean is made by FacadeBeanCaller, not by this
 * class.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

/**
 * Calls AuthorizationAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/AuthorizationAPIFacade, see FacadeBeanCaller).
 */
public class AuthorizationAPIFacadeDelegateDefault implements AuthorizationAPIFacadeDelegate
{
    /**
     * Name of the in-process core handed to FacadeBeanCaller; with the bean name and home class in
     * getCore it names both paths to the service, so all three must describe the same service.
     */
    private static final String CORE_NAME = "AuthorizationAPIFacadeCore";

    public AuthorizationAPIFacadeDelegateDefault()
    {
    }

    /**
     * All four arguments go to FacadeBeanCaller.create on each call, and the result is typed as
     * AuthorizationAPIFacadeDelegate so the forwarding methods need no casts.
     */
    protected AuthorizationAPIFacadeDelegate getCore()
    {
        return FacadeBeanCaller.create(AuthorizationAPIFacadeDelegate.class, CORE_NAME, "ejb/AuthorizationAPIFacade", com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeHome.class);
    }

    public boolean processHelp_canView(BigDecimal processId) throws AlraNoException
    {
        return getCore().processHelp_canView(processId);
    }

    public boolean processHelp_canEdit(BigDecimal processId) throws AlraNoException
    {
        return getCore().processHelp_canEdit(processId);
    }

    public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException
    {
        return getCore().canSearchOnUser(userId);
    }

    public boolean canSearchOnUsers(Collection userIds) throws AlraNoException
    {
        return getCore().canSearchOnUsers(userIds);
    }

    public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException
    {
        return getCore().canSearchOnRole(roleId);
    }

    public boolean canSearchOnRoles(Collection roleIds) throws AlraNoException
    {
        return getCore().canSearchOnRoles(roleIds);
    }

    public boolean canViewInstance(BigDecimal instanceId) throws AlraNoException
    {
        return getCore().canViewInstance(instanceId);
    }

    public boolean canViewInstances(Collection instanceIds) throws AlraNoException
    {
        return getCore().canViewInstances(instanceIds);
    }

    public boolean canViewTask(BigDecimal taskId) throws AlraNoException
    {
        return getCore().canViewTask(taskId);
    }

    public boolean canViewTasks(Collection taskIds) throws AlraNoException
    {
        return getCore().canViewTasks(taskIds);
    }

    public boolean canReassignToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException
    {
        return getCore().canReassignToUser(taskId, userId);
    }

    public boolean canReassignsToUser(BigDecimal taskId, Collection userIds) throws AlraNoException
    {
        return getCore().canReassignsToUser(taskId, userIds);
    }

    public boolean canReassignToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException
    {
        return getCore().canReassignToRole(taskId, roleId);
    }

    public boolean canReassignsToRole(BigDecimal taskId, Collection roleIds) throws AlraNoException
    {
        return getCore().canReassignsToRole(taskId, roleIds);
    }

    /**
     * The int action type and Object target are forwarded without checks; this class attaches no
     * meaning to either.
     */
    public boolean canExecuteAction(int actionType, Object target) throws AlraNoException
    {
        return getCore().canExecuteAction(actionType, target);
    }

    /**
     * The raw Set is returned exactly as the core produced it.
     */
    public Set canExecuteActionBulk(int actionType, Collection targets) throws AlraNoException
    {
        return getCore().canExecuteActionBulk(actionType, targets);
    }

    public boolean canExecutesAction(int actionType, Collection targets) throws AlraNoException
    {
        return getCore().canExecutesAction(actionType, targets);
    }

}
