/*
 * Adds nothing to its generated superclass; both constructors, with or without a
 * SimpleJdbcTemplate, simply forward to the superclass constructor.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportEpvLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportEpvLinkDAO
    extends ReportEpvLinkDAOAutoGen
{
    public ReportEpvLinkDAO()
    {
        super();
    }

    public ReportEpvLinkDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
