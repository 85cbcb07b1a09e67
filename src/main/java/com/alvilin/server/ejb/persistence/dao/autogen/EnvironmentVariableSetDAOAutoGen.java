/*
 * Maps environment variable sets to and from the LSW_ENV_VAR_SET table for the versioned root DAO
 * base class, and carries loads, removals and saves down to each set's environment variables
 * through the injected child DAO. The base class drives the column methods: readRow fills a set
 * from a row, addColumnNames and addColumnValues build matching name and value lists, and
 * setStatementValue and getColumnType bind and type each column by name. postLoad fetches children
 * in batches of 100 parent IDs and attaches each one to its set. Removal deletes children before
 * the sets themselves. saveInternal saves the sets first, then saves their modified and removed
 * variables in a single child call and merges each child result map into its parent's result map.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.EnvironmentVariableDAO;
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

/**
 * Left abstract, so a concrete subclass is needed; the base class calls the protected hooks below.
 */
public abstract class EnvironmentVariableSetDAOAutoGen
        extends VersionedRootPODAO<POType.EnvironmentVariableSet, EnvironmentVariableSet> {
    /**
     * These names serve as ResultSet column labels in readRow and as the keys that
     * setStatementValue and getColumnType match on.
     */
    public static final String COLUMN_ENV_VAR_SET_ID = "ENV_VAR_SET_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Child DAO that postLoad, removePOs and saveInternal call to cascade each operation to the
     * variables of a set.
     */
    private final EnvironmentVariableDAO environmentVariableDAO;

    public EnvironmentVariableSetDAOAutoGen() {
        // Looks up both collaborators in the Registry singleton, so the JDBC template and the
        // environment variable DAO must be registered before this constructor runs.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
                Registry.getInstance().getObject(PsRegistryConstants.DAO_ENVIRONMENT_VARIABLE));
    }

    public EnvironmentVariableSetDAOAutoGen(SimpleJdbcTemplate jdbc,
                                            EnvironmentVariableDAO environmentVariableDAO)
    {
        super(jdbc);
        this.environmentVariableDAO = environmentVariableDAO;
    }

    public POType.EnvironmentVariableSet getPOType() {
        return POType.EnvironmentVariableSet;
    }

    protected String getTableName() {
        return "LSW_ENV_VAR_SET";
    }

    protected String getIdColumnName() {
        return COLUMN_ENV_VAR_SET_ID;
    }

    protected EnvironmentVariableSet createNewPOInstance() {
        return new EnvironmentVariableSet();
    }

    /**
     * ENV_VAR_SET_ID is read as a string and wrapped as a UUID-style ID, while
     * LAST_MODIFIED_BY_USER_ID is read as a BigDecimal and wrapped as a numeric user ID.
     */
    protected void readRow(EnvironmentVariableSet po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setEnvVarSetId(ID.get((POType.WithUUID) POType.EnvironmentVariableSet, rs.getString(COLUMN_ENV_VAR_SET_ID)));
        po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * The ifs are not chained with else, but the constant names all differ, so at most one binding
     * runs; a name that matches none binds nothing. DESCRIPTION goes through setObject with
     * Types.CLOB rather than setString.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        if (COLUMN_ENV_VAR_SET_ID.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_NAME.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_DESCRIPTION.equals(colName))
            ps.setObject(index, value, Types.CLOB);
        if (COLUMN_GUID.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_VERSION_ID.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_LAST_MODIFIED.equals(colName))
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            ps.setString(index, (java.lang.String) value);
    }

    /**
     * Returns a java.sql.Types code for the column, or -1 when the name matches no constant.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_ENV_VAR_SET_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_NAME.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName))
            return Types.CLOB;
        if (COLUMN_GUID.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return Types.CHAR;
        // unknown column
        return -1;
    }

    /**
     * Position matters: the five names here line up one to one with the five values from
     * addColumnValues. ENV_VAR_SET_ID and VERSION_ID are not added here.
     */
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    /**
     * Each value sits at the same index as its name in addColumnNames; for example, index 4 is
     * LAST_MODIFIED_BY_USER_ID, turned from an ID into its database value by ID.getDBValue.
     */
    protected void addColumnValues(EnvironmentVariableSet po, List<Object> values) throws AlraNoException {
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    /**
     * Post-processing completed on each object as it is loaded from the database.
     */
    public void postLoad(List<EnvironmentVariableSet> pos) throws AlraNoException {
        // First build map of ID to EnvironmentVariableSet po
        Map<ID<POType.EnvironmentVariableSet>, EnvironmentVariableSet> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());


        // Query for children
        // Iterate over each batch of pos
        Iterator<List<ID<POType.EnvironmentVariableSet>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        // Batches come from the map's key set, so a set that appears twice in pos is queried only
        // once; 250 sets give child queries of 100, 100 and 50 IDs.
        while (chunks.hasNext()) {
            List<ID<POType.EnvironmentVariableSet>> poIdChunk = chunks.next();
            // Query for environmentVariablelist of children associated with that batch
            List<EnvironmentVariable> children = environmentVariableDAO.find(
                    Collections.singletonMap("ENV_VAR_SET_ID", poIdChunk));
            // set children on each parent
            for (EnvironmentVariable child : children) {
                // Each child returned for the batch is routed to its parent through the ID map
                // built above.
                EnvironmentVariableSet po = posById.get(child.getParentId());
                po.addEnvironmentVariable(child);
            }
        }
    }

    /**
     * Remove by id includes removal of all child objects.
     */
    public void removePOs(List<ID<POType.EnvironmentVariableSet>> ids) throws AlraNoException {
        // Iterate over each batch
        Iterator<List<ID<POType.EnvironmentVariableSet>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        // Children are deleted 100 parent IDs at a time, all before super.removePOs deletes the
        // sets.
        while (chunks.hasNext()) {
            List<ID<POType.EnvironmentVariableSet>> chunk = chunks.next();
            environmentVariableDAO.removeByQuery(
                    Collections.singletonMap("ENV_VAR_SET_ID", chunk));
        }
        // now call super behavior.
        super.removePOs(ids);
    }

    /**
     * Remove by query includes removal of all child objects.
     */
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
        // Find the IDs of the EnvironmentVariableSets being removed
        List<ID<POType.EnvironmentVariableSet>> ids = findIds(whereMap, extraConstraints);
        // Now remove EnvironmentVariableSets by ID
        removePOs(ids);
    }

    /**
     * No extra work; the base class pre-save runs unchanged.
     */
    protected void preSave(ID<POType.User> userId, Collection<EnvironmentVariableSet> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    /**
     * Saves the sets, then saves their modified and removed environment variables and merges
     * the child results into the parent results.
     */
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp,
            Collection<EnvironmentVariableSet> pos, List<Map> results,
            Map<AbstractPO, ID> rootIds) throws AlraNoException
    {
        // The sets are saved by the base class before any child is collected; rootIds.get(po)
        // below then supplies the root ID entry recorded for each child.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

        // Collect modified and removed environment variables of each set.
        Map<ID<POType.EnvironmentVariable>, EnvironmentVariable> environmentVariables = new LinkedHashMap<ID<POType.EnvironmentVariable>, EnvironmentVariable>();
        // Keyed by child object, this map is passed to the child DAO save along with the children.
        Map<AbstractPO, ID> environmentVariableRootIds = CollectionsFactory.newHashMap();
        // Holds one parent result map per collected child, appended in the same order that
        // children enter the LinkedHashMap, so it can be paired with the child results later.
        List<Map> environmentVariableResults = CollectionsFactory.newArrayList();
        // Pairs each set with the results map at the same position, so pos and results must come
        // in matching order.
        for (Pair<EnvironmentVariableSet, Map> pair : Combine.combineIterables(pos, results)) {
            EnvironmentVariableSet po = pair.getFirst();
            Map result = pair.getSecond();
            List<EnvironmentVariable> environmentVariableList = po.getEnvironmentVariables();
            if (environmentVariableList != null) {
                for (EnvironmentVariable child : environmentVariableList) {
                    // Only children flagged as locally modified are saved; unchanged children are
                    // skipped.
                    if (child.isLocallyModified()) {
                        environmentVariableRootIds.put(child, rootIds.get(po));
                        environmentVariables.put(child.getId(), child);
                        // Save the result with the POs so that the IDs will be in the results map!
                        environmentVariableResults.add(result);
                    }
                }
            }
            // Removed children reuse the same list variable; they are saved too, so the deletion
            // reaches the database.
            environmentVariableList = po.getRemovedEnvironmentVariables();
            if (environmentVariableList != null) {
                for (EnvironmentVariable child : environmentVariableList) {
                    // if the object was also modified, it was already collected above, so don't save it here again
                    if (!environmentVariables.containsKey(child.getId())) {
                        // mark the child as removed so that it will be removed from the db
                        child.setRecordStateRecursively(2);
                        environmentVariables.put(child.getId(), child);
                        environmentVariableResults.add(result);
                    }
                }
            }
        }
        // The child DAO is called only when at least one variable was collected, and then once for
        // all the sets together.
        if (!environmentVariables.isEmpty()) {
            // The children are passed in LinkedHashMap insertion order, which is the order their
            // parent result maps were appended.
            List<Map> childResults = environmentVariableDAO.save(userId, saveTimestamp,
                    CollectionsFactory.<EnvironmentVariable>newArrayList(environmentVariables.values()),
                    environmentVariableRootIds);
            // Combine the generated IDs into the results collection
            for (Pair<Map, Map> pair : Combine.combineIterables(environmentVariableResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }

    public String getPOName() {
        // The display name is a localized message looked up by key, not a literal.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.EnvironmentVariableSetDAO.po_name");
    }

    public BigDecimal getVersionNumber(ID<POType.EnvironmentVariableSet> poId) throws AlraNoException {
        // The version comes from the snapshot context bound to the current thread, not from the
        // set's own row.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(poId);

        // If the snapshot has no version summary for this ID, the method returns null without
        // querying.
        if (snapshot != null) {
            String versionId = snapshot.getVersionId().toString();
            // The version ID is bound as a parameter; only the table name is concatenated into the
            // SQL text.
            return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
        }
        else
            return null;
    }

    public ID<POType.EnvironmentVariableSet> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Reads the name straight from the object given, with no database access.
     */
    public String getName(EnvironmentVariableSet envVarSet) throws AlraNoException {
        return envVarSet.getName();
    }
}
