/*
 * Adds three things to the generated tracking-group DAO: a save-time check that rejects reserved
 * or SQL-92 keyword names, a lookup by external unique id, and an XML version summary. preSave
 * checks the group name first and then each tracked variable in turn. It throws on the first name
 * that fails, and it changes nothing when all names pass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByExternalUniqueIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.TrackingGroupDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackingGroupDAO extends TrackingGroupDAOAutoGen
{
    public TrackingGroupDAO()
    {
      super();
    }

    public TrackingGroupDAO(SimpleJdbcTemplate jdbc, TrackedVariableDAO trackedVariableDAO)
    {
      super(jdbc, trackedVariableDAO);
    }

    protected void preSave(TrackingGroup po) throws AlraNoException
    {
        // The group name fails if it is a tracking-group reserved word or any SQL-92 keyword. The
        // exception carries that name as its one argument.
        if (TrackingIdentifierHelper.isIdentifierTrackingGroupReservedWord(po.getName())
          || TrackingIdentifierHelper.isIdentifierSql92Keyword(po.getName())
        )
        throw new AlraNoException ("server.ejb.persistence.dao.TrackingGroupDAO.tracking_group_name_is_keyword",
            new Object[]{po.getName()});
    
        // Variable names are checked against the tracked-field reserved list plus SQL-92 keywords.
        // The exception carries the variable name and then the group name.
        for ( TrackedVariable trackedVar : po.getTrackedVariables())
        {
            if (TrackingIdentifierHelper.isIdentifierTrackedFieldReservedWord(trackedVar.getName())
                || TrackingIdentifierHelper.isIdentifierSql92Keyword(trackedVar.getName())
            )
            throw new AlraNoException("server.ejb.persistence.dao.TrackingGroupDAO.tracking_field_name_is_keyword",
               new Object[]{trackedVar.getName(), po.getName()});
        }
    }

   public List<TrackingGroup> findByFilter(Filter filter) throws AlraNoException
   {
      if (filter instanceof FindByExternalUniqueIdFilter)
      {
         // The external unique id is matched as given, with no conversion.
         return find(Collections.singletonMap("EXTERNAL_UNIQUE_ID",
                 ((FindByExternalUniqueIdFilter)filter).getExternalUniqueId()));
      }
      return super.findByFilter(filter);
   }

   protected String getXMLStringForPOVersionSummary(TrackingGroup po)
   {
      // The summary holds only the external unique id, as a single externalUniqueId element whose
      // text is that id.
      Element element = XMLUtilities.createElementWithText("externalUniqueId", po.getExternalUniqueId());
      return XMLUtilities.getXMLAsString(element);
   }
}
