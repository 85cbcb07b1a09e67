/*
 * Builds the version-summary XML for an SLA as a single SLA element, adding a participantRef
 * attribute holding the reference's external string only when one is set.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.SLADAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SLADAO
    extends SLADAOAutoGen
{
    public SLADAO()
    {
        super();
    }

    public SLADAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }

    @Override
    protected String getXMLStringForPOVersionSummary( SLA po )
    {
        Element e = new Element( "SLA" );

        // With no participant reference the result is a bare SLA element that has no attributes.
        if ( po.getParticipantRef() != null )
        {
            e.setAttribute( "participantRef",
                            Reference.toExternalString( po.getParticipantRef() ) );
        }

        return XMLUtilities.getXMLAsString( e, false, false, true );
    }
}
