/*
 * Exposes authorization checks on tasks, process instances, users and roles through a single
 * shared instance. Each method fetches a delegate from the factory and passes its arguments
 * straight through, returning the delegate's boolean and propagating its AlraNoException. The
 * helper itself holds no state besides the shared instance.
 */
package com.alvilin.portal.helpers;

import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * acts as a delegate to the PS or remote-delegate AuthorizationAPIFacade,
 * throwing the same exceptions and returning results of the same types
 */
public class AuthorizationAPIHelper 
{
  /**
   * Created eagerly when the class loads. The constructor is not declared, so other code can still
   * create more instances.
   */
  private static AuthorizationAPIHelper instance = new AuthorizationAPIHelper();

  public static AuthorizationAPIHelper getInstance()
  {
    return instance;
  }

  /**
   * A delegate is requested from the factory on every call; none is cached, so each check uses
   * whatever newInstance returns at that moment.
   */
  private AuthorizationAPIFacadeDelegate getDelegate()
  {
    return AuthorizationAPIFacadeDelegateFactory.getInstance().newInstance();
  }

  public boolean canExecuteAction(int action, Object target) throws AlraNoException
  {
    return getDelegate().canExecuteAction(action, target);
  }

  /**
   * This is the collection form of canExecuteAction. The targets are passed unchanged, and the
   * delegate alone decides how the collection is judged.
   */
  public boolean canExecutesAction(int action, Collection targets) throws AlraNoException
  {
    return getDelegate().canExecutesAction(action, targets);
  }

  /**
   * The role id collection goes to the delegate as is; the same holds for the user id collection
   * in canReassignsToUser.
   */
  public boolean canReassignsToRole(BigDecimal taskId, Collection otherRoleIds) throws AlraNoException
  {
    return getDelegate().canReassignsToRole(taskId, otherRoleIds);
  }

  public boolean canReassignsToUser(BigDecimal taskId, Collection otherUserIds) throws AlraNoException
  {
    return getDelegate().canReassignsToUser(taskId, otherUserIds);
  }

  public boolean canReassignToRole(BigDecimal taskId, BigDecimal otherRoleId) throws AlraNoException
  {
    return getDelegate().canReassignToRole(taskId, otherRoleId);
  }

  public boolean canReassignToUser(BigDecimal taskId, BigDecimal otherUserId) throws AlraNoException
  {
    return getDelegate().canReassignToUser(taskId, otherUserId);
  }

  public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException
  {
    return getDelegate().canSearchOnRole(roleId);
  }

  public boolean canSearchOnRoles(Collection roleIds) throws AlraNoException
  {
    return getDelegate().canSearchOnRoles(roleIds);
  }

  public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException
  {
    return getDelegate().canSearchOnUser(userId);
  }

  public boolean canSearchOnUsers(Collection userIds) throws AlraNoException
  {
    return getDelegate().canSearchOnUsers(userIds);
  }

  /**
   * Single-id and collection checks for instances and tasks map one-to-one onto the delegate
   * method of the same name.
   */
  public boolean canViewInstance(BigDecimal bpdInstanceId) throws AlraNoException
  {
    return getDelegate().canViewInstance(bpdInstanceId);
   }

  public boolean canViewInstances(Collection bpdInstanceIds) throws AlraNoException
  {
    return getDelegate().canViewInstances(bpdInstanceIds);
  }

  public boolean canViewTask(BigDecimal taskId) throws AlraNoException
  {
    return getDelegate().canViewTask(taskId);
  }

  public boolean canViewTasks(Collection taskIds) throws AlraNoException
  {
    return getDelegate().canViewTasks(taskIds);
  }
}
