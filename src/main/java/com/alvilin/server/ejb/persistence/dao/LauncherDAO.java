package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.LauncherDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO for Launcher PO instances.
 *
 */
public class LauncherDAO extends LauncherDAOAutoGen
{
  /**
   * Constructor.
   */
  public LauncherDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the underlying jdbc connection
   */
  public LauncherDAO(SimpleJdbcTemplate jdbc)
  {
    // The connection is handed to the generated superclass, which does all Launcher persistence.
    super(jdbc);
  }
}
