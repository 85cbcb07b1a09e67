/*
 * Maps the web service connector record to and from the LSW_WS_CONNECTOR table for the versioned
 * DAO base class. readRow fills a WSConnector from one result row, turning the stored ids, the
 * attached process reference and the byte definition into object values. addColumnNames and
 * addColumnValues give the written columns and their values in matching order, while
 * setStatementValue and getColumnType bind and type each value by column name. getVersionNumber
 * finds the current version through the thread's snapshot context.
 */
package com.alvilin.component.wsconnector.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.wsconnector.persistence.WSConnector;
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

/**
 * @see com.alvilin.component.wsconnector.persistence.WSConnector WSConnector
 * @see com.alvilin.component.wsconnector.dao.WSConnectorDAO
 */
public abstract class WSConnectorDAOAutoGen extends VersionedPODAO<POType.Component.WSConnector, WSConnector> {

  /**
   * These column names are shared by the bind, type and write methods, and readRow repeats the
   * same literals, so renaming a column means changing both places.
   */
  public static final String COLUMN_WS_CONNECTOR_ID="WS_CONNECTOR_ID";
  public static final String COLUMN_DEFINITION="DEFINITION";
  public static final String COLUMN_ATTACHED_PROCESS_REF="ATTACHED_PROCESS_REF";
  public static final String COLUMN_GUID="GUID";
  public static final String COLUMN_VERSION_ID="VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED="LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID="LAST_MODIFIED_BY_USER_ID";
  /**
   * Takes the JDBC template from the Registry singleton under JDBC_TEMPLATE, so the template must
   * already be registered when this constructor runs.
   */
  public WSConnectorDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public WSConnectorDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }


  /**
   *  {@inheritDoc}
   */    
  public POType.Component.WSConnector getPOType() {
    return POType.Component.WSConnector;
  }

  /**
   * @return the DB table name
   */
  protected String getTableName() {
    return "LSW_WS_CONNECTOR";
  }

  /**
   * @return the name of the DB column containing the PO ID.
   */
  protected String getIdColumnName(){
    return COLUMN_WS_CONNECTOR_ID;
  }

  /**
   * @return A new (empty) instance of this DAO's PO type.
   */
  protected WSConnector createNewPOInstance(){
    return new WSConnector();
  }

  /**
   * {@inheritDoc}
   * @see #createNewPOInstance
   */
  protected void readRow(WSConnector po, ResultSet rs) throws SQLException, AlraNoException {
    
    po.setGuid(rs.getString("GUID"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    // The id column is wrapped as a WSConnector-typed ID, while the user id column is read as a
    // BigDecimal and wrapped as a User ID.
    po.setWsConnectorId(ID.get(POType.Component.WSConnector, rs.getString("WS_CONNECTOR_ID")));
    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
    // The column holds a UUID string, which the thread's read snapshot context resolves to a
    // process reference; addColumnValues writes it back through the mutable snapshot context.
    po.setAttachedProcessRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWProcess,TWUUID.fromString(rs.getString("ATTACHED_PROCESS_REF"))));
    // The definition is stored as bytes and converted to text here; addColumnValues reverses this
    // with stringToByteArray.
    po.setDefinition(DAOHelper.byteArrayToString(rs.getBytes("DEFINITION")));
  }
  
  /**
   *  {@inheritDoc}
   */
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int colNum) throws SQLException {
    // Each test compares against a different name, so at most one branch binds the value. A column
    // name not listed here binds nothing and leaves that parameter unset.
    if (COLUMN_WS_CONNECTOR_ID.equals(colName)) {
      ps.setString(colNum, (String) value); }
    if (COLUMN_DEFINITION.equals(colName)) {
      QueryUtil.setBytes(colNum, ps, (byte[])value); }
    if (COLUMN_ATTACHED_PROCESS_REF.equals(colName)) {
      ps.setString(colNum, (String) value); }
    if (COLUMN_GUID.equals(colName)) {
      ps.setString(colNum, (String) value); }
    if (COLUMN_VERSION_ID.equals(colName)) {
      ps.setString(colNum, (String) value); }
    if (COLUMN_LAST_MODIFIED.equals(colName)) {
      ps.setTimestamp(colNum, (Timestamp) value); }
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
      ps.setString(colNum, (String) value); }
  }

  /**
   *  {@inheritDoc}
   */
  protected int getColumnType(String colName) {
    // Returns the JDBC type for the named column, or -1 for any name not listed.
    if (COLUMN_WS_CONNECTOR_ID.equals(colName)) {
      return Types.CHAR; }
    if (COLUMN_DEFINITION.equals(colName)) {
      return Types.BLOB; }
    if (COLUMN_ATTACHED_PROCESS_REF.equals(colName)) {
      return Types.CHAR; }
    if (COLUMN_GUID.equals(colName)) {
      return Types.VARCHAR; }
    if (COLUMN_VERSION_ID.equals(colName)) {
      return Types.VARCHAR; }
    if (COLUMN_LAST_MODIFIED.equals(colName)) {
      return Types.TIMESTAMP; }
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
      return Types.CHAR; }
    return -1;

  }

  /**
   * {@inheritDoc}
   */
  protected void addColumnNames(List<String> columnNames) {
    // notice: skipping wsConnectorId here
    columnNames.add(COLUMN_GUID);
    // Keep this order (GUID, LAST_MODIFIED, LAST_MODIFIED_BY_USER_ID, ATTACHED_PROCESS_REF,
    // DEFINITION) the same as in addColumnValues, so that each value sits at the same index as its
    // column name.
    columnNames.add(COLUMN_LAST_MODIFIED);
    columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    columnNames.add(COLUMN_ATTACHED_PROCESS_REF);
    columnNames.add(COLUMN_DEFINITION);
  }

  /**
   * {@inheritDoc}
   */    
