/*
 * Builds the summary XML for an ExternalActivity version. It creates an externalActivity element
 * with one param child per input parameter, followed by one per output parameter, and serializes
 * it through XMLUtilities. Construction passes the JDBC template and the parameter and property
 * DAOs to the generated base.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.ExternalActivityDAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ExternalActivityDAO extends ExternalActivityDAOAutoGen {
   public ExternalActivityDAO() {
      super();
   }

   public ExternalActivityDAO(SimpleJdbcTemplate jdbc, ExternalActivityParameterDAO externalActivityParameterDAO, ExternalActivityPropertyDAO externalActivityPropertyDAO) {
      super(jdbc, externalActivityParameterDAO, externalActivityPropertyDAO);
   }

   protected String getXMLStringForPOVersionSummary(ExternalActivity po) {
      Element xml = new Element("externalActivity");
      // Inputs and outputs are written with the same element name, so only their order, inputs
      // first, tells them apart.
      for (ExternalActivityParameter param : po.getInputParameters()) {
         addParam(xml, param);
      }
      for (ExternalActivityParameter param : po.getOutputParameters()) {
         addParam(xml, param);
      }
      return XMLUtilities.getXMLAsString(xml, false, false, true);
   }

   /**
    * The name and desc attributes are left out when they are null. The other five attributes are
    * always written, with type, hasDefault and isArray as String.valueOf text and the id and class
    * reference in external string form.
    */
   private void addParam(Element xml, ExternalActivityParameter param) {
      Element child = new Element("param");
      xml.addContent(child);
      if (param.getName() != null) {
         child.setAttribute("name", param.getName());
      }
      if (param.getDescription() != null) {
         child.setAttribute("desc", param.getDescription());
      }
      child.setAttribute("type", String.valueOf(param.getParameterType()));
      child.setAttribute("id", ID.toExternalString(param.getId()));
      child.setAttribute("classRef", Reference.toExternalString(param.getClassRef()));
      child.setAttribute("hasDefault", String.valueOf(param.getHasDefault()));
      child.setAttribute("isArray", String.valueOf(param.getArrayOf()));
   }
}
