/*
 * Keeps its generated superclass unchanged; the two constructors, one taking a SimpleJdbcTemplate,
 * only hand their arguments to the matching superclass constructor.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportVariableDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportVariableDAO
    extends ReportVariableDAOAutoGen
{
    public ReportVariableDAO()
    {
        super();
    }

    public ReportVariableDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
