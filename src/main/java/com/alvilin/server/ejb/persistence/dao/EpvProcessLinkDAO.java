package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.EpvProcessLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Adds nothing to its generated base class; the no-argument constructor and the JDBC template
 * constructor only forward to it.
 */
public class EpvProcessLinkDAO extends EpvProcessLinkDAOAutoGen {
   public EpvProcessLinkDAO() {
      super();
   }

   public EpvProcessLinkDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
