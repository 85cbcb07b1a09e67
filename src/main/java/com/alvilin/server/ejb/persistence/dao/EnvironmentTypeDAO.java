/*
 * Adds nothing to its generated base class; both constructors, the no-argument one and the one
 * taking a JDBC template, just forward to it.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.EnvironmentTypeDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EnvironmentTypeDAO extends EnvironmentTypeDAOAutoGen {
   public EnvironmentTypeDAO() {
      super();
   }

   public EnvironmentTypeDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
