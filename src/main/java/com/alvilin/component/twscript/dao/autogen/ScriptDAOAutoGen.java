/*
 * Maps Script persistent objects to rows of the LSW_SCRIPT table for the versioned DAO base class.
 * readRow turns a result row into a Script. addColumnNames and addColumnValues supply the written
 * columns and their converted values, and setStatementValue and getColumnType bind and type each
 * value by column name. On the way to and from the table, the script text becomes bytes and the
 * two booleans become single characters, each through a pair of DAOHelper converters.
 * getVersionNumber reads a script's version through the snapshot held by the current thread.
 */
package com.alvilin.component.twscript.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.core.Registry;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ScriptDAOAutoGen extends VersionedPODAO<POType.Component.Script, Script> {

  /** column name: SCRIPT_ID */
  public static final String COLUMN_SCRIPT_ID = "SCRIPT_ID";
  /** column name: SCRIPT_TYPE_ID */
  public static final String COLUMN_SCRIPT_TYPE_ID = "SCRIPT_TYPE_ID";
  /** column name: IS_ACTIVE */
  public static final String COLUMN_IS_ACTIVE = "IS_ACTIVE";
  /** column name: SCRIPT */
  public static final String COLUMN_SCRIPT = "SCRIPT";
  /** column name: IS_RULE */
  public static final String COLUMN_IS_RULE = "IS_RULE";
  /** column name: GUID */
  public static final String COLUMN_GUID = "GUID";
  /** column name: VERSION_ID */
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  /** column name: LAST_MODIFIED */
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  /** column name: LAST_MODIFIED_BY_USER_ID */
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * Fetches the shared SimpleJdbcTemplate from the Registry under RegistryConstants.JDBC_TEMPLATE,
   * so the registry must hold it before this DAO is built.
   */
  public ScriptDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public ScriptDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  @Override
  public POType.Component.Script getPOType() {
    return POType.Component.Script;
  }

  @Override
  protected String getTableName() {
    return "LSW_SCRIPT";
  }

  @Override
  protected String getIdColumnName() {
    return COLUMN_SCRIPT_ID;
  }

  @Override
  protected Script createNewPOInstance() {
    return new Script();
  }

  @Override
  protected void readRow(Script po, ResultSet rs)
      throws SQLException, AlraNoException {

    po.setScriptTypeId(rs.getBigDecimal(COLUMN_SCRIPT_TYPE_ID));
    po.setGuid(rs.getString(COLUMN_GUID));
    po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

    // The key is read as a string and wrapped as a typed script ID; the modifying user's key is
    // read as a decimal and wrapped as a user ID.
    po.setScriptId(ID.get(POType.Component.Script, rs.getString(COLUMN_SCRIPT_ID)));

    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));

    {
      // column: SCRIPT
      byte[] scriptBlob = rs.getBytes(COLUMN_SCRIPT);
      // DAOHelper.byteArrayToString turns the stored bytes back into text, reversing the
      // stringToByteArray call in addColumnValues.
      String script = DAOHelper.byteArrayToString(scriptBlob);
      po.setScript(script);
    }
    {
      // column: IS_ACTIVE
      String isActive = rs.getString(COLUMN_IS_ACTIVE);
      // Flag columns hold a character string that DAOHelper.charToBoolean converts;
      // addColumnValues writes them back with booleanToChar.
      po.setIsActive(DAOHelper.charToBoolean(isActive));
    }
    {
      // column: IS_RULE
      String isRule = rs.getString(COLUMN_IS_RULE);
      po.setIsRule(DAOHelper.charToBoolean(isRule));
    }
  }

  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
      throws SQLException {
    // Each column name is tested by its own if rather than else-if, and a name that matches none
    // binds nothing at that index. Values arrive already converted, so IS_ACTIVE and IS_RULE are
    // bound as strings and SCRIPT as a byte array through QueryUtil.
    if ("SCRIPT_ID".equals(colName))
      ps.setString(index, (String) value);
    if ("SCRIPT_TYPE_ID".equals(colName))
      ps.setObject(index, value, Types.DECIMAL);
    if ("IS_ACTIVE".equals(colName))
      ps.setString(index, (String) value);
    if ("SCRIPT".equals(colName))
      QueryUtil.setBytes(index, ps, (byte[]) value);
    if ("IS_RULE".equals(colName))
      ps.setString(index, (String) value);
    if ("GUID".equals(colName))
      ps.setString(index, (String) value);
    if ("VERSION_ID".equals(colName))
      ps.setString(index, (String) value);
    if ("LAST_MODIFIED".equals(colName))
      ps.setTimestamp(index, (Timestamp) value);
    if ("LAST_MODIFIED_BY_USER_ID".equals(colName))
      ps.setString(index, (String) value);
  }

  @Override
  protected int getColumnType(String colName) {
    if ("SCRIPT_ID".equals(colName))
      return Types.CHAR;
    if ("SCRIPT_TYPE_ID".equals(colName))
      return Types.DECIMAL;
    if ("IS_ACTIVE".equals(colName))
      return Types.CHAR;
    if ("SCRIPT".equals(colName))
      return Types.BLOB;
    if ("IS_RULE".equals(colName))
      return Types.CHAR;
    if ("GUID".equals(colName))
      return Types.VARCHAR;
    if ("VERSION_ID".equals(colName))
      return Types.VARCHAR;
    if ("LAST_MODIFIED".equals(colName))
      return Types.TIMESTAMP;
    if ("LAST_MODIFIED_BY_USER_ID".equals(colName))
      return Types.CHAR;
    // A column name not listed above yields -1 rather than a java.sql.Types code.
    return -1; //unknown
  }

  @Override
  protected void addColumnNames(List<String> columnNames) {
    // Lists the seven written columns in the same order in which addColumnValues adds their
    // values, so a change to one list needs the same change in the other; SCRIPT_ID and VERSION_ID
    // are not in it.
    columnNames.add(COLUMN_SCRIPT_TYPE_ID);
    columnNames.add(COLUMN_GUID);
    columnNames.add(COLUMN_LAST_MODIFIED);
    columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    columnNames.add(COLUMN_SCRIPT);
    columnNames.add(COLUMN_IS_ACTIVE);
    columnNames.add(COLUMN_IS_RULE);
  }

  @Override
  protected void addColumnValues(Script po, List<Object> values)
      throws AlraNoException {

    values.add(po.getScriptTypeId());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    // The user ID is reduced to its database value before it is added.
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    {
      // column: SCRIPT
      byte[] script = DAOHelper.stringToByteArray(po.getScript());
      values.add(script);
    }
    {
      // column: IS_ACTIVE
      String isActive = DAOHelper.booleanToChar(po.getIsActive());
      values.add(isActive);
    }
    {
      // column: IS_RULE
      String isRule = DAOHelper.booleanToChar(po.getIsRule());
      values.add(isRule);
    }
  }

  /**
   * Loaded scripts get no further processing here.
   */
  @Override
  public void postLoad(List<Script> pos)
      throws AlraNoException {

  }

  @Override
  protected void preSave(ID<POType.User> userId, Collection<Script> pos, List<Map> values)
      throws AlraNoException {
    // Only the base class's pre-save work runs; nothing specific to scripts is added.
    super.preSave(userId, pos, values);

  }

  @Override
  public String getPOName() {
    // The display name comes from the MessageCache under a fixed key.
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ScriptDAO.po_name");
  }

  public BigDecimal getVersionNumber(ID<POType.Component.Script> id)
      throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();

    POVersionSummary snapshot;
    // The summary comes from the current thread's snapshot context; if that context has no entry
    // for this id, the method returns null without querying the database.
    snapshot = sc.getPOVersionSummary(id);

    if (snapshot == null)
      return null;

    String versionId = snapshot.getVersionId().toString();

    // Otherwise the summary's version id selects the LSW_SCRIPT row, and bigDecimalExtractor(1)
    // reads its version column; Spring's queryForObject throws if no row or several rows match.
    return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", 
        RowMappers.bigDecimalExtractor(1), versionId);
  }

  @Override
  public ID<POType.Component.Script> getIdByName(String name)
      throws AlraNoException {
    // Lookup by name is not supported for scripts: this always returns null, as getName below
    // does.
    return null;
  }

  @Override
  public String getName(Script po)
      throws AlraNoException {
    return null;
  }
}
