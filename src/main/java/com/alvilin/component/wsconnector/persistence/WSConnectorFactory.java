/*
 * Supplies WSConnector instances to the generic component factory and identifies them by the
 * component name WSConnector and the matching POType.
 */
package com.alvilin.component.wsconnector.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

/**
 * AlraNo business object factory for the web service connector POs.
 *
 * @see com.alvilin.component.wsconnector.persistence.WSConnector
 */
public class WSConnectorFactory extends TWComponentPOFactoryImpl {
  protected String getComponentName() {
    return "WSConnector";
  }

  public TWComponentPO createTWComponentPO() {
    // Each call returns a new connector that already holds the default configuration definition.
    WSConnector connector = new WSConnector();
    return connector;
  }

  public POType.Component getPOType() {
    return POType.Component.WSConnector;
  }
}
