/*
 * Adds a lookup by task to the generated InfoPath form-data DAO. A task filter becomes an equality
 * match on TASK_ID using the ID's BigDecimal form, and other filters fall through to the
 * superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.FindByTaskFilter;
import com.alvilin.client.persistence.TaskInfopathFormData;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.dao.autogen.TaskInfopathFormDataDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskInfopathFormDataDAO extends TaskInfopathFormDataDAOAutoGen
{
   public TaskInfopathFormDataDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }

   public List<TaskInfopathFormData> findByFilter(Filter filter) throws AlraNoException
   {
      if (filter instanceof FindByTaskFilter)
      {
         // No sort column is given, so the row order is whatever find returns.
         return find(Collections.singletonMap("TASK_ID",
                 ID.getBigDecimal(((FindByTaskFilter)filter).getId())));
      }
      return super.findByFilter(filter);
   }
}
