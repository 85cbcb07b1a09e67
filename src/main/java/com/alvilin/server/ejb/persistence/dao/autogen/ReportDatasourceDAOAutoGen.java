/*
 * Maps report datasource records to and from the LSW_REPORT_DATASOURCE table and keeps three kinds
 * of child link records (service, IC and layout links) in step with their parent. The
 * VersionedPODAO superclass drives row reading and writing through readRow, addColumnNames,
 * addColumnValues, setStatementValue and getColumnType, and the layout reference is translated
 * through the thread's snapshot context. After parents load, postLoad attaches children fetched in
 * batches from the three link DAOs. Removal deletes the children before the parents. Saving writes
 * the parents through the superclass, then passes modified and removed children to each link DAO
 * and merges the child results back into the parents' result maps.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceICLink;
import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
import com.alvilin.client.persistence.ReportDatasourceServiceLink;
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
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceICLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceLayoutLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceServiceLinkDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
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
 * Abstract versioned DAO for ReportDatasource whose column constants name the table columns used
 * by the row mapping methods below.
 */
public abstract class ReportDatasourceDAOAutoGen extends VersionedPODAO<POType.ReportDatasource, ReportDatasource> {
    public final static String COLUMN_REPORT_DATASOURCE_ID = "REPORT_DATASOURCE_ID";
    public final static String COLUMN_REPORT_ID = "REPORT_ID";
    public final static String COLUMN_LAYOUT_REF = "LAYOUT_REF";
    public final static String COLUMN_SCRIPT = "SCRIPT";
    public final static String COLUMN_NAME = "NAME";
    public final static String COLUMN_DESCRIPTION = "DESCRIPTION";
    public final static String COLUMN_GUID = "GUID";
    public final static String COLUMN_VERSION_ID = "VERSION_ID";
    public final static String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public final static String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Child DAOs used for loading (postLoad), deleting (removePOs) and saving (saveInternal) the
     * link rows keyed by REPORT_DATASOURCE_ID.
     */
    private final ReportDatasourceServiceLinkDAO reportDatasourceServiceLinkDAO;
    private final ReportDatasourceICLinkDAO reportDatasourceICLinkDAO;
    private final ReportDatasourceLayoutLinkDAO reportDatasourceLayoutLinkDAO;

