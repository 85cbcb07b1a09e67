/*
 * Maps external activity records to and from the LSW_EXTERNAL_ACTIVITY table and keeps their
 * parameter and property children in step with each parent. Loading fills one PO per row through
 * readRow, then postLoad fetches children in id batches and attaches each to its parent by parent
 * id. Saving lets the superclass write the parents first, then gathers changed and removed
 * children of each kind, saves each kind through its child DAO and merges the child result maps
 * into the matching parent result maps. Removal deletes children before parent rows, and version
 * lookups go through the thread's snapshot context.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityParameter;
import com.alvilin.client.persistence.ExternalActivityProperty;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ExternalActivityParameterDAO;
import com.alvilin.server.ejb.persistence.dao.ExternalActivityPropertyDAO;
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
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ExternalActivityDAOAutoGen extends VersionedRootPODAO<POType.ExternalActivity, ExternalActivity>
{
    //track column names for the table
    public static final String COLUMN_EXTERNAL_ACTIVITY_ID = "EXTERNAL_ACTIVITY_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * The parameter DAO serves both parameter lists, told apart by the PARAMETER_TYPE constraint:
     * rows of type 1 go to the input list and rows of type 2 to the output list.
     */
    private final ExternalActivityParameterDAO externalActivityParameterDAO;
    private final ExternalActivityPropertyDAO externalActivityPropertyDAO;

    public ExternalActivityDAOAutoGen()
    {
        // Resolves the JDBC template and both child DAOs from the registry singleton at
        // construction time, so the registry must already hold these entries when this DAO is
        // built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_EXTERNAL_ACTIVITY_PARAMETER),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_EXTERNAL_ACTIVITY_PROPERTY));
    }

    /**
     * No null checks are made, so a null child DAO is only noticed at the first postLoad,
     * removePOs or saveInternal call.
     */
    public ExternalActivityDAOAutoGen(SimpleJdbcTemplate jdbc, ExternalActivityParameterDAO externalActivityParameterDAO, ExternalActivityPropertyDAO externalActivityPropertyDAO)
    {
        super(jdbc);
        this.externalActivityParameterDAO = externalActivityParameterDAO;
        this.externalActivityPropertyDAO = externalActivityPropertyDAO;
    }

    public POType.ExternalActivity getPOType() {return POType.ExternalActivity;}

    protected String getTableName() {return "LSW_EXTERNAL_ACTIVITY";}

    protected String getIdColumnName() {return COLUMN_EXTERNAL_ACTIVITY_ID;}

    protected ExternalActivity createNewPOInstance()
    {
        return new ExternalActivity();
    }

    /**
     * Fills the PO from the current row; the activity id is read as a string and the user id as a
     * BigDecimal, each wrapped by ID.get with its own POType.
     */
    protected void readRow(ExternalActivity po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setExternalActivityId(ID.get(POType.ExternalActivity, rs.getString(COLUMN_EXTERNAL_ACTIVITY_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * Each test is a separate if with no else, so a column name not listed binds nothing; the
     * value must already be the Java type it is cast to, or a ClassCastException is thrown.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_EXTERNAL_ACTIVITY_ID.equals(colName)) {ps.setString(index, (String) value);}
        if (COLUMN_NAME.equals(colName)) {ps.setString(index, (String) value);}
        if (COLUMN_DESCRIPTION.equals(colName)) {ps.setString(index, (String) value);}
        if (COLUMN_GUID.equals(colName)) {ps.setString(index, (String) value);}
        if (COLUMN_VERSION_ID.equals(colName)) {ps.setString(index, (String) value);}
        if (COLUMN_LAST_MODIFIED.equals(colName)) {ps.setTimestamp(index, (Timestamp) value);}
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {ps.setString(index, (String) value);}
    }

    /**
     * Returns -1 for any column name not listed here.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_EXTERNAL_ACTIVITY_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.VARCHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
        return -1;
    }

    /**
     * Order must match addColumnValues position by position, e.g. NAME at index 0 pairs with
     * po.getName() at index 0, and LAST_MODIFIED_BY_USER_ID at index 4 pairs with the user id
     * value.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    protected void addColumnValues(ExternalActivity po, List<Object> values) throws AlraNoException
    {
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // The user id is turned into its database form before binding, the counterpart of the
        // ID.get call in readRow.
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    public void postLoad(List<ExternalActivity> pos) throws AlraNoException
    {
        // Keyed by PO id so each child row can find its parent through getParentId.
        Map<ID<POType.ExternalActivity>, ExternalActivity> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.ExternalActivity>getPoToIdFunction());
        // Ids are handed to the child queries in batches sized by the 100 argument, which keeps
        // each id list bounded however many POs were loaded.
        Iterator<List<ID<POType.ExternalActivity>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.ExternalActivity>> poIdChunk = chunks.next();
            // Ordering by SEQ makes addInputParameter receive children in sequence order, so the
            // parent list keeps that order.
            List<ExternalActivityParameter> inputChildren = externalActivityParameterDAO.findOrdered(Collections.singletonMap("EXTERNAL_ACTIVITY_ID", poIdChunk), Collections.singletonList("SEQ"), "PARAMETER_TYPE=1");
            for (ExternalActivityParameter child : inputChildren) {
                // The query is limited to ids in the current chunk, so each returned parent id is
                // a key of posById.
                ExternalActivity po = posById.get(child.getParentId());
                po.addInputParameter(child);
            }
            List<ExternalActivityParameter> outputChildren = externalActivityParameterDAO.findOrdered(Collections.singletonMap("EXTERNAL_ACTIVITY_ID", poIdChunk), Collections.singletonList("SEQ"), "PARAMETER_TYPE=2");
            for (ExternalActivityParameter child : outputChildren) {
                ExternalActivity po = posById.get(child.getParentId());
                po.addOutputParameter(child);
            }
            // Properties have no type column filter; every property row of the chunk is attached
            // as a custom property.
            List<ExternalActivityProperty> propertyChildren = externalActivityPropertyDAO.findOrdered(Collections.singletonMap("EXTERNAL_ACTIVITY_ID", poIdChunk), Collections.singletonList("SEQ"));
            for (ExternalActivityProperty child : propertyChildren) {
                ExternalActivity po = posById.get(child.getParentId());
                po.addCustomProperty(child);
            }
        }
    }

    /**
     * Child rows of both parameter types and all property rows are deleted batch by batch first;
     * the parent rows are removed by the superclass only after every batch is done.
     */
    public void removePOs(List<ID<POType.ExternalActivity>> ids) throws AlraNoException
    {
        Iterator<List<ID<POType.ExternalActivity>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.ExternalActivity>> chunk = chunks.next();
            externalActivityParameterDAO.removeByQuery(Collections.singletonMap("EXTERNAL_ACTIVITY_ID", chunk), "PARAMETER_TYPE=1");
            externalActivityParameterDAO.removeByQuery(Collections.singletonMap("EXTERNAL_ACTIVITY_ID", chunk), "PARAMETER_TYPE=2");
            externalActivityPropertyDAO.removeByQuery(Collections.singletonMap("EXTERNAL_ACTIVITY_ID", chunk));
        }
        super.removePOs(ids);
    }

    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
    {
        // Resolves matching ids first so the removal goes through removePOs and deletes the
        // children too.
        removePOs(findIds(whereMap, extraConstraints));
    }

    
    /**
     * Only delegates; it adds no behaviour of its own.
     */
    protected void preSave(ID<POType.User> userId, Collection<ExternalActivity> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
                
    }


    /**
     * Runs the parent save first, then saves the three child kinds in order: input parameters,
     * output parameters, custom properties.
     */
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<ExternalActivity> pos,
        List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
    {
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);        
        // Each kind keeps three parallel structures: children keyed by id, parent root ids per
        // child, and one parent result map per queued child; the LinkedHashMap keeps insertion
        // order so values() lines up with the result list.
        Map<ID, ExternalActivityParameter> inputParameters = new LinkedHashMap<ID, ExternalActivityParameter>();
        Map<AbstractPO, ID> inputParameterRootIds = CollectionsFactory.newHashMap();
        List<Map> inputParameterResults = CollectionsFactory.newArrayList();
        Map<ID, ExternalActivityParameter> outputParameters = new LinkedHashMap<ID, ExternalActivityParameter>();
        Map<AbstractPO, ID> outputParameterRootIds = CollectionsFactory.newHashMap();
        List<Map> outputParameterResults = CollectionsFactory.newArrayList();
        Map<ID, ExternalActivityProperty> customProperties = new LinkedHashMap<ID, ExternalActivityProperty>();
        Map<AbstractPO, ID> customPropertyRootIds = CollectionsFactory.newHashMap();
        List<Map> customPropertyResults = CollectionsFactory.newArrayList();
        // Each pair gives a PO and the result map its save produced; child results are later
        // merged into that map.
        for (Pair<ExternalActivity, Map> pair : Combine.combineIterables(pos, results)) {
            ExternalActivity po = pair.getFirst();
            Map result = pair.getSecond();
            List<ExternalActivityParameter> inputList = po.getInputParameters();
            if (inputList != null) {
                for (ExternalActivityParameter child : inputList) {
                    if (child.isLocallyModified()) {
    
    
    
                        // Only locally modified children are queued, each with the root id
                        // recorded for its parent.
                        inputParameterRootIds.put(child, rootIds.get(po));
                        inputParameters.put(child.getId(), child);
                        inputParameterResults.add(result);
                    }
                }
            }
            inputList = po.getRemovedInputParameters();
            if (inputList != null) {
                for (ExternalActivityParameter child : inputList) {
                    // A removed child whose id is already queued as modified is skipped, so one id
                    // is never saved twice; e.g. a parameter both edited and removed is saved only
                    // in its modified state.
                    if (!inputParameters.containsKey(child.getId())) {
                        // Removed children get record state 2 on themselves and their descendants
                        // before being queued; they get no root id entry.
                        child.setRecordStateRecursively(2);
    
                        inputParameters.put(child.getId(), child);
                        inputParameterResults.add(result);
                    }
                }
            }
            
            // Same collection steps as the input list, kept in separate structures so output
            // parameters are saved in their own call.
            List<ExternalActivityParameter> outputList = po.getOutputParameters();
            if (outputList != null) {
                for (ExternalActivityParameter child : outputList) {
                    if (child.isLocallyModified()) {
    
    
    
                        outputParameterRootIds.put(child, rootIds.get(po));
                        outputParameters.put(child.getId(), child);
                        outputParameterResults.add(result);
                    }
                }
            }
            outputList = po.getRemovedOutputParameters();
            if (outputList != null) {
                for (ExternalActivityParameter child : outputList) {
                    if (!outputParameters.containsKey(child.getId())) {
                        child.setRecordStateRecursively(2);
    
                        outputParameters.put(child.getId(), child);
                        outputParameterResults.add(result);
                    }
                }
            }
            
            // Same collection steps again for custom properties, saved through the property DAO.
            List<ExternalActivityProperty> customList = po.getCustomProperties();
            if (customList != null) {
                for (ExternalActivityProperty child : customList) {
                    if (child.isLocallyModified()) {
    
                        customPropertyRootIds.put(child, rootIds.get(po));
                        customProperties.put(child.getId(), child);
                        customPropertyResults.add(result);
                    }
                }
            }
            customList = po.getRemovedCustomProperties();
            if (customList != null) {
                for (ExternalActivityProperty child : customList) {
                    if (!customProperties.containsKey(child.getId())) {
                        child.setRecordStateRecursively(2);
    
                        customProperties.put(child.getId(), child);
                        customPropertyResults.add(result);
                    }// if
                }// for
            }// if not null
            
        }// for
        
        // The save call is skipped when nothing is queued; childResults are paired by position
        // with inputParameterResults, so each child's result is copied into its parent's map, and
        // when two children share a parent, later entries with the same keys overwrite earlier
        // ones.
        if (!inputParameters.isEmpty()) {
            List<Map> childResults = externalActivityParameterDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(inputParameters.values()), inputParameterRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(inputParameterResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        // Same save-and-merge step for output parameters, run after the input parameters.
        if (!outputParameters.isEmpty()) {
            List<Map> childResults = externalActivityParameterDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(outputParameters.values()), outputParameterRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(outputParameterResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        // Same save-and-merge step for custom properties, run last.
        if (!customProperties.isEmpty()) {
            List<Map> childResults = externalActivityPropertyDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(customProperties.values()), customPropertyRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(customPropertyResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        
    }

    /**
     * Display name is read from the message cache under a fixed key.
     */
    public String getPOName() { return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ExternalActivityDAO.po_name");}

    /**
     * get the version number for the po with the given id
     * @param id the id of the po to get the version for
     * @return the version number of the po
     */
    public BigDecimal getVersionNumber(ID<POType.ExternalActivity> id) throws AlraNoException {
        // Get the version that is open in this thread's snapshot context.
        SnapshotContext snapshotContext = VersionedAccess.get().getThreadSnapshotContext();
        // The summary comes from the snapshot context bound to the current thread, not from a
        // query.
        POVersionSummary snapshot = snapshotContext.getPOVersionSummary(id);

        // No version summary in the snapshot context.
        if (snapshot == null) {
            return null;
        }

        String versionId = snapshot.getVersionId().toString();
        // Queries the version column of the row whose version_id matches the summary's version id;
        // Spring's queryForObject throws when zero or several rows match.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    public ID<POType.ExternalActivity> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * The name is read straight from the PO, with no database access.
     */
    public String getName(ExternalActivity po) throws AlraNoException {
        return po.getName();
    }
}