@SuppressWarnings("unchecked")
  protected void addColumnValues(WSConnector po, List<Object> values)
      throws AlraNoException {
    // notice: skipping wsConnectorId here
    values.add(po.getGuid());
    values.add(po.getLastModified());
    // The user ID is turned into its database value, matching the third column name,
    // LAST_MODIFIED_BY_USER_ID.
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // The process reference is converted through the thread's mutable snapshot context, which is
    // the counterpart of the read in readRow.
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getAttachedProcessRef()));
    // The text definition becomes bytes for the DEFINITION column, which getColumnType reports as
    // a BLOB.
    byte[] definition = DAOHelper.stringToByteArray(po.getDefinition());
    values.add(definition);
  }

  /**
   *  {@inheritDoc}
   */
  public void postLoad(List<WSConnector> pos) throws AlraNoException {
  }

  @Override
  protected void preSave(ID<POType.User> userId, Collection<WSConnector> pos,
      List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
  }

  /**
   * {@inheritDoc}
   * @throws AlraNoException 
   */
  public ID<POType.Component.WSConnector> getIdByName(String name) throws AlraNoException {
    return (ID<POType.Component.WSConnector>)null;
  }

  /**
   * {@inheritDoc}
   */
  public String getName(WSConnector po) throws AlraNoException {
    return null;
  }

  public String getPOName() {
    // The display name comes from the message cache under a fixed message key.
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.WSConnectorDAO.po_name");
  }
  
  /**
   * Returns null when the thread's snapshot context holds no version summary for the id. Otherwise
   * it selects the version column for that summary's version id. Spring's queryForObject raises an
   * exception if the query returns no row or more than one row.
   */
  public BigDecimal getVersionNumber(ID<POType.Component.WSConnector> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null) {
      return null;
    }
    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject("select version from "+getTableName()+" where version_id = ?", 
        RowMappers.bigDecimalExtractor(1), new Object[] {versionId});
  }

}
