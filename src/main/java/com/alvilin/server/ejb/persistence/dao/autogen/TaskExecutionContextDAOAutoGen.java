/*
 * Maps TaskExecutionContext objects to rows of LSW_TASK_EXECUTION_CONTEXT, each row holding a
 * byte-array execution context and a Task id. readRow fills an object from one row, while
 * addColumnNames and addColumnValues build parallel lists of the two data columns in matching
 * order. setStatementValue and getColumnType give each column's binding and SQL type, with the
 * context read by getBytes and written through QueryUtil.setBytes as a BLOB.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TaskExecutionContext;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskExecutionContextDAOAutoGen extends UnversionedPODAO<POType.TaskExecutionContext, TaskExecutionContext>
{

   /**
    * Uses the template the Registry holds under JDBC_TEMPLATE; the other constructor takes one
    * directly.
    */
   public TaskExecutionContextDAOAutoGen()
   {
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }

   public TaskExecutionContextDAOAutoGen(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }

   public POType.TaskExecutionContext getPOType()
   {
      return POType.TaskExecutionContext;
   }

   protected String getTableName()
   {
      return "LSW_TASK_EXECUTION_CONTEXT";
   }

   protected String getIdColumnName()
   {
      return "TASK_EXECUTION_CONTEXT_ID";
   }

   protected TaskExecutionContext createNewPOInstance()
   {
      return new TaskExecutionContext();
   }

   /**
    * Both ids are wrapped as typed ID objects, TASK_ID as a Task id; EXECUTION_CONTEXT comes back
    * as raw bytes, or null when the column is SQL NULL.
    */
   protected void readRow(TaskExecutionContext po, ResultSet rs) throws SQLException, AlraNoException
   {
      po.setTaskExecutionContextId(ID.get(POType.TaskExecutionContext, rs
            .getBigDecimal(COLUMN_TASK_EXECUTION_CONTEXT_ID)));
      po.setTaskId(ID.get(POType.Task, rs.getBigDecimal(COLUMN_TASK_ID)));
      po.setExecutionContext(rs.getBytes(COLUMN_EXECUTION_CONTEXT));
   }

   /**
    * EXECUTION_CONTEXT is cast to byte[] and handed to QueryUtil.setBytes instead of a direct JDBC
    * setter; the two ids bind as DECIMAL, and any other name binds nothing.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
   {
      if (COLUMN_TASK_EXECUTION_CONTEXT_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_TASK_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_EXECUTION_CONTEXT.equals(colName))
      {
         QueryUtil.setBytes(index, ps, (byte[]) value);
      }
   }

   /**
    * Returns Types.BLOB for the context, DECIMAL for both ids, and -1 for any other name, null
    * included.
    */
   protected int getColumnType(String colName)
   {
      if (COLUMN_TASK_EXECUTION_CONTEXT_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_TASK_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_EXECUTION_CONTEXT.equals(colName))
      {
         return Types.BLOB;
      }
      return -1;
   }

   /**
    * Order matters: the context comes first and TASK_ID second, matching addColumnValues; the key
    * TASK_EXECUTION_CONTEXT_ID comes from getIdColumnName instead.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      columnNames.add(COLUMN_EXECUTION_CONTEXT);
      columnNames.add(COLUMN_TASK_ID);
   }

   /**
    * The byte array is passed through unchanged and the task id is converted by ID.getDBValue,
    * filling positions 1 and 2 to match addColumnNames.
    */
   protected void addColumnValues(TaskExecutionContext po, List<Object> values) throws AlraNoException
   {
      values.add(po.getExecutionContext());
      values.add(ID.getDBValue(po.getTaskId()));
   }

   /**
    * Does nothing; loaded objects stay as readRow filled them.
    */
   public void postLoad(List<TaskExecutionContext> pos) throws AlraNoException
   {
   }

   protected void preSave(ID<POType.User> userId, Collection<TaskExecutionContext> pos, List<Map> results)
         throws AlraNoException
   {
      super.preSave(userId, pos, results);
   }

   public String getPOName()
   {
      return "TaskExecutionContext";
   }

   /**
    * No lookup runs; null comes back for any id.
    */
   public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
   {
      // Unversioned Class
      return null;
   }

   public ID<POType.TaskExecutionContext> getIdByName(String name) throws AlraNoException
   {
      // Unversioned Class
      return null;
   }

   public String getName(TaskExecutionContext po) throws AlraNoException
   {
      // Unversioned Class
      return null;
   }

   public static final String COLUMN_TASK_EXECUTION_CONTEXT_ID = "TASK_EXECUTION_CONTEXT_ID";
   public static final String COLUMN_TASK_ID = "TASK_ID";
   public static final String COLUMN_EXECUTION_CONTEXT = "EXECUTION_CONTEXT";
}
