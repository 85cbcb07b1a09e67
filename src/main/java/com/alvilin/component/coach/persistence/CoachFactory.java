/*
 * Creates Coach objects for the component framework and reports the Coach component type and name.
 */
package com.alvilin.component.coach.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class CoachFactory extends TWComponentPOFactoryImpl {

  private static final Category logCat = Logger.getLogger(CoachFactory.class);

  public CoachFactory() {
  }


  /**
   * Each call returns a new Coach built by its no-argument constructor.
   */
  public TWComponentPO createTWComponentPO() {
    Coach coach = new Coach();
    return coach;
  }

 public POType.Component getPOType() {
    return POType.Component.Coach;
  }

  protected String getComponentName() {
    return "Coach";
  }

}
