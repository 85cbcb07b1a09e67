package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ExternalActivityPropertyDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Adds nothing to its generated base; both constructors, the no-argument one and the JDBC template
 * one, simply forward to it.
 */
public class ExternalActivityPropertyDAO extends ExternalActivityPropertyDAOAutoGen {
   public ExternalActivityPropertyDAO() {
      super();
   }

   public ExternalActivityPropertyDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
