/*
 * Maps Coach objects to rows of the LSW_COACH table through hooks that the versioned DAO base
 * class calls, and carries loads, deletes and saves on to two child DAOs for coach resources and
 * coach buttons. readRow fills one object from a result row. addColumnNames and addColumnValues
 * list six columns and their values in matching order, and setStatementValue and getColumnType
 * bind and type a value by column name. postLoad attaches children in batches of 100 parent ids,
 * removePOs deletes child rows before parent rows, and saveInternal saves the parents first and
 * then gathers changed and removed children for their own DAOs. The layout reference goes through
 * the calling thread's snapshot context, both when reading and when writing.
 */
package com.alvilin.component.coach.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.coach.dao.CoachButtonDAO;
import com.alvilin.component.coach.dao.CoachResourceDAO;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachResource;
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

/**
 * DAO class for the PO: Coach.
 */
abstract public class CoachDAOAutoGen extends VersionedPODAO<POType.Component.Coach,Coach> {
  /**
   * Pulls the JDBC template and both child DAOs from the global Registry singleton, so all three
   * entries must be registered before this constructor runs.
   */
  public CoachDAOAutoGen() {
    this(
      Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
      Registry.getInstance().getObject(PsRegistryConstants.DAO_COACH_RESOURCE),
      Registry.getInstance().getObject(PsRegistryConstants.DAO_COACH_BUTTON)
    );
  }

  /**
   * Takes its collaborators directly, so callers can supply their own template and child DAOs
   * without going through the Registry.
   */
  public CoachDAOAutoGen(SimpleJdbcTemplate jdbc,
      CoachResourceDAO coachResourceDAO,
      CoachButtonDAO coachButtonDAO) {
    super(jdbc);
    this.coachResourceDAO = coachResourceDAO;
    this.coachButtonDAO = coachButtonDAO;
  }


  @Override
  public POType.Component.Coach getPOType() {
    // The member is read through a null expression cast to POType.Component; for a static member
    // Java uses only the declared type, so the null is never dereferenced.
    return ((POType.Component)null).Coach;
  }

  @Override
  protected String getTableName() {
    return "LSW_COACH";
  }

  @Override
  protected String getIdColumnName() {
    return COLUMN_COACH_ID;
  }

  @Override
  protected Coach createNewPOInstance() {
    return new Coach();
  }

