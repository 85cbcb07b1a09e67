/*
 * Exposes the generated time-schedule DAO under this name; both constructors delegate directly to
 * the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TimeScheduleDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimeScheduleDAO extends TimeScheduleDAOAutoGen
{
   public TimeScheduleDAO()
   {
      super();
   }

   public TimeScheduleDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }
}
