/*
 * Concrete DAO for historical scenarios that adds only a no-argument constructor and a
 * jdbc-template constructor to its generated superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.HistoricalScenarioDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class HistoricalScenarioDAO extends HistoricalScenarioDAOAutoGen
{
   public HistoricalScenarioDAO()
   {
   }

   public HistoricalScenarioDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }
}
