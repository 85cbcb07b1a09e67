/*
 * Inherits all behaviour from its generated superclass; the no-argument and SimpleJdbcTemplate
 * constructors only pass through to the matching superclass constructor.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportPageDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportPageDAO
    extends ReportPageDAOAutoGen
{
    public ReportPageDAO()
    {
        super();
    }

    public ReportPageDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
