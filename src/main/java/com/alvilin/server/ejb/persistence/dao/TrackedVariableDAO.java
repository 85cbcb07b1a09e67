/*
 * Exposes the generated tracked-variable DAO under this name; both constructors delegate straight
 * to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TrackedVariableDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackedVariableDAO extends TrackedVariableDAOAutoGen
{
   public TrackedVariableDAO()
   {
      super();
   }

   public TrackedVariableDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }
}
