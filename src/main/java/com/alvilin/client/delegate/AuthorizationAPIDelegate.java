/*
 * Declares the client-side contract for authorization checks on process help, users, roles,
 * instances, tasks, reassignment and actions. Each method returns a boolean, except the bulk
 * action check, which returns a set of ids, and each can throw AlraNoException. The DelegateBean
 * annotation names the JNDI constant and remote interface for this delegate, and
 * AuthorizationAPIDelegateFactory obtains implementations through the Registry.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

/**
 * Business Delegate for the Authorization API
 */
@DelegateBean(jndiConstant = "EJB_AUTHORIZATION_API", remoteInterfaceName = "com.alvilin.server.ejb.api.AuthorizationAPIInterface")
public interface AuthorizationAPIDelegate extends AbstractDelegate {

    public boolean processHelp_canView(BigDecimal instanceId) throws AlraNoException;

    public boolean processHelp_canEdit(BigDecimal instanceId) throws AlraNoException;

    public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException;

    /**
     * The Collection variant returns one boolean for the whole collection, not one result per id.
     */
    public boolean canSearchOnUsers(Collection<BigDecimal> userIds) throws AlraNoException ;
    
    public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException;

    public boolean canSearchOnRoles(Collection<BigDecimal> roleIds) throws AlraNoException;
    
	public boolean canViewInstance(BigDecimal id) throws AlraNoException;
	
	public boolean canViewInstances(Collection<BigDecimal> ids) throws AlraNoException;
	
	public boolean canViewTask(BigDecimal id) throws AlraNoException;

	public boolean canViewTasks(Collection<BigDecimal> ids) throws AlraNoException;

	public boolean canReassignToUser(BigDecimal id, BigDecimal userId) throws AlraNoException;

	/**
	 * Takes a single id with many user ids, mirroring canReassignToUser, and still answers with a
	 * single boolean.
	 */
	public boolean canReassignsToUser(BigDecimal id, Collection<BigDecimal> userIds) throws AlraNoException;

	public boolean canReassignToRole(BigDecimal id, BigDecimal roleId) throws AlraNoException;
	
	public boolean canReassignsToRole(BigDecimal id, Collection<BigDecimal> roleIds) throws AlraNoException;

	/**
	 * action is a plain int code and tobj an untyped Object, so the signature enforces no type on
	 * the target.
	 */
	public boolean canExecuteAction(int action, Object tobj) throws AlraNoException;

	public boolean canExecutesAction(int action, Collection tobj) throws AlraNoException;

	/**
	 * The bulk form returns a Set of BigDecimal rather than a boolean, so the caller gets ids back
	 * instead of a yes or no.
	 */
	public Set<BigDecimal> canExecuteActionBulk(int action, Collection tobj) throws AlraNoException;

}
