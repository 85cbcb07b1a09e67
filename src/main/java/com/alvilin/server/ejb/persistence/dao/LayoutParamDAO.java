package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.LayoutParamDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO for LayoutParam PO instances.
 *
 */
public class LayoutParamDAO extends LayoutParamDAOAutoGen
{
  /**
   * Constructor.
   */
  public LayoutParamDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the db connection
   */
  public LayoutParamDAO(SimpleJdbcTemplate jdbc)
  {
    // The connection is handed to the generated superclass, which does all LayoutParam
    // persistence.
    super(jdbc);
  }
}
