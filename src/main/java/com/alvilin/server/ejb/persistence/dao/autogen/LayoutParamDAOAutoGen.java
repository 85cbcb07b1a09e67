/*
 * Maps LayoutParam objects to and from rows of the LSW_LAYOUT_PARAM table, using the same
 * base-class callbacks as the layout DAO. The layout DAO uses it to load params by LAYOUT_ID in
 * SEQ order, delete them by LAYOUT_ID and save them after their layouts. Before the base class
 * writes them, preSave copies each param's parent id into its layoutId, so the LAYOUT_ID value in
 * addColumnValues refers to the owning layout. Params have no children of their own, so postLoad
 * does nothing.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.LayoutParam;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/** Persistence implementation for LayoutParam PO.
 * Do not modify this code; it will change!
 */
public abstract class LayoutParamDAOAutoGen extends VersionedPODAO<POType.LayoutParam, LayoutParam>
{
  //@formatter:off
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#layoutParamId} element. */
  public static final String COLUMN_LAYOUT_PARAM_ID = "LAYOUT_PARAM_ID";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#layoutId} element. */
  public static final String COLUMN_LAYOUT_ID = "LAYOUT_ID";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#name} element. */
  public static final String COLUMN_NAME = "NAME";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#value} element. */
  public static final String COLUMN_VALUE = "VALUE";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#type} element. */
  public static final String COLUMN_TYPE = "TYPE";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#seq} element. */
  public static final String COLUMN_SEQ = "SEQ";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#lastModified} element. */
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#lastModifiedByUserId} element. */
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
  
  /** Name of the DB column corresponding to the PO {@link LayoutParam#guid} element. */
  public static final String COLUMN_GUID = "GUID";
  
  /**
   * Version column: it is not in addColumnNames or readRow, but setStatementValue and
   * getColumnType handle it as a string column.
   */
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  //@formatter:on

