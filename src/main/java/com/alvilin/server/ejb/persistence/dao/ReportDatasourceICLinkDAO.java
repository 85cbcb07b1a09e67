/*
 * Adds only two constructors, one of them passing a JDBC template, to the generated
 * ReportDatasourceICLinkDAOAutoGen.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportDatasourceICLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportDatasourceICLinkDAO extends ReportDatasourceICLinkDAOAutoGen {

    public ReportDatasourceICLinkDAO() {
    }

    public ReportDatasourceICLinkDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

}
