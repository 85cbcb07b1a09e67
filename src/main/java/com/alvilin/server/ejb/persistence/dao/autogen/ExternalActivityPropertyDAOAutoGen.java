/*
 * Maps ExternalActivityProperty objects, each a name and value pair owned by an external activity,
 * to and from LSW_EXTACT_PROPERTY rows through the hooks of the generic versioned DAO. readRow
 * fills an object made by createNewPOInstance. On save, preSave first sets the foreign key from
 * the parent. addColumnNames and addColumnValues then build matching lists in the same order, and
 * setStatementValue and getColumnType give the binding for each column name. getVersionNumber
 * reads the stored version through the snapshot context of the current thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ExternalActivityProperty;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Data Access Object for <code>ExternalActivityProperty</code>s.
 */
public abstract class ExternalActivityPropertyDAOAutoGen extends VersionedPODAO<POType.ExternalActivityProperty, ExternalActivityProperty> {
  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_EA_PROPERTY_ID = "EA_PROPERTY_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_EXTERNAL_ACTIVITY_ID = "EXTERNAL_ACTIVITY_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_SEQ = "SEQ";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_NAME = "NAME";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_VALUE = "VALUE";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_GUID = "GUID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_VERSION_ID = "VERSION_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PROPERTY</code> table.
   */
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * Takes the JDBC template registered under JDBC_TEMPLATE in the Registry.
   */
  public ExternalActivityPropertyDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public ExternalActivityPropertyDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  @Override
  public POType.ExternalActivityProperty getPOType() {
    return POType.ExternalActivityProperty;
  }

  @Override
  protected String getTableName() {
    return "LSW_EXTACT_PROPERTY";
  }

  @Override
  protected String getIdColumnName() {
    return "EA_PROPERTY_ID";
  }

  @Override
  protected ExternalActivityProperty createNewPOInstance() {
    return new ExternalActivityProperty();
  }

  /**
   * Copies columns into the object: the plain fields directly, and the ids rebuilt from UUID
   * strings or, for the user, a numeric value.
   */
  @Override
  protected void readRow(ExternalActivityProperty po, ResultSet rs) throws SQLException, AlraNoException {
    po.setSeq(rs.getBigDecimal("SEQ"));
    po.setName(rs.getString("NAME"));
    po.setValue(rs.getString("VALUE"));
    po.setGuid(rs.getString("GUID"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    po.setEaPropertyId(ID.get((POType.WithUUID)POType.ExternalActivityProperty, rs.getString("EA_PROPERTY_ID")));
    po.setExternalActivityId(ID.get((POType.WithUUID)POType.ExternalActivity, rs.getString("EXTERNAL_ACTIVITY_ID")));
    po.setLastModifiedByUserId(ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
  }

  /**
   * Binds a value by column name. The names all differ, so at most one check matches, and an
   * unknown name binds nothing. SEQ goes through setObject with java.sql.Types code 3 (DECIMAL).
   * The timestamp is cast to Timestamp, and the rest are cast to String.
   */
  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
    if ("EA_PROPERTY_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("EXTERNAL_ACTIVITY_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("SEQ".equals(colName)) {
      ps.setObject(index, value, 3);
    }
    if ("NAME".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("VALUE".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("GUID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("VERSION_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("LAST_MODIFIED".equals(colName)) {
      ps.setTimestamp(index, (Timestamp)value);
    }
    if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
  }

  /**
   * Returns java.sql.Types codes: 1 CHAR for the id columns, 3 DECIMAL for SEQ, 12 VARCHAR for
   * text, 93 TIMESTAMP for LAST_MODIFIED, and -1 for any other name.
   */
  @Override
  protected int getColumnType(String colName) {
    if ("EA_PROPERTY_ID".equals(colName)) {
      return 1;
    }
    if ("EXTERNAL_ACTIVITY_ID".equals(colName)) {
      return 1;
    }
    if ("SEQ".equals(colName)) {
      return 3;
    }
    if ("NAME".equals(colName)) {
      return 12;
    }
    if ("VALUE".equals(colName)) {
      return 12;
    }
    if ("GUID".equals(colName)) {
      return 12;
    }
    if ("VERSION_ID".equals(colName)) {
      return 12;
    }
    if ("LAST_MODIFIED".equals(colName)) {
      return 93;
    }
    if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
      return 1;
    }
    return -1;
  }

  /**
   * The seven data columns written on save. The order must line up with addColumnValues because
   * the two lists are matched by position. The id column and VERSION_ID are not included.
   */
  @Override
  protected void addColumnNames(List<String> columnNames) {
    columnNames.add("SEQ");
    columnNames.add("NAME");
    columnNames.add("VALUE");
    columnNames.add("GUID");
    columnNames.add("LAST_MODIFIED");
    columnNames.add("EXTERNAL_ACTIVITY_ID");
    columnNames.add("LAST_MODIFIED_BY_USER_ID");
  }

  /**
   * Values in the same order as the column names. The two id fields are reduced to their raw
   * database values.
   */
  @Override
  protected void addColumnValues(ExternalActivityProperty po, List<Object> values) throws AlraNoException {
    values.add(po.getSeq());
    values.add(po.getName());
    values.add(po.getValue());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getExternalActivityId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
  }

  /**
   * Nothing to do after loading, because readRow already sets every field.
   */
  @Override
  public void postLoad(List<ExternalActivityProperty> pos) throws AlraNoException {
  }

  /**
   * After the base preSave, each property's EXTERNAL_ACTIVITY_ID is taken from its parent, so a
   * property with no parent is saved with a null activity id.
   */
  @Override
  protected void preSave(ID<POType.User> userId, Collection<ExternalActivityProperty> pos, List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
    for (ExternalActivityProperty po : pos) {
      po.setExternalActivityId(po.getParent() == null ? null : po.getParent().getId());
    }
  }

  /**
   * The display name is looked up in the message cache by this DAO's po_name key.
   */
  @Override
  public String getPOName() {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ExternalActivityPropertyDAO.po_name");
  }

  /**
   * Returns null when the thread's snapshot context has no summary for the id. Otherwise it runs a
   * single-row query for the version stored under that summary's version id, and Spring throws if
   * there is not exactly one matching row.
   */
  public BigDecimal getVersionNumber(ID<POType.ExternalActivityProperty> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null)
      return null;
    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[] { versionId });
  }

  /**
   * Properties cannot be found by name here. Every call returns null.
   */
  @Override
  public ID<POType.ExternalActivityProperty> getIdByName(String name) throws AlraNoException {
    return null;
  }

  @Override
  public String getName(ExternalActivityProperty po) throws AlraNoException {
    return po.getName();
  }
}
