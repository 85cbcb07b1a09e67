package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ICDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO class for IC records.
 *
 * SUPPORT FOR USER DEFINED METHODS: this subclass is provided for
 * adding user defined methods to the concrete DAO class.
 */
public class ICDAO extends ICDAOAutoGen
{
  /**
   * Constructor.
   */
  public ICDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the database connection
   * @param iCInputPropertyDAO the DAO for cascading inputs to
   * @param iCOutputPropertyDAO the DAO for cascading outputs to
   */
  public ICDAO(final SimpleJdbcTemplate jdbc, final ICInputPropertyDAO iCInputPropertyDAO,
    final ICOutputPropertyDAO iCOutputPropertyDAO)
  {
    // Both property DAOs are passed on so the generated superclass can cascade IC inputs and
    // outputs to them.
    super(jdbc, iCInputPropertyDAO, iCOutputPropertyDAO);
  }
}
