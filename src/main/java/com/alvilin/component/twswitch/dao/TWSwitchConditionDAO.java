/*
 * Concrete switch-condition DAO; its constructors hand off to the generated base, using either the
 * registry's JDBC template or the one given.
 */
package com.alvilin.component.twswitch.dao;

import com.alvilin.component.twswitch.dao.autogen.TWSwitchConditionDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWSwitchConditionDAO
    extends TWSwitchConditionDAOAutoGen
{

    public TWSwitchConditionDAO()
    {
    }

    public TWSwitchConditionDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }
}
