/*
 * Concrete coach-button DAO that adds nothing to its generated base and only forwards the optional
 * JDBC template to it.
 */
package com.alvilin.component.coach.dao;

import com.alvilin.component.coach.dao.autogen.CoachButtonDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CoachButtonDAO extends CoachButtonDAOAutoGen
{
    public CoachButtonDAO()
    {
        super();
    }

    public CoachButtonDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }
}
