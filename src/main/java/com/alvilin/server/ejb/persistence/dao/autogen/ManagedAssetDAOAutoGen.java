/*
 * Maps ManagedAsset objects to rows of the LSW_MANAGED_ASSET table, with the JDBC template passed
 * up to VersionedRootPODAO. createNewPOInstance yields an empty object that readRow fills from the
 * current result row. For writes, addColumnNames and addColumnValues build two lists that pair up
 * by position, while setStatementValue and getColumnType decide, by column name, how each value is
 * bound and typed. getVersionNumber reads the calling thread's snapshot context before it queries,
 * so that context must be set up on the thread first.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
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

/**
 * Abstract, so instances come only from subclasses; it supplies the table, column and binding
 * details that the versioned base class works with.
 */
public abstract class ManagedAssetDAOAutoGen extends VersionedRootPODAO<POType.ManagedAsset, ManagedAsset>
{

    /**
     * These names are used both to read the ResultSet and to match names in setStatementValue and
     * getColumnType, so renaming a column means changing it here only.
     */
    public static final String COLUMN_MANAGED_ASSET_ID = "MANAGED_ASSET_ID";
    public static final String COLUMN_ASSET_UUID = "ASSET_UUID";
    public static final String COLUMN_MIME_TYPE = "MIME_TYPE";
    public static final String COLUMN_CHAR_ENCODING = "CHAR_ENCODING";
    public static final String COLUMN_ASSET_TYPE_CODE = "ASSET_TYPE_CODE";
    public static final String COLUMN_LENGTH = "LENGTH";
    public static final String COLUMN_LOCAL_LAST_MODIFICATION = "LOCAL_LAST_MODIFICATION";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Default Constructor. Uses the JDBC template from the registry.
     */
    public ManagedAssetDAOAutoGen()
    {
        // Looks up the template in the Registry singleton under JDBC_TEMPLATE on each
        // construction, then delegates to the one-argument constructor.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ManagedAssetDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.ManagedAsset getPOType()
    {
        return POType.ManagedAsset;
    }

    /**
     * The table name in which this object is stored.
     */
    protected String getTableName()
    {
        return "LSW_MANAGED_ASSET";
    }

    /**
     * Get the column name of the ID column in the table.
     */
    protected String getIdColumnName()
    {
        return COLUMN_MANAGED_ASSET_ID;
    }

    /**
     * Create a new PO instance.
     */
    protected ManagedAsset createNewPOInstance()
    {
        return new ManagedAsset();
    }

    /**
     * Convert the current SQL row into a PO.
     */
    protected void readRow(ManagedAsset po, ResultSet rs) throws SQLException, AlraNoException
    {
        // ASSET_UUID is stored as a string and turned back into a TWUUID here; on save,
        // addColumnValues converts it with TWUUID.getDBValue.
        po.setAssetUuid(TWUUID.fromString(rs.getString(COLUMN_ASSET_UUID)));
        po.setMimeType(rs.getString(COLUMN_MIME_TYPE));
        po.setCharEncoding(rs.getString(COLUMN_CHAR_ENCODING));
        po.setAssetTypeCode(rs.getString(COLUMN_ASSET_TYPE_CODE));
        // getLong returns 0 for SQL NULL, so a missing LENGTH or LOCAL_LAST_MODIFICATION loads as
        // 0 and cannot be told apart from a real zero.
        po.setLength(rs.getLong(COLUMN_LENGTH));
        po.setLocalLastModification(rs.getLong(COLUMN_LOCAL_LAST_MODIFICATION));
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // The primary key is read as a string and the user ID as a BigDecimal, each wrapped in an
        // ID tagged with its POType.
        po.setManagedAssetId(ID.<POType.ManagedAsset>get(POType.ManagedAsset, rs.getString(COLUMN_MANAGED_ASSET_ID)));
        po.setLastModifiedByUserId(ID.<POType.User>get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * The checks are separate ifs with no else, but the names are distinct, so at most one binds;
     * a name not listed binds nothing and raises no error. The String and Timestamp casts throw
     * ClassCastException if a value of another type arrives for that column.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_MANAGED_ASSET_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_ASSET_UUID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_MIME_TYPE.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_CHAR_ENCODING.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_ASSET_TYPE_CODE.equals(colName)) ps.setString(index, (String) value);
        // LENGTH and LOCAL_LAST_MODIFICATION are bound with setObject as DECIMAL, leaving the JDBC
        // driver to convert the boxed long value.
        if (COLUMN_LENGTH.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_LOCAL_LAST_MODIFICATION.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_NAME.equals(colName)) ps.setString(index, (String) value);
        // DESCRIPTION is bound as a CLOB, matching the type that getColumnType reports for it.
        if (COLUMN_DESCRIPTION.equals(colName)) ps.setObject(index, value, Types.CLOB);
        if (COLUMN_GUID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String) value);
    }

