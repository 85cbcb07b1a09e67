/*
 * Only forwards its constructors to the generated base class; the second one passes on the JDBC
 * template together with the EnvironmentVariableDAO that the base is built with.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.EnvironmentVariableSetDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EnvironmentVariableSetDAO extends EnvironmentVariableSetDAOAutoGen {
   public EnvironmentVariableSetDAO() {
      super();
   }

   public EnvironmentVariableSetDAO(SimpleJdbcTemplate jdbc, EnvironmentVariableDAO environmentVariableDAO) {
      super(jdbc, environmentVariableDAO);
   }
}
