/*
 * Maps Layout objects to and from rows of the LSW_LAYOUT table and keeps their LayoutParam
 * children in step with them. The base class runs the queries and saves, calling back into
 * readRow, addColumnNames, addColumnValues, setStatementValue and getColumnType. The name list and
 * the value list must stay in the same order. After layouts are read, postLoad attaches their
 * params. removePOs deletes params before their layouts. saveInternal saves the layouts through
 * the base class, then saves changed or removed params through layoutParamDAO and merges the child
 * results into each layout's result map.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutParam;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.LayoutParamDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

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

/** Persistence implementation for a generic {@link Layout} PO.
 * Do not modify this code; it will change!
 */
public abstract class LayoutDAOAutoGen extends VersionedRootPODAO<POType.Layout, Layout>
{
  //@formatter:off
  
  /** Name of the DB column corresponding to the PO {@link Layout#layoutId} element. */
  public static final String COLUMN_LAYOUT_ID = "LAYOUT_ID";
  
  /** Name of the DB column corresponding to the PO {@link Layout#metaDataLabel} element. */
  public static final String COLUMN_META_DATA_LABEL = "META_DATA_LABEL";
  
  /** Name of the DB column corresponding to the PO {@link Layout#metaDataUI} element. */
  public static final String COLUMN_META_DATA_UI = "META_DATA_UI";
  
  /** Name of the DB column corresponding to the PO {@link Layout#type} element. */
  public static final String COLUMN_TYPE = "TYPE";
  
  /** Name of the DB column corresponding to the PO {@link Layout#url} element. */
  public static final String COLUMN_URL = "URL";
  
  /** Name of the DB column corresponding to the PO {@link Layout#documentType} element. */
  public static final String COLUMN_DOCUMENT_TYPE = "DOCUMENT_TYPE";
  
  /** Name of the DB column corresponding to the PO {@link Layout#imageUrl} element. */
  public static final String COLUMN_IMAGE_URL = "IMAGE_URL";
  
  /** Name of the DB column corresponding to the PO {@link Layout#layoutData} element. */
  public static final String COLUMN_LAYOUT_DATA = "LAYOUT_DATA";
  
  /** Name of the DB column corresponding to the PO {@link Layout#name} element. */
  public static final String COLUMN_NAME = "NAME";
  
  /** Name of the DB column corresponding to the PO {@link Layout#description} element. */
  public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
  
  /** Name of the DB column corresponding to the PO {@link Layout#guid} element. */
  public static final String COLUMN_GUID = "GUID";
  
  /**
   * Version column: addColumnNames and readRow never use it, but setStatementValue and
   * getColumnType still handle it as a string column.
   */
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  
  /** Name of the DB column corresponding to the PO {@link Layout#lastModified} element. */
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  
  /** Name of the DB column corresponding to the PO {@link Layout#lastModifiedByUserId} element. */
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
  //@formatter:on

  private final LayoutParamDAO layoutParamDAO;

  /**
   * Takes the JDBC template and the LayoutParam DAO from the Registry, which must hold both before
   * a layout DAO is built this way.
   */
  public LayoutDAOAutoGen()
  {
    this(
        Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
        Registry.getInstance().getObject(PsRegistryConstants.DAO_LAYOUT_PARAM)
    );
  }

  /**
   * The layoutParamDAO passed here is the one postLoad, removePOs and saveInternal use for every
   * child read, delete and save.
   */
  public LayoutDAOAutoGen(SimpleJdbcTemplate jdbc,
      LayoutParamDAO layoutParamDAO)
  {
    super(jdbc);
    this.layoutParamDAO = layoutParamDAO;
  }

  @Override
  public POType.Layout getPOType()
  {
    return POType.Layout;
  }

  @Override
  protected String getTableName()
  {
    return "LSW_LAYOUT";
  }

  @Override
  protected String getIdColumnName()
  {
    // Same name as COLUMN_LAYOUT_ID, the column that readRow turns into the layout id.
    return "LAYOUT_ID";
  }

  @Override
  protected Layout createNewPOInstance()
  {
    return new Layout();
  }

