package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeDefinitionFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Handler with only the base behaviour; it just binds the type to its factory.
 */
public class UserAttributeDefinitionLibraryHandler extends VersionedLibraryHandler<POType.UserAttributeDefinition, UserAttributeDefinition>
{
  /**
   * The logger is bound to the BPDLibraryHandler class.
   */
  private static final Category logger = Logger.getLogger(BPDLibraryHandler.class);

  /**
   * Method that links the POType with the correct POFactory.
   *
   * @return The factory for this POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.UserAttributeDefinition, UserAttributeDefinition> getFactory()
  {
    return UserAttributeDefinitionFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.UserAttributeDefinition getPOType()
  {
    return POType.UserAttributeDefinition;
  }

}
