/*
 * Maps switches to LSW_SWITCH rows and treats each switch's conditions as children handled through
 * the condition DAO. On load, the switch columns are filled first, and then postLoad attaches
 * conditions fetched in batches and ordered by SEQ. On save, the base class writes the switches,
 * then their changed and removed conditions go to the condition DAO in one call and each child's
 * result is merged into its parent's result map. Removal deletes the conditions of each batch of
 * switch ids before the switch rows, and removeByQuery goes through the same path.
 */
package com.alvilin.component.twswitch.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.twswitch.dao.TWSwitchConditionDAO;
import com.alvilin.component.twswitch.persistence.TWSwitch;
import com.alvilin.component.twswitch.persistence.TWSwitchCondition;
import com.alvilin.core.Registry;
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

public abstract class TWSwitchDAOAutoGen
    extends VersionedPODAO<POType.Component.Switch, TWSwitch>
{
    public static final String COLUMN_SWITCH_ID = "SWITCH_ID";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    /**
     * Condition DAO used for every child read, save and delete; set once in the constructor.
     */
    private final TWSwitchConditionDAO tWSwitchConditionDAO;

    public TWSwitchDAOAutoGen()
    {
        // Both dependencies come from the global Registry, so it must hold the JDBC template and
        // the condition DAO before this constructor runs.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE), Registry.getInstance().getObject(PsRegistryConstants.DAO_SWITCH_CONDITION));
    }

    public TWSwitchDAOAutoGen(SimpleJdbcTemplate jdbc, TWSwitchConditionDAO tWSwitchConditionDAO)
    {
        super(jdbc);
        this.tWSwitchConditionDAO = tWSwitchConditionDAO;
    }

    @Override
    public POType.Component.Switch getPOType()
    {
        return POType.Component.Switch;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_SWITCH";
    }

    @Override
    protected String getIdColumnName()
    {
        return COLUMN_SWITCH_ID;
    }

    @Override
    protected TWSwitch createNewPOInstance()
    {
        return new TWSwitch();
    }

    @Override
    protected void readRow(TWSwitch po, ResultSet rs)
        throws SQLException, AlraNoException
    {
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Switch ids are stored as strings; the last-modifying user id is read as a BigDecimal
        // before being wrapped.
        po.setSwitchId(ID.get(POType.Component.Switch, rs.getString(COLUMN_SWITCH_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
        throws SQLException
    {
        // Separate ifs: an unlisted column name binds nothing, and each value must already be in
        // the type its branch casts to.
        if (COLUMN_SWITCH_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp) value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
    }

    @Override
    protected int getColumnType(String colName)
    {
        if (COLUMN_SWITCH_ID.equals(colName)) {
            return Types.CHAR;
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
        // Names not listed above yield -1.
        return -1;
    }

    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        // Matched by position with addColumnValues, so both must list the same three columns in
        // the same order; the id and VERSION_ID columns are not included.
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    @Override
    protected void addColumnValues(TWSwitch po, List<Object> values)
        throws AlraNoException
    {
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    @Override
    public void postLoad(List<TWSwitch> pos)
        throws AlraNoException
    {
        // Indexing the loaded switches by id lets each fetched condition be attached to its parent
        // without a search.
        final Map<ID<POType.Component.Switch>, TWSwitch> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Component.Switch> getPoToIdFunction());
        // The ids are grouped with a batch size of 100, so conditions are fetched with one query
        // per batch rather than one per switch.
        Iterator<List<ID<POType.Component.Switch>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.Component.Switch>> poIdChunk = chunks.next();
            // The where map selects conditions whose SWITCH_ID is in the batch, and the results
            // are ordered by SEQ, so each switch receives its conditions in SEQ order.
            List<TWSwitchCondition> children = tWSwitchConditionDAO.findOrdered(Collections.singletonMap(TWSwitchConditionDAO.COLUMN_SWITCH_ID, poIdChunk), Collections.singletonList(TWSwitchConditionDAO.COLUMN_SEQ));
            for (TWSwitchCondition child: children) {
                // The child's parent id picks its switch from the index.
                TWSwitch po = posById.get(child.getParentId());
                po.addSwitchCondition(child);
            }
        }
    }

    @Override
    public void removePOs(List<ID<POType.Component.Switch>> ids)
        throws AlraNoException
    {
        // The conditions of each batch of switch ids are removed before super.removePOs deletes
        // the switch rows themselves.
        Iterator<List<ID<POType.Component.Switch>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.Component.Switch>> chunk = chunks.next();
            tWSwitchConditionDAO.removeByQuery(Collections.singletonMap(TWSwitchConditionDAO.COLUMN_SWITCH_ID, chunk));
        }
        super.removePOs(ids);
    }

    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints)
        throws AlraNoException
    {
        // Resolves the matching ids first and delegates to removePOs, so a query-based delete also
        // removes the conditions of every matched switch.
        removePOs(findIds(whereMap, extraConstraints));
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWSwitch> pos, List<Map> results)
        throws AlraNoException
    {
        // Only delegates to the base preSave; unlike the condition DAO, nothing is copied onto the
        // switches here.
        super.preSave(userId, pos, results);
    }

    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TWSwitch> pos, List<Map> results, Map<AbstractPO, ID> rootIds)
        throws AlraNoException
    {
        // The base class saves the switches themselves first; their conditions follow.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
        // Conditions to save, keyed by id; the LinkedHashMap keeps values() in insertion order,
        // matching switchConditionResults, which holds the parent's result map once per collected
        // condition.
        Map<ID<POType.Component.SwitchCondition>, TWSwitchCondition> switchConditions = new LinkedHashMap<ID<POType.Component.SwitchCondition>, TWSwitchCondition>();
        Map<AbstractPO, ID> switchConditionRootIds = CollectionsFactory.newHashMap();
        List<Map> switchConditionResults = CollectionsFactory.newArrayList();
        // pos and results are walked in parallel, so results must hold one map per switch in the
        // same order as pos.
        for (Pair<TWSwitch, Map> pair: Combine.combineIterables(pos, results)) {
            TWSwitch po = pair.getFirst();
            Map result = pair.getSecond();
            List<TWSwitchCondition> loop_switchConditions = po.getSwitchConditions();
            if (loop_switchConditions!= null) {
                for (TWSwitchCondition child: loop_switchConditions) {
                    // Only conditions with local changes are saved; each is tied to its switch's
                    // root id and to the switch's result map.
                    if (child.isLocallyModified()) {
                        switchConditionRootIds.put(child, rootIds.get(po));
                        switchConditions.put(child.getId(), child);
                        switchConditionResults.add(result);
                    }
                }
            }
            loop_switchConditions = po.getRemovedSwitchConditions();
            if (loop_switchConditions!= null) {
                for (TWSwitchCondition child: loop_switchConditions) {
                    // A removed condition already collected under the same id is not added again;
                    // the rest get record state 2 through setRecordStateRecursively before joining
                    // the save.
                    if (!switchConditions.containsKey(child.getId())) {
                        child.setRecordStateRecursively(2);
                        switchConditions.put(child.getId(), child);
                        switchConditionResults.add(result);
                    }
                }
            }
        }
        // When no condition was changed or removed, the condition DAO is not called at all.
        if (!switchConditions.isEmpty()) {
            // The child save results come back in the same order as switchConditions.values(),
            // which keeps insertion order, so each one is merged into the right parent result.
            List<Map> childResults = tWSwitchConditionDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(switchConditions.values()), switchConditionRootIds);
            for (Pair<Map, Map> pair: Combine.combineIterables(switchConditionResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }

    @Override
    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWSwitchDAO.po_name" );
    }

    public BigDecimal getVersionNumber(ID<POType.Component.Switch> id)
        throws AlraNoException
    {
        // Same two-step lookup as for conditions: the thread snapshot gives this switch's version
        // id, and a missing summary yields null without a query.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // queryForObject expects exactly one row for the version id; zero or several rows raise a
        // Spring data-access exception.
        return jdbc.queryForObject("select version from "+ getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * getIdByName and getName return null for every argument here.
     */
    @Override
    public ID<POType.Component.Switch> getIdByName(String name)
        throws AlraNoException
    {
        return null;
    }

    @Override
    public String getName(TWSwitch po)
        throws AlraNoException
    {
        return null;
    }
}
