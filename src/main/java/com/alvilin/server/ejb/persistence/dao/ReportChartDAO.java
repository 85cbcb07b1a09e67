/*
 * Report chart DAO that adds nothing to its generated superclass but two constructors, one of them
 * taking a JDBC template.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportChartDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportChartDAO extends ReportChartDAOAutoGen {

    public ReportChartDAO() {
    }

    public ReportChartDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

}
