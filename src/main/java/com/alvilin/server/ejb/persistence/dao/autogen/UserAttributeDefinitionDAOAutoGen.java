/*
 * Persists UserAttributeDefinition objects in table LSW_USER_ATTRIBUTE_DEF and manages their child
 * UserAttributeDefValue rows through an injected value DAO. On load, postLoad fetches the children
 * in batches of 100 parent ids, ordered by SEQ, and attaches each child to its parent. On save,
 * saveInternal writes the parents first, then sends every modified or removed child to the value
 * DAO in one call and merges each child's result into its parent's result map. Removal deletes the
 * children before the parents. The CLASS_REF column is resolved through the thread's snapshot
 * context when read and converted back through the thread's mutable snapshot context when written.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.UserAttributeDefValue;
import com.alvilin.client.persistence.UserAttributeDefinition;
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
import com.alvilin.server.ejb.persistence.dao.UserAttributeDefValueDAO;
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

public abstract class UserAttributeDefinitionDAOAutoGen extends VersionedRootPODAO<POType.UserAttributeDefinition, UserAttributeDefinition> {

    public static final String COLUMN_USER_ATTRIBUTE_ID = "USER_ATTRIBUTE_ID";

    public static final String COLUMN_CLASS_REF = "CLASS_REF";

    public static final String COLUMN_STORAGE_PROVIDER = "STORAGE_PROVIDER";

    public static final String COLUMN_STORAGE_PROVIDER_ATTRIBUTE = "STORAGE_PROVIDER_ATTRIBUTE";

    public static final String COLUMN_STORAGE_SOURCE = "STORAGE_SOURCE";

    public static final String COLUMN_STORAGE_SERVICE = "STORAGE_SERVICE";

    public static final String COLUMN_VALUES_SOURCE = "VALUES_SOURCE";

    public static final String COLUMN_VALUES_SERVICE = "VALUES_SERVICE";

    public static final String COLUMN_NAME = "NAME";

    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

    public static final String COLUMN_GUID = "GUID";

    public static final String COLUMN_VERSION_ID = "VERSION_ID";

    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * The child DAO used by postLoad, removePOs and saveInternal to read, delete and save value
     * rows.
     */
    private final UserAttributeDefValueDAO userAttributeDefValueDAO;

    public UserAttributeDefinitionDAOAutoGen() {
        // The no-argument form takes both the JDBC template and the value DAO from the global
        // registry.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
                Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_ATTRIBUTE_DEF_VALUE));
    }

    public UserAttributeDefinitionDAOAutoGen(SimpleJdbcTemplate jdbc, UserAttributeDefValueDAO userAttributeDefValueDAO) {
        super(jdbc);
        this.userAttributeDefValueDAO = userAttributeDefValueDAO;
    }

    @Override
    public POType.UserAttributeDefinition getPOType() {
        return POType.UserAttributeDefinition;
    }

    @Override
    protected String getTableName() {
        return "LSW_USER_ATTRIBUTE_DEF";
    }

    @Override
    protected String getIdColumnName() {
        return "USER_ATTRIBUTE_ID";
    }

    @Override
    protected UserAttributeDefinition createNewPOInstance() {
        return new UserAttributeDefinition();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void readRow(UserAttributeDefinition po, ResultSet rs) throws SQLException, AlraNoException {
        // Storage and values source, provider and service columns are numeric and are read as
        // BigDecimal.
        po.setStorageProvider(rs.getBigDecimal(COLUMN_STORAGE_PROVIDER));
        po.setStorageProviderAttribute(rs.getString(COLUMN_STORAGE_PROVIDER_ATTRIBUTE));
        po.setStorageSource(rs.getBigDecimal(COLUMN_STORAGE_SOURCE));
        po.setStorageService(rs.getBigDecimal(COLUMN_STORAGE_SERVICE));
        po.setValuesSource(rs.getBigDecimal(COLUMN_VALUES_SOURCE));
        po.setValuesService(rs.getBigDecimal(COLUMN_VALUES_SERVICE));
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setUserAttributeId(ID.get(POType.UserAttributeDefinition,rs.getString(COLUMN_USER_ATTRIBUTE_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User,rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // CLASS_REF is stored as a string, parsed with TWUUID.fromString and turned into a class
        // reference by the snapshot context. That context belongs to the current thread, so a row
        // can only be read while one is bound.
        po.setClassRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWClass, TWUUID.fromString(rs.getString(COLUMN_CLASS_REF))));
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        // The ifs are independent, but the names are distinct, so at most one binds. Any unlisted
        // name leaves the index unbound.
        if (COLUMN_USER_ATTRIBUTE_ID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_CLASS_REF.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_STORAGE_PROVIDER.equals(colName)) {
            // The five numeric columns are bound with setObject as DECIMAL so a BigDecimal value
            // is passed through unchanged.
            ps.setObject(index,value,Types.DECIMAL);
        }
        if (COLUMN_STORAGE_PROVIDER_ATTRIBUTE.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_STORAGE_SOURCE.equals(colName)) {
            ps.setObject(index,value,Types.DECIMAL);
        }
        if (COLUMN_STORAGE_SERVICE.equals(colName)) {
            ps.setObject(index,value,Types.DECIMAL);
        }
        if (COLUMN_VALUES_SOURCE.equals(colName)) {
            ps.setObject(index,value,Types.DECIMAL);
        }
        if (COLUMN_VALUES_SERVICE.equals(colName)) {
            ps.setObject(index,value,Types.DECIMAL);
        }
        if (COLUMN_NAME.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index,(Timestamp)value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index,(String)value);
        }
    }

    /**
     * Returns -1 for a name not listed. CLASS_REF and the id columns are typed CHAR, the text
     * columns and VERSION_ID are VARCHAR, and the storage and values codes are DECIMAL.
     */
    @Override
    protected int getColumnType(String colName) {
        if (COLUMN_USER_ATTRIBUTE_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_CLASS_REF.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_STORAGE_PROVIDER.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_STORAGE_PROVIDER_ATTRIBUTE.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_STORAGE_SOURCE.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_STORAGE_SERVICE.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_VALUES_SOURCE.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_VALUES_SERVICE.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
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
        // USER_ATTRIBUTE_ID and VERSION_ID are not listed. Each name pairs by index with the value
        // added at the same position in addColumnValues, so CLASS_REF must stay last in both
        // lists.
        columnNames.add(COLUMN_STORAGE_PROVIDER);
        columnNames.add(COLUMN_STORAGE_PROVIDER_ATTRIBUTE);
        columnNames.add(COLUMN_STORAGE_SOURCE);
        columnNames.add(COLUMN_STORAGE_SERVICE);
        columnNames.add(COLUMN_VALUES_SOURCE);
        columnNames.add(COLUMN_VALUES_SERVICE);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_CLASS_REF);
    }

    @Override
    protected void addColumnValues(UserAttributeDefinition po, List<Object> values) throws AlraNoException {
        values.add(po.getStorageProvider());
        values.add(po.getStorageProviderAttribute());
        values.add(po.getStorageSource());
        values.add(po.getStorageService());
        values.add(po.getValuesSource());
        values.add(po.getValuesService());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // The class reference is converted through the mutable snapshot context of the current
        // thread, not the read-only one that readRow uses.
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getClassRef()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postLoad(List<UserAttributeDefinition> pos) throws AlraNoException {
        // Indexes the loaded definitions by id so that children can be matched to their parents in
        // constant time.
        Map<ID<POType.UserAttributeDefinition>, UserAttributeDefinition> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.UserAttributeDefinition>getPoToIdFunction());
        // load children for batches of 100 parent ids at a time
        Iterator<List<ID<POType.UserAttributeDefinition>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(),
                100);
        // Example: 250 definitions give chunks of 100, 100 and 50, which means three child
        // queries. All children of one parent arrive in the same chunk.
        while (chunks.hasNext()) {
            List<ID<POType.UserAttributeDefinition>> poIdChunk = chunks.next();
            // Selects the value rows whose USER_ATTRIBUTE_DEF_ID is among the chunk's ids, sorted
            // by SEQ. Because all of a parent's children come from one query, each parent receives
            // them in SEQ order.
            List<UserAttributeDefValue> children = userAttributeDefValueDAO.findOrdered(
                    Collections.singletonMap(UserAttributeDefValueDAOAutoGen.COLUMN_USER_ATTRIBUTE_DEF_ID, poIdChunk),
                    Collections.singletonList(UserAttributeDefValueDAOAutoGen.COLUMN_SEQ));
            for (UserAttributeDefValue child : children) {
                // Each child is matched through its parent id, so every returned row must belong
                // to a definition in posById.
                UserAttributeDefinition po = posById.get(child.getParentId());
                po.addUserAttributeDefValue(child);
            }
        }
    }

    /**
     * Deletes the value rows of the given definitions in batches of 100 ids, and then the
     * definitions themselves.
     */
    @Override
    public void removePOs(List<ID<POType.UserAttributeDefinition>> ids) throws AlraNoException {
        Iterator<List<ID<POType.UserAttributeDefinition>>> chunks = BatchListIterator.wrapIterator(ids.iterator(),
                100);
        while (chunks.hasNext()) {
            List<ID<POType.UserAttributeDefinition>> chunk = chunks.next();
            userAttributeDefValueDAO.removeByQuery(Collections.singletonMap(UserAttributeDefValueDAOAutoGen.COLUMN_USER_ATTRIBUTE_DEF_ID, chunk));
        }
        // The parents are removed only after all their children, so no value row is left pointing
        // at a removed definition.
        super.removePOs(ids);
    }

    /**
     * Resolves the matching ids first and then goes through removePOs, so the child values of
     * every matched definition are deleted along with it.
     */
    @Override
    public void removeByQuery(Map<String,?> whereMap, String... extraConstraints) throws AlraNoException {
        List<ID<POType.UserAttributeDefinition>> ids = findIds(whereMap, extraConstraints);
        removePOs(ids);
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<UserAttributeDefinition> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId,pos,results);
    }

    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<UserAttributeDefinition> pos, List<Map> results, Map<AbstractPO,ID> rootIds) throws AlraNoException {
        // The parent rows are saved first, and then their children are collected from the same pos
        // and results collections.
        super.saveInternal(userId,saveTimestamp,pos,results,rootIds);
        // The map is keyed by child id and keeps insertion order, so the child list passed to save
        // below lines up with userAttributeDefValueResults. A removed child whose id is already
        // present is not added a second time.
        Map<ID,UserAttributeDefValue> userAttributeDefValues = new LinkedHashMap<ID,UserAttributeDefValue>();
        Map<AbstractPO,ID> userAttributeDefValueRootIds = CollectionsFactory.newHashMap();
        List<Map> userAttributeDefValueResults = CollectionsFactory.newArrayList();
        // Pairs each definition with its result map by position, so pos and results must have the
        // same order and length.
        for (Pair<UserAttributeDefinition,Map> pair : Combine.combineIterables(pos,results)) {
            UserAttributeDefinition po = pair.getFirst();
            Map result = pair.getSecond();
            List<UserAttributeDefValue> loop_userAttributeDefValues = po.getUserAttributeDefValues();
            if (loop_userAttributeDefValues != null) {
                for (UserAttributeDefValue child : loop_userAttributeDefValues) {
                    // Children that were not changed locally are skipped and are not saved again.
                    if (child.isLocallyModified()) {
                        // A modified child is saved under its parent's root id. Removed children
                        // get no entry in this map.
                        userAttributeDefValueRootIds.put(child,rootIds.get(po));
                        userAttributeDefValues.put(child.getId(),child);
                        userAttributeDefValueResults.add(result);
                    }
                }
            }
            loop_userAttributeDefValues = po.getRemovedUserAttributeDefValues();
            if (loop_userAttributeDefValues != null) {
                for (UserAttributeDefValue child : loop_userAttributeDefValues) {
                    // A child that appears both as modified and as removed has already been
                    // collected above, so it is saved as modified and not deleted. Example: a
                    // definition with two modified values and one other removed value contributes
                    // three children and three copies of its result.
                    if (!userAttributeDefValues.containsKey(child.getId())) {
                        // mark removed children for deletion
                        child.setRecordStateRecursively(2);
                        userAttributeDefValues.put(child.getId(),child);
                        userAttributeDefValueResults.add(result);
                    }
                }
            }
        }
        // When no child changed, the value DAO is not called at all.
        if (!userAttributeDefValues.isEmpty()) {
            // Children are passed in the map's insertion order, as is the results list; pairing
            // them below assumes the child DAO's results line up with the results collected above.
            List<Map> childResults = userAttributeDefValueDAO.save(userId,saveTimestamp,CollectionsFactory.newArrayList(userAttributeDefValues.values()),userAttributeDefValueRootIds);
            for (Pair<Map,Map> pair : Combine.combineIterables(userAttributeDefValueResults,childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                // Each child's result entries are copied into its parent's result map. Example:
                // parents A and B with results [A, A, B] receive the first two child results into
                // A's map and the third into B's.
                parentResult.putAll(childResult);
            }
        }
    }

    @Override
    public String getPOName() {
     	return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.UserAttributeDefinitionDAO.po_name");
    }

    /**
     * Returns null when no version summary exists for the id in the thread's snapshot context;
     * otherwise it returns the VERSION of the row matching that summary's version id.
     */
    public BigDecimal getVersionNumber(ID<POType.UserAttributeDefinition> id) throws AlraNoException {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // Spring's queryForObject raises an exception unless exactly one row matches.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1), versionId);
    }

    @Override
    public ID<POType.UserAttributeDefinition> getIdByName(String name) throws AlraNoException {
        // Always returns null, so definitions are never resolved from a name here.
        return null;
    }

    @Override
    public String getName(UserAttributeDefinition po) throws AlraNoException {
        // The name used for a definition is its NAME column.
        return po.getName();
    }
}
