/*
 * Concrete tracked-variable-use DAO that adds nothing to its generated base class and passes its
 * constructor arguments straight through.
 */
package com.alvilin.component.trackingpoint.dao;

import com.alvilin.component.trackingpoint.dao.autogen.TrackedVariableUseDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackedVariableUseDAO extends TrackedVariableUseDAOAutoGen
{
  public TrackedVariableUseDAO() {
    super();
  }

  public TrackedVariableUseDAO(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

}
