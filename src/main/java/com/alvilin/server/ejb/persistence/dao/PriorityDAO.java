/*
 * Extends the generated priority data access class so that a FindByDefaultFlagFilter returns the
 * rows whose IS_DEFAULT column holds "T", while any other filter goes to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Priority;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByDefaultFlagFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.PriorityDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class PriorityDAO extends PriorityDAOAutoGen
{
  public PriorityDAO()
  {
    super();
  }

  public PriorityDAO(SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
  }

  public List<Priority> findByFilter(Filter filter)
      throws AlraNoException
  {
    if(filter instanceof FindByDefaultFlagFilter){
      // The filter's own fields are not read; casting "T" to Object lets singletonMap produce a
      // Map of String to Object.
      return find(Collections.singletonMap("IS_DEFAULT", (Object)"T"), new String[0]);
    }
    return super.findByFilter(filter);
  }

}
