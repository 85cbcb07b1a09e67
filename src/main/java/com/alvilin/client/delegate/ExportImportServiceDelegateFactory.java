/*
 * A singleton factory whose newInstance does not construct a delegate but asks the Registry, on
 * every call, for the registered ExportImportServiceDelegate.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class ExportImportServiceDelegateFactory implements AbstractDelegateFactory<ExportImportServiceDelegate>
{
  /**
   * Created eagerly when the class is initialised.
   */
  private static final ExportImportServiceDelegateFactory instance = new ExportImportServiceDelegateFactory();

  public static ExportImportServiceDelegateFactory getInstance()
  {
    return instance;
  }

  public ExportImportServiceDelegate newInstance()
  {
    return Registry.getInstance().getDelegate(ExportImportServiceDelegate.class);
  }
}
