/*
 * Maps process item pre/post objects to and from rows of the LSW_PROCESS_ITEM_PRE_POST table
 * through overrides of VersionedPODAO. The overrides name the table and id column, list the
 * written columns, bind each value by column name, and fill an object from a result row. SCRIPT
 * text is kept in the database as bytes, and DAOHelper converts it in both directions. Before a
 * save, each object's parent id is copied into its PROCESS_ITEM_ID so the written values carry the
 * current parent link. A version number can be read for an id through the snapshot context bound
 * to the current thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWProcessItemPrePost;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.db.QueryUtil;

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
 * Data Access Object for com.alvilin.client.persistence.TWProcessItemPrePost.
 */
public abstract class TWProcessItemPrePostDAOAutoGen
	extends VersionedPODAO<POType.ProcessItemPrePost, TWProcessItemPrePost>
{
    // column names for POType.ProcessItemPrePost
    public static final String
	    COLUMN_PROCESS_ITEM_PRE_POST_ID = "PROCESS_ITEM_PRE_POST_ID",
	    COLUMN_PROCESS_ITEM_ID = "PROCESS_ITEM_ID",
	    COLUMN_LOCATION = "LOCATION",
	    COLUMN_SCRIPT = "SCRIPT",
	    COLUMN_GUID = "GUID",
	    COLUMN_VERSION_ID = "VERSION_ID",
	    COLUMN_LAST_MODIFIED = "LAST_MODIFIED",
	    COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";    
    
    public TWProcessItemPrePostDAOAutoGen()
    {
        // Takes the shared JDBC template that is registered in the global Registry under
        // RegistryConstants.JDBC_TEMPLATE instead of one passed in.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TWProcessItemPrePostDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.ProcessItemPrePost getPOType()
    {
        return POType.ProcessItemPrePost;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_PROCESS_ITEM_PRE_POST";
    }

    @Override
    protected String getIdColumnName()
    {
        return "PROCESS_ITEM_PRE_POST_ID";
    }

    @Override
    protected TWProcessItemPrePost createNewPOInstance()
    {
        return new TWProcessItemPrePost();
    }

    @Override
    protected void readRow(TWProcessItemPrePost po, ResultSet rs)
    throws SQLException, AlraNoException
    {
        po.setLocation(rs.getBigDecimal("LOCATION")); //$NON-NLS-1$
        po.setGuid(rs.getString("GUID")); //$NON-NLS-1$
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED")); //$NON-NLS-1$
        // Each id column is wrapped in an ID tagged with its own POType. LAST_MODIFIED_BY_USER_ID
        // is read as a number, while the other two ids are read as strings.
        po.setProcessItemPrePostId(ID.get(POType.ProcessItemPrePost, rs.getString("PROCESS_ITEM_PRE_POST_ID"))); //$NON-NLS-1$
        po.setProcessItemId(ID.get(POType.ProcessItem, rs.getString("PROCESS_ITEM_ID"))); //$NON-NLS-1$
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID"))); //$NON-NLS-1$
        // SCRIPT is read as raw bytes and turned back into text, which reverses the
        // stringToByteArray step in addColumnValues.
        po.setScript(DAOHelper.byteArrayToString(rs.getBytes("SCRIPT"))); //$NON-NLS-1$
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
    throws SQLException
    {
        // The checks are separate ifs, but the column names all differ, so at most one branch
        // binds; a name that matches none leaves the parameter unbound.
        if (COLUMN_PROCESS_ITEM_PRE_POST_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_PROCESS_ITEM_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_LOCATION.equals(colName)) {
            // LOCATION goes through setObject with an explicit DECIMAL type rather than a
            // type-specific setter.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_SCRIPT.equals(colName)) {
            // SCRIPT arrives as the byte array built in addColumnValues and is bound through
            // QueryUtil.
            QueryUtil.setBytes(index, ps, (byte[])value);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
    }

    @Override
    protected int getColumnType(String colName)
    {
        // Gives the java.sql.Types code for each known column, and -1 for any name not listed
        // here.
        if (COLUMN_PROCESS_ITEM_PRE_POST_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_PROCESS_ITEM_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_LOCATION.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_SCRIPT.equals(colName))
            return Types.BLOB;
        if (COLUMN_GUID.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return Types.CHAR;
        return -1;
    }

    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        // addColumnValues adds its values in this same order: LOCATION with getLocation() first
        // and SCRIPT with the script bytes sixth. Keep both lists in step when adding or moving a
        // column. The id and VERSION_ID columns do not appear in this list.
        columnNames.add(COLUMN_LOCATION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_PROCESS_ITEM_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_SCRIPT);
    }

    @Override
    protected void addColumnValues(TWProcessItemPrePost po, List<Object> values)
    throws AlraNoException
    {
        values.add(po.getLocation());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // Ids are added in their database form through ID.getDBValue, not as ID objects.
        values.add(ID.getDBValue(po.getProcessItemId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // The script text is converted to bytes here so it matches the BLOB binding in
        // setStatementValue.
        byte[] script = DAOHelper.stringToByteArray(po.getScript());
        values.add(script);
    }

    /**
     * Nothing is rebuilt after loading, because readRow already sets the script text directly.
     */
    @Override
    public void postLoad(List<TWProcessItemPrePost> pos)
    throws AlraNoException
    {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWProcessItemPrePost> pos, List<Map> results)
    throws AlraNoException
    {
        // The base preSave runs first. Then each object's PROCESS_ITEM_ID is set from its parent's
        // id, or null when it has no parent, so the foreign key follows the parent link at save
        // time.
        super.preSave(userId, pos, results);
        for (TWProcessItemPrePost po : pos) {
            po.setProcessItemId(po.getParent() == null ? null : po.getParent().getId());
        }
    }

    @Override
    public String getPOName()
    {
        // The display name comes from the message cache under this key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWProcessItemPrePostDAO.po_name"); //$NON-NLS-1$
    }

    public BigDecimal getVersionNumber(ID<POType.ProcessItemPrePost> id)
    throws AlraNoException
    {
        // Looks up the id in the current thread's snapshot context. An id with no summary there
        // returns null without querying the database.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) {
            return null;
        }
        // Otherwise the version column is read from the row whose VERSION_ID equals the snapshot's
        // version id. Spring's queryForObject expects exactly one row, so a missing row raises an
        // exception instead of returning null.
        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject("select version from " + getTableName() +
                                   " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * Not yet implemented for ProcessItemPrePost DAO object.
     *
     * @param name name of the process item pre post
     * @return null
     */
    @Override
    public ID<POType.ProcessItemPrePost> getIdByName(String name)
    throws AlraNoException
    {
        // not implemented
        return null;
    }

    /**
     * Not yet implemented for ProcessItemPrePost DAO object.
     * @param po the item pre post
     * @return null
     */
    @Override
    public String getName(TWProcessItemPrePost po)
    throws AlraNoException
    {
        // not implemented
        return null;
    }
}
