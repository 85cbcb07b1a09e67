/*
 * Concrete switch DAO; its constructors pass straight to the generated base, which loads, saves
 * and removes conditions through the given condition DAO.
 */
package com.alvilin.component.twswitch.dao;

import com.alvilin.component.twswitch.dao.autogen.TWSwitchDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWSwitchDAO
    extends TWSwitchDAOAutoGen
{

    public TWSwitchDAO()
    {
    }

    public TWSwitchDAO(SimpleJdbcTemplate jdbc, TWSwitchConditionDAO tWSwitchConditionDAO)
    {
        super(jdbc, tWSwitchConditionDAO);
    }
}
