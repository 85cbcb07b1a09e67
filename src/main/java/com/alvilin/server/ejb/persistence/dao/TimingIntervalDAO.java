/*
 * Wraps the generated timing-interval DAO. The second constructor passes both the JDBC template
 * and a bound DAO to the superclass unchanged.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TimingIntervalDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimingIntervalDAO extends TimingIntervalDAOAutoGen
{
   public TimingIntervalDAO()
   {
      super();
   }

   public TimingIntervalDAO(SimpleJdbcTemplate jdbc, TimingIntervalBoundDAO timingIntervalBoundDAO)
   {
      super(jdbc, timingIntervalBoundDAO);
   }
}
