/*
 * Singleton factory for organization charts; create always assigns a fresh GUID, while
 * createOrgChart(false) leaves the GUID unset. The private constructor makes the static instance
 * the only one.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class OrgChartFactory extends AbstractLibraryPOFactory<POType.OrgChart, OrgChart>
{

  private static final Category logCat = Logger.getLogger(OrgChartFactory.class);
  static OrgChartFactory factory = new OrgChartFactory();




  public static OrgChartFactory getInstance()
  {
      return factory;
  }


  protected POType.OrgChart getPOType()
  {
      return POType.OrgChart;
  }


  public OrgChart createOrgChart()
  {
    return this.create();
  }




  public OrgChart create()
  {
    return createOrgChart(true);
  }


  /**
   * The flag lets callers that assign a GUID later skip generating one here.
   */
  public OrgChart createOrgChart(boolean generateGuid)
  {

    OrgChart scenario = new OrgChart();

    if (generateGuid)
    {
      scenario.setGuid(GUID.generateGUID());
    }
    return scenario;
  }


  private OrgChartFactory()
  {
    super();
  }

}
