/*
 * Adds nothing to its generated base. The no-argument constructor leaves setup to the base, and
 * the other passes the JDBC template on.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessItemPrePostDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessItemPrePostDAO extends TWProcessItemPrePostDAOAutoGen {
   public TWProcessItemPrePostDAO() {
   }

   public TWProcessItemPrePostDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }
}
