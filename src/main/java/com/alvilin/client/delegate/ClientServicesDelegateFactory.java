/*
 * Hands out one shared factory whose newInstance asks Registry for the ClientServicesDelegate it
 * holds; whether each call yields a new object depends on Registry, not on this class.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Factory to retrieve instances of ClientServicesDelegate.
 * <p/>
 *
 */
public class ClientServicesDelegateFactory
  implements AbstractDelegateFactory<ClientServicesDelegate>
{
  private static final ClientServicesDelegateFactory instance = new ClientServicesDelegateFactory();

  public static ClientServicesDelegateFactory getInstance()
  {
    return instance;
  }

  public ClientServicesDelegate newInstance()
  {
    return Registry.getInstance().getDelegate(ClientServicesDelegate.class);
  }
}
