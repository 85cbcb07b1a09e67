package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Metric;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.MetricDAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Adds a version summary for metrics: the unit attribute plus whatever the metric writes of
 * itself.
 */
public class MetricDAO extends MetricDAOAutoGen
{
  public MetricDAO()
  {
    super();
  }

  public MetricDAO(SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
  }

  /**
   * Creates a string which contains the xml representation of the versioned fields for the metric object
   *
   * @param po
   * @return
   */
  @Override
  protected String getXMLStringForPOVersionSummary(Metric po)
  {

    Element xml = new Element("metric");

    // String.valueOf gives the text "null" for a null unit, so the attribute is always present.
    xml.setAttribute("unit", String.valueOf(po.getUnit()));
    po.saveXML(xml);

    return XMLUtilities.getXMLAsString(xml, false, false, true);
  }
}
