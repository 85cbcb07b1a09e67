/*
 * Adds only two constructors, one of them passing a JDBC template, to the generated
 * ReportDatasourceLayoutLinkDAOAutoGen.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportDatasourceLayoutLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportDatasourceLayoutLinkDAO extends ReportDatasourceLayoutLinkDAOAutoGen {

    public ReportDatasourceLayoutLinkDAO() {
    }

    public ReportDatasourceLayoutLinkDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

}
