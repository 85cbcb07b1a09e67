/*
 * Adds only constructors to its base class: one takes no arguments and relies on the base
 * defaults, the other hands over a JDBC template.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.BlueprintSubscriptionDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BlueprintSubscriptionDAO extends BlueprintSubscriptionDAOAutoGen
{
   @SuppressWarnings("unused")
   public BlueprintSubscriptionDAO()
   {
      super();
   }

   public BlueprintSubscriptionDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }
}
