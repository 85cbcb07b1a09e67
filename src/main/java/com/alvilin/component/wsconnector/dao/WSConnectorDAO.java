package com.alvilin.component.wsconnector.dao;

import com.alvilin.component.wsconnector.dao.autogen.WSConnectorDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Persists the web service connector component.
 *
 * @see com.alvilin.component.wsconnector.persistence.WSConnector
 * @see WSConnectorDAOAutoGen
 *
 */

public class WSConnectorDAO extends WSConnectorDAOAutoGen {
  /**
   * The no-arg constructor reaches the superclass default, which looks up the JDBC template from
   * the Registry.
   */
  public WSConnectorDAO() {
  }

  public WSConnectorDAO(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }
}
