/*
 * Exposes the generated time-period DAO under this name, passing each constructor straight to the
 * superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TimePeriodDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimePeriodDAO extends TimePeriodDAOAutoGen
{
   public TimePeriodDAO()
   {
      super();
   }

   public TimePeriodDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }
}