  @Override
  protected void readRow(Layout po, ResultSet rs) throws SQLException, AlraNoException
  {
    po.setMetaDataLabel(rs.getString(COLUMN_META_DATA_LABEL));
    po.setMetaDataUI(rs.getString(COLUMN_META_DATA_UI));
    po.setType(rs.getString(COLUMN_TYPE));
    po.setUrl(rs.getString(COLUMN_URL));
    po.setDocumentType(rs.getString(COLUMN_DOCUMENT_TYPE));
    po.setImageUrl(rs.getString(COLUMN_IMAGE_URL));
    po.setName(rs.getString(COLUMN_NAME));
    po.setDescription(rs.getString(COLUMN_DESCRIPTION));
    po.setGuid(rs.getString(COLUMN_GUID));
    po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
    // The stored layout id is a string and becomes a UUID-style ID of type Layout.
    po.setLayoutId((ID<POType.Layout>)ID.get((POType.WithUUID)POType.Layout, rs.getString(COLUMN_LAYOUT_ID)));
    // The user id is stored as a number, so it is read as a BigDecimal and wrapped as a numeric
    // User ID.
    po.setLastModifiedByUserId((ID<POType.User>)ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    // Layout data sits in a BLOB column and is read as bytes, then turned back into the string
    // held on the object.
    po.setLayoutData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_LAYOUT_DATA)));
  }
  
  /**
   * Each name is tested in its own if, with no else. The names are all different, so at most one
   * branch binds, and an unknown column binds nothing. The value cast in each branch must match
   * what addColumnValues put in.
   */
  @Override
  protected void setStatementValue(PreparedStatement ps, Object value,
      String colName, int index) throws SQLException
  {
    if (COLUMN_LAYOUT_ID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_META_DATA_LABEL.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_META_DATA_UI.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_TYPE.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_URL.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_DOCUMENT_TYPE.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_IMAGE_URL.equals(colName))
      ps.setString(index, (String)value);
    // This expects a byte array, which is why addColumnValues turns layout data into bytes before
    // adding it.
    if (COLUMN_LAYOUT_DATA.equals(colName))
      QueryUtil.setBytes(index, ps, (byte[])value);
    if (COLUMN_NAME.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_DESCRIPTION.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_GUID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_VERSION_ID.equals(colName))
      ps.setString(index, (String)value);
    if (COLUMN_LAST_MODIFIED.equals(colName))
      ps.setTimestamp(index, (Timestamp)value);
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
      ps.setString(index, (String)value);
  }

  @Override
  protected int getColumnType(String colName)
  {
    if (COLUMN_LAYOUT_ID.equals(colName))
      return Types.CHAR;
    if (COLUMN_META_DATA_LABEL.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_META_DATA_UI.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_TYPE.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_URL.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_DOCUMENT_TYPE.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_IMAGE_URL.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_LAYOUT_DATA.equals(colName))
      return Types.BLOB;
    if (COLUMN_NAME.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_DESCRIPTION.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_GUID.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_VERSION_ID.equals(colName))
      return Types.VARCHAR;
    if (COLUMN_LAST_MODIFIED.equals(colName))
      return Types.TIMESTAMP;
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
      return Types.CHAR;
    
    // -1 is not a java.sql.Types code used here and marks a column name this DAO does not know.
    return -1;
  }
  
  @Override
  protected void addColumnNames(List<String> columnNames)
  {
    // The position of each name must match the value at the same position in addColumnValues.
    // LAYOUT_ID and VERSION_ID are not in this list.
    columnNames.add(COLUMN_META_DATA_LABEL);
    columnNames.add(COLUMN_META_DATA_UI);
    columnNames.add(COLUMN_TYPE);
    columnNames.add(COLUMN_URL);
    columnNames.add(COLUMN_DOCUMENT_TYPE);
    columnNames.add(COLUMN_IMAGE_URL);
    columnNames.add(COLUMN_NAME);
    columnNames.add(COLUMN_DESCRIPTION);
    columnNames.add(COLUMN_GUID);
    columnNames.add(COLUMN_LAST_MODIFIED);
    columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    // Layout data is last both here and in addColumnValues, so the BLOB value lines up with its
    // column.
    columnNames.add(COLUMN_LAYOUT_DATA);
  }

  @Override
  protected void addColumnValues(Layout po, List<Object> values) throws AlraNoException
  {
    values.add(po.getMetaDataLabel());
    values.add(po.getMetaDataUI());
    values.add(po.getType());
    values.add(po.getUrl());
    values.add(po.getDocumentType());
    values.add(po.getImageUrl());
    values.add(po.getName());
    values.add(po.getDescription());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    // Stores the database form of the user ID rather than the ID object.
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    // Converting to bytes here gives setStatementValue the byte array that its LAYOUT_DATA branch
    // casts to.
    byte[] layoutData = DAOHelper.stringToByteArray(po.getLayoutData());
    values.add(layoutData);
  }

  @Override
  public void postLoad(List<Layout> pos) throws AlraNoException
  {
    // The map keys layouts by id, so each loaded param can find its parent in one lookup.
    Map<ID<POType.Layout>, Layout> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Layout>getPoToIdFunction());
    // Layout ids are handled in chunks of 100. For example, 250 layouts give three param queries,
    // for 100, 100 and 50 ids.
    Iterator<List<ID<POType.Layout>>> chunks =
        BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
    while (chunks.hasNext())
    {
      List<ID<POType.Layout>> poIdChunk = chunks.next();
      // One query per chunk, limited by the LAYOUT_ID constraint to this chunk's ids and ordered
      // by SEQ, so each layout gets its params in sequence order.
      List<LayoutParam> children =
          layoutParamDAO.findOrdered(Collections.<String,Object>singletonMap("LAYOUT_ID", poIdChunk), Collections.singletonList("SEQ"));
      for (LayoutParam child : children)
      {
        // The query only asks for this chunk's ids, so the parent is found in posById.
        Layout po = posById.get(child.<POType.Layout>getParentId());
        po.addParam(child);
      }
    }
  }

  // Delete all children before the layouts themselves.
  @Override
  public void removePOs(List<ID<POType.Layout>> ids) throws AlraNoException
  {
    // Params are deleted in chunks of 100 layout ids, one removeByQuery per chunk.
    Iterator<List<ID<POType.Layout>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
    while (chunks.hasNext())
    {
      List<ID<POType.Layout>> chunk = chunks.next();
      layoutParamDAO.removeByQuery(Collections.<String,Object>singletonMap("LAYOUT_ID", chunk));
    }
    // The layouts themselves are removed only after every chunk of params has been deleted.
    super.removePOs(ids);
  }

  @Override
  public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints)
    throws AlraNoException
  {
    // Resolves the matching ids first, so the delete goes through removePOs and takes the params
    // with it.
    removePOs(findIds(whereMap, extraConstraints));
  }

  @Override
  protected void preSave(ID<POType.User> userId,
      Collection<Layout> pos, List<Map> results) throws AlraNoException
  {
    super.preSave(userId, pos, results);
  }

  @Override
  protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp,
      Collection<Layout> pos, List<Map> results, Map<AbstractPO, ID> rootIds)
      throws AlraNoException
  {
    // The base class saves the layouts first. rootIds is then read below for each layout so its
    // root id can be passed on to its params.
    super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
    
    // Save all the children.
    Map<ID, LayoutParam> params = new LinkedHashMap<ID, LayoutParam>();
    // paramRootIds, params and paramResults are filled together: each queued param adds its
    // parent's root id and its parent's result map.
    Map<AbstractPO, ID> paramRootIds = CollectionsFactory.newHashMap();
    List<Map> paramResults = CollectionsFactory.newArrayList();
    // Pairs each layout with its result map by position, so pos and results must be in the same
    // order.
    for (Pair<Layout, Map> pair : Combine.combineIterables(pos, results))
    {
      Layout po = pair.getFirst();
      Map result = pair.getSecond();
      List<LayoutParam> loop_params = po.getParams();
      if (loop_params != null)
        for (LayoutParam child : loop_params)
        {
          // Unchanged params are skipped. Only locally modified ones are queued.
          if (child.isLocallyModified())
          {
            // A param is saved under the root id of its parent layout.
            paramRootIds.put(child, rootIds.get(po));
            params.put(child.getId(), child);
            // The parent's result map is added once per queued param. For example, a layout with
            // two changed params and one removed param puts its map in paramResults three times.
            paramResults.add(result);
          }
        }
      // Removed params are handled after the live ones, so the containsKey check below can see any
      // live param with the same id.
      loop_params = po.getRemovedParams();
      if (loop_params != null)
        for (LayoutParam child : loop_params)
        {
          // Don't put in 'removed' params if a new version of it
          // was added to the list of params.
          if (!params.containsKey(child.getId()))
          {
            // Mark the removed child and its descendants with record state 2.
            child.setRecordStateRecursively(2);
            params.put(child.getId(), child);
            paramResults.add(result);
          }
        }
    }
    // When no param changed, the child DAO is not called at all.
    if (!params.isEmpty())
    {
      // params is a LinkedHashMap, so its values keep insertion order and stay aligned with
      // paramResults when paired below.
      List<Map> childResults = layoutParamDAO.save(userId, saveTimestamp,
          CollectionsFactory.newArrayList(params.values()), paramRootIds);
      for (Pair<Map, Map> pair : Combine.combineIterables(paramResults, childResults))
      {
        Map parentResult = pair.getFirst();
        Map childResult = pair.getSecond();
        // Copies each param's result into its parent's result map, so the caller finds the child
        // results under the layout. If keys repeat, a later child overwrites an earlier one.
        parentResult.putAll(childResult);
      }
    }
  }

  @Override
  public String getPOName()
  {
    // The display name comes from the message cache under this key.
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.LayoutDAO.po_name");
  }
  
  @Override
  public ID<POType.Layout> getIdByName(String name) throws AlraNoException
  {
    // Always returns null, so no layout id is ever resolved from a name.
    return null;
  }

  @Override
  public String getName(Layout po) throws AlraNoException
  {
    return po.getName();
  }

  public BigDecimal getVersionNumber(ID<POType.Layout> id) throws AlraNoException
  {
    // The snapshot context is bound to the current thread, so the answer depends on the snapshot
    // active for the caller.
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    // No version summary for this id in the snapshot gives null instead of a query.
    if (snapshot == null)
      return null;

    String versionId = snapshot.getVersionId().toString();
    // Looks up the version column of the row whose version_id equals the summary's version id.
    // Spring's queryForObject throws if there is not exactly one such row.
    return jdbc.queryForObject(
        "select version from "
          + getTableName()
          + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
  }
}
