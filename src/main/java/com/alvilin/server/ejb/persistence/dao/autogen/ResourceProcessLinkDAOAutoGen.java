/*
 * Maps ResourceProcessLink objects to and from rows of the LSW_RESOURCE_PROCESS_LINK table for the
 * versioned DAO base class. It supplies the table and id-column names, row reading, per-column
 * JDBC binding and a save hook. Loading goes through readRow, which turns stored strings into
 * typed IDs and resolves the resource bundle group through the thread's snapshot context. Saving
 * uses preSave to set the process id from the parent, and addColumnNames and addColumnValues,
 * whose two lists line up position for position. Reads use the thread's snapshot context and
 * writes use its mutable one, so both need such a context bound to the current thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ResourceProcessLink;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ResourceProcessLinkDAOAutoGen extends VersionedPODAO<POType.ResourceProcessLink, ResourceProcessLink> {

    /**
     * Column-name constants for the table; the methods below repeat the same string literals
     * instead of using them, so renaming a column means changing both.
     */
    public static final String COLUMN_RESOURCE_PROCESS_LINK_ID = "RESOURCE_PROCESS_LINK_ID";
    public static final String COLUMN_RESOURCE_BUNDLE_GROUP_ID = "RESOURCE_BUNDLE_GROUP_ID";
    public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the shared SimpleJdbcTemplate from the Registry under RegistryConstants.JDBC_TEMPLATE;
     * the other constructor lets a caller supply its own template.
     */
    public ResourceProcessLinkDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ResourceProcessLinkDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.ResourceProcessLink getPOType() {
        return POType.ResourceProcessLink;
    }

    @Override
    protected String getTableName() {
        return "LSW_RESOURCE_PROCESS_LINK";
    }

    @Override
    protected String getIdColumnName() {
        return "RESOURCE_PROCESS_LINK_ID";
    }

    @Override
    protected ResourceProcessLink createNewPOInstance() {
        return new ResourceProcessLink();
    }

    @Override
    protected void readRow(ResourceProcessLink po, ResultSet rs) throws SQLException, AlraNoException {
        po.setGuid(rs.getString("GUID"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        // The id and process columns are read as strings, while the last-modifying user id is read
        // as a BigDecimal, so ID.get builds that ID from a numeric value.
        po.setResourceProcessLinkId(ID.get(POType.ResourceProcessLink, rs.getString("RESOURCE_PROCESS_LINK_ID")));
        po.setProcessId(ID.get(POType.TWProcess, rs.getString("PROCESS_ID")));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
        // RESOURCE_BUNDLE_GROUP_ID holds a UUID string that becomes a reference resolved by the
        // snapshot context bound to the current thread, so readRow depends on that context being
        // set.
        po.setResourceBundleGroupId(VersionedAccess.get().getThreadSnapshotContext()
                                        .getReference(POType.ResourceBundleGroup,
                                                          TWUUID.fromString(rs.getString("RESOURCE_BUNDLE_GROUP_ID"))));
    }

    /**
     * Binds one value by column name, with one if-block per column; a name that matches none of
     * them leaves the parameter unbound. The casts require a String for each CHAR/VARCHAR column
     * and a Timestamp for LAST_MODIFIED, or they throw ClassCastException.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        if ("RESOURCE_PROCESS_LINK_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("RESOURCE_BUNDLE_GROUP_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("PROCESS_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("GUID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("VERSION_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("LAST_MODIFIED".equals(colName)) {
            ps.setTimestamp(index, (Timestamp) value);
        }
        if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
    }

    /**
     * Returns the java.sql.Types code for a column, or -1 for any name not listed.
     */
    @Override
    protected int getColumnType(String colName) {
        if ("RESOURCE_PROCESS_LINK_ID".equals(colName)) {
            return Types.CHAR;
        }
        if ("RESOURCE_BUNDLE_GROUP_ID".equals(colName)) {
            return Types.CHAR;
        }
        if ("PROCESS_ID".equals(colName)) {
            return Types.CHAR;
        }
        if ("GUID".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("VERSION_ID".equals(colName)) {
            return Types.CHAR;
        }
        if ("LAST_MODIFIED".equals(colName)) {
            return Types.TIMESTAMP;
        }
        if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
            return Types.CHAR;
        }
        return -1;
    }

    /**
     * Only columns filled from PO fields appear here; the id and VERSION_ID columns are absent, so
     * addColumnValues supplies no values for them.
     */
    @Override
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add("GUID");
        columnNames.add("LAST_MODIFIED");
        columnNames.add("PROCESS_ID");
        columnNames.add("LAST_MODIFIED_BY_USER_ID");
        columnNames.add("RESOURCE_BUNDLE_GROUP_ID");
    }

    /**
     * Appends values in the same order as addColumnNames: GUID, LAST_MODIFIED, PROCESS_ID,
     * LAST_MODIFIED_BY_USER_ID, RESOURCE_BUNDLE_GROUP_ID. A new column must go at the same
     * position in both methods.
     */
    @Override
    protected void addColumnValues(ResourceProcessLink po, List<Object> values) throws AlraNoException {
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getProcessId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // The group reference goes back to its stored form through the mutable snapshot context,
        // the write-side counterpart of the context readRow uses.
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getResourceBundleGroupId()));
    }

    /**
     * No post-processing is needed, since readRow sets every field directly.
     */
    @Override
    public void postLoad(List<ResourceProcessLink> pos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<ResourceProcessLink> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);

        // The owning process is taken from the parent PO
        for (ResourceProcessLink po : pos) {
            // Runs after the base preSave and overwrites whatever process id the PO held, so a
            // link with no parent gets a null PROCESS_ID.
            po.setProcessId(po.getParent() == null ? null : po.getParent().getId());

        }
    }

    @Override
    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ResourceProcessLinkDAO.po_name");
    }

    /**
     * Returns null when the thread's snapshot has no version summary for this id. Otherwise it
     * reads the VERSION column of the row whose VERSION_ID equals that summary's version id;
     * Spring's queryForObject expects exactly one matching row.
     */
    public BigDecimal getVersionNumber(ID<POType.ResourceProcessLink> id) throws AlraNoException {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
            return null;

        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject(
                "select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1),
                versionId);
    }

    /**
     * Always null, because the table has no name column; getName below likewise returns null.
     */
    @Override
    public ID<POType.ResourceProcessLink> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(ResourceProcessLink po) throws AlraNoException {
        return null;
    }

}
