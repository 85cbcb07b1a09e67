/*
 * Only forwards its constructors to the generated base class; the second one passes on the JDBC
 * template and the EnvironmentVariableDefaultDAO that the base is built with.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.EnvironmentVariableDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EnvironmentVariableDAO extends EnvironmentVariableDAOAutoGen {
   public EnvironmentVariableDAO() {
      super();
   }

   public EnvironmentVariableDAO(SimpleJdbcTemplate jdbc, EnvironmentVariableDefaultDAO environmentVariableDefaultDAO) {
      super(jdbc, environmentVariableDefaultDAO);
   }
}
