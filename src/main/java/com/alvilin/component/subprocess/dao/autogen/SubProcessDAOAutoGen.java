/*
 * Maps SubProcess objects to the LSW_SUBPROCESS table and cascades to their parameter mappings
 * through a ParameterMappingDAO. The base VersionedPODAO drives the work and calls back here.
 * addColumnNames and addColumnValues supply the written columns in matching order,
 * setStatementValue and getColumnType bind them, and readRow rebuilds an object from a row.
 * Loading and removing reach child mappings by PARENT_ID plus the PARENT_TYPE=1 constraint, taking
 * IDs in batches of 100. Saving writes the parent rows first and then hands the changed and
 * removed mappings to the child DAO.
 */
package com.alvilin.component.subprocess.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;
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

public abstract class SubProcessDAOAutoGen extends VersionedPODAO<POType.Component.SubProcess, SubProcess> 
{
    // <editor-fold defaultstate="collapsed" desc=" Internal Class Fields ">
    private final ParameterMappingDAO parameterMappingDAO;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Database Field Names ">
    public static final String COLUMN_SUBPROCESS_ID = "SUBPROCESS_ID";
    /**
     * Column names shared by readRow, the binding methods and addColumnNames. VERSION_ID has a
     * type and a binding here but is neither read nor listed for writing by this class.
     */
    public static final String COLUMN_ATTACHED_PROCESS_REF = "ATTACHED_PROCESS_REF";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Constructors ">
    public SubProcessDAOAutoGen() {
        // The no-argument form looks up both collaborators in the Registry, so it works only once
        // the JDBC template and the parameter mapping DAO are registered there.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),  Registry.getInstance().getObject(PsRegistryConstants.DAO_PARAMETER_MAPPING));
     }
     // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Constructor ">
    public SubProcessDAOAutoGen(SimpleJdbcTemplate simpleJdbcTemplate,   ParameterMappingDAO parameterMappingDAO) {
        super(simpleJdbcTemplate);
        this.parameterMappingDAO = parameterMappingDAO;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Abstract Method Implementations ">
    @Override
    public POType.Component.SubProcess getPOType() {
        return POType.Component.SubProcess;
    }

    @Override
    protected String getTableName() {
        return "LSW_SUBPROCESS";
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_SUBPROCESS_ID;
    }

    @Override
    protected SubProcess createNewPOInstance() {
        return new SubProcess();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" AutoGen addresstype=\"column\" Methods">
    @Override
    protected void readRow(SubProcess po, ResultSet rs) throws SQLException, AlraNoException
    {
        // Columns are read by name, so their position in the query does not matter here.
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setSubProcessId(ID.get(POType.Component.SubProcess, rs.getString(COLUMN_SUBPROCESS_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The attached process reference is resolved through the thread's snapshot context, while
        // addColumnValues writes it through the thread's mutable snapshot context.
        po.setAttachedProcessRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWProcess, TWUUID.fromString(rs.getString(COLUMN_ATTACHED_PROCESS_REF))));
    }

    @Override
    protected void setStatementValue(PreparedStatement stmt, Object val, String columnName, int columnNum) throws SQLException
    {
        // These are independent if tests rather than else-if. Since the column names all differ,
        // at most one matches, and a column not listed binds nothing.
        if(COLUMN_SUBPROCESS_ID.equals(columnName)) stmt.setString(columnNum, (String) val);
        if(COLUMN_ATTACHED_PROCESS_REF.equals(columnName)) stmt.setString(columnNum, (String) val);
        if(COLUMN_GUID.equals(columnName)) stmt.setString(columnNum, (String) val);
        if(COLUMN_VERSION_ID.equals(columnName)) stmt.setString(columnNum, (String) val);
        if(COLUMN_LAST_MODIFIED.equals(columnName)) stmt.setTimestamp(columnNum, (Timestamp) val);
        if(COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName)) stmt.setString(columnNum, (String) val);
    }

       
    @Override
    protected int getColumnType(String columnName)
    {
        if(COLUMN_SUBPROCESS_ID.equals(columnName)) return Types.CHAR;
        if(COLUMN_ATTACHED_PROCESS_REF.equals(columnName)) return Types.CHAR;
        if(COLUMN_GUID.equals(columnName)) return Types.VARCHAR;
        if(COLUMN_VERSION_ID.equals(columnName)) return Types.VARCHAR;
        if(COLUMN_LAST_MODIFIED.equals(columnName)) return Types.TIMESTAMP;
        if(COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName)) return Types.CHAR;
        // Any column not listed above gives -1.
        return -1;
    }
 
    @Override
    protected void addColumnNames(List<String> colNames)
    {
        // The order here must match addColumnValues: GUID, last modified, last modified user, then
        // attached process ref. A different order would bind each value to the wrong column.
        colNames.add(COLUMN_GUID);
        colNames.add(COLUMN_LAST_MODIFIED);
        colNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        colNames.add(COLUMN_ATTACHED_PROCESS_REF);
    }

    @Override
    protected void addColumnValues(SubProcess po, List<Object> valueList) throws AlraNoException
    {
        valueList.add(po.getGuid());
        valueList.add(po.getLastModified());
        // ID.getDBValue turns the user ID into its stored form before it is bound.
        valueList.add(ID.getDBValue(po.getLastModifiedByUserId()));
        valueList.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getAttachedProcessRef()));
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" AutoGen addresstype=\"link\" Methods">
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" AutoGen addresstype=\"edges\" Methods">
    @Override
    public void postLoad(List<SubProcess> pos) throws AlraNoException
    {
      // Indexing by ID lets each mapping be filed under its parent with a map lookup instead of a
      // scan of the list.
      Map<ID<POType.Component.SubProcess>, SubProcess> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Component.SubProcess>getPoToIdFunction());
      for (Iterator<List<ID<POType.Component.SubProcess>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100); chunks.hasNext();) {
        List<ID<POType.Component.SubProcess>> poIdChunk = chunks.next();
        // One query per batch of up to 100 parent IDs, so 250 subprocesses take three queries.
        List<ParameterMapping> parameterMappings = parameterMappingDAO.find(Collections.singletonMap("PARENT_ID", (Object) poIdChunk), "PARENT_TYPE=1");
        for (ParameterMapping child : parameterMappings) {
          ID<POType.ParameterMappingParent> parameterMappingParentId = child.getParentId();
          // The mapping's parent ID is rebuilt as a SubProcess ID from the same UUID, so it can be
          // used as a key into posById.
          ID<POType.Component.SubProcess> parentId = ID.get(POType.Component.SubProcess, ID.getUUID(parameterMappingParentId));
          SubProcess po = posById.get(parentId);
          po.addParameterMapping(child);
        }
      }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" AutoGen addresstype=\"special\" Methods">
    
    @Override
    public void removePOs(List<ID<POType.Component.SubProcess>> ids) throws AlraNoException
    {                        
      // Child mappings are deleted first, in batches of 100 IDs, and the subprocess rows only
      // afterwards through super.removePOs.
      for (Iterator<List<ID<POType.Component.SubProcess>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100); chunks.hasNext();) {
        List<ID<POType.Component.SubProcess>> chunk = chunks.next();
        parameterMappingDAO.removeByQuery(Collections.singletonMap("PARENT_ID", (Object) chunk), "PARENT_TYPE=1");
      }
      super.removePOs(ids);
    }

    @Override
    public void removeByQuery(Map<String, ?> queries, String... additionalConstraints) throws AlraNoException
    {
      // The query is resolved to IDs first and goes through removePOs, so removal by query also
      // deletes the child mappings.
      this.removePOs(findIds(queries, additionalConstraints));
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<SubProcess> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
    }

    /**
     * save this element, then iterate through collections delegating to appropriate dao
     */
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<SubProcess> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
    {
        // Parent rows are written first. The rootIds map passed in then supplies each child's root
        // ID in the loop below.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
        
        // LinkedHashMap keeps children in the order they are found, the same order as
        // parameterMappingResults. The merge at the end relies on parameterMappingDAO.save
        // returning its results in that order.
        Map<ID, ParameterMapping> parameterMappings = new LinkedHashMap<ID, ParameterMapping>();
        Map<AbstractPO, ID> parameterMappingRootIds = CollectionsFactory.newHashMap();
        List<Map> parameterMappingResults = CollectionsFactory.newArrayList();
        // Each SubProcess is paired with its result map from results, and the results of its child
        // mappings are later merged into that map.
        for(Pair<SubProcess,Map> pair: Combine.combineIterables(pos, results)) { 
          SubProcess po = pair.getFirst();
          Map result = pair.getSecond();
          List<ParameterMapping> loop_parameterMappings = po.getParameterMappings();
          if (loop_parameterMappings != null) {       
            for (ParameterMapping child: loop_parameterMappings) {
              // Only mappings with local changes are sent to the child DAO.
              if (child.isLocallyModified()) {
                parameterMappingRootIds.put(child, rootIds.get(po));
                parameterMappings.put(child.getId(), child);
                parameterMappingResults.add(result);
              }
            } 
          }
          loop_parameterMappings = po.getRemovedParameterMappings();
          if (loop_parameterMappings != null) {
            for (ParameterMapping child : loop_parameterMappings) {
              // A removed mapping whose ID is already queued is skipped, so it is neither queued
              // twice nor given a second result slot.
              if(!parameterMappings.containsKey(child.getId())) {
                // mark removed mappings for deletion
                child.setRecordStateRecursively(2);
                parameterMappings.put(child.getId(), child);
                parameterMappingResults.add(result);
              }
            }
          }
        }        
        // Nothing is sent to the child DAO when no mapping was changed or removed.
        if(!parameterMappings.isEmpty()) {
          List<Map> childResults = parameterMappingDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(parameterMappings.values()), parameterMappingRootIds);
          
          // Example: parent A with modified mappings m1 and m2 and removed mapping m3 gives
          // children [m1, m2, m3] and results [rA, rA, rA]. All three child results are merged
          // into rA, and later keys overwrite earlier ones.
          for (Pair<Map, Map> pair : Combine.combineIterables(parameterMappingResults, childResults)) {
            Map parentResult = pair.getFirst();
            Map childResult = pair.getSecond();
            parentResult.putAll(childResult);
          }        
        }
    }

    @Override
    public String getPOName() {
      // The display name comes from the message cache under a fixed key.
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.SubProcessDAO.po_name");
    }
    
    /**
     * Returns null when the thread's snapshot context has no version summary for the ID. Otherwise
     * it reads the version column of the row whose version_id matches the snapshot's version ID.
     */
    public BigDecimal getVersionNumber(ID<POType.Component.SubProcess> id) throws AlraNoException {
      SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
      POVersionSummary snapshot = sc.getPOVersionSummary(id);
      if (snapshot == null)
        return null;
      String versionId = snapshot.getVersionId().toString();
      return this.jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }
    
    @Override
    public ID<POType.Component.SubProcess> getIdByName(String name) throws AlraNoException {      
      // Always returns null, for any name.
      return null;
    }

    @Override
    public String getName(SubProcess po) throws AlraNoException {      
      // Always returns null, for any SubProcess.
      return null;
    }
    
    // </editor-fold>
   
}
