/*
 * Implements the authorization facade by forwarding each call, with its arguments unchanged, to an
 * AuthorizationAPIDelegate obtained from AuthorizationAPIDelegateFactory. The CoreBean annotation
 * ties this class to AuthorizationAPIFacadeBean, which reaches the core through Registry and wraps
 * each call with instrumentation and error handling. Every method carries REQUIRED propagation,
 * which in Spring's terms joins a transaction already running or starts a new one. No state is
 * kept beyond one eagerly created instance.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.AuthorizationAPIDelegate;
import com.alvilin.client.delegate.AuthorizationAPIDelegateFactory;
import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName="com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeBean")
public class AuthorizationAPIFacadeCore implements AuthorizationAPIFacadeDelegate
{

    /**
     * Created when the class is loaded, so getInstance never returns null and needs no locking.
     */
    private static AuthorizationAPIFacadeCore ourInstance = new AuthorizationAPIFacadeCore();

    public static AuthorizationAPIFacadeCore getInstance() {
        return ourInstance;
    }

    /**
     * Asks the factory on every call rather than caching a delegate, so each operation uses
     * whatever instance the factory hands out at that moment.
     */
    private AuthorizationAPIDelegate getDelegate()
    {
        return AuthorizationAPIDelegateFactory.getInstance().newInstance();
    }

    /**
     * Returns exactly what the delegate returns, and any AlraNoException propagates unchanged to
     * the bean's error handling; the same holds for every method below.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean processHelp_canView(BigDecimal processId) throws AlraNoException {
        return getDelegate().processHelp_canView(processId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean processHelp_canEdit(BigDecimal processId) throws AlraNoException {
        return getDelegate().processHelp_canEdit(processId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException {
        return getDelegate().canSearchOnUser(userId);
    }

    /**
     * The collection is handed to the delegate as received, so null or empty input is the
     * delegate's concern.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnUsers(Collection userIds) throws AlraNoException {
        return getDelegate().canSearchOnUsers(userIds);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException {
        return getDelegate().canSearchOnRole(roleId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canSearchOnRoles(Collection roleIds) throws AlraNoException {
        return getDelegate().canSearchOnRoles(roleIds);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewInstance(BigDecimal instanceId) throws AlraNoException {
        return getDelegate().canViewInstance(instanceId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewInstances(Collection instanceIds) throws AlraNoException {
        return getDelegate().canViewInstances(instanceIds);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewTask(BigDecimal taskId) throws AlraNoException {
        return getDelegate().canViewTask(taskId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canViewTasks(Collection taskIds) throws AlraNoException {
        return getDelegate().canViewTasks(taskIds);
    }

    /**
     * Argument order is kept, task id first, matching the delegate's signature.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException {
        return getDelegate().canReassignToUser(taskId, userId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignsToUser(BigDecimal taskId, Collection userIds) throws AlraNoException {
        return getDelegate().canReassignsToUser(taskId, userIds);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException {
        return getDelegate().canReassignToRole(taskId, roleId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canReassignsToRole(BigDecimal taskId, Collection roleIds) throws AlraNoException {
        return getDelegate().canReassignsToRole(taskId, roleIds);
    }

    /**
     * actionType and target pass straight through; this layer attaches no meaning to either value.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canExecuteAction(int actionType, Object target) throws AlraNoException {
        return getDelegate().canExecuteAction(actionType, target);
    }

    /**
     * Returns the delegate's Set without wrapping it, so the caller sees the same object.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public Set canExecuteActionBulk(int actionType, Collection targets) throws AlraNoException {
        return getDelegate().canExecuteActionBulk(actionType, targets);
    }

    /**
     * Yields one boolean for the whole collection of targets, as opposed to the Set from
     * canExecuteActionBulk.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean canExecutesAction(int actionType, Collection targets) throws AlraNoException {
        return getDelegate().canExecutesAction(actionType, targets);
    }
}
