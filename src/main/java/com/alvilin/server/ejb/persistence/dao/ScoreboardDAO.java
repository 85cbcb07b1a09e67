/*
 * Builds the version-summary XML for a scoreboard as one scoreboard element; the second
 * constructor also gives the superclass a ScoreboardReportLinkDAO.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.ScoreboardDAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ScoreboardDAO
    extends ScoreboardDAOAutoGen
{
    public ScoreboardDAO()
    {
        super();
    }

    public ScoreboardDAO( SimpleJdbcTemplate jdbc, ScoreboardReportLinkDAO scoreboardReportLinkDAO )
    {
        super( jdbc, scoreboardReportLinkDAO );
    }

    @Override
    protected String getXMLStringForPOVersionSummary( Scoreboard po )
    {
        Element e = new Element( "scoreboard" );

        if ( po.getParticipantRef() != null )
        {
            // The attribute is named exposedParticipantRef here and is only written when the
            // scoreboard has a participant reference.
            e.setAttribute( "exposedParticipantRef",
                            Reference.toExternalString( po.getParticipantRef() ) );
        }

        return XMLUtilities.getXMLAsString( e, false, false, true );
    }
}
