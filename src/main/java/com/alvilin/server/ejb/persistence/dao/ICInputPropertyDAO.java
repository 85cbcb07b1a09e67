package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ICInputPropertyDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO class for IC input properties.
 *
 * SUPPORT FOR USER DEFINED METHODS: this subclass is provided for
 * adding user defined methods to the concrete DAO class.
 */
public class ICInputPropertyDAO extends ICInputPropertyDAOAutoGen
{
  /**
   * Constructor.
   */
  public ICInputPropertyDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the db connection
   */
  public ICInputPropertyDAO(final SimpleJdbcTemplate jdbc)
  {
    // Only the connection is needed; the generated superclass does all IC input property
    // persistence.
    super(jdbc);
  }
}
