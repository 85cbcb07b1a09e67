/*
 * Adds only two constructors, one of them passing a JDBC template, to the generated
 * ReportDatasourceServiceLinkDAOAutoGen.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportDatasourceServiceLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportDatasourceServiceLinkDAO extends ReportDatasourceServiceLinkDAOAutoGen {

    public ReportDatasourceServiceLinkDAO() {
    }

    public ReportDatasourceServiceLinkDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

}
