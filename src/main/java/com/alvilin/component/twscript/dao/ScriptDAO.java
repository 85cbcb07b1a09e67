/*
 * Concrete script DAO whose two constructors only delegate to ScriptDAOAutoGen, which holds all of
 * the table mapping.
 */
package com.alvilin.component.twscript.dao;

import com.alvilin.component.twscript.dao.autogen.ScriptDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ScriptDAO extends ScriptDAOAutoGen {
  public ScriptDAO() {
    super();
  }

  public ScriptDAO(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

}
