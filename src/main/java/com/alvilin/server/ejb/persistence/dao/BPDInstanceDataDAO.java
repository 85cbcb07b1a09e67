/*
 * Adds no behaviour to its generated base class. One constructor relies on the base defaults, and
 * the other passes in a JDBC template.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.BPDInstanceDataDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDInstanceDataDAO extends BPDInstanceDataDAOAutoGen {

    public BPDInstanceDataDAO() {
    }

    public BPDInstanceDataDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }
}
