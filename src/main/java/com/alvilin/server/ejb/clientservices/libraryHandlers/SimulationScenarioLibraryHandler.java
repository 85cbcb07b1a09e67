/*
 * Registers simulation scenarios with the versioned library handling by supplying their factory
 * and PO type. createTreeElement is not overridden, so their tree elements come from the inherited
 * VersionedLibraryHandler behaviour.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.SimulationScenarioFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SimulationScenarioLibraryHandler extends VersionedLibraryHandler<POType.SimulationScenario, SimulationScenario>
{
  private static final Category logger = Logger.getLogger(SimulationScenarioLibraryHandler.class);

  protected AbstractLibraryPOFactory<POType.SimulationScenario, SimulationScenario> getFactory()
  {
    return SimulationScenarioFactory.getInstance();
  }
  
  /**
   * Fixed type tag that matches the class's generic parameter.
   */
  public POType.SimulationScenario getPOType()
  {
    return POType.SimulationScenario;
  }
  
}
