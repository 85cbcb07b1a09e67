/*
 * Persists BPD event objects as rows of LSW_BPD_EVENT and cascades their parameter mapping
 * children through the injected ParameterMappingDAO. The VersionedRootPODAO base drives the
 * generic flow. It calls readRow to fill a new object from a row, and addColumnNames,
 * addColumnValues, setStatementValue and getColumnType to build and bind insert or update
 * statements. postLoad attaches loaded children to their parents, removePOs deletes children
 * before the events, and saveInternal saves changed or removed children right after the parent
 * rows. The UCA reference column is resolved through the calling thread's snapshot context, so
 * reads and writes need that context set up.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.BPDEventPO;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;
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

/**
 * Auto Generated Abstract DAO for class com.alvilin.client.persistence.BPDEventPO
 * that maps the properties to a database table.
 */
public abstract class BPDEventPODAOAutoGen extends VersionedRootPODAO<POType.BpdEvent, BPDEventPO> {

    // constants for columns names in the database
    public static final String COLUMN_BPD_EVENT_ID = "BPD_EVENT_ID";
    public static final String COLUMN_UCA_REF = "UCA_REF";
    public static final String COLUMN_UCA_ID = "UCA_ID";
    public static final String COLUMN_BPD_ID = "BPD_ID";
    public static final String COLUMN_BPD_FLOW_OBJECT_ID = "BPD_FLOW_OBJECT_ID";
    public static final String COLUMN_BPD_OBJECT_ID = "BPD_OBJECT_ID";
    public static final String COLUMN_EVENT_TYPE = "EVENT_TYPE";
    public static final String COLUMN_CORRELATION_PARAMETER_ID = "CORRELATION_PARAMETER_ID";
    public static final String COLUMN_DURABLE_SUBSCRIPTION = "DURABLE_SUBSCRIPTION";
    /**
     * VERSION_ID has a binding and a type below, but it is not in addColumnNames and
     * addColumnValues supplies no value for it.
     */
    public static final String COLUMN_VERSION_ID = "VERSION_ID";

    /**
     * DAO for parameterMappings
     */
    private final ParameterMappingDAO parameterMappingDAO;


