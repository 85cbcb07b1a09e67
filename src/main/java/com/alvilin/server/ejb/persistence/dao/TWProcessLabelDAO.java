/*
 * Adds no behaviour to its generated base. One constructor leaves setup to the base, the other
 * passes the JDBC template through.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessLabelDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessLabelDAO extends TWProcessLabelDAOAutoGen {
    public TWProcessLabelDAO() {
    }

    public TWProcessLabelDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
