/*
 * DAO for Java connector records that adds nothing to its base class; the no-argument constructor
 * takes its JDBC template from the registry.
 */
package com.alvilin.component.javaconnector.dao;

import com.alvilin.component.javaconnector.dao.autogen.JavaConnectorDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class JavaConnectorDAO extends JavaConnectorDAOAutoGen
{
    public JavaConnectorDAO()
    {
        super();
    }

    public JavaConnectorDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }
}