    protected int getColumnType(String colName)
    {
        if (COLUMN_MANAGED_ASSET_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_ASSET_UUID.equals(colName)) return Types.CHAR;
        if (COLUMN_MIME_TYPE.equals(colName)) return Types.VARCHAR;
        if (COLUMN_CHAR_ENCODING.equals(colName)) return Types.VARCHAR;
        if (COLUMN_ASSET_TYPE_CODE.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LENGTH.equals(colName)) return Types.DECIMAL;
        if (COLUMN_LOCAL_LAST_MODIFICATION.equals(colName)) return Types.DECIMAL;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.CLOB;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;

        // Any name not matched above, including a misspelt one, yields -1.
        return -1;
    }

    /**
     * Return a list of all the columns that should be saved in an Insert or Update. Not
     * including the primary key or version_id (if present).
     */
    protected void addColumnNames(List<String> columnNames)
    {
        // Order matters: position N here must match position N in addColumnValues. The list has 11
        // entries and leaves out MANAGED_ASSET_ID and VERSION_ID.
        columnNames.add(COLUMN_ASSET_UUID);
        columnNames.add(COLUMN_MIME_TYPE);
        columnNames.add(COLUMN_CHAR_ENCODING);
        columnNames.add(COLUMN_ASSET_TYPE_CODE);
        columnNames.add(COLUMN_LENGTH);
        columnNames.add(COLUMN_LOCAL_LAST_MODIFICATION);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    /**
     * Add all the values of the columns from the PO that need to be saved.
     * These should be in the same order as the columns in addColumnNames.
     */
    protected void addColumnValues(ManagedAsset po, List<Object> values) throws AlraNoException
    {
        // Each value goes at the index of its column name. For example, index 0 pairs ASSET_UUID
        // with TWUUID.getDBValue(assetUuid), and index 10 pairs LAST_MODIFIED_BY_USER_ID with
        // ID.getDBValue(userId). Inserting a value out of step shifts every later column.
        values.add(TWUUID.getDBValue(po.getAssetUuid()));
        values.add(po.getMimeType());
        values.add(po.getCharEncoding());
        values.add(po.getAssetTypeCode());
        values.add(po.getLength());
        values.add(po.getLocalLastModification());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    /**
     * Nothing is done after loading, since readRow already fills every field.
     */
    public void postLoad(List<ManagedAsset> pos) throws AlraNoException
    {
    }

    protected void preSave(ID<POType.User> userId, Collection<ManagedAsset> pos,
                           List<Map> results) throws AlraNoException
    {
        // Only delegates to the base class; no managed-asset-specific preparation runs before a
        // save.
        super.preSave(userId, pos, results);
    }

    public String getPOName()
    {
        // The display name is a localized message looked up by key, not a fixed string.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ManagedAssetDAO.po_name");
    }


    public BigDecimal getVersionNumber(ID<POType.ManagedAsset> managedAssetId)
            throws AlraNoException
    {
        // If the thread's snapshot context has no version summary for this ID, the method returns
        // null without touching the database.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(managedAssetId);
        if (snapshot == null)
        {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // Looks up the version column by the row's version_id; SimpleJdbcTemplate.queryForObject
        // throws if the query returns no row or more than one.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
                                   RowMappers.bigDecimalExtractor(1), new Object[]{versionId});
    }

    public ID<POType.ManagedAsset> getIdByName(String name)
            throws AlraNoException
    {
        // Always returns null, whatever name is given.
        return null;
    }

    public String getName(ManagedAsset po) throws AlraNoException
    {
        return po.getName();
    }


}
