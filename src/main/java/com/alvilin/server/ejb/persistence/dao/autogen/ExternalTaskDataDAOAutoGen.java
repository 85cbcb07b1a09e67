/*
 * Maps ExternalTaskData, a block of binary data kept for a task and its external activity, to and
 * from LSW_TASK_EXTACT_DATA rows through the hooks of the unversioned DAO. All ids here are
 * numeric. The external activity is stored as the numeric id of a runtime reference and is
 * converted both ways by RTReferenceDAO. The names from addColumnNames and the values from
 * addColumnValues are paired by position, and setStatementValue and getColumnType give each
 * column's JDBC binding.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ExternalTaskData;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Data Access Object for <code>ExternalTaskData</code>s.
 */
public class ExternalTaskDataDAOAutoGen extends UnversionedPODAO<POType.ExternalTaskData, ExternalTaskData> {
  /**
   * SQL column constant for subclasses accessing the <code>LSW_TASK_EXTACT_DATA</code> table.
   */
  public static final String COLUMN_TASK_EXTACT_DATA_ID = "TASK_EXTACT_DATA_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_TASK_EXTACT_DATA</code> table.
   */
  public static final String COLUMN_TASK_ID = "TASK_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_TASK_EXTACT_DATA</code> table.
   */
  public static final String COLUMN_EXTERNAL_ACTIVITY_REF = "EXTERNAL_ACTIVITY_REF";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_TASK_EXTACT_DATA</code> table.
   */
  public static final String COLUMN_DATA = "DATA";

  /**
   * Uses the JDBC template registered in the Registry under JDBC_TEMPLATE.
   */
  public ExternalTaskDataDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public ExternalTaskDataDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  @Override
  public POType.ExternalTaskData getPOType() {
    return POType.ExternalTaskData;
  }

  protected String getTableName() {
    return "LSW_TASK_EXTACT_DATA";
  }

  protected String getIdColumnName() {
    return "TASK_EXTACT_DATA_ID";
  }

  @Override
  protected ExternalTaskData createNewPOInstance() {
    return new ExternalTaskData();
  }

  /**
   * Rebuilds numeric ids for the row and its task. It then turns the stored reference id into a
   * reference object through RTReferenceDAO and casts that to the external activity type. DATA is
   * copied as raw bytes.
   */
  @Override
  protected void readRow(ExternalTaskData po, ResultSet rs) throws SQLException, AlraNoException {
    po.setTaskExtactDataId(ID.get((POType.WithNumericID)POType.ExternalTaskData, rs.getBigDecimal("TASK_EXTACT_DATA_ID")));
    po.setTaskId(ID.get((POType.WithNumericID)POType.Task, rs.getBigDecimal("TASK_ID")));
    po.setExternalActivityRef(POType.ExternalActivity.cast(RTReferenceDAO.getReference(ID.get((POType.WithNumericID)POType.RTReference, rs.getBigDecimal("EXTERNAL_ACTIVITY_REF")))));
    po.setData(rs.getBytes("DATA"));
  }

  /**
   * The three numeric columns are bound with setObject and java.sql.Types code 3 (DECIMAL). DATA
   * goes through QueryUtil.setBytes. Any other column name binds nothing.
   */
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
    if ("TASK_EXTACT_DATA_ID".equals(colName)) {
      ps.setObject(index, value, 3);
    }
    if ("TASK_ID".equals(colName)) {
      ps.setObject(index, value, 3);
    }
    if ("EXTERNAL_ACTIVITY_REF".equals(colName)) {
      ps.setObject(index, value, 3);
    }
    if ("DATA".equals(colName)) {
      QueryUtil.setBytes(index, ps, (byte[])value);
    }
  }

  /**
   * Returns 3 (DECIMAL) for the numeric columns, 2004 (BLOB) for DATA, and -1 for anything else.
   */
  protected int getColumnType(String colName) {
    if ("TASK_EXTACT_DATA_ID".equals(colName)) {
      return 3;
    }
    if ("TASK_ID".equals(colName)) {
      return 3;
    }
    if ("EXTERNAL_ACTIVITY_REF".equals(colName)) {
      return 3;
    }
    if ("DATA".equals(colName)) {
      return 2004;
    }
    return -1;
  }

  /**
   * The order DATA, TASK_ID, EXTERNAL_ACTIVITY_REF must match addColumnValues. The id column is
   * left out.
   */
  protected void addColumnNames(List<String> columnNames) {
    columnNames.add("DATA");
    columnNames.add("TASK_ID");
    columnNames.add("EXTERNAL_ACTIVITY_REF");
  }

  /**
   * The reference is first mapped back to its numeric reference id by RTReferenceDAO and then
   * reduced to a raw database value.
   */
  @Override
  protected void addColumnValues(ExternalTaskData po, List<Object> values) throws AlraNoException {
    values.add(po.getData());
    values.add(ID.getDBValue(po.getTaskId()));
    values.add(ID.getDBValue(RTReferenceDAO.getId(po.getExternalActivityRef())));
  }

  public void postLoad(List<ExternalTaskData> pos) throws AlraNoException {
  }

  /**
   * Adds nothing beyond the base preSave. Unlike the external activity DAOs, no foreign key is
   * copied from a parent.
   */
  @Override
  protected void preSave(ID<POType.User> userId, Collection<ExternalTaskData> pos, List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
  }

  /**
   * A fixed name, not a message cache lookup.
   */
  public String getPOName() {
    return "ExternalTaskData";
  }

  /**
   * The data is unversioned, so no version number exists and every id gives null.
   */
  public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
    return null;
  }

  /**
   * No name lookup exists for this data. It always returns null, and getName below likewise
   * returns null for every object.
   */
  public ID<POType.ExternalTaskData> getIdByName(String name) throws AlraNoException {
    return null;
  }

  @Override
  public String getName(ExternalTaskData po) throws AlraNoException {
    return null;
  }
}
