package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ExternalActivityParameterDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Adds nothing to its generated base; both constructors, the no-argument one and the JDBC template
 * one, simply forward to it.
 */
public class ExternalActivityParameterDAO extends ExternalActivityParameterDAOAutoGen {
   public ExternalActivityParameterDAO() {
      super();
   }

   public ExternalActivityParameterDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
