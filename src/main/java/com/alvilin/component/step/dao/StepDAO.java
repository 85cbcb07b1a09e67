/*
 * Concrete step DAO whose constructors only forward to the generated base class, which holds all
 * the row mapping.
 */
package com.alvilin.component.step.dao;

import com.alvilin.component.step.dao.autogen.StepDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class StepDAO extends StepDAOAutoGen
{
    public StepDAO()
    {
        super();
    }

    public StepDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }
}
