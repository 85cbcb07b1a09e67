/*
 * Concrete coach DAO that hands a JDBC template and the resource and button DAOs it needs to its
 * generated base.
 */
package com.alvilin.component.coach.dao;

import com.alvilin.component.coach.dao.autogen.CoachDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CoachDAO extends CoachDAOAutoGen
{
    public CoachDAO()
    {
        super();
    }

    public CoachDAO(SimpleJdbcTemplate jdbc, CoachResourceDAO coachResourceDAO, CoachButtonDAO coachButtonDAO)
    {
        super(jdbc, coachResourceDAO, coachButtonDAO);
    }
}
