/*
 * Supplies blueprint manager delegates through one shared factory, whose newInstance asks the core
 * registry for the implementation registered under the delegate interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BlueprintManagerDelegateFactory implements AbstractDelegateFactory<BlueprintManagerDelegate>
{
  /**
   * Created eagerly when the class loads, so getInstance needs no locking.
   */
  private static final BlueprintManagerDelegateFactory instance = new BlueprintManagerDelegateFactory();

  public static BlueprintManagerDelegateFactory getInstance()
  {
    return instance;
  }

  public BlueprintManagerDelegate newInstance()
  {
    return Registry.getInstance().getDelegate(BlueprintManagerDelegate.class);
  }
}
