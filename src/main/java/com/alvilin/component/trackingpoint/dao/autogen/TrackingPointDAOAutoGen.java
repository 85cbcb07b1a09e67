/*
 * Maps LSW_TRACKING_POINT rows to TrackingPoint objects and treats each point's tracked variable
 * uses as owned children, handled through a second DAO. Loading runs readRow for each row and then
 * postLoad, which fetches the children of all loaded points in batches and attaches them to their
 * parents. Saving writes the points through the base class first, then gathers the changed and
 * removed children of every point into one child save and merges the child results into each
 * parent's result map. Removal deletes the children before the points. The tracking group
 * reference is resolved through the thread's snapshot context on both read and write.
 */
package com.alvilin.component.trackingpoint.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.trackingpoint.dao.TrackedVariableUseDAO;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableUse;
import com.alvilin.component.trackingpoint.persistence.TrackingPoint;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TrackingPointDAOAutoGen extends VersionedPODAO<POType.Component.TrackingPoint, TrackingPoint> 
{

  public static final String COLUMN_TRACKING_POINT_ID = "TRACKING_POINT_ID";
  public static final String COLUMN_TRACKING_GROUP_REF = "TRACKING_GROUP_REF";
  public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
  public static final String COLUMN_OTHER_TASK_ID = "OTHER_TASK_ID";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * Child DAO used for the cascade: postLoad, removePOs and saveInternal all go through it.
   */
  private final TrackedVariableUseDAO trackedVariableUseDAO;

  /**
   * Both the JDBC template and the child DAO come from the shared registry, which must already
   * hold them.
   */
  public TrackingPointDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
      Registry.getInstance().getObject(PsRegistryConstants.DAO_TRACKED_VARIABLE_USE));
  }

  public TrackingPointDAOAutoGen(SimpleJdbcTemplate jdbc, TrackedVariableUseDAO trackedVariableUseDAO) 
  {
    super(jdbc);
    this.trackedVariableUseDAO = trackedVariableUseDAO;
  }

  @Override
  public POType.Component.TrackingPoint getPOType() {
    return POType.Component.TrackingPoint;
  } 

  @Override
  protected String getTableName() {
    return "LSW_TRACKING_POINT";
  }

  @Override
  protected String getIdColumnName() {
    return "TRACKING_POINT_ID";
  }

  @Override
  protected TrackingPoint createNewPOInstance() {
    return new TrackingPoint();
  }

  /**
   * TRACKING_GROUP_REF holds a UUID string that is turned into a tracking group reference through
   * the thread's snapshot context. Reading therefore needs such a context bound to the current
   * thread.
   */
  @Override
  protected void readRow(TrackingPoint po, ResultSet rs) throws SQLException, AlraNoException {
    po.setExternalUniqueId(rs.getString("EXTERNAL_UNIQUE_ID"));
    po.setOtherTaskId(rs.getString("OTHER_TASK_ID"));
    po.setGuid(rs.getString("GUID"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    po.setTrackingPointId(ID.get(POType.Component.TrackingPoint, rs.getString("TRACKING_POINT_ID")));
    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
    po.setTrackingGroupRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TrackingGroup, TWUUID.fromString(rs.getString("TRACKING_GROUP_REF"))));
  }

  /**
   * Binds one value by column name. Every column takes a String except LAST_MODIFIED, which takes
   * a Timestamp, so values must already be in database form. An unknown column binds nothing.
   */
  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
      if ("TRACKING_POINT_ID".equals(colName)) ps.setString(index, (String)value);
      if ("TRACKING_GROUP_REF".equals(colName)) ps.setString(index, (String)value);
      if ("EXTERNAL_UNIQUE_ID".equals(colName)) ps.setString(index, (String)value);
      if ("OTHER_TASK_ID".equals(colName)) ps.setString(index, (String)value);
      if ("GUID".equals(colName)) ps.setString(index, (String)value);
      if ("VERSION_ID".equals(colName)) ps.setString(index, (String)value);
      if ("LAST_MODIFIED".equals(colName)) ps.setTimestamp(index, (Timestamp)value);
      if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) ps.setString(index, (String)value);
  }

  /**
   * Gives the JDBC type for a column name, or -1 for a name not listed.
   */
  @Override
  protected int getColumnType(String colName) {
      if ("TRACKING_POINT_ID".equals(colName)) return Types.CHAR;
      if ("TRACKING_GROUP_REF".equals(colName)) return Types.CHAR;
      if ("EXTERNAL_UNIQUE_ID".equals(colName)) return Types.VARCHAR;
      if ("OTHER_TASK_ID".equals(colName)) return Types.VARCHAR;
      if ("GUID".equals(colName)) return Types.VARCHAR;
      if ("VERSION_ID".equals(colName)) return Types.VARCHAR;
      if ("LAST_MODIFIED".equals(colName)) return Types.TIMESTAMP;
      if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) return Types.CHAR;
      return -1;
  }

  /**
   * Position n here must name the column whose value addColumnValues adds at position n. The
   * tracking point ID and VERSION_ID are not in this list.
   */
  @Override
  protected void addColumnNames(List<String> columnNames) {
    columnNames.add("EXTERNAL_UNIQUE_ID");
    columnNames.add("OTHER_TASK_ID");
    columnNames.add("GUID");
    columnNames.add("LAST_MODIFIED");
    columnNames.add("LAST_MODIFIED_BY_USER_ID");
    columnNames.add("TRACKING_GROUP_REF");
  }

  /**
   * The group reference is turned back into its stored form through the mutable snapshot context,
   * the write-side counterpart of the lookup in readRow.
   */
  @Override
  protected void addColumnValues(TrackingPoint po, List<Object> values) throws AlraNoException {
    values.add(po.getExternalUniqueId());
    values.add(po.getOtherTaskId());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getTrackingGroupRef()));
  }

  /**
   * Indexes the loaded points by ID, then queries children for at most 100 parent IDs at a time:
   * 250 points give finds of 100, 100 and 50. Each child is added to the point that matches its
   * parent ID. Because the query filters on the chunk's IDs, every child found is expected to have
   * its parent in the map.
   */
  @Override
  public void postLoad(List<TrackingPoint> pos) throws AlraNoException {
    Map<ID<POType.Component.TrackingPoint>, TrackingPoint> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Component.TrackingPoint>getPoToIdFunction());

    Iterator<List<ID<POType.Component.TrackingPoint>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
    while (chunks.hasNext()) {
      List<ID<POType.Component.TrackingPoint>> poIdChunk = chunks.next();

      List<TrackedVariableUse> children = trackedVariableUseDAO.find(Collections.singletonMap("TRACKING_POINT_ID", (Object) poIdChunk));
      for (TrackedVariableUse child : children) {
        TrackingPoint po = posById.get(child.getParentId());
        po.addTrackedVariableUse(child);
      }
    }
  }

  /**
   * Deletes the child uses of the given points in chunks of 100 IDs before the base removes the
   * points, so no use row is left referring to a removed point.
   */
  @Override
  public void removePOs(List<ID<POType.Component.TrackingPoint>> ids) throws AlraNoException {
    Iterator<List<ID<POType.Component.TrackingPoint>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
    while (chunks.hasNext()) {
      List<ID<POType.Component.TrackingPoint>> chunk = chunks.next();
      trackedVariableUseDAO.removeByQuery(Collections.singletonMap("TRACKING_POINT_ID", (Object) chunk));
    }
    super.removePOs(ids);
  }

  /**
   * Resolves the query to IDs first, so that removal goes through removePOs and its child cascade
   * instead of deleting point rows directly.
   */
  @Override
  public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
    removePOs(findIds(whereMap, extraConstraints));
  }

  /**
   * Only delegates to the base class.
   */
  @Override
  protected void preSave(ID<POType.User> userId, Collection<TrackingPoint> pos, List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
  }

  /**
   * The points are saved first. Each point is then paired with the result map at the same position
   * in results. Its children are queued in one insertion-ordered map keyed by child ID, and a
   * separate list records the parent result for each queued child.
   */
  @Override
  protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TrackingPoint> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException {
    super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

    Map<ID, TrackedVariableUse> TrackedVariableUses = new LinkedHashMap<ID, TrackedVariableUse>();
    Map<AbstractPO, ID> TrackedVariableUseRootIds = CollectionsFactory.newHashMap();
    List<Map> TrackedVariableUseResults = CollectionsFactory.newArrayList();

    for (Pair<TrackingPoint, Map> pair : Combine.combineIterables(pos, results)) {
      TrackingPoint po = pair.getFirst();
      Map result = pair.getSecond();

      List<TrackedVariableUse> trackedVariableUses = po.getTrackedVariableUses();
      if (trackedVariableUses != null) {
        for (TrackedVariableUse child : trackedVariableUses) {
          // Only locally modified children are queued, each with its parent's root ID and parent
          // result; unchanged children are skipped.
          if (child.isLocallyModified()) {
            TrackedVariableUseRootIds.put(child, rootIds.get(po));
            TrackedVariableUses.put(child.getId(), child);
            TrackedVariableUseResults.add(result);
          }
        }
      }

      trackedVariableUses = po.getRemovedTrackedVariableUses();
      if (trackedVariableUses != null) {
        for (TrackedVariableUse child : trackedVariableUses) {
          // A removed child whose ID is already queued keeps its queued entry and adds no second
          // result.
          if (!(TrackedVariableUses.containsKey(child.getId()))) {
            // record state 2 marks the child as removed
            child.setRecordStateRecursively(2);
            TrackedVariableUses.put(child.getId(), child);
            TrackedVariableUseResults.add(result);
          }
        }
      }
    }

    // One child save covers every queued child. Results pair up by position, which holds while
    // each queued ID was new to the map. For point A with two changed children and point B with
    // one removed child, the list holds A, A, B, and the three child results are merged into A's
    // map twice and B's map once.
    if (!TrackedVariableUses.isEmpty()) {
      List<Map> childResults = trackedVariableUseDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(TrackedVariableUses.values()), TrackedVariableUseRootIds);
      for (Pair<Map, Map> pair : Combine.combineIterables(TrackedVariableUseResults, childResults)) {
        Map parentResult = pair.getFirst();
        Map childResult = pair.getSecond();
        parentResult.putAll(childResult);
      }
    }
  }


  @Override
  public String getPOName() {
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TrackingPointDAO.po_name");
  }


  /**
   * Returns null when the thread's snapshot context has no version summary for this ID. Otherwise
   * it returns the version column of the row with the summary's version ID.
   */
  public BigDecimal getVersionNumber(ID<POType.Component.TrackingPoint> id) throws AlraNoException {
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
   * Tracking points are not looked up by name here; both name methods return null.
   */
  @Override
  public ID<POType.Component.TrackingPoint> getIdByName(String name) throws AlraNoException {
      return null;
  }

  @Override
  public String getName(TrackingPoint po) throws AlraNoException {
      return null;
  }

}
