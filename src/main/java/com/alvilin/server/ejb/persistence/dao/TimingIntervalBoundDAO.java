/*
 * Exposes the generated timing-interval-bound DAO under this name; each constructor hands its
 * arguments to the superclass unchanged.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TimingIntervalBoundDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimingIntervalBoundDAO extends TimingIntervalBoundDAOAutoGen
{
   public TimingIntervalBoundDAO()
   {
      super();
   }

   public TimingIntervalBoundDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }
}
