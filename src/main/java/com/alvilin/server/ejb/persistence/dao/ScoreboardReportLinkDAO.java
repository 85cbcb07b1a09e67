/*
 * Inherits everything from its generated superclass; the constructors, with and without a
 * SimpleJdbcTemplate, only forward to it.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ScoreboardReportLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ScoreboardReportLinkDAO
    extends ScoreboardReportLinkDAOAutoGen
{
    public ScoreboardReportLinkDAO()
    {
        super();
    }

    public ScoreboardReportLinkDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
