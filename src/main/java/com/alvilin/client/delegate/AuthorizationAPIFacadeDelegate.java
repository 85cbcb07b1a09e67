/*
 * Declares permission checks: viewing or editing process help, searching on users or roles,
 * viewing instances or tasks, reassigning a task to users or roles, and running an action type on
 * targets. Most checks come in a single-id form and a Collection form that each answer with one
 * boolean.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

/**
 * Client-side face of the AuthorizationAPIFacade service; AuthorizationAPIFacadeCore is its in-process implementation.
 */
public interface AuthorizationAPIFacadeDelegate extends AbstractDelegate
{
    boolean processHelp_canView(BigDecimal processId) throws AlraNoException;

    boolean processHelp_canEdit(BigDecimal processId) throws AlraNoException;

    boolean canSearchOnUser(BigDecimal userId) throws AlraNoException;

    boolean canSearchOnUsers(Collection userIds) throws AlraNoException;

    boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException;

    boolean canSearchOnRoles(Collection roleIds) throws AlraNoException;

    boolean canViewInstance(BigDecimal instanceId) throws AlraNoException;

    boolean canViewInstances(Collection instanceIds) throws AlraNoException;

    boolean canViewTask(BigDecimal taskId) throws AlraNoException;

    boolean canViewTasks(Collection taskIds) throws AlraNoException;

    boolean canReassignToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException;

    boolean canReassignsToUser(BigDecimal taskId, Collection userIds) throws AlraNoException;

    boolean canReassignToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException;

    boolean canReassignsToRole(BigDecimal taskId, Collection roleIds) throws AlraNoException;

    boolean canExecuteAction(int actionType, Object target) throws AlraNoException;

    /**
     * Unlike canExecutesAction, this answers with a raw Set instead of one boolean; the signature
     * does not say which elements the set holds.
     */
    Set canExecuteActionBulk(int actionType, Collection targets) throws AlraNoException;

    boolean canExecutesAction(int actionType, Collection targets) throws AlraNoException;

}
