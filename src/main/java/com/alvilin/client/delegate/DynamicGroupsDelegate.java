/*
 * Declares the client contract for the DynamicGroups remote service: refreshing a DynamicGroup's
 * membership and retrieving the DynamicGroup that belongs to a UserGroup.
 * DynamicGroupsDelegateDefault implements it.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.AlraNoException;

/**
 * Delegate methods for DynamicGroups ejb.
 * <p/>
 *
 */
@DelegateBean(
    jndiConstant = "EJB_DYNAMIC_GROUPS",
    remoteInterfaceName = "com.alvilin.server.ejb.security.DynamicGroups")
public interface DynamicGroupsDelegate
  extends AbstractDelegate
{
  void refreshGroupMembership(DynamicGroup dg)
    throws AlraNoException;

  DynamicGroup retrieveDynamicGroup(UserGroup ug)
    throws AlraNoException;
}
