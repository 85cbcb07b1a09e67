/*
 * Registers resource bundle groups with the versioned library handling by supplying their factory
 * and PO type. createTreeElement is not overridden, so their tree elements come from the inherited
 * VersionedLibraryHandler behaviour.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ResourceBundleGroupLibraryHandler extends VersionedLibraryHandler<POType.ResourceBundleGroup, TWResourceBundleGroup>
{
  private static final Category logger = Logger.getLogger(ResourceBundleGroupLibraryHandler.class);

  protected AbstractLibraryPOFactory<POType.ResourceBundleGroup, TWResourceBundleGroup> getFactory()
  {
    return TWResourceBundleGroupFactory.getInstance();
  }
  
  /**
   * Fixed type tag that matches the class's generic parameter.
   */
  public POType.ResourceBundleGroup getPOType()
  {
    return POType.ResourceBundleGroup;
  }
}
