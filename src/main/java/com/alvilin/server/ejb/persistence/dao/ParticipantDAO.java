/*
 * Extends the generated participant data access class. Post-save handling goes straight to the
 * superclass, and the XML version summary records only the participant's definition type.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.ParticipantDAOAutoGen;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ParticipantDAO extends ParticipantDAOAutoGen
{
  public ParticipantDAO()
  {
    super();
  }

  public ParticipantDAO(SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
  }

  /**
   * Post save code.
   */
  public void postSave(ID<POType.User> userId, Collection<Participant> pos,
      List<Map> cachedData)
      throws AlraNoException
  {
    // Delegates with the same arguments and adds no behaviour of its own.
    super.postSave(userId, pos, cachedData);
  }

  /**
   * Creates a string which contains the xml representation of the versioned fields for the participant object
   *
   * @param po
   * @return
   */
  @Override
  protected String getXMLStringForPOVersionSummary(Participant po)
  {
    // definitionType is written, as text from String.valueOf, only when the value is non-null;
    // otherwise the summary is a bare participant element.
    Element xml = new Element("participant");

    if( po.getDefinitionType() != null)
    {
     xml.setAttribute("definitionType", String.valueOf(po.getDefinitionType()));
    }
    return XMLUtilities.getXMLAsString(xml, false, false, true);
  }

}