  public LayoutParamDAOAutoGen()
  {
    // Takes the JDBC template from the Registry, which must hold it before this constructor runs.
    this(
        Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE)
    );
  }
  
  public LayoutParamDAOAutoGen(
      SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
  }

  @Override
  public POType.LayoutParam getPOType()
  {
    return POType.LayoutParam;
  }

  @Override
  protected String getTableName()
  {
    return "LSW_LAYOUT_PARAM";
  }

  @Override
  protected String getIdColumnName()
  {
    return "LAYOUT_PARAM_ID";
  }

  @Override
  protected LayoutParam createNewPOInstance()
  {
    return new LayoutParam();
  }

  @Override
  protected void readRow(LayoutParam po, ResultSet rs) throws SQLException, AlraNoException
  {
    po.setName(rs.getString(COLUMN_NAME));
    po.setValue(rs.getString(COLUMN_VALUE));
    // TYPE and SEQ are numeric columns read as BigDecimal, and setStatementValue binds them back
    // as DECIMAL.
    po.setType(rs.getBigDecimal(COLUMN_TYPE));
    po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
    po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
    po.setGuid(rs.getString(COLUMN_GUID));
    // The param id and the parent layout id are both stored as strings and become UUID-style IDs
    // of their own types.
    po.setLayoutParamId((ID<POType.LayoutParam>)ID.get((POType.WithUUID)POType.LayoutParam, rs.getString(COLUMN_LAYOUT_PARAM_ID)));
    po.setLayoutId((ID<POType.Layout>)ID.get((POType.WithUUID)POType.Layout, rs.getString(COLUMN_LAYOUT_ID)));
    // The user id is stored as a number and becomes a numeric User ID.
    po.setLastModifiedByUserId((ID<POType.User>)ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
  }
  
  @Override
  protected void setStatementValue(PreparedStatement ps, Object value,
      String colName, int index) throws SQLException
  {
    // Each if is tested on its own, and an unknown column binds nothing. Each cast must match the
    // type that addColumnValues produced for that position.
    if (COLUMN_LAYOUT_PARAM_ID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_LAYOUT_ID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_NAME.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_VALUE.equals(colName))
      ps.setString(index, (String)value);
    // The numeric value from getType or getSeq is passed with an explicit DECIMAL target type, not
    // cast.
    if (COLUMN_TYPE.equals(colName))
      ps.setObject(index, value, Types.DECIMAL);
    if (COLUMN_SEQ.equals(colName))
      ps.setObject(index, value, Types.DECIMAL);
    if (COLUMN_LAST_MODIFIED.equals(colName))
      ps.setTimestamp(index, (Timestamp)value);
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_GUID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_VERSION_ID.equals(colName))
      ps.setString(index, (String)value);
  }

  @Override
  protected int getColumnType(String colName)
  {
    if (COLUMN_LAYOUT_PARAM_ID.equals(colName))
      return Types.CHAR;
    if (COLUMN_LAYOUT_ID.equals(colName))
      return Types.CHAR;
    if (COLUMN_NAME.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_VALUE.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_TYPE.equals(colName))
      return Types.DECIMAL;
    if (COLUMN_SEQ.equals(colName))
      return Types.DECIMAL;
    if (COLUMN_LAST_MODIFIED.equals(colName))
      return Types.TIMESTAMP;
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
      return Types.CHAR;
    if (COLUMN_GUID.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_VERSION_ID.equals(colName))
      return Types.VARCHAR;
    
    // -1 marks a column name this DAO does not know.
    return -1;
  }
  
  @Override
  protected void addColumnNames(List<String> columnNames)
  {
    // LAYOUT_ID is written as a data column so each row keeps its parent link. The order here must
    // match addColumnValues value for value.
    columnNames.add(COLUMN_NAME);
    columnNames.add(COLUMN_VALUE);
    columnNames.add(COLUMN_TYPE);
    columnNames.add(COLUMN_SEQ);
    columnNames.add(COLUMN_LAST_MODIFIED);
    columnNames.add(COLUMN_GUID);
    columnNames.add(COLUMN_LAYOUT_ID);
    columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
  }

  @Override
  protected void addColumnValues(LayoutParam po, List<Object> values) throws AlraNoException
  {
    values.add(po.getName());
    values.add(po.getValue());
    values.add(po.getType());
    values.add(po.getSeq());
    values.add(po.getLastModified());
    values.add(po.getGuid());
    // This layoutId was just set from the parent in preSave.
    values.add(ID.getDBValue(po.getLayoutId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
  }

  /**
   * Params have no children to attach after loading, so there is nothing to do here.
   */
  @Override
  public void postLoad(List<LayoutParam> pos) throws AlraNoException
  {
  }

  @Override
  protected void preSave(ID<POType.User> userId,
      Collection<LayoutParam> pos, List<Map> results) throws AlraNoException
  {
    // The base preSave runs before the parent link is copied.
    super.preSave(userId, pos, results);
    // Link each param to the id of its parent layout.
    for (LayoutParam po : pos)
    {
      // A param with no parent gets a null layoutId. Otherwise it gets its parent's id.
      po.setLayoutId(po.getParent() == null ? null : po.getParent().getId());
    }
  }

  @Override
  public String getPOName()
  {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.LayoutParamDAO.po_name");
  }
  
  @Override
  public ID<POType.LayoutParam> getIdByName(String name) throws AlraNoException
  {
    // Always returns null, so no param id is ever resolved from a name.
    return null;
  }

  @Override
  public String getName(LayoutParam po) throws AlraNoException
  {
    return po.getName();
  }

  /**
   * Works like the layout version lookup: no summary in the current thread's snapshot gives null.
   * Otherwise it reads the version of the row whose version_id matches, and Spring's
   * queryForObject throws unless exactly one row matches.
   */
  public BigDecimal getVersionNumber(ID<POType.LayoutParam> id) throws AlraNoException
  {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null)
      return null;

    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject(
        "select version from "
          + getTableName()
          + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
  }
}
