/*
 * Maps ExternalActivityParameter objects to and from rows of the LSW_EXTACT_PARAMETER table by
 * filling in the hooks of the generic versioned DAO. Loading starts from an empty object made by
 * createNewPOInstance and fills it in readRow. Saving first runs preSave, which copies the
 * parent's id into the external activity foreign key. It then fills addColumnNames and
 * addColumnValues in the same order, so each position names one column and holds its value.
 * setStatementValue and getColumnType give the JDBC binding and type for a column name. The class
 * reference is read and written through the snapshot context of the current thread, so these calls
 * need a VersionedAccess context on that thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ExternalActivityParameter;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.db.QueryUtil;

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
 * Data Access Object for <code>ExternalActivityParameter</code>s.
 */
public abstract class ExternalActivityParameterDAOAutoGen extends VersionedPODAO<POType.ExternalActivityParameter, ExternalActivityParameter> {
  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_EA_PARAMETER_ID = "EA_PARAMETER_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_EXTERNAL_ACTIVITY_ID = "EXTERNAL_ACTIVITY_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_PARAMETER_TYPE = "PARAMETER_TYPE";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_SEQ = "SEQ";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_CLASS_REF = "CLASS_REF";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_IS_ARRAY_OF = "IS_ARRAY_OF";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_HAS_DEFAULT = "HAS_DEFAULT";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_NAME = "NAME";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_GUID = "GUID";

  /**
   * SQL column constant for subclasses accessing the <code>LSW_EXTACT_PARAMETER</code> table.
   */
  public static final String COLUMN_VERSION_ID = "VERSION_ID";

  /**
   * Takes the shared Spring JDBC template from the Registry under the JDBC_TEMPLATE key and hands
   * it to the other constructor.
   */
  public ExternalActivityParameterDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public ExternalActivityParameterDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  @Override
  public POType.ExternalActivityParameter getPOType() {
    return POType.ExternalActivityParameter;
  }

  @Override
  protected String getTableName() {
    return "LSW_EXTACT_PARAMETER";
  }

  @Override
  protected String getIdColumnName() {
    return "EA_PARAMETER_ID";
  }

  @Override
  protected ExternalActivityParameter createNewPOInstance() {
    return new ExternalActivityParameter();
  }

