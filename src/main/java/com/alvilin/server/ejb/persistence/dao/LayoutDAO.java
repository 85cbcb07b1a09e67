package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Layout;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.LayoutDAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO for Layout PO instances.
 *
 */

public class LayoutDAO extends LayoutDAOAutoGen
{
  /**
   * Constructor.
   */
  public LayoutDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the db connection
   * @param layoutParamDAO the DAO for cascading LayoutParams to
   */
  public LayoutDAO(SimpleJdbcTemplate jdbc, LayoutParamDAO layoutParamDAO)
  {
    super(jdbc, layoutParamDAO);
  }

  /**
   * The version summary XML carries only the layout's document type, in a "layout" element.
   */
  protected String getXMLStringForPOVersionSummary(Layout po)
  {
    // override this to add some info specific to layout type
    Element xml = new Element("layout");
    xml.setAttribute("documentType", po.getDocumentType());
    return XMLUtilities.getXMLAsString(xml, false, false, true);
  }
}
