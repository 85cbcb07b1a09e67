package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Handler for web services with only the base behaviour; it binds the type to its factory.
 */
public class WebServiceLibraryHandler extends VersionedLibraryHandler<POType.WebService, WebService>
{
  private static final Category logger = Logger.getLogger(WebServiceLibraryHandler.class);

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.WebService, WebService> getFactory()
  {
    return WebServiceFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.WebService getPOType()
  {
    return POType.WebService;
  }
}
