/*
 * Singleton factory that hands out BPDInstanceDocumentAPIDelegate implementations obtained from
 * Registry instead of constructing them.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BPDInstanceDocumentAPIDelegateFactory implements AbstractDelegateFactory<BPDInstanceDocumentAPIDelegate>
{
  private static final BPDInstanceDocumentAPIDelegateFactory instance = new BPDInstanceDocumentAPIDelegateFactory();

  public static BPDInstanceDocumentAPIDelegateFactory getInstance()
  {
    return instance;
  }

  public BPDInstanceDocumentAPIDelegate newInstance()
  {
    // Asks Registry again on each call; whether a new object results depends on Registry.
    return Registry.getInstance().getDelegate(BPDInstanceDocumentAPIDelegate.class);
  }
}
