/*
 * Maps CoachResource objects to rows of the LSW_COACH_RESOURCE table through the hooks of the
 * versioned DAO base class. The resource data is held on the object as a string and stored as
 * bytes through DAOHelper, in a column typed as BLOB. Unlike the coach table, the written columns
 * include COACH_ID, and preSave sets it on each object from its parent before the base save.
 * postLoad does nothing, since this type has no children of its own.
 */
package com.alvilin.component.coach.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.coach.persistence.CoachResource;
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

/**
 * DAO class for the PO: CoachResource.
 */
abstract public class CoachResourceDAOAutoGen extends VersionedPODAO<POType.Component.CoachResource,CoachResource> {
  /**
   * Takes the JDBC template from the global Registry, so that entry must exist before
   * construction.
   */
  public CoachResourceDAOAutoGen() {
    this(
      Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE)
    );
  }

  public CoachResourceDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }


  @Override
  public POType.Component.CoachResource getPOType() {
    // The member is read through a null expression cast to POType.Component; for a static member
    // only the declared type is used, so the null is never dereferenced.
    return ((POType.Component)null).CoachResource;
  }

  @Override
  protected String getTableName() {
    return "LSW_COACH_RESOURCE";
  }

  @Override
  protected String getIdColumnName() {
    return COLUMN_COACH_RESOURCE_ID;
  }

  @Override
  protected CoachResource createNewPOInstance() {
    return new CoachResource();
  }

  @Override
  protected void readRow(CoachResource po, ResultSet rs) throws SQLException, AlraNoException {
    po.setVirtualName(rs.getString(COLUMN_VIRTUAL_NAME));
    po.setType(rs.getString(COLUMN_TYPE));
    po.setGuid(rs.getString(COLUMN_GUID));
    po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
    po.setCoachResourceId(ID.get(((POType.Component)null).CoachResource, rs.getString(COLUMN_COACH_RESOURCE_ID)));
    // COACH_ID links each resource to its parent coach, read back as a typed Coach ID.
    po.setCoachId(ID.get(((POType.Component)null).Coach, rs.getString(COLUMN_COACH_ID)));
    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    // The stored bytes are turned back into a string by DAOHelper, the reverse of the conversion
    // done in addColumnValues.
    po.setResourceData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_RESOURCE_DATA)));
  }

  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
    if (COLUMN_COACH_RESOURCE_ID.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_COACH_ID.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_VIRTUAL_NAME.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_TYPE.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_RESOURCE_DATA.equals(colName)) {
      // The resource data arrives as a byte array, not a string, and is bound through
      // QueryUtil.setBytes rather than a plain setString call.
      QueryUtil.setBytes(index, ps, (byte[])value);
    }
    if (COLUMN_GUID.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_VERSION_ID.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_LAST_MODIFIED.equals(colName)) {
      ps.setTimestamp(index, (Timestamp)value);
    }
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
      ps.setString(index, (String)value);
    }

  }

  @Override
  protected int getColumnType(String colName) {
    // Returns the java.sql.Types code for a column name, with -1 for any name not among the nine
    // constants.
    if (COLUMN_COACH_RESOURCE_ID.equals(colName)) {
      return Types.CHAR;
    }
    if (COLUMN_COACH_ID.equals(colName)) {
      return Types.CHAR;
    }
    if (COLUMN_VIRTUAL_NAME.equals(colName)) {
      return Types.VARCHAR;
    }
    if (COLUMN_TYPE.equals(colName)) {
      return Types.VARCHAR;
    }
    if (COLUMN_RESOURCE_DATA.equals(colName)) {
      return Types.BLOB;
    }
    if (COLUMN_GUID.equals(colName)) {
      return Types.VARCHAR;
    }
    if (COLUMN_VERSION_ID.equals(colName)) {
      return Types.VARCHAR;
    }
    if (COLUMN_LAST_MODIFIED.equals(colName)) {
      return Types.TIMESTAMP;
    }
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
      return Types.CHAR;
    }

    return -1;
  }

  @Override
  protected void addColumnNames(List<String> columnNames) {
    // Seven columns, in the same order as the seven values in addColumnValues; COACH_ID is written
    // here, so the parent link is stored on every save.
    columnNames.add(COLUMN_VIRTUAL_NAME);
    columnNames.add(COLUMN_TYPE);
    columnNames.add(COLUMN_GUID);
    columnNames.add(COLUMN_LAST_MODIFIED);
    columnNames.add(COLUMN_COACH_ID);
    columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    columnNames.add(COLUMN_RESOURCE_DATA);
  }

  @Override
  protected void addColumnValues(CoachResource po, List<Object> values) throws AlraNoException {
    values.add(po.getVirtualName());
    values.add(po.getType());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getCoachId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // Converts the string data to bytes, matching the byte array cast in setStatementValue.
    byte[] resourceData = DAOHelper.stringToByteArray(po.getResourceData());
    values.add(resourceData);
  }

  @Override
  public void postLoad(List<CoachResource> pos) throws AlraNoException {
  }


  @Override
  protected void preSave(ID<POType.User> userId, Collection<CoachResource> pos, List<Map> results) throws AlraNoException {
    // The base preSave runs first, then the coach id of each resource is taken from its parent.
    super.preSave(userId, pos, results);

    for (CoachResource po : pos) {
      // A resource without a parent gets a null coach id, and any coach id already set on the
      // object is replaced.
      po.setCoachId(po.getParent() == null ? null : po.getParent().getId());
    }
  }


  @Override
  public String getPOName() {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.CoachResourceDAO.po_name");
  }


  /**
   * This method is not implemented for versioned child persistent objects.
   */
  @Override
  public ID<POType.Component.CoachResource> getIdByName(String poName) throws AlraNoException {
    return null;
  }

  @Override
  public String getName(CoachResource po) throws AlraNoException {
    return null;
  }

  /**
   * @return The version number of the instance, or null if it has no snapshot summary.
   */
  public BigDecimal getVersionNumber(ID<POType.Component.CoachResource> id) throws AlraNoException {
    // Resolves the id through the thread's snapshot context and reads VERSION from the row with
    // the matching VERSION_ID; queryForObject fails unless exactly one row matches.
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null) {
      return null;
    }
    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
        RowMappers.bigDecimalExtractor(1), new Object[] {versionId});
  }


  /**
   * Column names shared by readRow, setStatementValue, getColumnType and the column list.
   */
  public static final String COLUMN_COACH_RESOURCE_ID = "COACH_RESOURCE_ID";
  public static final String COLUMN_COACH_ID = "COACH_ID";
  public static final String COLUMN_VIRTUAL_NAME = "VIRTUAL_NAME";
  public static final String COLUMN_TYPE = "TYPE";
  public static final String COLUMN_RESOURCE_DATA = "RESOURCE_DATA";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

}
