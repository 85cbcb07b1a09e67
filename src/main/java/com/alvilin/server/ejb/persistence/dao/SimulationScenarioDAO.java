/*
 * Adds nothing to its generated superclass; both constructors, one of them given a
 * SimpleJdbcTemplate, just call the superclass constructor.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.SimulationScenarioDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SimulationScenarioDAO
    extends SimulationScenarioDAOAutoGen
{
    public SimulationScenarioDAO()
    {
        super();
    }

    public SimulationScenarioDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
