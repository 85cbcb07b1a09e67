/*
 * Remote EJB interface that answers permission questions with boolean results, keyed by BigDecimal
 * identifiers of users, roles, process instances and tasks. Most single-ID checks have a companion
 * taking a Collection of IDs, and the only calls without one are the two processHelp methods.
 * Every call is remote, so arguments are serialized across the call and callers must handle
 * RemoteException as well as AlraNoException.
 */
package com.alvilin.server.ejb.api;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

/**
 * Authorization API
 */

public interface AuthorizationAPIInterface extends javax.ejb.EJBObject {

    /**
     * Takes the process instance identifier as BigDecimal, the same ID type the other checks use.
     */
    public boolean processHelp_canView(BigDecimal process_instance_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean processHelp_canEdit(BigDecimal process_instance_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
 
    public boolean canSearchOnUser(BigDecimal user_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Collection form of canSearchOnUser; it yields one boolean for the whole collection rather
     * than one per user id.
     */
    public boolean canSearchOnUsers(Collection<BigDecimal> user_ids)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canSearchOnRole(BigDecimal role_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canSearchOnRoles(Collection<BigDecimal> role_ids)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canViewInstance(BigDecimal process_instance_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canViewInstances(Collection<BigDecimal> process_instance_ids)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canViewTask(BigDecimal task_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canViewTasks(Collection<BigDecimal> task_ids)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canReassignToUser(BigDecimal task_id, BigDecimal user_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Pairs a single task_id with a collection of user ids and still answers with one boolean.
     */
    public boolean canReassignsToUser(BigDecimal task_id, Collection<BigDecimal> user_ids)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canReassignToRole(BigDecimal task_id, BigDecimal role_id)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean canReassignsToRole(BigDecimal task_id, Collection<BigDecimal> role_ids)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * The action is a plain int and the target an untyped Object, so the signature itself does not
     * restrict what callers pass.
     */
    public boolean canExecuteAction(int action, Object target)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * The Collection parameter is raw, so its elements are not type-checked at compile time.
     */
    public boolean canExecutesAction(int action, Collection target)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Unlike canExecutesAction, this returns a Set of BigDecimal values rather than a single
     * boolean.
     */
    public Set<BigDecimal> canExecuteActionBulk(int action, Collection target)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

}