  /**
   * Fills an empty object from the current row of the result set, converting each stored form back
   * into the object's own types.
   */
  @Override
  protected void readRow(ExternalActivityParameter po, ResultSet rs) throws SQLException, AlraNoException {
    po.setParameterType(QueryUtil.extractInteger(rs, "PARAMETER_TYPE"));
    po.setSeq(rs.getBigDecimal("SEQ"));
    po.setName(rs.getString("NAME"));
    po.setDescription(rs.getString("DESCRIPTION"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    po.setGuid(rs.getString("GUID"));
    // Ids are rebuilt from their raw column values: UUID strings for the parameter and its
    // external activity, and a numeric value for the user.
    po.setEaParameterId(ID.get((POType.WithUUID)POType.ExternalActivityParameter, rs.getString("EA_PARAMETER_ID")));
    po.setExternalActivityId(ID.get((POType.WithUUID)POType.ExternalActivity, rs.getString("EXTERNAL_ACTIVITY_ID")));
    po.setLastModifiedByUserId(ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
    // The class reference is looked up by its UUID in the thread's snapshot context, so the
    // referenced class depends on the snapshot active while loading.
    po.setClassRef(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID)POType.TWClass, TWUUID.fromString(rs.getString("CLASS_REF"))));
    // The default value is kept as bytes in the table and turned back into a string here.
    // addColumnValues does the reverse conversion.
    po.setDefaultValue(DAOHelper.byteArrayToString(rs.getBytes("DEFAULT_VALUE")));
    // Both boolean flags are stored as single characters and decoded by DAOHelper.
    po.setArrayOf(DAOHelper.charToBoolean(rs.getString("IS_ARRAY_OF")));
    po.setHasDefault(DAOHelper.charToBoolean(rs.getString("HAS_DEFAULT")));
  }

  /**
   * Binds one value by column name. The checks are separate ifs, but the names all differ, so at
   * most one matches. An unknown name binds nothing and leaves that parameter unset.
   * PARAMETER_TYPE and SEQ use setObject with java.sql.Types code 3 (DECIMAL), so the driver
   * converts the number. DEFAULT_VALUE goes through QueryUtil.setBytes as a byte array.
   */
  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
    if ("EA_PARAMETER_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("EXTERNAL_ACTIVITY_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("PARAMETER_TYPE".equals(colName)) {
      ps.setObject(index, value, 3);
    }
    if ("SEQ".equals(colName)) {
      ps.setObject(index, value, 3);
    }
    if ("CLASS_REF".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("IS_ARRAY_OF".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("HAS_DEFAULT".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("DEFAULT_VALUE".equals(colName)) {
      QueryUtil.setBytes(index, ps, (byte[])value);
    }
    if ("NAME".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("DESCRIPTION".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("LAST_MODIFIED".equals(colName)) {
      ps.setTimestamp(index, (Timestamp)value);
    }
    if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("GUID".equals(colName)) {
      ps.setString(index, (String)value);
    }
    if ("VERSION_ID".equals(colName)) {
      ps.setString(index, (String)value);
    }
  }

  /**
   * Returns the java.sql.Types code for a column: 1 CHAR, 3 DECIMAL, 12 VARCHAR, 93 TIMESTAMP,
   * 2004 BLOB. Any name not listed gives -1.
   */
  @Override
  protected int getColumnType(String colName) {
    if ("EA_PARAMETER_ID".equals(colName)) {
      return 1;
    }
    if ("EXTERNAL_ACTIVITY_ID".equals(colName)) {
      return 1;
    }
    if ("PARAMETER_TYPE".equals(colName)) {
      return 3;
    }
    if ("SEQ".equals(colName)) {
      return 3;
    }
    if ("CLASS_REF".equals(colName)) {
      return 1;
    }
    if ("IS_ARRAY_OF".equals(colName)) {
      return 1;
    }
    if ("HAS_DEFAULT".equals(colName)) {
      return 1;
    }
    if ("DEFAULT_VALUE".equals(colName)) {
      return 2004;
    }
    if ("NAME".equals(colName)) {
      return 12;
    }
    if ("DESCRIPTION".equals(colName)) {
      return 12;
    }
    if ("LAST_MODIFIED".equals(colName)) {
      return 93;
    }
    if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
      return 1;
    }
    if ("GUID".equals(colName)) {
      return 12;
    }
    if ("VERSION_ID".equals(colName)) {
      return 12;
    }
    return -1;
  }

  /**
   * Lists the 12 data columns written on save. The order must match addColumnValues exactly,
   * because names and values are paired only by position. The id column and VERSION_ID are not
   * included here.
   */
  @Override
  protected void addColumnNames(List<String> columnNames) {
    columnNames.add("PARAMETER_TYPE");
    columnNames.add("SEQ");
    columnNames.add("NAME");
    columnNames.add("DESCRIPTION");
    columnNames.add("LAST_MODIFIED");
    columnNames.add("GUID");
    columnNames.add("EXTERNAL_ACTIVITY_ID");
    columnNames.add("LAST_MODIFIED_BY_USER_ID");
    columnNames.add("CLASS_REF");
    columnNames.add("DEFAULT_VALUE");
    columnNames.add("IS_ARRAY_OF");
    columnNames.add("HAS_DEFAULT");
  }

  /**
   * Adds values in the same order as addColumnNames, in their stored forms: raw ids, a byte array
   * for the default value, and character flags.
   */
  @Override
  protected void addColumnValues(ExternalActivityParameter po, List<Object> values) throws AlraNoException {
    values.add(po.getParameterType());
    values.add(po.getSeq());
    values.add(po.getName());
    values.add(po.getDescription());
    values.add(po.getLastModified());
    values.add(po.getGuid());
    // ID.getDBValue turns the typed id into the raw value that the column holds.
    values.add(ID.getDBValue(po.getExternalActivityId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // Writing uses the thread's mutable snapshot context, while readRow resolves through the
    // ordinary thread snapshot context.
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getClassRef()));
    byte[] defaultValue = DAOHelper.stringToByteArray(po.getDefaultValue());
    values.add(defaultValue);
    values.add(DAOHelper.booleanToChar(po.getArrayOf()));
    values.add(DAOHelper.booleanToChar(po.getHasDefault()));
  }

  /**
   * No extra work is needed after loading. Every field is set in readRow.
   */
  @Override
  public void postLoad(List<ExternalActivityParameter> pos) throws AlraNoException {
  }

  /**
   * Runs the base preSave first, then sets each parameter's foreign key from its parent object.
   * Any id set directly on the parameter is overwritten. For example, a parameter whose parent has
   * id A is saved with EXTERNAL_ACTIVITY_ID A, and a parameter with no parent is saved with null.
   */
  @Override
  protected void preSave(ID<POType.User> userId, Collection<ExternalActivityParameter> pos, List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
    for (ExternalActivityParameter po : pos) {
      po.setExternalActivityId(po.getParent() == null ? null : po.getParent().getId());
    }
  }

  /**
   * The display name comes from the message cache under this DAO's po_name key, rather than from a
   * fixed string.
   */
  @Override
  public String getPOName() {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ExternalActivityParameterDAO.po_name");
  }

  /**
   * Finds this id's version summary in the thread's snapshot context. If there is none, it returns
   * null. Otherwise it selects the version column of the row whose version_id matches that
   * summary's version id.
   */
  public BigDecimal getVersionNumber(ID<POType.ExternalActivityParameter> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null)
      return null;
    String versionId = snapshot.getVersionId().toString();
    // Spring's queryForObject expects exactly one row and throws if the version id matches no row
    // or more than one.
    return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[] { versionId });
  }

  /**
   * Lookup by name is not done for parameters. Every name gives null.
   */
  @Override
  public ID<POType.ExternalActivityParameter> getIdByName(String name) throws AlraNoException {
    return null;
  }

  /**
   * Used for display and naming. It returns the NAME field that readRow loaded or the caller set.
   */
  @Override
  public String getName(ExternalActivityParameter po) throws AlraNoException {
    return po.getName();
  }
}
