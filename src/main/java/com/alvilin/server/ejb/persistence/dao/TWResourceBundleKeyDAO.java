/*
 * Adds nothing to its generated base. The no-argument constructor defers setup, and the other
 * passes the JDBC template on.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TWResourceBundleKeyDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWResourceBundleKeyDAO extends TWResourceBundleKeyDAOAutoGen
{
    public TWResourceBundleKeyDAO()
    {
    }

    public TWResourceBundleKeyDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }
}
