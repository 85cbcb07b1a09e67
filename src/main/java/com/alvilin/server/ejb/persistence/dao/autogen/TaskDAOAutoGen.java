/*
 * Maps Task objects to and from rows of the LSW_TASK table for the unversioned DAO base class,
 * supplying the table and key names, a row reader, and per-column type and binding rules. readRow
 * turns one result row into a Task, wrapping numeric keys in typed ID objects and resolving the
 * four *_REF columns into referenced objects through RTReferenceDAO. For writing, addColumnNames
 * and addColumnValues build two parallel lists of the same 32 columns in the same order.
 * setStatementValue and getColumnType say how each named column is bound and what SQL type it has.
 * The COLUMN_* constants supply every column name these methods compare or look up.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskDAOAutoGen extends UnversionedPODAO<POType.Task, Task>
{

   /**
    * Uses whatever template the Registry holds under JDBC_TEMPLATE when this runs; the other
    * constructor takes the template directly.
    */
   public TaskDAOAutoGen()
   {
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }

   public TaskDAOAutoGen(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }

   /**
    * POType tag for this DAO; readRow uses the same POType.Task to type TASK_ID, RCVD_TASK_ID and
    * ORIG_TASK_ID, so those three columns all hold task keys.
    */
   public POType.Task getPOType()
   {
      return POType.Task;
   }

   protected String getTableName()
   {
      return "LSW_TASK";
   }

   /**
    * The key name is a literal equal to COLUMN_TASK_ID's value, so renaming that column means
    * changing both places.
    */
   protected String getIdColumnName()
   {
      return "TASK_ID";
   }

   /**
    * Returns a new, empty Task on each call; readRow only sets fields on a Task it is given and
    * never creates one.
    */
   protected Task createNewPOInstance()
   {
      return new Task();
   }

   /**
    * Copies each mapped column of the current row into po by column name, so the order of the
    * calls does not matter but the cursor must already be on a row. For the getString,
    * getTimestamp and getBigDecimal calls, JDBC returns null when the column is SQL NULL.
    */
   protected void readRow(Task po, ResultSet rs) throws SQLException, AlraNoException
   {
      po.setStatus(rs.getString(COLUMN_STATUS));
      // DUE_DATE and DUE_TIME are both read as full timestamps; nothing here splits the date from
      // the time of day.
      po.setDueDate(rs.getTimestamp(COLUMN_DUE_DATE));
      po.setDueTime(rs.getTimestamp(COLUMN_DUE_TIME));
      po.setSubject(rs.getString(COLUMN_SUBJECT));
      po.setRcvdDatetime(rs.getTimestamp(COLUMN_RCVD_DATETIME));
      po.setSentDatetime(rs.getTimestamp(COLUMN_SENT_DATETIME));
      po.setReadDatetime(rs.getTimestamp(COLUMN_READ_DATETIME));
      po.setCloseDatetime(rs.getTimestamp(COLUMN_CLOSE_DATETIME));
      // The cached version columns hold text parsed by TWUUID.fromString; addColumnValues writes
      // them back with TWUUID.getDBValue, and setStatementValue binds them as strings.
      po.setCachedProcessVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_PROCESS_VERSION_ID)));
      po.setGroupIdType(rs.getBigDecimal(COLUMN_GROUP_ID_TYPE));
      po.setExecutionStatus(rs.getBigDecimal(COLUMN_EXECUTION_STATUS));
      po.setCachedCbbVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_CBB_VERSION_ID)));
      po.setCreatedByBpdFlowObjectId(rs.getString(COLUMN_CREATED_BY_BPD_FLOW_OBJECT_ID));
      po.setCachedFormVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_FORM_VERSION_ID)));
      po.setCachedExtactVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_EXTACT_VERSION_ID)));
      po.setSharepointDiscussionUrl(rs.getString(COLUMN_SHAREPOINT_DISCUSSION_URL));
      po.setActivityName(rs.getString(COLUMN_ACTIVITY_NAME));
      // Numeric keys are wrapped in ID objects tagged with the type they point to: RCVD_FROM,
      // CLOSE_BY and ASSUMER_ID become User ids, and RCVD_TASK_ID and ORIG_TASK_ID become Task ids
      // that refer to other tasks.
      po.setTaskId(ID.get(POType.Task, rs.getBigDecimal(COLUMN_TASK_ID)));
      // SNAPSHOT_ID is the only key read with getString rather than getBigDecimal, matching its
      // CHAR type in getColumnType and its setString binding.
      po.setSnapshotId(ID.get(POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
      po.setUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_USER_ID)));
      po.setGroupId(ID.get(POType.UserGroup, rs.getBigDecimal(COLUMN_GROUP_ID)));
      po.setPriorityId(ID.get(POType.Priority, rs.getBigDecimal(COLUMN_PRIORITY_ID)));
      po.setRcvdFrom(ID.get(POType.User, rs.getBigDecimal(COLUMN_RCVD_FROM)));
      po.setRcvdTaskId(ID.get(POType.Task, rs.getBigDecimal(COLUMN_RCVD_TASK_ID)));
      po.setCloseBy(ID.get(POType.User, rs.getBigDecimal(COLUMN_CLOSE_BY)));
      po.setOrigTaskId(ID.get(POType.Task, rs.getBigDecimal(COLUMN_ORIG_TASK_ID)));
      po.setBpdInstanceId(ID.get(POType.BPDInstance, rs.getBigDecimal(COLUMN_BPD_INSTANCE_ID)));
      po.setAssumerId(ID.get(POType.User, rs.getBigDecimal(COLUMN_ASSUMER_ID)));
      // Each *_REF column stores an RTReference id; the referenced object is fetched through
      // RTReferenceDAO.getReference and narrowed by the cast of the expected POType: TWProcess
      // here, then BPD, InfoPathForm and ExternalActivity. addColumnValues reverses this with
      // RTReferenceDAO.getId.
      po.setStartProcessRef(POType.TWProcess.cast(RTReferenceDAO
            .getReference(ID.get(POType.RTReference, rs.getBigDecimal(COLUMN_START_PROCESS_REF)))));
      po.setCreatedByBpdRef(POType.BPD.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference,
            rs.getBigDecimal(COLUMN_CREATED_BY_BPD_REF)))));
      po.setAttachedFormRef(POType.InfoPathForm.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs
            .getBigDecimal(COLUMN_ATTACHED_FORM_REF)))));
      po.setAttachedExtActivityRef(POType.ExternalActivity.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference,
            rs.getBigDecimal(COLUMN_ATTACHED_EXT_ACTIVITY_REF)))));
      // TIP is a CHAR column turned into a boolean by DAOHelper.charToBoolean; addColumnValues
      // uses booleanToChar for the reverse.
      po.setTip(DAOHelper.charToBoolean(rs.getString(COLUMN_TIP)));
   }

   /**
    * Binds one value by column name, using the JDBC setter that fits the type getColumnType
    * reports: setObject with Types.DECIMAL for numeric keys and references, setString for CHAR and
    * VARCHAR, and setTimestamp for TIMESTAMP. Every if is tested, but at most one matches because
    * the names differ; a name with no branch binds nothing and leaves that parameter unset. For
    * example, DUE_DATE casts the value to Timestamp, so passing any other type throws
    * ClassCastException.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
   {
      // TASK_ID has a branch here and in getColumnType although addColumnNames does not list it.
      if (COLUMN_TASK_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_TIP.equals(colName))
      {
         // The value is cast to String, so TIP must arrive in its character form, not as the
         // boolean that Task holds.
         ps.setString(index, (String) value);
      }
      if (COLUMN_SNAPSHOT_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_USER_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_GROUP_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_STATUS.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_PRIORITY_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_DUE_DATE.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_DUE_TIME.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_SUBJECT.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_RCVD_DATETIME.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_RCVD_FROM.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_RCVD_TASK_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_SENT_DATETIME.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_READ_DATETIME.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_CLOSE_DATETIME.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_CLOSE_BY.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_ORIG_TASK_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_START_PROCESS_REF.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_CACHED_PROCESS_VERSION_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_GROUP_ID_TYPE.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_EXECUTION_STATUS.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_BPD_INSTANCE_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_CREATED_BY_BPD_REF.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_CACHED_CBB_VERSION_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_CREATED_BY_BPD_FLOW_OBJECT_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_ASSUMER_ID.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_ATTACHED_FORM_REF.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_CACHED_FORM_VERSION_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_ATTACHED_EXT_ACTIVITY_REF.equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if (COLUMN_CACHED_EXTACT_VERSION_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_SHAREPOINT_DISCUSSION_URL.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_ACTIVITY_NAME.equals(colName))
      {
         ps.setString(index, (String) value);
      }
   }

   /**
    * Gives the java.sql.Types code for a column name, matching the branches in setStatementValue;
    * keep the two methods in step when a column is added. For example, "SUBJECT" returns
    * Types.VARCHAR, while an unknown name, or null since equals(null) is false, falls through to
    * -1.
    */
   protected int getColumnType(String colName)
   {
      if (COLUMN_TASK_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_TIP.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_SNAPSHOT_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_USER_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_GROUP_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_STATUS.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_PRIORITY_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_DUE_DATE.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_DUE_TIME.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_SUBJECT.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_RCVD_DATETIME.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_RCVD_FROM.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_RCVD_TASK_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_SENT_DATETIME.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_READ_DATETIME.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_CLOSE_DATETIME.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_CLOSE_BY.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_ORIG_TASK_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_START_PROCESS_REF.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_CACHED_PROCESS_VERSION_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_GROUP_ID_TYPE.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_EXECUTION_STATUS.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_BPD_INSTANCE_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_CREATED_BY_BPD_REF.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_CACHED_CBB_VERSION_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_CREATED_BY_BPD_FLOW_OBJECT_ID.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_ASSUMER_ID.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_ATTACHED_FORM_REF.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_CACHED_FORM_VERSION_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_ATTACHED_EXT_ACTIVITY_REF.equals(colName))
      {
         return Types.DECIMAL;
      }
      if (COLUMN_CACHED_EXTACT_VERSION_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_SHAREPOINT_DISCUSSION_URL.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_ACTIVITY_NAME.equals(colName))
      {
         return Types.VARCHAR;
      }
      return -1;
   }

   /**
    * Lists the 32 data columns in the order addColumnValues follows: position i here names the
    * column for position i of the values list, so inserting or moving a column here needs the same
    * change there. TASK_ID is left out; the key column comes from getIdColumnName.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      columnNames.add(COLUMN_STATUS);
      columnNames.add(COLUMN_DUE_DATE);
      columnNames.add(COLUMN_DUE_TIME);
      columnNames.add(COLUMN_SUBJECT);
      columnNames.add(COLUMN_RCVD_DATETIME);
      columnNames.add(COLUMN_SENT_DATETIME);
      columnNames.add(COLUMN_READ_DATETIME);
      columnNames.add(COLUMN_CLOSE_DATETIME);
      columnNames.add(COLUMN_CACHED_PROCESS_VERSION_ID);
      columnNames.add(COLUMN_GROUP_ID_TYPE);
      columnNames.add(COLUMN_EXECUTION_STATUS);
      columnNames.add(COLUMN_CACHED_CBB_VERSION_ID);
      columnNames.add(COLUMN_CREATED_BY_BPD_FLOW_OBJECT_ID);
      columnNames.add(COLUMN_CACHED_FORM_VERSION_ID);
      columnNames.add(COLUMN_CACHED_EXTACT_VERSION_ID);
      columnNames.add(COLUMN_SHAREPOINT_DISCUSSION_URL);
      columnNames.add(COLUMN_ACTIVITY_NAME);
      columnNames.add(COLUMN_SNAPSHOT_ID);
      columnNames.add(COLUMN_USER_ID);
      columnNames.add(COLUMN_GROUP_ID);
      columnNames.add(COLUMN_PRIORITY_ID);
      columnNames.add(COLUMN_RCVD_FROM);
      columnNames.add(COLUMN_RCVD_TASK_ID);
      columnNames.add(COLUMN_CLOSE_BY);
      columnNames.add(COLUMN_ORIG_TASK_ID);
      columnNames.add(COLUMN_BPD_INSTANCE_ID);
      columnNames.add(COLUMN_ASSUMER_ID);
      columnNames.add(COLUMN_START_PROCESS_REF);
      columnNames.add(COLUMN_CREATED_BY_BPD_REF);
      columnNames.add(COLUMN_ATTACHED_FORM_REF);
      columnNames.add(COLUMN_ATTACHED_EXT_ACTIVITY_REF);
      columnNames.add(COLUMN_TIP);
   }

   /**
    * Builds the values in the same order as addColumnNames, converting them to database forms:
    * TWUUID.getDBValue for version ids, ID.getDBValue for keys, RTReferenceDAO.getId then
    * ID.getDBValue for references, and DAOHelper.booleanToChar for TIP. For example, the 9th value
    * is the cached process version id, which lines up with CACHED_PROCESS_VERSION_ID, the 9th
    * name.
    */
   protected void addColumnValues(Task po, List<Object> values) throws AlraNoException
   {
      values.add(po.getStatus());
      values.add(po.getDueDate());
      values.add(po.getDueTime());
      values.add(po.getSubject());
      values.add(po.getRcvdDatetime());
      values.add(po.getSentDatetime());
      values.add(po.getReadDatetime());
      values.add(po.getCloseDatetime());
      values.add(TWUUID.getDBValue(po.getCachedProcessVersionId()));
      values.add(po.getGroupIdType());
      values.add(po.getExecutionStatus());
      values.add(TWUUID.getDBValue(po.getCachedCbbVersionId()));
      values.add(po.getCreatedByBpdFlowObjectId());
      values.add(TWUUID.getDBValue(po.getCachedFormVersionId()));
      values.add(TWUUID.getDBValue(po.getCachedExtactVersionId()));
      values.add(po.getSharepointDiscussionUrl());
      values.add(po.getActivityName());
      values.add(ID.getDBValue(po.getSnapshotId()));
      values.add(ID.getDBValue(po.getUserId()));
      values.add(ID.getDBValue(po.getGroupId()));
      values.add(ID.getDBValue(po.getPriorityId()));
      values.add(ID.getDBValue(po.getRcvdFrom()));
      values.add(ID.getDBValue(po.getRcvdTaskId()));
      values.add(ID.getDBValue(po.getCloseBy()));
      values.add(ID.getDBValue(po.getOrigTaskId()));
      values.add(ID.getDBValue(po.getBpdInstanceId()));
      values.add(ID.getDBValue(po.getAssumerId()));
      values.add(ID.getDBValue(RTReferenceDAO.getId(po.getStartProcessRef())));
      values.add(ID.getDBValue(RTReferenceDAO.getId(po.getCreatedByBpdRef())));
      values.add(ID.getDBValue(RTReferenceDAO.getId(po.getAttachedFormRef())));
      values.add(ID.getDBValue(RTReferenceDAO.getId(po.getAttachedExtActivityRef())));
      values.add(DAOHelper.booleanToChar(po.getTip()));
   }

   /**
    * Does nothing, leaving the list and its Tasks as readRow filled them.
    */
   public void postLoad(List<Task> pos) throws AlraNoException
   {
   }

   /**
    * Adds no work of its own; it only forwards userId, pos and results to the base class.
    */
   protected void preSave(ID<POType.User> userId, Collection<Task> pos, List<Map> results) throws AlraNoException
   {
      super.preSave(userId, pos, results);
   }

   public String getPOName()
   {
      return "Task";
   }

   /**
    * No lookup runs; null comes back for any id, including one that exists.
    */
   public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
   {
      // Unversioned Class
      return null;
   }

   /**
    * No column is searched, so every name, even one equal to a task's subject, gives null.
    */
   public ID<POType.Task> getIdByName(String name) throws AlraNoException
   {
      // Unversioned Class
      return null;
   }

   /**
    * No column is treated as a Task's name, so this is null for every po.
    */
   public String getName(Task po) throws AlraNoException
   {
      // Unversioned Class
      return null;
   }

   /**
    * Each constant is both the ResultSet lookup key in readRow and the key compared with equals in
    * setStatementValue and getColumnType, so changing one value renames that column in every
    * method at once.
    */
   public static final String COLUMN_TASK_ID = "TASK_ID";
   public static final String COLUMN_TIP = "TIP";
   public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
   public static final String COLUMN_USER_ID = "USER_ID";
   public static final String COLUMN_GROUP_ID = "GROUP_ID";
   public static final String COLUMN_STATUS = "STATUS";
   public static final String COLUMN_PRIORITY_ID = "PRIORITY_ID";
   public static final String COLUMN_DUE_DATE = "DUE_DATE";
   public static final String COLUMN_DUE_TIME = "DUE_TIME";
   public static final String COLUMN_SUBJECT = "SUBJECT";
   public static final String COLUMN_RCVD_DATETIME = "RCVD_DATETIME";
   public static final String COLUMN_RCVD_FROM = "RCVD_FROM";
   public static final String COLUMN_RCVD_TASK_ID = "RCVD_TASK_ID";
   public static final String COLUMN_SENT_DATETIME = "SENT_DATETIME";
   public static final String COLUMN_READ_DATETIME = "READ_DATETIME";
   public static final String COLUMN_CLOSE_DATETIME = "CLOSE_DATETIME";
   public static final String COLUMN_CLOSE_BY = "CLOSE_BY";
   public static final String COLUMN_ORIG_TASK_ID = "ORIG_TASK_ID";
   public static final String COLUMN_START_PROCESS_REF = "START_PROCESS_REF";
   public static final String COLUMN_CACHED_PROCESS_VERSION_ID = "CACHED_PROCESS_VERSION_ID";
   public static final String COLUMN_GROUP_ID_TYPE = "GROUP_ID_TYPE";
   public static final String COLUMN_EXECUTION_STATUS = "EXECUTION_STATUS";
   public static final String COLUMN_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
   public static final String COLUMN_CREATED_BY_BPD_REF = "CREATED_BY_BPD_REF";
   public static final String COLUMN_CACHED_CBB_VERSION_ID = "CACHED_CBB_VERSION_ID";
   public static final String COLUMN_CREATED_BY_BPD_FLOW_OBJECT_ID = "CREATED_BY_BPD_FLOW_OBJECT_ID";
   public static final String COLUMN_ASSUMER_ID = "ASSUMER_ID";
   public static final String COLUMN_ATTACHED_FORM_REF = "ATTACHED_FORM_REF";
   public static final String COLUMN_CACHED_FORM_VERSION_ID = "CACHED_FORM_VERSION_ID";
   public static final String COLUMN_ATTACHED_EXT_ACTIVITY_REF = "ATTACHED_EXT_ACTIVITY_REF";
   public static final String COLUMN_CACHED_EXTACT_VERSION_ID = "CACHED_EXTACT_VERSION_ID";
   public static final String COLUMN_SHAREPOINT_DISCUSSION_URL = "SHAREPOINT_DISCUSSION_URL";
   public static final String COLUMN_ACTIVITY_NAME = "ACTIVITY_NAME";
}
