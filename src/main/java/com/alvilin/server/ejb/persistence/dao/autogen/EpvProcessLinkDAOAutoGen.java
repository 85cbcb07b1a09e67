package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.EpvProcessLink;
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
 * DAO for LSW_EPV_PROCESS_LINK rows. Each row links an Epv, held as a versioned reference, to a
 * process ID.
 */
public abstract class EpvProcessLinkDAOAutoGen extends VersionedPODAO<POType.EpvProcessLink, EpvProcessLink>/*GEN-FIRST:type*/
/*GEN-LAST:type*/
{


  /*GEN-BEGIN:col-const*/
  /*GEN-SECTION:col-const*/
  public static final String COLUMN_EPV_PROCESS_LINK_ID = "EPV_PROCESS_LINK_ID";
  public static final String COLUMN_EPV_ID = "EPV_ID";
  public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
  /*GEN-END*/

  @SuppressWarnings("unchecked")
  /*GEN-BEGIN:constructor(s)*/
  /*GEN-SECTION:constructor(s)*/
  public EpvProcessLinkDAOAutoGen()
  {
    // The JDBC template is taken from the Registry, so it must be registered before this
    // constructor runs.
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));

  }

  public EpvProcessLinkDAOAutoGen(SimpleJdbcTemplate jdbc)
  {
    super(jdbc);

  }
  /*GEN-END*/

  /*GEN-BEGIN:type*/
  /*GEN-SECTION:type*/
  public POType.EpvProcessLink getPOType()
  {
    return POType.EpvProcessLink;
  }
  /*GEN-END*/

  /*GEN-BEGIN:table & pk col*/
  /*GEN-SECTION:table & pk col*/
  protected String getTableName()
  {
    return "LSW_EPV_PROCESS_LINK";
  }

  protected String getIdColumnName()
  {
    return "EPV_PROCESS_LINK_ID";
  }
  /*GEN-END*/

  /*GEN-BEGIN:createNew*/
  /*GEN-SECTION:createNew*/
  /**
   * Creates a new POJO instance of the correct type, uninitialized.
   */
  protected EpvProcessLink createNewPOInstance()
  {
    return new EpvProcessLink();
  }
  /*GEN-END*/

  /*GEN-BEGIN:readRow*/
  /*GEN-SECTION:readRow*/
  /**
   * Initializes a POJO instance of the correct type with data loaded from the
   * JDBC result set.
   */
  protected void readRow(EpvProcessLink po, ResultSet rs) throws SQLException, AlraNoException
  {
    po.setGuid(rs.getString("GUID"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));

    // ID columns
    po.setEpvProcessLinkId(ID.get((POType.WithUUID) POType.EpvProcessLink, rs.getString("EPV_PROCESS_LINK_ID")));
    po.setProcessId(ID.get((POType.WithUUID) POType.TWProcess, rs.getString("PROCESS_ID")));
    po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));

    // PO ref columns
    po.setEpvId(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID) POType.Epv,
            TWUUID.fromString(rs.getString("EPV_ID"))));
  }
  /*GEN-END*/

  /*GEN-BEGIN:setStatementValue*/
  /*GEN-SECTION:setStatementValue*/
  /**
   * Sets a PreparedStatement parameter.  This is where the POType implementation classes
   * must set the insert or update values, in order to save the POJO object.
   */
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
  {
    if ("EPV_PROCESS_LINK_ID".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("EPV_ID".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("PROCESS_ID".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("GUID".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("VERSION_ID".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("LAST_MODIFIED".equals(colName))
    {
      ps.setTimestamp(index, (Timestamp) value);
    }

    if ("LAST_MODIFIED_BY_USER_ID".equals(colName))
    {
      // This is a String, because addColumnValues supplies ID.getDBValue(...) for the user ID.
      ps.setString(index, (String) value);
    }

  }
  /*GEN-END*/

  /*GEN-BEGIN:getColumnType*/
  /*GEN-SECTION:getColumnType*/
  /**
   * Determines what java.sql.Types value corresponds to the column.
   */
  protected int getColumnType(String columnName)
  {
    if ("EPV_PROCESS_LINK_ID".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    if ("EPV_ID".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    if ("PROCESS_ID".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    if ("GUID".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    if ("VERSION_ID".equals(columnName))
    {
      // Here VERSION_ID is CHAR, whereas the Epv DAO reports VARCHAR for the same column name.
      return java.sql.Types.CHAR;
    }

    if ("LAST_MODIFIED".equals(columnName))
    {
      return java.sql.Types.TIMESTAMP;
    }

    if ("LAST_MODIFIED_BY_USER_ID".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    // Unknown column names get -1, so new columns must be added here too.
    return -1;
  }
  /*GEN-END*/

  /*GEN-BEGIN:addColumnNames*/
  /*GEN-SECTION:addColumnNames*/
  /**
   * Provides the column names that must be inserted into the table when saving
   * a new record to the database.  Names should match getColumnType(columnName).
   */
  protected void addColumnNames(List<String> columnNames)
  {
    // The order must match addColumnValues one-to-one. EPV_PROCESS_LINK_ID and VERSION_ID are not
    // in this list.
    columnNames.add("GUID");
    columnNames.add("LAST_MODIFIED");
    columnNames.add("PROCESS_ID");
    columnNames.add("LAST_MODIFIED_BY_USER_ID");
    columnNames.add("EPV_ID");


  }
  /*GEN-END*/

  /*GEN-BEGIN:addColumnValues*/
  /*GEN-SECTION:addColumnValues*/
  /**
   * Provide the column values that must be inserted into the table when saving
   * a new record to the database.  Values must match the order of addColumnNames().
   */
  protected void addColumnValues(EpvProcessLink po, List<Object> values) throws AlraNoException
  {
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getProcessId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // This needs the thread's mutable snapshot context to be active during save. It matches
    // EPV_ID, the last name.
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getEpvId()));

  }
  /*GEN-END*/

  /*GEN-BEGIN:preSave*/
  /*GEN-SECTION:preSave*/
  protected void preSave(ID<POType.User> userId, Collection<EpvProcessLink> pos, List<Map> originalKeyMaps) throws AlraNoException
  {
    // The base preSave runs before the process ID is overwritten from the parent.
    super.preSave(userId, pos, originalKeyMaps);

    // Establish the parent ID in the case of children objects.
    for (EpvProcessLink po : pos)
    {
      // PROCESS_ID always comes from the parent at save time, replacing any value set directly. A
      // link with no parent is saved with a null process ID.
      po.setProcessId(po.getParent() == null ? null : po.getParent().getId());
    }

  }
  /*GEN-END*/

  /*GEN-BEGIN:postLoad*/
  public void postLoad(List<EpvProcessLink> pos) throws AlraNoException
  {
  }
  /*GEN-END*/


  /*GEN-BEGIN:name*/
  public String getPOName()
  {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.EpvProcessLinkDAO.po_name");
  }

  /**
   * There is no name column, so lookup by name is unsupported.
   */
  public ID<POType.EpvProcessLink> getIdByName(String name) throws AlraNoException
  {
    // Will be null if the class has no name column.
    return null;
  }

  public String getName(EpvProcessLink po) throws AlraNoException
  {
    // Will be null if the class has no name column.
    return null;
  }
  /*GEN-END*/


  /*GEN-BEGIN:version-methods*/
  /*GEN-SECTION:version-methods*/
  /**
   * Returns the stored version number of the object with the given ID, or null if the
   * thread's snapshot context has no version summary for it.
   */
  public BigDecimal getVersionNumber(ID<POType.EpvProcessLink> id) throws AlraNoException
  {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary pvs = sc.getPOVersionSummary(id);
    // If there is no version summary in the thread's snapshot context, this returns null rather
    // than querying.
    if (pvs == null)
    {
      return null;
    }

    String versionId = pvs.getVersionId().toString();
    String sql = "select version from " + getTableName() + " where version_id = ?";
    // The version is selected by version_id, not by EPV_PROCESS_LINK_ID.
    return jdbc.queryForObject(sql, RowMappers.bigDecimalExtractor(1), versionId);
  }
  /*GEN-END*/

}//end EpvProcessLinkDAOAutoGen
