/*
 * Builds the version-summary XML for a connector definition as one connector element with the
 * connector type as an attribute, rendered to a string.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.ConnectorDAOAutoGen;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ConnectorDAO extends ConnectorDAOAutoGen {
    public ConnectorDAO() {
    }

    public ConnectorDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    protected String getXMLStringForPOVersionSummary(ConnectorDef po) {
        // Only the connector type goes into the summary, and the definition's other fields are
        // left out.
        Element xml = new Element("connector");
        xml.setAttribute("connectorType", String.valueOf(po.getConnectorType()));
        return XMLUtilities.getXMLAsString(xml, false, false, true);
    }
}