  @Override
  protected void readRow(Coach po, ResultSet rs) throws SQLException, AlraNoException {
    po.setTitle(rs.getString(COLUMN_TITLE));
    po.setLayoutData(rs.getString(COLUMN_LAYOUT_DATA));
    po.setGuid(rs.getString(COLUMN_GUID));
    po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
    // COACH_ID is read as a string and wrapped as a typed Coach ID, and this value is later used
    // as the key that postLoad matches children against.
    po.setCoachId(ID.get(((POType.Component)null).Coach, rs.getString(COLUMN_COACH_ID)));
    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    // The stored LAYOUT_REF string is parsed as a TWUUID and resolved against the current thread's
    // snapshot context, so loading needs a snapshot context bound to the thread.
    po.setLayoutRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Layout, TWUUID.fromString(rs.getString(COLUMN_LAYOUT_REF))));
  }

  @Override
  protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
    // Each branch tests an exact column name, and the names are distinct, so at most one branch
    // binds a value; an unknown column name binds nothing and raises no error.
    if (COLUMN_COACH_ID.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_TITLE.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_LAYOUT_REF.equals(colName)) {
      ps.setString(index, (String)value);
    }
    if (COLUMN_LAYOUT_DATA.equals(colName)) {
      ps.setString(index, (String)value);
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
    // Returns the java.sql.Types code for a column name, or -1 when the name matches none of the
    // eight constants.
    if (COLUMN_COACH_ID.equals(colName)) {
      return Types.CHAR;
    }
    if (COLUMN_TITLE.equals(colName)) {
      return Types.VARCHAR;
    }
    if (COLUMN_LAYOUT_REF.equals(colName)) {
      return Types.CHAR;
    }
    if (COLUMN_LAYOUT_DATA.equals(colName)) {
      return Types.VARCHAR;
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
    // COACH_ID and VERSION_ID are not in this list; the six names here must keep the same order as
    // the values that addColumnValues adds.
    columnNames.add(COLUMN_TITLE);
    columnNames.add(COLUMN_LAYOUT_DATA);
    columnNames.add(COLUMN_GUID);
    columnNames.add(COLUMN_LAST_MODIFIED);
    columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    columnNames.add(COLUMN_LAYOUT_REF);
  }

  @Override
  protected void addColumnValues(Coach po, List<Object> values) throws AlraNoException {
    values.add(po.getTitle());
    values.add(po.getLayoutData());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    // The user ID is converted to its database form, so the value is not an ID object when it
    // reaches setStatementValue.
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // Writing uses the thread's mutable snapshot context, not the read-only one used in readRow,
    // so a save needs a mutable context on the thread.
    values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getLayoutRef()));
  }

  /**
   * Example: 250 loaded coaches give id chunks of 100, 100 and 50, and each chunk issues one
   * resource query and one button query, so six queries in total. Buttons are requested ordered by
   * SEQ, so each coach receives its buttons in sequence order; resources have no requested order.
   */
  @Override
  public void postLoad(List<Coach> pos) throws AlraNoException {
    /*
     * We need all the loaded POs in a map keyed by id.
     */
    Map<ID<POType.Component.Coach>,Coach> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Component.Coach>getPoToIdFunction());

    /*
     * We need to do the loads for the child POs attached to this PO. These are done in batches.
     */
    Iterator<List<ID<POType.Component.Coach>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
    while (chunks.hasNext()) {
      List<ID<POType.Component.Coach>> poIdChunk = chunks.next();

      List<CoachResource> children = coachResourceDAO.find(Collections.singletonMap("COACH_ID", poIdChunk));
      for (CoachResource child : children) {
        // The child query is limited to ids in the current chunk, and those ids come from posById,
        // so the lookup is keyed by a loaded coach id.
        Coach po = posById.get(child.getParentId());
        po.addCoachResource(child);
      }
      List<CoachButton> coachButtonChildren = coachButtonDAO.findOrdered(Collections.singletonMap("COACH_ID", poIdChunk),
        Collections.singletonList("SEQ"));
      for (CoachButton child : coachButtonChildren) {
        Coach po = posById.get(child.getParentId());
        po.addCoachButton(child);
      }
    }
  }

  /**
   * Within each batch of 100 ids, the resource and button rows are removed before any coach row,
   * and only after every batch does the base class remove the coaches themselves.
   */
  @Override
  public void removePOs(List<ID<POType.Component.Coach>> ids) throws AlraNoException {
    Iterator<List<ID<POType.Component.Coach>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
    while (chunks.hasNext()) {
      List<ID<POType.Component.Coach>> chunk = chunks.next();

      coachResourceDAO.removeByQuery(Collections.singletonMap("COACH_ID", chunk));
      coachButtonDAO.removeByQuery(Collections.singletonMap("COACH_ID", chunk));
    }
    super.removePOs(ids);
  }

  @Override
  public void removeByQuery(Map<String,?> whereMap, String ... extraConstraints) throws AlraNoException {
    /*
    Brute force approach to removing by query:
    1) get ids to delete using findIds with the same where clause
    2) remove all the matching ids using removePOs() with batched ids
    */

    List<ID<POType.Component.Coach>> ids = findIds(whereMap, extraConstraints);
    // Routes through removePOs rather than a direct delete so the child rows of each matching
    // coach are removed too; no matches gives an empty list and no child deletes.
    removePOs(ids);
  }

  @Override
  protected void preSave(ID<POType.User> userId, Collection<Coach> pos, List<Map> results) throws AlraNoException {
    super.preSave(userId, pos, results);
  }

  @Override
  protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<Coach> pos, List<Map> results, Map<AbstractPO,ID> rootIds) throws AlraNoException {
    // The parent rows are saved by the base class before any child is collected, so the children
    // are saved after their coaches.
    super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

    /*
     * Preparing for children persistent object collection.
     */
    Map<ID<POType.Component.CoachResource>,CoachResource> coachResources = new LinkedHashMap<ID<POType.Component.CoachResource>,CoachResource>();
    Map<AbstractPO,ID> coachResourceRootIds = CollectionsFactory.newHashMap();
    List<Map> coachResourceResults = CollectionsFactory.newArrayList();
    Map<ID<POType.Component.CoachButton>,CoachButton> coachButtons = new LinkedHashMap<ID<POType.Component.CoachButton>,CoachButton>();
    Map<AbstractPO,ID> coachButtonRootIds = CollectionsFactory.newHashMap();
    List<Map> coachButtonResults = CollectionsFactory.newArrayList();

    // Each coach is paired with its result map by position, so every collected child carries the
    // result map of its own parent.
    for (Pair<Coach,Map> pair : Combine.combineIterables(pos, results)) {
      Coach po = pair.getFirst();
      Map result = pair.getSecond();

      List<CoachResource> coachResourceList = po.getCoachResources();
      if (coachResourceList != null) {
        for (CoachResource child : coachResourceList) {
          if (child.isLocallyModified()) {
            // Records the root ID of the owning coach for each modified child; removed children
            // get no root ID entry.
            coachResourceRootIds.put(child, rootIds.get(po));
            coachResources.put(child.getId(), child);
            coachResourceResults.add(result);
          }
        }
      }
      coachResourceList = po.getRemovedCoachResources();
      if (coachResourceList != null) {
        for (CoachResource child : coachResourceList) {
          // A child that is both in the modified list and in the removed list is saved once, as
          // modified; the removed copy is skipped so the map and the results list stay one-to-one.
          if (!coachResources.containsKey(child.getId())) {
            // 2 marks the record as deleted
            child.setRecordStateRecursively(2);
            coachResources.put(child.getId(), child);
            coachResourceResults.add(result);
          }
        }
      }

      List<CoachButton> coachButtonList = po.getCoachButtons();
      if (coachButtonList != null) {
        for (CoachButton child : coachButtonList) {
          if (child.isLocallyModified()) {
            coachButtonRootIds.put(child, rootIds.get(po));
            coachButtons.put(child.getId(), child);
            coachButtonResults.add(result);
          }
        }
      }
      coachButtonList = po.getRemovedCoachButtons();
      if (coachButtonList != null) {
        for (CoachButton child : coachButtonList) {
          if (!coachButtons.containsKey(child.getId())) {
            // Same deleted marker as for resources, set on the child and everything below it
            // before the child DAO saves it.
            child.setRecordStateRecursively(2);
            coachButtons.put(child.getId(), child);
            coachButtonResults.add(result);
          }
        }
      }
    }


    // No child DAO call is made when nothing changed; otherwise each returned child result is
    // merged into the parent result it was collected with. Example: a coach with three changed
    // resources has three child result maps merged into its single result map.
    if (!coachResources.isEmpty()) {
      List<Map> childResults = coachResourceDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(coachResources.values()), coachResourceRootIds);
      for (Pair<Map,Map> pair : Combine.combineIterables(coachResourceResults, childResults)) {
        Map parentResult = pair.getFirst();
        Map childResult = pair.getSecond();
        parentResult.putAll(childResult);
      }
    }

    if (!coachButtons.isEmpty()) {
      List<Map> childResults = coachButtonDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(coachButtons.values()), coachButtonRootIds);
      for (Pair<Map,Map> pair : Combine.combineIterables(coachButtonResults, childResults)) {
        Map parentResult = pair.getFirst();
        Map childResult = pair.getSecond();
        parentResult.putAll(childResult);
      }
    }


  }

  @Override
  public String getPOName() {
    // The display name is a localized message looked up by key, not a constant string.
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.CoachDAO.po_name");
  }


  /**
   * Lookup by name is not supported; always returns null.
   */
  @Override
  public ID<POType.Component.Coach> getIdByName(String poName) throws AlraNoException {
    return null;
  }

  @Override
  public String getName(Coach po) throws AlraNoException {
    // No name column exists for this type, so name lookup always yields null.
    return null;
  }

  /**
   * @return The version number of the instance, or null if it has no snapshot summary.
   */
  public BigDecimal getVersionNumber(ID<POType.Component.Coach> id) throws AlraNoException {
    // Resolves the id to a version summary in the thread's snapshot context, then reads the
    // VERSION column of the row whose VERSION_ID matches; Spring's queryForObject fails unless
    // exactly one row matches.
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
   * Both child DAOs are set once in the constructor and used by postLoad, removePOs and
   * saveInternal.
   */
  private final CoachResourceDAO coachResourceDAO;
  private final CoachButtonDAO coachButtonDAO;

  /**
   * Column names shared by readRow, the binding methods and the column list; postLoad and
   * removePOs use the literal "COACH_ID" as the parent key in the child tables.
   */
  public static final String COLUMN_COACH_ID = "COACH_ID";
  public static final String COLUMN_TITLE = "TITLE";
  public static final String COLUMN_LAYOUT_REF = "LAYOUT_REF";
  public static final String COLUMN_LAYOUT_DATA = "LAYOUT_DATA";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

}
