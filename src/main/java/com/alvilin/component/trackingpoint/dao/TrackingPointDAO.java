/*
 * Concrete tracking-point DAO that adds nothing to its generated base class and passes the JDBC
 * template and the child-use DAO straight through.
 */
package com.alvilin.component.trackingpoint.dao;

import com.alvilin.component.trackingpoint.dao.autogen.TrackingPointDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackingPointDAO extends TrackingPointDAOAutoGen
{
  public TrackingPointDAO() {
    super();
  }

  public TrackingPointDAO(SimpleJdbcTemplate jdbc, TrackedVariableUseDAO trackedVariableUseDAO) {
    super(jdbc, trackedVariableUseDAO);
  }

}
