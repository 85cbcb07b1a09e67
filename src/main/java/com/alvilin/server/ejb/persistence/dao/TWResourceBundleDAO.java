/*
 * Adds nothing to its generated base. The second constructor hands both the JDBC template and the
 * resource bundle key DAO to the base unchanged.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TWResourceBundleDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWResourceBundleDAO extends TWResourceBundleDAOAutoGen
{
    public TWResourceBundleDAO()
    {
    }

    public TWResourceBundleDAO(SimpleJdbcTemplate jdbc,
                               TWResourceBundleKeyDAO tWResourceBundleKeyDAO)
    {
        super(jdbc, tWResourceBundleKeyDAO);
    }
}
