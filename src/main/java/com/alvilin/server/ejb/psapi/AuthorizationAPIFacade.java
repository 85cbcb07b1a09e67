/*
 * Declares the permission checks a client can ask the server to make: viewing or editing process
 * help, searching on users and roles, viewing instances and tasks, reassigning a task, and running
 * an action on a target. A client obtains it through AuthorizationAPIFacadeHome.create(). Every
 * check except the two process help checks also has a form that takes a Collection.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;
import javax.ejb.EJBObject;

/**
 * Remote interface of the AuthorizationAPIFacadeBean session bean: its business methods, each forwarded to
 * AuthorizationAPIFacadeCore within an EJB call of the caller.
 */
public interface AuthorizationAPIFacade extends EJBObject
{
    boolean processHelp_canView(BigDecimal processId) throws RemoteException, AlraNoException;

    boolean processHelp_canEdit(BigDecimal processId) throws RemoteException, AlraNoException;

    boolean canSearchOnUser(BigDecimal userId) throws RemoteException, AlraNoException;

    boolean canSearchOnUsers(Collection userIds) throws RemoteException, AlraNoException;

    boolean canSearchOnRole(BigDecimal roleId) throws RemoteException, AlraNoException;

    boolean canSearchOnRoles(Collection roleIds) throws RemoteException, AlraNoException;

    boolean canViewInstance(BigDecimal instanceId) throws RemoteException, AlraNoException;

    boolean canViewInstances(Collection instanceIds) throws RemoteException, AlraNoException;

    boolean canViewTask(BigDecimal taskId) throws RemoteException, AlraNoException;

    boolean canViewTasks(Collection taskIds) throws RemoteException, AlraNoException;

    boolean canReassignToUser(BigDecimal taskId, BigDecimal userId) throws RemoteException, AlraNoException;

    /**
     * Checks one task against a Collection of users and still returns a single boolean.
     */
    boolean canReassignsToUser(BigDecimal taskId, Collection userIds) throws RemoteException, AlraNoException;

    boolean canReassignToRole(BigDecimal taskId, BigDecimal roleId) throws RemoteException, AlraNoException;

    boolean canReassignsToRole(BigDecimal taskId, Collection roleIds) throws RemoteException, AlraNoException;

    boolean canExecuteAction(int actionType, Object target) throws RemoteException, AlraNoException;

    /**
     * Returns a Set rather than the single boolean that canExecutesAction returns for the same
     * arguments.
     */
    Set canExecuteActionBulk(int actionType, Collection targets) throws RemoteException, AlraNoException;

    boolean canExecutesAction(int actionType, Collection targets) throws RemoteException, AlraNoException;
}
