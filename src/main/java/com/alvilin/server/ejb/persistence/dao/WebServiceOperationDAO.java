/*
 * Adds no behaviour to WebServiceOperationDAOAutoGen; the constructor only passes the template up
 * to it.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.WebServiceOperationDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class WebServiceOperationDAO extends WebServiceOperationDAOAutoGen {

    public WebServiceOperationDAO() {

    }

    public WebServiceOperationDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
