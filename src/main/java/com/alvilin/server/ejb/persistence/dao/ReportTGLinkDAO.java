/*
 * Adds no behaviour to its generated superclass; each constructor, the empty one and the
 * SimpleJdbcTemplate one, just calls the superclass constructor.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportTGLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportTGLinkDAO
    extends ReportTGLinkDAOAutoGen
{
    public ReportTGLinkDAO()
    {
        super();
    }

    public ReportTGLinkDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
