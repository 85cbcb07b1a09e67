/*
 * Maps process parameters to and from rows of LSW_PROCESS_PARAMETER for the versioned persistence
 * layer. readRow fills a TWProcessParameter from a row, and addColumnValues produces the matching
 * values for the columns that addColumnNames lists. setStatementValue and getColumnType bind and
 * type each column by name. Three kinds of column need conversion both ways: the class reference
 * goes through the thread's snapshot context, the two flags are stored as characters, and the
 * default value as bytes. preSave fills the process ID from the parent before writing.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWProcessParameter;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TWProcessParameterDAOAutoGen extends VersionedPODAO<POType.ProcessParameter, TWProcessParameter> {

  public static final String COLUMN_PROCESS_PARAMETER_ID = "PROCESS_PARAMETER_ID";
  public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
  public static final String COLUMN_PARAMETER_TYPE = "PARAMETER_TYPE";
  public static final String COLUMN_IS_ARRAY_OF = "IS_ARRAY_OF";
  public static final String COLUMN_CLASS_ID = "CLASS_ID";
  public static final String COLUMN_SEQ = "SEQ";
  public static final String COLUMN_HAS_DEFAULT = "HAS_DEFAULT";
  public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";
  public static final String COLUMN_NAME = "NAME";
  public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * Takes the shared SimpleJdbcTemplate from the Registry under the JDBC_TEMPLATE key.
   */
  public TWProcessParameterDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public TWProcessParameterDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  public POType.ProcessParameter getPOType() {
    return POType.ProcessParameter;
  }

  protected String getTableName() {
    return "LSW_PROCESS_PARAMETER";
  }

  protected String getIdColumnName() {
    return COLUMN_PROCESS_PARAMETER_ID;
  }

  protected TWProcessParameter createNewPOInstance() {
    return new TWProcessParameter();
  }

  /**
   * Copies one row into po. PARAMETER_TYPE and SEQ are read as BigDecimal. The parameter, process
   * and user keys are wrapped by ID.get as typed IDs, and the user key is read as a BigDecimal.
   */
  protected void readRow(TWProcessParameter po, ResultSet rs) throws SQLException, AlraNoException {

  po.setParameterType(rs.getBigDecimal(COLUMN_PARAMETER_TYPE));
  po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
  po.setName(rs.getString(COLUMN_NAME));
  po.setDescription(rs.getString(COLUMN_DESCRIPTION));
  po.setGuid(rs.getString(COLUMN_GUID));
  po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

  po.setProcessParameterId( ID.get(POType.ProcessParameter, rs.getString(COLUMN_PROCESS_PARAMETER_ID)));

  po.setProcessId( ID.get(POType.TWProcess, rs.getString(COLUMN_PROCESS_ID)));

  po.setLastModifiedByUserId( ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));

  // CLASS_ID is not wrapped directly. Its string is parsed as a TWUUID and resolved to a class
  // reference through the current thread's snapshot context, so the result depends on that
  // context. addColumnValues converts it back through the mutable snapshot context.
  po.setClassId(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWClass,TWUUID.fromString(rs.getString(COLUMN_CLASS_ID))));
    // The default value is stored as bytes and the two flags as characters, and DAOHelper converts
    // each back to a string or boolean.
    po.setDefaultValue(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DEFAULT_VALUE)));
    po.setIsArrayOf(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_ARRAY_OF)) );
    po.setHasDefault(DAOHelper.charToBoolean(rs.getString(COLUMN_HAS_DEFAULT)) );
  }

  /**
   * Binds val at index ind with the JDBC call for colName. The names differ, so at most one if
   * matches, and an unknown name binds nothing. PARAMETER_TYPE and SEQ go in as DECIMAL objects,
   * DESCRIPTION as a CLOB, and DEFAULT_VALUE as bytes through QueryUtil.
   */
  protected void setStatementValue(PreparedStatement ps, Object val, String colName, int ind) throws SQLException {
    if (COLUMN_PROCESS_PARAMETER_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_PROCESS_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_PARAMETER_TYPE.equals(colName)) ps.setObject(ind, val, Types.DECIMAL);
    if (COLUMN_IS_ARRAY_OF.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_CLASS_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_SEQ.equals(colName)) ps.setObject(ind, val, Types.DECIMAL);
    if (COLUMN_HAS_DEFAULT.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_DEFAULT_VALUE.equals(colName)) QueryUtil.setBytes(ind, ps, (byte[]) val);
    if (COLUMN_NAME.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_DESCRIPTION.equals(colName)) ps.setObject(ind, val, Types.CLOB);
    if (COLUMN_GUID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_VERSION_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(ind, (Timestamp) val);
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(ind, (String) val);
  }

  /**
   * Returns the java.sql.Types code for a column, or -1 for a name that is not in this table.
   */
  protected int getColumnType(String colName) {
    if (COLUMN_PROCESS_PARAMETER_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_PROCESS_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_PARAMETER_TYPE.equals(colName)) return Types.DECIMAL;
    if (COLUMN_IS_ARRAY_OF.equals(colName)) return Types.CHAR;
    if (COLUMN_CLASS_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_SEQ.equals(colName)) return Types.DECIMAL;
    if (COLUMN_HAS_DEFAULT.equals(colName)) return Types.CHAR;
    if (COLUMN_DEFAULT_VALUE.equals(colName)) return Types.BLOB;
    if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
    if (COLUMN_DESCRIPTION.equals(colName)) return Types.CLOB;
    if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
    if (COLUMN_VERSION_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
    return -1;
  }

  /**
   * PROCESS_PARAMETER_ID and VERSION_ID are not listed here, though setStatementValue and
   * getColumnType handle them. Keep this order in step with addColumnValues.
   */
  protected void addColumnNames(List<String> columns) {
    columns.add(COLUMN_PARAMETER_TYPE);
    columns.add(COLUMN_SEQ);
    columns.add(COLUMN_NAME);
    columns.add(COLUMN_DESCRIPTION);
    columns.add(COLUMN_GUID);
    columns.add(COLUMN_LAST_MODIFIED);
    columns.add(COLUMN_PROCESS_ID);
    columns.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    columns.add(COLUMN_CLASS_ID);
    columns.add(COLUMN_DEFAULT_VALUE);
    columns.add(COLUMN_IS_ARRAY_OF);
    columns.add(COLUMN_HAS_DEFAULT);
  }

  /**
   * Adds one value per column in the order of addColumnNames, so the twelve names match the twelve
   * values. Moving one entry without the other would put values into the wrong columns.
   */
  protected void addColumnValues(TWProcessParameter po, List<Object> values) throws AlraNoException {
    values.add(po.getParameterType());
    values.add(po.getSeq());
    values.add(po.getName());
    values.add(po.getDescription());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getProcessId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // The class reference is turned into its stored form through the mutable snapshot context, the
    // counterpart of the lookup in readRow.
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getClassId()));
    byte[] defaultValue = DAOHelper.stringToByteArray(po.getDefaultValue());
    values.add(defaultValue);
    // booleanToChar turns the flags into characters, the form that readRow reads back with
    // charToBoolean.
    values.add(DAOHelper.booleanToChar(po.getIsArrayOf() ));
    values.add(DAOHelper.booleanToChar(po.getHasDefault() ));
  }

  /**
   * The body is empty, so loaded parameters keep exactly what readRow set.
   */
  @Override
  public void postLoad(List<TWProcessParameter> pos) throws AlraNoException{
  }

  /**
   * After the superclass step, PROCESS_ID is always taken from each parameter's parent, so a
   * parameter without a parent is written with a null process ID.
   */
  protected void preSave(ID<POType.User> modifiedByUserId, Collection<TWProcessParameter> pos, List<Map> referenceTupleMaps) throws AlraNoException {
    super.preSave(modifiedByUserId, pos, referenceTupleMaps);
    for(TWProcessParameter po: pos){      
      po.setProcessId( po.getParent() == null ? null : po.getParent().getId());
    }
  }

  public String getPOName(){
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWProcessParameterDAO.po_name");
  }

  /**
   * Returns null when the current thread's snapshot context has no version summary for id.
   * Otherwise it selects the version column of the row whose version_id matches that summary, read
   * as a BigDecimal.
   */
  public BigDecimal getVersionNumber(ID<POType.ProcessParameter> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if(snapshot==null){
      return null;
    }
    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject("select version from "+ getTableName() + " where version_id = ?",RowMappers.bigDecimalExtractor(1), versionId);
  }

  public com.alvilin.client.persistence.common.ID<POType.ProcessParameter> getIdByName(String s)
      throws AlraNoException {
    return null;
  }

  public String getName( com.alvilin.client.persistence.TWProcessParameter po)
      throws AlraNoException {
    return po.getName();
  }
}
