package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.DynamicGroupsDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.DynamicGroupHelper;
import com.alvilin.utility.spring.TransactionType;

import org.springframework.transaction.annotation.Propagation;

/**
 * Core server bean implementation for DynamicGroups.
 *
 * @see com.alvilin.client.delegate.DynamicGroupsDelegate
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.security.DynamicGroupsBean")
public class DynamicGroupsCore implements DynamicGroupsDelegate {

  /**
   * Refresh the membership of a dynamic group.
   *
   * @param group the group.  The group must have been produced by
   *              {@link #retrieveDynamicGroup retrieveDynamicGroup}.
   * @see com.alvilin.client.delegate.DynamicGroupsDelegate#refreshGroupMembership(com.alvilin.core.DynamicGroup)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public void refreshGroupMembership(final DynamicGroup group) throws AlraNoException
  {
    // REQUIRED propagation runs the refresh inside the caller's transaction when there is one, or
    // else in a new one.
    DynamicGroupHelper.refreshMembership(group);
  }

  /**
   * Given a UserGroup, retrieve its associated DynamicGroup form, if any.
   *
   * @param group the UserGroup.
   * @return the associated DynamicGroup form, or null if none.
   * @see com.alvilin.client.delegate.DynamicGroupsDelegate#retrieveDynamicGroup(com.alvilin.client.persistence.UserGroup)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public DynamicGroup retrieveDynamicGroup(final UserGroup group) throws AlraNoException
  {
    // Calling equals on the constant's database value means a null group type yields false, and so
    // null, rather than an exception; a null group itself still throws NullPointerException.
    if (UserGroup.UserGroupType.DYNAMIC.getDBValue().equals(group.getGroupType()))
    {
      final String groupName = group.getGroupName();
      // The dynamic form is looked up by group name alone, so it depends on that name matching the
      // stored dynamic group.
      return DynamicGroupHelper.selectDynamicGroup(groupName);
    }
    else
    {
      // Groups that are not dynamic get null rather than an exception, so callers must check the
      // result.
      return null;
    }
  }

}
