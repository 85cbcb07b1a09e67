/*
 * Maps rows of the LSW_TRACKED_VARIABLE_USE table to TrackedVariableUse objects for the versioned
 * DAO base class, which drives loading and saving through the hooks below. readRow turns a result
 * row into an object. For writes, addColumnNames and addColumnValues build parallel lists of
 * column names and database values, and setStatementValue and getColumnType bind each value by
 * column name. Before each save, preSave points every use at its parent tracking point. The
 * version lookup reads the thread's snapshot context, so it needs a context bound to the current
 * thread.
 */
package com.alvilin.component.trackingpoint.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableUse;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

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

public abstract class TrackedVariableUseDAOAutoGen extends VersionedPODAO<POType.Component.TrackedVariableUse, TrackedVariableUse> 
{

  public static final String COLUMN_TRACKING_VARIABLE_USE_ID = "TRACKING_VARIABLE_USE_ID";
  public static final String COLUMN_TRACKED_VARIABLE_ID = "TRACKED_VARIABLE_ID";
  public static final String COLUMN_TRACKING_POINT_ID = "TRACKING_POINT_ID";
  public static final String COLUMN_VALUE_EXPRESSION = "VALUE_EXPRESSION";
  public static final String COLUMN_IS_EXPRESSION_ENABLED = "IS_EXPRESSION_ENABLED";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * Takes the JDBC template from the shared registry, so the registry must hold it before this
   * constructor runs.
   */
  public TrackedVariableUseDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public TrackedVariableUseDAOAutoGen(SimpleJdbcTemplate jdbc) 
  {
    super(jdbc);
  }

  @Override
  public POType.Component.TrackedVariableUse getPOType() {
    return POType.Component.TrackedVariableUse;
  } 

  @Override
  protected String getTableName() {
    return "LSW_TRACKED_VARIABLE_USE";
  }

  @Override
  protected String getIdColumnName() {
    return "TRACKING_VARIABLE_USE_ID";
  }

  @Override
  protected TrackedVariableUse createNewPOInstance() {
    return new TrackedVariableUse();
  }

  /**
   * Fills every mapped field from the current row. Key columns are read as strings and wrapped as
   * typed IDs, the user ID is read as a decimal, and the enabled flag is turned from a character
   * column into a boolean through DAOHelper.
   */
  @Override
  protected void readRow(TrackedVariableUse po, ResultSet rs) throws SQLException, AlraNoException {
    po.setValueExpression(rs.getString("VALUE_EXPRESSION"));
    po.setGuid(rs.getString("GUID"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    po.setTrackingVariableUseId(ID.get(POType.Component.TrackedVariableUse, rs.getString("TRACKING_VARIABLE_USE_ID")));
    po.setTrackedVariableId(ID.get(POType.TrackedVariable, rs.getString("TRACKED_VARIABLE_ID")));
    po.setTrackingPointId(ID.get(POType.Component.TrackingPoint, rs.getString("TRACKING_POINT_ID")));
    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
    po.setIsExpressionEnabled(DAOHelper.charToBoolean(rs.getString("IS_EXPRESSION_ENABLED")));
  }

  /**
   * Binds one value by column name; the ifs do not chain, but the names are distinct, so at most
   * one of them binds. Each value must already be in database form: a String for every column
   * except LAST_MODIFIED, which needs a Timestamp, or the cast fails. An unknown column binds
   * nothing.
   */
  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
      if ("TRACKING_VARIABLE_USE_ID".equals(colName)) ps.setString(index, (String)value);
      if ("TRACKED_VARIABLE_ID".equals(colName)) ps.setString(index, (String)value);
      if ("TRACKING_POINT_ID".equals(colName)) ps.setString(index, (String)value);
      if ("VALUE_EXPRESSION".equals(colName)) ps.setString(index, (String)value);
      if ("IS_EXPRESSION_ENABLED".equals(colName)) ps.setString(index, (String)value);
      if ("GUID".equals(colName)) ps.setString(index, (String)value);
      if ("VERSION_ID".equals(colName)) ps.setString(index, (String)value);
      if ("LAST_MODIFIED".equals(colName)) ps.setTimestamp(index, (Timestamp)value);
      if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) ps.setString(index, (String)value);
  }

  /**
   * Gives the JDBC type for a column name, or -1 when the name is not one of the nine listed here.
   */
  @Override
  protected int getColumnType(String colName) {
      if ("TRACKING_VARIABLE_USE_ID".equals(colName)) return Types.CHAR;
      if ("TRACKED_VARIABLE_ID".equals(colName)) return Types.CHAR;
      if ("TRACKING_POINT_ID".equals(colName)) return Types.CHAR;
      if ("VALUE_EXPRESSION".equals(colName)) return Types.VARCHAR;
      if ("IS_EXPRESSION_ENABLED".equals(colName)) return Types.CHAR;
      if ("GUID".equals(colName)) return Types.VARCHAR;
      if ("VERSION_ID".equals(colName)) return Types.VARCHAR;
      if ("LAST_MODIFIED".equals(colName)) return Types.TIMESTAMP;
      if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) return Types.CHAR;
      return -1;
  }

  /**
   * Order matters: position n here names the column for the value at position n in
   * addColumnValues. The tracking variable use ID and VERSION_ID columns are not in this list.
   */
  @Override
  protected void addColumnNames(List<String> columnNames) {
    columnNames.add("VALUE_EXPRESSION");
    columnNames.add("GUID");
    columnNames.add("LAST_MODIFIED");
    columnNames.add("TRACKED_VARIABLE_ID");
    columnNames.add("TRACKING_POINT_ID");
    columnNames.add("LAST_MODIFIED_BY_USER_ID");
    columnNames.add("IS_EXPRESSION_ENABLED");
  }

  /**
   * IDs are reduced to their database values and the flag to a character, which matches the String
   * casts in setStatementValue.
   */
  @Override
  protected void addColumnValues(TrackedVariableUse po, List<Object> values) throws AlraNoException {
    values.add(po.getValueExpression());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getTrackedVariableId()));
    values.add(ID.getDBValue(po.getTrackingPointId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    values.add(DAOHelper.booleanToChar(po.getIsExpressionEnabled()));
  }

  /**
   * Left empty, so no extra work is done on loaded uses.
   */
  @Override
  public void postLoad(List<TrackedVariableUse> pos) throws AlraNoException {
  }

  /**
   * After the base preSave, copies each use's parent ID into its tracking point ID, so the stored
   * TRACKING_POINT_ID follows the owning point. A use with no parent is saved with a null tracking
   * point ID.
   */
  @Override
  protected void preSave(ID<POType.User> userId, Collection<TrackedVariableUse> pos, List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
    for (TrackedVariableUse po : pos) {
      po.setTrackingPointId(po.getParent() == null ? null : po.getParent().getId());
    }
  }


  @Override
  public String getPOName() {
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TrackedVariableUseDAO.po_name");
  }


  /**
   * Returns null when the thread's snapshot context has no version summary for this ID. Otherwise
   * it selects the version column of the row whose version_id equals the summary's version ID.
   */
  public BigDecimal getVersionNumber(ID<POType.Component.TrackedVariableUse> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null) {
      return null;
    }
    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject("select version from " + getTableName() +
      " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
  }

  /**
   * Uses have no name, so a lookup by name always yields null.
   */
  @Override
  public ID<POType.Component.TrackedVariableUse> getIdByName(String name) throws AlraNoException {
      return null;
  }

  /**
   * Always null, matching getIdByName.
   */
  @Override
  public String getName(TrackedVariableUse po) throws AlraNoException {
      return null;
  }

}
