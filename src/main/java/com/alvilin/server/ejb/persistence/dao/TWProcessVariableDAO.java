/*
 * Adds nothing to its generated base. The no-argument constructor leaves setup to the base, and
 * the other hands over the JDBC template.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessVariableDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessVariableDAO extends TWProcessVariableDAOAutoGen {
    public TWProcessVariableDAO() {
    }

    public TWProcessVariableDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
