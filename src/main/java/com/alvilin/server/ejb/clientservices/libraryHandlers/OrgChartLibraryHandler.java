/*
 * Registers org charts with the versioned library handling by supplying their factory and PO type;
 * createTreeElement is not overridden, so their tree elements come from the inherited
 * VersionedLibraryHandler behaviour.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.OrgChart;
import com.alvilin.client.persistence.OrgChartFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class OrgChartLibraryHandler extends VersionedLibraryHandler<POType.OrgChart, OrgChart> 
{

  private static final Category logger = Logger.getLogger(OrgChartLibraryHandler.class);
  protected AbstractLibraryPOFactory<POType.OrgChart, OrgChart> getFactory()
  {
    return OrgChartFactory.getInstance();
  }

  public POType.OrgChart getPOType()
  {
    return POType.OrgChart;
  }
}
