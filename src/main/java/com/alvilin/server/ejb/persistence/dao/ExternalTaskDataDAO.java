/*
 * Adds task-based lookup to the generated ExternalTaskData DAO: a FindByTaskFilter becomes a
 * single TASK_ID condition, and any other filter goes to the base class.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ExternalTaskData;
import com.alvilin.client.persistence.FindByTaskFilter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.dao.autogen.ExternalTaskDataDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ExternalTaskDataDAO extends ExternalTaskDataDAOAutoGen {
   public ExternalTaskDataDAO(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }

   public List<ExternalTaskData> findByFilter(Filter filter) throws AlraNoException {
      if( filter instanceof FindByTaskFilter ) {
         FindByTaskFilter f = (FindByTaskFilter)filter;
         // The task id is passed in ID.getBigDecimal form, as the only entry of an immutable
         // singleton map.
         return find(Collections.singletonMap("TASK_ID", ID.getBigDecimal(f.getId())));
      } else {
         return super.findByFilter(filter);
      }
   }
}
