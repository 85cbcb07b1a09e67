/*
 * Report data source DAO with no behaviour of its own; its full constructor hands the JDBC
 * template and the service, IC and layout link DAOs to the generated superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ReportDatasourceDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportDatasourceDAO extends ReportDatasourceDAOAutoGen {

    public ReportDatasourceDAO() {
    }

    public ReportDatasourceDAO(SimpleJdbcTemplate jdbcTemplate, ReportDatasourceServiceLinkDAO reportDatasourceServiceLinkDAO, ReportDatasourceICLinkDAO reportDatasourceICLinkDAO, ReportDatasourceLayoutLinkDAO reportDatasourceLayoutLinkDAO) {
        super(jdbcTemplate, reportDatasourceServiceLinkDAO, reportDatasourceICLinkDAO, reportDatasourceLayoutLinkDAO);
    }
}
