/*
 * Subclass of the generated agent parameter DAO that adds no behaviour of its own, offering only a
 * no-argument constructor and one that passes the jdbc template up.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.UnderCoverAgentParmDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UnderCoverAgentParmDAO extends UnderCoverAgentParmDAOAutoGen {

    public UnderCoverAgentParmDAO() {
    }

    public UnderCoverAgentParmDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
