package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ICOutputPropertyDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO class for IC output properties.
 *
 * SUPPORT FOR USER DEFINED METHODS: this subclass is provided for
 * adding user defined methods to the concrete DAO class.
 */
public class ICOutputPropertyDAO extends ICOutputPropertyDAOAutoGen
{
  /**
   * Constructor.
   */
  public ICOutputPropertyDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the db connection
   */
  public ICOutputPropertyDAO(final SimpleJdbcTemplate jdbc)
  {
    // Only the connection is needed; the generated superclass does all IC output property
    // persistence.
    super(jdbc);
  }
}