    /**
     * Looks up the JDBC template and the parameter mapping DAO in the global Registry, so both
     * must be registered before this no-argument constructor runs.
     */
    public BPDEventPODAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE), Registry.getInstance().getObject(PsRegistryConstants.DAO_PARAMETER_MAPPING));
    }

    // constructor
    public BPDEventPODAOAutoGen(SimpleJdbcTemplate jdbc, ParameterMappingDAO parameterMappingDAO) {
        super(jdbc);
        this.parameterMappingDAO = parameterMappingDAO;
    }

    // the PO type associated with the DAO.
    public POType.BpdEvent getPOType() {
        return POType.BpdEvent;
    }

    // name of the corresponding table
    protected String getTableName() {
        return "LSW_BPD_EVENT";
    }

    // name of the column which holds the ID of the corresponding POs
    protected String getIdColumnName() {
        return "BPD_EVENT_ID";
    }

    // creates an instance of the PO associated with the DAO which can contain a new row
    protected BPDEventPO createNewPOInstance() {
        return new BPDEventPO();
    }

    // reads the properties from the result set.
    protected void readRow(BPDEventPO ps, ResultSet rs) throws SQLException, AlraNoException {
        ps.setBpdFlowObjectId(rs.getString("BPD_FLOW_OBJECT_ID"));
        ps.setBpdObjectId(rs.getString("BPD_OBJECT_ID"));
        // EVENT_TYPE is read through QueryUtil as an Integer and written back as a DECIMAL in
        // setStatementValue.
        ps.setEventType(QueryUtil.extractInteger(rs, "EVENT_TYPE"));
        // Each CHAR id column is wrapped into a typed ID so its owning PO type travels with the
        // value.
        ps.setBpdEventId(ID.get(POType.BpdEvent, rs.getString("BPD_EVENT_ID")));
        ps.setUcaId(ID.get(POType.UCA, rs.getString("UCA_ID")));
        ps.setBpdId(ID.get(POType.BPD, rs.getString("BPD_ID")));
        ps.setCorrelationParameterId(ID.get(POType.ProcessParameter, rs.getString("CORRELATION_PARAMETER_ID")));
        // UCA_REF holds a UUID that is turned into a reference through the thread's snapshot
        // context; on write, addColumnValues converts it back through the mutable snapshot context
        // instead.
        ps.setUcaRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.UCA, TWUUID.fromString(rs.getString("UCA_REF"))));
        // The one-character DURABLE_SUBSCRIPTION flag is mapped to a Boolean by DAOHelper, and
        // booleanToChar reverses it on save.
        ps.setDurableSubscription(DAOHelper.charToBoolean(rs.getString("DURABLE_SUBSCRIPTION")));
    }

    // sets the properties in the insert or update statement.
    protected void setStatementValue(PreparedStatement ps, Object result, String colName, int index) throws SQLException {
        // Column names are distinct, so at most one branch binds the value; a name not listed here
        // binds nothing and leaves the parameter unset.
        if ("BPD_EVENT_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("UCA_REF".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("UCA_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("BPD_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("BPD_FLOW_OBJECT_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("BPD_OBJECT_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("EVENT_TYPE".equals(colName)) {
            ps.setObject(index, result, Types.DECIMAL);
        }
        if ("CORRELATION_PARAMETER_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("DURABLE_SUBSCRIPTION".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("VERSION_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
    }

    protected int getColumnType(String columnName) {
        if ("BPD_EVENT_ID".equals(columnName)) {
            return Types.CHAR;
        }
        if ("UCA_REF".equals(columnName)) {
            return Types.CHAR;
        }
        if ("UCA_ID".equals(columnName)) {
            return Types.CHAR;
        }
        if ("BPD_ID".equals(columnName)) {
            return Types.CHAR;
        }
        if ("BPD_FLOW_OBJECT_ID".equals(columnName)) {
            return Types.VARCHAR;
        }
        if ("BPD_OBJECT_ID".equals(columnName)) {
            return Types.VARCHAR;
        }
        if ("EVENT_TYPE".equals(columnName)) {
            return Types.DECIMAL;
        }
        if ("CORRELATION_PARAMETER_ID".equals(columnName)) {
            return Types.CHAR;
        }
        if ("DURABLE_SUBSCRIPTION".equals(columnName)) {
            return Types.CHAR;
        }
        if ("VERSION_ID".equals(columnName)) {
            return Types.CHAR;
        }
        // -1 is the answer for any column that is not part of this table.
        return -1;
    }

    // add the list of column into the column names for inserting the row.
    protected void addColumnNames(List<String> list) {
        // The order here must match addColumnValues exactly, since the nth name pairs with the nth
        // value; the id column and VERSION_ID are not listed.
        list.add("BPD_FLOW_OBJECT_ID");
        list.add("BPD_OBJECT_ID");
        list.add("EVENT_TYPE");
        list.add("UCA_ID");
        list.add("BPD_ID");
        list.add("CORRELATION_PARAMETER_ID");
        list.add("UCA_REF");
        list.add("DURABLE_SUBSCRIPTION");
    }

    // adds the values for the corresponding column names.
    protected void addColumnValues(BPDEventPO ps, List<Object> list) throws AlraNoException {
        list.add(ps.getBpdFlowObjectId());
        list.add(ps.getBpdObjectId());
        list.add(ps.getEventType());
        // ID.getDBValue turns each typed ID back into the string form that readRow wraps with
        // ID.get.
        list.add(ID.getDBValue(ps.getUcaId()));
        list.add(ID.getDBValue(ps.getBpdId()));
        list.add(ID.getDBValue(ps.getCorrelationParameterId()));
        list.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(ps.getUcaRef()));
        list.add(DAOHelper.booleanToChar(ps.getDurableSubscription()));
    }

    public void postLoad(List<BPDEventPO> pos) throws AlraNoException {
        // Indexing the events by ID lets each child be routed to its parent with one map lookup.
        Map<ID<POType.BpdEvent>, BPDEventPO> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());

        // Parent ids are queried in chunks of at most 100; for example, 250 loaded events produce
        // three queries with 100, 100 and 50 ids.
        Iterator<List<ID<POType.BpdEvent>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.BpdEvent>> poIdChunk = chunks.next();
            List<ParameterMapping> children = parameterMappingDAO.find(Collections.singletonMap("PARENT_ID", (Object) poIdChunk));

            for (ParameterMapping child : children) {
                ID<POType.ParameterMappingParent> parameterMappingParentId = child.getParentId();
                // A child's parent ID is typed as a generic parameter mapping parent, so it is
                // rebuilt from its UUID as a BPD event ID to match the map keys.
                ID<POType.BpdEvent> parentId = ID.get(POType.BpdEvent, ID.getUUID(parameterMappingParentId));
                BPDEventPO po = posById.get(parentId);
                po.addParameterMapping(child);
            }
        }
    }

    public void removePOs(List<ID<POType.BpdEvent>> poIds) throws AlraNoException {
        // Children are removed first, in chunks of 100 parent ids, and only then are the event
        // rows removed through the base class.
        Iterator<List<ID<POType.BpdEvent>>> chunks = BatchListIterator.wrapIterator(poIds.iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.BpdEvent>> chunk = chunks.next();
            parameterMappingDAO.removeByQuery(Collections.singletonMap("PARENT_ID", (Object) chunk));
        }
        super.removePOs(poIds);
    }

    public void removeByQuery(Map<String, ?> whereMap, String... moreWhere) throws AlraNoException {
        // Resolving the matching ids first routes the delete through removePOs, so parameter
        // mappings are removed along with the events.
        removePOs(findIds(whereMap, moreWhere));
    }

    protected void preSave(ID<POType.User> userId, Collection<BPDEventPO> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    protected void saveInternal(ID<POType.User> userId, Timestamp now, Collection<BPDEventPO> pos, List<Map> results,
            Map<AbstractPO, ID> rootPoToRootPoIdMap) throws AlraNoException {
        // Parent rows are saved before any child is gathered; rootPoToRootPoIdMap then supplies
        // the root id each event's children are saved under.
        super.saveInternal(userId, now, pos, results, rootPoToRootPoIdMap);

        // Keyed by child ID and kept in insertion order, so the values passed to save stay in step
        // with parameterMappingResults.
        Map<ID<POType.ParameterMapping>, ParameterMapping> parameterMappings = new LinkedHashMap<ID<POType.ParameterMapping>, ParameterMapping>();
        Map<AbstractPO, ID> parameterMappingRootIds = CollectionsFactory.newHashMap();
        List<Map> parameterMappingResults = CollectionsFactory.newArrayList();

        // Pairs each event with its result map by position, which requires results to be in the
        // same order as pos.
        for (Pair<BPDEventPO, Map> pair : Combine.combineIterables(pos, results)) {
            BPDEventPO po = pair.getFirst();
            Map result = pair.getSecond();

            // handle updates and inserts first; removed records with the same id are skipped below
            List<ParameterMapping> loop_parameterMappings = po.getParameterMappings();
            if (loop_parameterMappings != null) {
                for (ParameterMapping child : loop_parameterMappings) {
                    if (child.isLocallyModified()) {
                        // Each modified child records its parent's root id and the parent's result
                        // map, one entry per child.
                        parameterMappingRootIds.put(child, rootPoToRootPoIdMap.get(po));
                        parameterMappings.put(child.getId(), child);
                        parameterMappingResults.add(result);
                    }
                }
            }

            // handle the removed records 
            loop_parameterMappings = po.getRemovedParameterMappings();
            if (loop_parameterMappings != null) {
                for (ParameterMapping child : loop_parameterMappings) {
                    // ignore removed records for ids already inserted or updated above
                    if (!parameterMappings.containsKey(child.getId())) {
                        // 2 marks the record as deleted
                        child.setRecordStateRecursively(2);
                        parameterMappings.put(child.getId(), child);
                        parameterMappingResults.add(result); // keeps the parent results aligned with the children
                    }
                }
            }
        }

        // cascade saving the children
        if (!parameterMappings.isEmpty()) {
            // All children of all events go into a single save call, which is skipped entirely
            // when no child changed or was removed.
            List<Map> childResults = parameterMappingDAO.save(userId, now, CollectionsFactory.newArrayList(parameterMappings.values()), parameterMappingRootIds);
            // Child results come back in the order given, so the nth child result is merged into
            // the result map of the event owning the nth child; for an event with two changed
            // children, both results land in its map and later keys overwrite earlier ones.
            for (Pair<Map, Map> pair : Combine.combineIterables(parameterMappingResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }

    public String getPOName() {
        // The display name is read from the message cache under a fixed key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.BPDEventPODAO.po_name");
    }

    // gets the version number of this object in the thread's snapshot
    public BigDecimal getVersionNumber(ID<POType.BpdEvent> id) throws AlraNoException {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        // With no version summary for this id in the thread's snapshot, there is no version row to
        // read.
        if (snapshot == null) {
            return null;
        }

        String versionId = snapshot.getVersionId().toString();
        // The summary's version id selects the row, and its version column is returned as a
        // BigDecimal.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    public ID<POType.BpdEvent> getIdByName(String value) throws AlraNoException {
        // Returns null for any name, and getName below returns null for any event, so this type
        // offers no name-to-id mapping.
        return null;
    }

    public String getName(BPDEventPO value) throws AlraNoException {
        return null;
    }
}
