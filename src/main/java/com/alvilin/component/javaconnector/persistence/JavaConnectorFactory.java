/*
 * Acts as the factory for JavaConnector components: it reports the name JavaConnector declares,
 * builds a new connector whose constructor sets a default definition, and gives the matching
 * POType.
 */
package com.alvilin.component.javaconnector.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

public class JavaConnectorFactory extends TWComponentPOFactoryImpl {

  protected String getComponentName() {
    return JavaConnector.getComponentName();
  }

  public TWComponentPO createTWComponentPO() {
    JavaConnector javaConnector = new JavaConnector();
    return javaConnector;
  }
  public POType.Component getPOType() {
    return POType.Component.JavaConnector;
  }

}
