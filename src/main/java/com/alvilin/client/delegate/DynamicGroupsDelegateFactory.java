/*
 * Hands out one shared factory whose newInstance asks Registry for the DynamicGroupsDelegate it
 * holds; whether each call yields a new object depends on Registry, not on this class.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Factory to retrieve instances of DynamicGroupsDelegate.
 * <p/>
 *
 */
public class DynamicGroupsDelegateFactory
  implements AbstractDelegateFactory<DynamicGroupsDelegate>
{
  private static final DynamicGroupsDelegateFactory instance = new DynamicGroupsDelegateFactory();

  public static DynamicGroupsDelegateFactory getInstance()
  {
    return instance;
  }

  public DynamicGroupsDelegate newInstance()
  {
    return Registry.getInstance().getDelegate(DynamicGroupsDelegate.class);
  }
}
