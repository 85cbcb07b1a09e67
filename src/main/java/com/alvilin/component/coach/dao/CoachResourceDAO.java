/*
 * Concrete coach-resource DAO that adds nothing to its generated base and only forwards the
 * optional JDBC template.
 */
package com.alvilin.component.coach.dao;

import com.alvilin.component.coach.dao.autogen.CoachResourceDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CoachResourceDAO extends CoachResourceDAOAutoGen
{
    public CoachResourceDAO()
    {
        super();
    }

    public CoachResourceDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }
}
