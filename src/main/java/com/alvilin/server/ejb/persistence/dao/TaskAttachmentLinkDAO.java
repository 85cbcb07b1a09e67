/*
 * Reads and writes the rows that link tasks to attachment files. Each call fetches its SQL
 * statement from the server configuration, and the object never keeps it. Lookups run in either
 * direction, from a task to its files or from a file to its tasks, and each result row becomes a
 * typed ID. An insert either takes a sequence value from the caller or asks getNewSeq for one.
 * Deletes remove one task and file link or every link of a task.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.Task;
import com.alvilin.client.persistence.common.POType.TaskAttachment;
import com.alvilin.core.config.TWConfiguration;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskAttachmentLinkDAO
{
   /**
    * These are the column labels the row mappers read, so they must match the names the configured
    * queries return.
    */
   private static final String COLUMN_TASK_ID = "TASK_ID";
   private static final String COLUMN_FILE_ID = "FILE_ID";
   private static final String COLUMN_SEQ = "SEQ";

   private SimpleJdbcTemplate jdbc;


   public TaskAttachmentLinkDAO(SimpleJdbcTemplate jdbc)
   {
      this.jdbc = jdbc;
   }

   public List<ID<TaskAttachment>> findAttachmentsByTask(ID<Task> taskId)
   {
      return jdbc.query(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getFilesByTask(),
              new ParameterizedRowMapper<ID<TaskAttachment>>() {
         public ID<TaskAttachment> mapRow(ResultSet rs, int rowNum) throws SQLException {
             // Wraps each FILE_ID as a TaskAttachment ID, in whatever row order the configured
             // query returns.
             return ID.get(POType.TaskAttachment, rs.getBigDecimal(COLUMN_FILE_ID));
         }
     }, ID.getBigDecimal(taskId));
   }

   public List<ID<Task>> findTasksByAttachment(ID<TaskAttachment> id)
   {
      return jdbc.query(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getTasksByFile(),
              new ParameterizedRowMapper<ID<Task>>() {
         public ID<Task> mapRow(ResultSet rs, int rowNum) throws SQLException {
             return ID.get(POType.Task, rs.getBigDecimal(COLUMN_TASK_ID));
         }
     }, ID.getBigDecimal(id));
   }

   public BigDecimal getNewSeq(ID<Task> taskId)
   {
      List<BigDecimal> res = jdbc.query(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getMaxSeq(),
              new ParameterizedRowMapper<BigDecimal>() {
         public BigDecimal mapRow(ResultSet rs, int rowNum) throws SQLException {
             return rs.getBigDecimal(COLUMN_SEQ);
         }
     }, ID.getBigDecimal(taskId));
      // Takes the first row's SEQ value. An empty result or a null value falls back to 1, so a
      // task with no rows, or a query yielding null, gets sequence 1.
      return (res.size() > 0 && res.get(0) != null ) ? res.get(0) : new BigDecimal(1);
   }

   public void insert(ID<Task> taskId, ID<TaskAttachment> id, BigDecimal seq) {
        jdbc.update(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getInsert(),
                ID.getBigDecimal(taskId), ID.getBigDecimal(id), seq);

   }

   public void insert(ID<Task> taskId, ID<TaskAttachment> id) {
      // The sequence comes from getNewSeq for the same task, so a task with no links and a null
      // result gets 1.
      jdbc.update(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getInsert(),
            ID.getBigDecimal(taskId), ID.getBigDecimal(id), getNewSeq(taskId));
   }

   public void delete(ID<Task> taskId, ID<TaskAttachment> id)
   {
      jdbc.update(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getDeleteByTaskAndFile(),
              ID.getBigDecimal(taskId), ID.getBigDecimal(id));

   }

   public void delete(ID<Task> taskId)
   {
      jdbc.update(TWConfiguration.getInstance().getServer().getTaskAttachmentLinksSql().getDeleteByTask(),
              ID.getBigDecimal(taskId));

   }
}
