package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.InfoPathFormDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO for InfoPath form records.
 *
 */
public class InfoPathFormDAO extends InfoPathFormDAOAutoGen
{
  /**
   * Constructor.
   */
  public InfoPathFormDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the underlying jdbc connection
   */
  public InfoPathFormDAO(SimpleJdbcTemplate jdbc)
  {
    // The connection is handed to the generated superclass, which does all InfoPath form
    // persistence.
    super(jdbc);
  }
}
