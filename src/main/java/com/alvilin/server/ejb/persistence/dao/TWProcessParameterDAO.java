/*
 * Keeps its generated base as is. The no-argument constructor defers setup to the base, and the
 * other passes the JDBC template on.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessParameterDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessParameterDAO extends TWProcessParameterDAOAutoGen {
    public TWProcessParameterDAO() {
    }

    public TWProcessParameterDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
