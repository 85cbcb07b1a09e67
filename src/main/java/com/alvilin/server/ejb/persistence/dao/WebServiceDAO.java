/*
 * Adds no behaviour to WebServiceDAOAutoGen; the constructor only passes the template and the
 * operation DAO up.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.WebServiceDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class WebServiceDAO extends WebServiceDAOAutoGen {

    public WebServiceDAO() {

    }

    public WebServiceDAO(SimpleJdbcTemplate jdbc, WebServiceOperationDAO webServiceOperationDAO) {
        super(jdbc, webServiceOperationDAO);
    }


}
