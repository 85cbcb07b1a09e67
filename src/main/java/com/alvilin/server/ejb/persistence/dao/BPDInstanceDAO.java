/*
 * Adds no behaviour to its generated base class. One constructor relies on the base defaults, and
 * the other passes in a JDBC template.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.BPDInstanceDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDInstanceDAO extends BPDInstanceDAOAutoGen {

    public BPDInstanceDAO() {
    }

    public BPDInstanceDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }
}
