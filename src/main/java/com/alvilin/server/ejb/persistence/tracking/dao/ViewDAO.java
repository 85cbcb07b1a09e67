/*
 * Adds only two constructors to its parent class and inherits every query and row mapping
 * unchanged.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.server.ejb.persistence.tracking.dao.autogen.ViewDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ViewDAO extends ViewDAOAutoGen
{

    public ViewDAO()
    {
    }
    
    public ViewDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

}
