package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.EpvVarDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Both constructors only forward to the generated base class, one with no arguments and one with a
 * JDBC template.
 */
public class EpvVarDAO extends EpvVarDAOAutoGen {
   public EpvVarDAO() {
      super();
   }

   public EpvVarDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
