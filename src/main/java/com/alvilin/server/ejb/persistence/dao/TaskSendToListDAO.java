/*
 * Adds two things to the generated send-to-list DAO: a task filter, turned into a TASK_ID match,
 * and a delete of all of one task's rows. The delete SQL is composed once per instance from the
 * table name the superclass reports, after the superclass constructor has run.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.FindByTaskFilter;
import com.alvilin.client.persistence.TaskSendToList;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.dao.autogen.TaskSendToListDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskSendToListDAO extends TaskSendToListDAOAutoGen
{
   private String deleteByTaskId;

   public TaskSendToListDAO()
   {
      setUpQueries();
   }

   public TaskSendToListDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
      setUpQueries();
   }

   private void setUpQueries()
   {
      // The table name is captured here at construction, so this string keeps whatever name
      // getTableName gave then.
      deleteByTaskId = "delete from " + getTableName() + " where " + "TASK_ID" + " = ?";
   }

   public List<TaskSendToList> findByFilter(Filter filter) throws AlraNoException
   {
      if (filter instanceof FindByTaskFilter)
      {
         return find(Collections.singletonMap("TASK_ID",
                 ID.getBigDecimal(((FindByTaskFilter)filter).getId())));
      }
      return super.findByFilter(filter);
   }

   public void removeByTaskId(ID<POType.Task> taskId)
   {
      // Deletes all rows carrying this task id; a task with none simply affects zero rows.
      jdbc.update(deleteByTaskId, ID.getBigDecimal(taskId));
   }
}
