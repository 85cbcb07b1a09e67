/*
 * Supplies the version-summary XML for an Epv. It builds an epv element that carries an
 * exposedParticipantRef attribute only when the participant reference is set, then serializes it
 * with XMLUtilities; the constructors just forward to the generated base.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.EpvDAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EpvDAO extends EpvDAOAutoGen {
   public EpvDAO() {
      super();
   }

   public EpvDAO(SimpleJdbcTemplate jdbc, EpvVarDAO epvVarDAO) {
      super(jdbc, epvVarDAO);
   }

   protected String getXMLStringForPOVersionSummary(Epv po) {
      Element xml = new Element("epv");
      if (po.getParticipantRef() != null)
         xml.setAttribute("exposedParticipantRef", Reference.toExternalString(po.getParticipantRef()));

      return XMLUtilities.getXMLAsString(xml, false, false, true);
   }
}
