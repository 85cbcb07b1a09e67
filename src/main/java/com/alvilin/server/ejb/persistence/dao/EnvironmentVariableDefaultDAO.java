/*
 * Adds nothing of its own: the no-argument constructor and the JDBC template constructor both pass
 * straight to the generated base.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.EnvironmentVariableDefaultDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EnvironmentVariableDefaultDAO extends EnvironmentVariableDefaultDAOAutoGen {
   public EnvironmentVariableDefaultDAO() {
      super();
   }

   public EnvironmentVariableDefaultDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
