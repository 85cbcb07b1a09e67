package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.HolidayScheduleDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This DAO class provides the ability to manipulate HolidaySchedule POs.
 */
public class HolidayScheduleDAO extends HolidayScheduleDAOAutoGen
{
   /**
    * Constructor.
    */
   public HolidayScheduleDAO()
   {
   }

   /**
    * Constructor.
    *
    * @param jdbc the db connection
    */
   public HolidayScheduleDAO(SimpleJdbcTemplate jdbc)
   {
      // The db connection is handed to the generated superclass, which does all HolidaySchedule
      // persistence.
      super(jdbc);
   }
}
