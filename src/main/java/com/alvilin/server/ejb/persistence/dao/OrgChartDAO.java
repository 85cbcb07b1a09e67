package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.OrgChartDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Data access object for the OrgChart persistent object.
 */
public class OrgChartDAO extends OrgChartDAOAutoGen
{
  /**
   * Both constructors only delegate; the one taking a template supplies the JDBC access.
   */
  public OrgChartDAO()
  {
    super();
  }

  public OrgChartDAO(SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
  }
}