    /**
     * No-argument form that looks up the JDBC template and the three link DAOs in the global
     * Registry, so those entries must be registered before this is constructed.
     */
    public ReportDatasourceDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
             Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_DATASOURCE_SERVICE_LINK),
             Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_DATASOURCE_IC_LINK),
             Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_DATASOURCE_LAYOUT_LINK));
    }

    /**
     * Takes its collaborators directly and hands the JDBC template to the superclass.
     */
    public ReportDatasourceDAOAutoGen(SimpleJdbcTemplate jdbcTemplate,
                                      ReportDatasourceServiceLinkDAO reportDatasourceServiceLinkDAO,
                                      ReportDatasourceICLinkDAO reportDatasourceICLinkDAO,
                                      ReportDatasourceLayoutLinkDAO reportDatasourceLayoutLinkDAO) {
        super(jdbcTemplate);
        this.reportDatasourceServiceLinkDAO = reportDatasourceServiceLinkDAO;
        this.reportDatasourceICLinkDAO = reportDatasourceICLinkDAO;
        this.reportDatasourceLayoutLinkDAO = reportDatasourceLayoutLinkDAO;
    }

    @Override
    public POType.ReportDatasource getPOType() {
        return POType.ReportDatasource;
    }

    @Override
    protected String getTableName() {
        return "LSW_REPORT_DATASOURCE";
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_REPORT_DATASOURCE_ID;
    }

    @Override
    protected ReportDatasource createNewPOInstance() {
        return new ReportDatasource();
    }

    /**
     * Fills an already created PO from the current result set row; ID columns are wrapped as typed
     * IDs, so the report ID becomes a Report ID and the last-modifier becomes a User ID.
     */
    @Override
    protected void readRow(ReportDatasource po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setReportDatasourceId(ID.get(POType.ReportDatasource, rs.getString(COLUMN_REPORT_DATASOURCE_ID)));
        po.setReportId(ID.get(POType.Report, rs.getString(COLUMN_REPORT_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The stored layout reference is parsed as a TWUUID and resolved through the calling
        // thread's snapshot context, so a snapshot context must be active on this thread when rows
        // are read.
        po.setLayoutRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Layout, TWUUID.fromString(rs.getString(COLUMN_LAYOUT_REF))));
        // SCRIPT is stored as bytes and turned back into a string here; addColumnValues does the
        // reverse conversion on write.
        po.setScript(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_SCRIPT)));
    }

    /**
     * Binds one value by column name; the names are distinct, so at most one branch matches, and
     * an unmatched column name binds nothing.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int argNum) throws SQLException {
        if (COLUMN_REPORT_DATASOURCE_ID.equals(colName)) {
            ps.setString(argNum, (String) value);
        }
        if (COLUMN_REPORT_ID.equals(colName)) {
            ps.setString(argNum, (String) value);
        }
        if (COLUMN_LAYOUT_REF.equals(colName)) {
            ps.setString(argNum, (String) value);
        }
        if (COLUMN_SCRIPT.equals(colName)) {
            // The script value is the byte array produced in addColumnValues and is bound through
            // QueryUtil instead of a plain setString.
            QueryUtil.setBytes(argNum, ps, (byte[]) value);
        }

        if (COLUMN_NAME.equals(colName)) {
            ps.setString(argNum, (String) value);
        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            ps.setString(argNum, (String) value);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(argNum, (String) value);
        }

        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(argNum, (String) value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(argNum, (Timestamp) value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(argNum, (String) value);
        }

    }

    /**
     * Reports the JDBC type for a column name, using the java.sql.Types constants; the superclass
     * can use this when it needs a type, for example to bind nulls.
     */
    @Override
    protected int getColumnType(String colName) {
        if (COLUMN_REPORT_DATASOURCE_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_REPORT_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_LAYOUT_REF.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_SCRIPT.equals(colName)) {
            return Types.BLOB;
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

        // unknown column
        return -1;
    }

    /**
     * The order here must match addColumnValues exactly, position by position: NAME, DESCRIPTION,
     * GUID, LAST_MODIFIED, REPORT_ID, LAST_MODIFIED_BY_USER_ID, LAYOUT_REF, SCRIPT, which is eight
     * entries in both lists. The ID and VERSION_ID columns are not added here.
     */
    @Override
    protected void addColumnNames(List<String> colNames) {
        colNames.add(COLUMN_NAME);
        colNames.add(COLUMN_DESCRIPTION);
        colNames.add(COLUMN_GUID);
        colNames.add(COLUMN_LAST_MODIFIED);
        colNames.add(COLUMN_REPORT_ID);
        colNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        colNames.add(COLUMN_LAYOUT_REF);
        colNames.add(COLUMN_SCRIPT);
    }

    /**
     * Produces the values for the columns from addColumnNames in the same order; reordering one
     * list without the other would write values into the wrong columns.
     */
    @Override
    protected void addColumnValues(ReportDatasource po, List<Object> values) throws AlraNoException {
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // ID objects are reduced to their database values before binding, so setStatementValue
        // receives plain values.
        values.add(ID.getDBValue(po.getReportId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // The layout reference is converted with the thread's mutable snapshot context, so a
        // writable snapshot context must be active when saving.
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getLayoutRef()));
        byte b[] = DAOHelper.stringToByteArray(po.getScript());
        values.add(b);
    }

    /**
     * Attaches the three kinds of link children to freshly loaded parents. Parents are indexed by
     * ID, so each child finds its parent through getParentId.
     */
    @Override
    public void postLoad(List<ReportDatasource> pos) throws AlraNoException {

        Map<ID<POType.ReportDatasource>, ReportDatasource> posById = CollectionsFactory.buildMap(pos,
                                                                                                 AbstractPO.<POType.ReportDatasource>getPoToIdFunction());
        // Walks the parent IDs in batches of 100, so each batch runs one query per link type using
        // a REPORT_DATASOURCE_ID list instead of one query per parent.
        Iterator<List<ID<POType.ReportDatasource>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.ReportDatasource>> poIdChunk = chunks.next();

            // Service links come back ordered by POS, so each parent receives its children in
            // stored position order through repeated add calls.
            List<ReportDatasourceServiceLink> serviceLinkChildren = reportDatasourceServiceLinkDAO.findOrdered(
                    Collections.<String, Object>singletonMap("REPORT_DATASOURCE_ID",
                                                             poIdChunk),
                    Collections.singletonList("POS"));
            for (ReportDatasourceServiceLink child : serviceLinkChildren) {
                ReportDatasource po = posById.get(child.getParentId());
                po.addReportDatasourceServiceLink(child);
            }

            // IC links are fetched and attached the same way, also ordered by POS.
            List<ReportDatasourceICLink> icLinkChildren = reportDatasourceICLinkDAO.findOrdered(Collections.<String, Object>singletonMap("REPORT_DATASOURCE_ID",
                    poIdChunk),
                    Collections.singletonList("POS"));
            for (ReportDatasourceICLink child : icLinkChildren) {
                ReportDatasource po = posById.get(child.getParentId());
                po.addReportDatasourceICLink(child);
            }

            // Layout links are ordered by SEQ rather than POS.
            List<ReportDatasourceLayoutLink> layoutLinkChildren = reportDatasourceLayoutLinkDAO.findOrdered(Collections.<String, Object>singletonMap("REPORT_DATASOURCE_ID",
                    poIdChunk),
                    Collections.singletonList("SEQ"));
            for (ReportDatasourceLayoutLink child : layoutLinkChildren) {
                ReportDatasource po = posById.get(child.getParentId());
                po.addReportDatasourceLayoutLink(child);
            }

        }
    }

    /**
     * Deletes the link rows for the given parents in batches of 100, one removeByQuery per link
     * type per batch, and only then removes the parent rows through the superclass.
     */
    @Override
    public void removePOs(List<ID<POType.ReportDatasource>> ids) throws AlraNoException {
        Iterator<List<ID<POType.ReportDatasource>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.ReportDatasource>> chunk = chunks.next();

            reportDatasourceServiceLinkDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_DATASOURCE_ID",
                    chunk));

            reportDatasourceICLinkDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_DATASOURCE_ID",
                    chunk));

            reportDatasourceLayoutLinkDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_DATASOURCE_ID",
                    chunk));

        }
        super.removePOs(ids);
    }


    /**
     * Resolves the query to parent IDs first and then goes through removePOs, so deletions by
     * query also clear the child link rows.
     */
    @Override
    public void removeByQuery(Map<String, ?> query, String... extraWhereConstraints) throws AlraNoException {
        List<ID<POType.ReportDatasource>> ids = findIds(query, extraWhereConstraints);
        removePOs(ids);
    }

    /**
     * After the superclass pre-save step, copies each PO's parent ID into its report ID; a PO
     * without a parent gets a null report ID.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<ReportDatasource> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        for (ReportDatasource po : pos) {
            po.setReportId(po.getParent() == null ? null : po.getParent().getId());
        }
    }

    /**
     * Saves the parent rows through the superclass first, then gathers child links per type and
     * saves each type in a single call to its DAO.
     */
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<ReportDatasource> pos, List<Map> results, Map<AbstractPO, ID> parentIds) throws AlraNoException {
        super.saveInternal(userId, saveTimestamp, pos, results, parentIds);
        // For each link type, a LinkedHashMap keyed by child ID preserves insertion order, and
        // that order must line up with the parallel results list so that the Nth saved child's
        // result merges into the Nth parent result.
        Map<ID, ReportDatasourceServiceLink> reportDatasourceServiceLinks = new LinkedHashMap<ID, ReportDatasourceServiceLink>();
        Map<AbstractPO, ID> reportDatasourceServiceLinkRootIds = CollectionsFactory.<AbstractPO, ID>newHashMap();
        List<Map> reportDatasourceServiceLinkResults = CollectionsFactory.newArrayList();

        Map<ID, ReportDatasourceICLink> reportDatasourceICLinks = new LinkedHashMap<ID, ReportDatasourceICLink>();
        Map<AbstractPO, ID> reportDatasourceICLinkRootIds = CollectionsFactory.<AbstractPO, ID>newHashMap();
        List<Map> reportDatasourceICLinkResults = CollectionsFactory.newArrayList();

        Map<ID, ReportDatasourceLayoutLink> reportDatasourceLayoutLinks = new LinkedHashMap<ID, ReportDatasourceLayoutLink>();
        Map<AbstractPO, ID> reportDatasourceLayoutLinkRootIds = CollectionsFactory.<AbstractPO, ID>newHashMap();
        List<Map> reportDatasourceLayoutLinkResults = CollectionsFactory.newArrayList();


        // Pairs each parent PO with its result map by position in the two collections.
        for (Pair<ReportDatasource, Map> pair : Combine.combineIterables(pos, results)) {
            ReportDatasource po = pair.getFirst();
            Map result = pair.getSecond();

            List<ReportDatasourceServiceLink> serviceLinkList = po.getReportDatasourceServiceLinks();

            if (serviceLinkList != null) {
                for (ReportDatasourceServiceLink child : serviceLinkList) {
                    // Only locally modified children are queued, each with its parent's saved ID
                    // from parentIds as the root ID.
                    if (child.isLocallyModified()) {
                        reportDatasourceServiceLinkRootIds.put(child, parentIds.get(po));
                        reportDatasourceServiceLinks.put(child.getId(), child);
                        reportDatasourceServiceLinkResults.add(result);
                    }
                }
            }
            // Removed children are queued only when no live child with the same ID was already
            // queued, and they are given record state 2 recursively before being passed to the
            // link DAO.
            serviceLinkList = po.getRemovedReportDatasourceServiceLinks();
            if (serviceLinkList != null) {
                for (ReportDatasourceServiceLink child : serviceLinkList) {
                    if (!reportDatasourceServiceLinks.containsKey(child.getId())) {
                        child.setRecordStateRecursively(2);
                        reportDatasourceServiceLinks.put(child.getId(), child);
                        reportDatasourceServiceLinkResults.add(result);
                    }
                }
            }

            // IC links follow the same collect pattern: modified children first, then removed ones
            // not already present.
            List<ReportDatasourceICLink> icLinkList = po.getReportDatasourceICLinks();

            if (icLinkList != null) {
                for (ReportDatasourceICLink child : icLinkList) {
                    if (child.isLocallyModified()) {
                        reportDatasourceICLinkRootIds.put(child, parentIds.get(po));
                        reportDatasourceICLinks.put(child.getId(), child);
                        reportDatasourceICLinkResults.add(result);
                    }
                }
            }
            icLinkList = po.getRemovedReportDatasourceICLinks();
            if (icLinkList != null) {
                for (ReportDatasourceICLink child : icLinkList) {
                    if (!reportDatasourceICLinks.containsKey(child.getId())) {
                        child.setRecordStateRecursively(2);
                        reportDatasourceICLinks.put(child.getId(), child);
                        reportDatasourceICLinkResults.add(result);
                    }
                }
            }

            // Layout links follow the same collect pattern.
            List<ReportDatasourceLayoutLink> layoutLinkList = po.getReportDatasourceLayoutLinks();

            if (layoutLinkList != null) {
                for (ReportDatasourceLayoutLink child : layoutLinkList) {
                    if (child.isLocallyModified()) {
                        reportDatasourceLayoutLinkRootIds.put(child, parentIds.get(po));
                        reportDatasourceLayoutLinks.put(child.getId(), child);
                        reportDatasourceLayoutLinkResults.add(result);
                    }
                }
            }
            layoutLinkList = po.getRemovedReportDatasourceLayoutLinks();
            if (layoutLinkList != null) {
                for (ReportDatasourceLayoutLink child : layoutLinkList) {
                    if (!reportDatasourceLayoutLinks.containsKey(child.getId())) {
                        child.setRecordStateRecursively(2);
                        reportDatasourceLayoutLinks.put(child.getId(), child);
                        reportDatasourceLayoutLinkResults.add(result);
                    }
                }
            }

        }
        // Skips the DAO call when nothing was queued; otherwise each returned child result is
        // merged into the result map of the parent that queued it.
        if (!reportDatasourceServiceLinks.isEmpty()) {
            List<Map> childResults = reportDatasourceServiceLinkDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportDatasourceServiceLinks.values()), reportDatasourceServiceLinkRootIds);

            for (Pair<Map, Map> pair : Combine.combineIterables(reportDatasourceServiceLinkResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }

        // Saves the queued IC links and merges their results into the matching parent result maps.
        if (!reportDatasourceICLinks.isEmpty()) {
            List<Map> childResults = reportDatasourceICLinkDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportDatasourceICLinks.values()), reportDatasourceICLinkRootIds);

            for (Pair<Map, Map> pair : Combine.combineIterables(reportDatasourceICLinkResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }

        // Saves the queued layout links and merges their results into the matching parent result
        // maps.
        if (!reportDatasourceLayoutLinks.isEmpty()) {
            List<Map> childResults = reportDatasourceLayoutLinkDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportDatasourceLayoutLinks.values()), reportDatasourceLayoutLinkRootIds);

            for (Pair<Map, Map> pair : Combine.combineIterables(reportDatasourceLayoutLinkResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }

    }

    /**
     * Returns the display name for this PO type from the message cache.
     */
    @Override
    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ReportDatasourceDAO.po_name");
    }

    /**
     * Returns null when the thread's snapshot context has no version summary for the ID. Otherwise
     * it looks up the VERSION column of the row whose VERSION_ID matches the summary's version ID,
     * bound as a parameter.
     */
    public BigDecimal getVersionNumber(ID<POType.ReportDatasource> id) throws AlraNoException {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
            return null;

        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1), versionId);
    }

    @Override
    public ID<POType.ReportDatasource> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * The name comes straight from the PO's NAME field.
     */
    @Override
    public String getName(ReportDatasource po) throws AlraNoException {
        return po.getName();
    }

}
