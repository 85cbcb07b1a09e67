package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.EpvVarDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO for Epv rows in LSW_EPV. Each Epv owns EpvVar rows keyed by EPV_ID, so removal, save and
 * load here also act on those children through epvVarDAO.
 */
public abstract class EpvDAOAutoGen extends VersionedRootPODAO<POType.Epv, Epv>/*GEN-FIRST:type*/
/*GEN-LAST:type*/
{

  /**
   * Used to cascade removes, saves and loads to the owned EpvVar rows. It must be non-null before
   * any remove, save or load is called.
   */
  private final EpvVarDAO epvVarDAO;

  /*GEN-BEGIN:col-const*/
  /*GEN-SECTION:col-const*/
  public static final String COLUMN_EPV_ID = "EPV_ID";
  public static final String COLUMN_EXT_DESCRIPTION = "EXT_DESCRIPTION";
  public static final String COLUMN_PARTICIPANT_REF = "PARTICIPANT_REF";
  public static final String COLUMN_FEEDBACK = "FEEDBACK";
  public static final String COLUMN_NAME = "NAME";
  public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  /*GEN-END:col-const*/

  @SuppressWarnings("unchecked")
  /*GEN-BEGIN:constructor(s)*/
  /*GEN-SECTION:constructor(s)*/
  public EpvDAOAutoGen()
  {
    // Both collaborators are looked up in the Registry at construction, so the Registry must
    // already hold the JDBC template and the EpvVar DAO when this class is instantiated.
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_EPV_VAR));
  }

  public EpvDAOAutoGen(SimpleJdbcTemplate jdbc, EpvVarDAO epvVarDAO)
  {
    super(jdbc);
    this.epvVarDAO = epvVarDAO;

  }
  /*GEN-END*/

  /*GEN-BEGIN:type*/
  /*GEN-SECTION:type*/
  public POType.Epv getPOType()
  {
    return POType.Epv;
  }
  /*GEN-END*/

  /*GEN-BEGIN:table & pk col*/
  /*GEN-SECTION:table & pk col*/
  protected String getTableName()
  {
    return "LSW_EPV";
  }

  protected String getIdColumnName()
  {
    return "EPV_ID";
  }
  /*GEN-END*/

  /*GEN-BEGIN:createNew*/
  /*GEN-SECTION:createNew*/
  /**
   * Creates a new POJO instance of the correct type, uninitialized.
   */
  protected Epv createNewPOInstance()
  {
    return new Epv();
  }
  /*GEN-END*/

  /*GEN-BEGIN:readRow*/
  /*GEN-SECTION:readRow*/
  /**
   * Initializes a POJO instance of the correct type with data loaded from the
   * JDBC result set.
   */
  protected void readRow(Epv po, ResultSet rs) throws SQLException, AlraNoException
  {
    po.setExtDescription(rs.getString("EXT_DESCRIPTION"));
    po.setFeedback(rs.getString("FEEDBACK"));
    po.setName(rs.getString("NAME"));
    po.setDescription(rs.getString("DESCRIPTION"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    po.setGuid(rs.getString("GUID"));

    // ID columns
    po.setEpvId(ID.get((POType.WithUUID) POType.Epv, rs.getString("EPV_ID")));
    // The user ID is numeric (BigDecimal), unlike the UUID string IDs above, so it is read with
    // getBigDecimal.
    po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));

    // PO ref columns
    po.setParticipantRef(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID) POType.Participant,
            TWUUID.fromString(rs.getString("PARTICIPANT_REF"))));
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
    if ("EPV_ID".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("EXT_DESCRIPTION".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("PARTICIPANT_REF".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("FEEDBACK".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("NAME".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("DESCRIPTION".equals(colName))
    {
      ps.setString(index, (String) value);
    }

    if ("LAST_MODIFIED".equals(colName))
    {
      ps.setTimestamp(index, (Timestamp) value);
    }

    if ("LAST_MODIFIED_BY_USER_ID".equals(colName))
    {
      // The value arrives as a String because addColumnValues passes ID.getDBValue(...) for this
      // column, not the BigDecimal read in readRow.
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

  }
  /*GEN-END*/

  /*GEN-BEGIN:getColumnType*/
  /*GEN-SECTION:getColumnType*/
  /**
   * Determines what java.sql.Types value corresponds to the column.
   */
  protected int getColumnType(String columnName)
  {
    if ("EPV_ID".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    if ("EXT_DESCRIPTION".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    if ("PARTICIPANT_REF".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    if ("FEEDBACK".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    if ("NAME".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    if ("DESCRIPTION".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    if ("LAST_MODIFIED".equals(columnName))
    {
      return java.sql.Types.TIMESTAMP;
    }

    if ("LAST_MODIFIED_BY_USER_ID".equals(columnName))
    {
      return java.sql.Types.CHAR;
    }

    if ("GUID".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    if ("VERSION_ID".equals(columnName))
    {
      return java.sql.Types.VARCHAR;
    }

    // Returning -1 for an unknown name means any new column must be added here and in
    // setStatementValue, or it gets no SQL type.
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
    // The order here is a contract: addColumnValues must add values in exactly this sequence, one
    // value per name. EPV_ID and VERSION_ID are not listed, so they must be supplied elsewhere.
    columnNames.add("EXT_DESCRIPTION");
    columnNames.add("FEEDBACK");
    columnNames.add("NAME");
    columnNames.add("DESCRIPTION");
    columnNames.add("LAST_MODIFIED");
    columnNames.add("GUID");
    columnNames.add("LAST_MODIFIED_BY_USER_ID");
    columnNames.add("PARTICIPANT_REF");


  }
  /*GEN-END*/

  /*GEN-BEGIN:addColumnValues*/
  /*GEN-SECTION:addColumnValues*/
  /**
   * Provide the column values that must be inserted into the table when saving
   * a new record to the database.  Values must match the order of addColumnNames().
   */
  protected void addColumnValues(Epv po, List<Object> values) throws AlraNoException
  {
    values.add(po.getExtDescription());
    values.add(po.getFeedback());
    values.add(po.getName());
    values.add(po.getDescription());
    values.add(po.getLastModified());
    values.add(po.getGuid());
    // Matches LAST_MODIFIED_BY_USER_ID, the seventh name in addColumnNames.
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // Resolved through the thread's mutable snapshot context, so a save must run inside one.
    // Matches PARTICIPANT_REF, the last name.
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getParticipantRef()));

  }
  /*GEN-END*/


  /*GEN-BEGIN:removePOs*/
  /*GEN-SECTION:removePOs*/
  /**
   * Removes POs from the database, together with their owned EpvVar rows.
   */
  @Override
  public void removePOs(List<ID<POType.Epv>> poIds) throws AlraNoException
  {
    // IDs go in batches of 100 so that each child delete's IN list stays bounded. For example, 250
    // IDs become chunks of 100, 100 and 50.
    for (Iterator<List<ID<POType.Epv>>> batches = BatchListIterator.wrapIterator(poIds.iterator(), 100); batches.hasNext();)
    {
      List<ID<POType.Epv>> poIdChunk = batches.next();

      epvVarDAO.removeByQuery(Collections.<String, List<?>>singletonMap("EPV_ID", poIdChunk));

    }

    // Children are deleted before the Epv rows themselves, so no EpvVar is left pointing at a
    // removed parent.
    super.removePOs(poIds);

  }
  /*GEN-END*/

  /*GEN-BEGIN:removeByQuery*/
  /*GEN-SECTION:removeByQuery*/
  /**
   * Removes all entries from the table that match the query.  Must remove from
   * other tables as well.
   */
  @Override
  public void removeByQuery(Map<String, ?> queryMap, String... extraWhereClause) throws AlraNoException
  {
    // We do this instead of relying on the super, because
    // we have to remove the owned POs as well.
    List<ID<POType.Epv>> poIds = findIds(queryMap, extraWhereClause);
    // Going through removePOs makes query-based removal cascade to EpvVars as well.
    removePOs(poIds);

  }
  /*GEN-END*/

  /*GEN-BEGIN:preSave*/
  /*GEN-SECTION:preSave*/
  protected void preSave(ID<POType.User> userId, Collection<Epv> pos, List<Map> originalKeyMaps) throws AlraNoException
  {
    super.preSave(userId, pos, originalKeyMaps);

  }
  /*GEN-END*/


  /*GEN-BEGIN:saveInternal*/
  /*GEN-SECTION:saveInternal*/
  protected void saveInternal(ID<POType.User> userId, Timestamp saveStamp, Collection<Epv> pos, List<Map> originalKeyMaps,
                              Map<AbstractPO, ID> generatedIds) throws AlraNoException
  {
    // The parent rows are saved first, so that generatedIds holds each new Epv's ID before the
    // children are linked to it.
    super.saveInternal(userId, saveStamp, pos, originalKeyMaps, generatedIds);

    Map<ID, EpvVar> allEpvVars = new LinkedHashMap<ID, EpvVar>();
    Map<AbstractPO, ID> epvVarParentIds = CollectionsFactory.newHashMap();
    List<Map> epvVarOriginalKeyMaps = CollectionsFactory.newArrayList();
    // This pairs pos and originalKeyMaps by position, so both must be the same length and in the
    // same order.
    for (Pair<Epv, Map> pair : Combine.combineIterables(pos, originalKeyMaps))
    {
      Epv po = pair.getFirst();
      Map originalKeyMap = pair.getSecond();

      // Add EpvVars from the collection.
      List<EpvVar> epvVars = po.getEpvVars();
      if (epvVars != null)
      {
        for (EpvVar epvVar : epvVars)
        {
          if (epvVar.isLocallyModified())
          {
            // Only modified children are saved. Each is tied to its parent's generated ID, and the
            // parent's key map is recorded so the child's new keys can later be merged back into
            // it.
            epvVarParentIds.put(epvVar, generatedIds.get(po));
            allEpvVars.put(epvVar.getId(), epvVar);
            epvVarOriginalKeyMaps.add(originalKeyMap);
          }
        }
      }

      // Add removed EpvVars from the collection, marked for removal.  Any with the same ID
      // as one already added above are skipped.
      epvVars = po.getRemovedEpvVars();
      if (epvVars != null)
      {
        for (EpvVar epvVar : epvVars)
        {
          // A child that is both present and removed keeps the modified entry added above, and is
          // not deleted.
          if (!allEpvVars.containsKey(epvVar.getId()))
          {
            // Record state 2 marks this child for deletion in epvVarDAO.save.
            epvVar.setRecordStateRecursively(2);
            allEpvVars.put(epvVar.getId(), epvVar);
            epvVarOriginalKeyMaps.add(originalKeyMap);
          }
        }
      }
    }

    // This skips the child save when nothing changed.
    if (!allEpvVars.isEmpty())
    {
      // The returned key maps must come back in the same order as allEpvVars.values(), because
      // they are paired positionally with epvVarOriginalKeyMaps. That list was filled in insertion
      // order, so this assumes the map iterates in insertion order.
      List<Map> allEpvVarKeys = epvVarDAO.save(userId, saveStamp, CollectionsFactory.newArrayList(allEpvVars.values()), epvVarParentIds);
      for (Pair<Map, Map> pair : Combine.combineIterables(epvVarOriginalKeyMaps, allEpvVarKeys))
      {
        Map epvVarOldKey = pair.getFirst();
        Map epvVarNewKey = pair.getSecond();
        // This merges each child's new keys into its parent's original key map. Several children
        // of one parent write into the same map.
        epvVarOldKey.putAll(epvVarNewKey);
      }
    }

  }
  /*GEN-END*/

  /*GEN-BEGIN:postLoad*/
  public void postLoad(List<Epv> pos) throws AlraNoException
  {
    // Set things from the collection.
    Map<ID<POType.Epv>, Epv> idToPO = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());
    // Children are fetched in batches of 100 parent IDs to keep each query's IN list bounded.
    for (Iterator<List<ID<POType.Epv>>> batches = BatchListIterator.wrapIterator(idToPO.keySet().iterator(), 100); batches.hasNext();)
    {
      List<ID<POType.Epv>> poIdChunk = batches.next();

      List<EpvVar> epvVars = epvVarDAO.find(Collections.<String, List<?>>singletonMap("EPV_ID", poIdChunk));
      for (EpvVar epvVar : epvVars)
      {
        // Every child returned has a parent ID from the requested chunk, so the lookup finds a
        // loaded Epv.
        Epv po = idToPO.get(epvVar.getParentId());
        po.addEpvVar(epvVar);

      }
    }

  }
  /*GEN-END*/


  /*GEN-BEGIN:name*/
  public String getPOName()
  {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.EpvDAO.po_name");
  }

  public ID<POType.Epv> getIdByName(String name) throws AlraNoException
  {
    // Lookup by name is not supported for Epv; this always returns null.
    return null;
  }

  public String getName(Epv po) throws AlraNoException
  {
    return po.getName();
  }
  /*GEN-END*/


  /*GEN-BEGIN:version-methods*/
  /*GEN-SECTION:version-methods*/
  /**
   * Returns the stored version number of the object with the given ID, or null if the
   * thread's snapshot context has no version summary for it.
   */
  public BigDecimal getVersionNumber(ID<POType.Epv> id) throws AlraNoException
  {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary pvs = sc.getPOVersionSummary(id);
    // If the thread's snapshot context has no summary for this ID, there is no version to look up.
    if (pvs == null)
    {
      return null;
    }

    String versionId = pvs.getVersionId().toString();
    String sql = "select version from " + getTableName() + " where version_id = ?";
    // The version is selected by version_id, not by the Epv ID.
    return jdbc.queryForObject(sql, RowMappers.bigDecimalExtractor(1), versionId);
  }
  /*GEN-END*/

}//end EpvDAOAutoGen
