/*
 * Maps Java connector objects to rows of the LSW_JAVA_CONNECTOR table by overriding hooks of the
 * versioned persistence base class. readRow turns a result row into an object. addColumnNames and
 * addColumnValues build matching lists of columns and values, and setStatementValue and
 * getColumnType bind and type each column by its name. The attached process reference is resolved
 * through the thread's snapshot context when read and converted back to a database value through
 * the thread's mutable snapshot context when written.
 */
package com.alvilin.component.javaconnector.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.javaconnector.persistence.JavaConnector;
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

public abstract class JavaConnectorDAOAutoGen extends VersionedPODAO<POType.Component.JavaConnector, JavaConnector>
{
    // column constants
    public static final String COLUMN_JAVA_CONNECTOR_ID = "JAVA_CONNECTOR_ID";

    public static final String COLUMN_DEFINITION = "DEFINITION";

    public static final String COLUMN_ATTACHED_PROCESS_REF = "ATTACHED_PROCESS_REF";

    public static final String COLUMN_GUID = "GUID";

    public static final String COLUMN_VERSION_ID = "VERSION_ID";

    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    public JavaConnectorDAOAutoGen()
    {
        // Uses the JDBC template stored in the registry under JDBC_TEMPLATE.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public JavaConnectorDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.Component.JavaConnector getPOType()
    {
        return POType.Component.JavaConnector;
    }

    protected String getTableName()
    {
        return "LSW_JAVA_CONNECTOR";
    }

    protected String getIdColumnName()
    {
        return COLUMN_JAVA_CONNECTOR_ID;
    }

    protected JavaConnector createNewPOInstance()
    {
        return new JavaConnector();
    }

    protected void readRow(JavaConnector po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // The connector id is read as a string and the user id as a BigDecimal, though
        // setStatementValue binds both columns as strings.
        po.setJavaConnectorId(ID.get(POType.Component.JavaConnector, rs.getString(COLUMN_JAVA_CONNECTOR_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The column holds a UUID string, resolved against the current thread's snapshot context,
        // so one must be set on the thread before reading.
        po.setAttachedProcessRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWProcess, TWUUID.fromString(rs.getString(COLUMN_ATTACHED_PROCESS_REF))));
        // The definition is stored as bytes in a BLOB column and converted back to a string by
        // DAOHelper.
        po.setDefinition(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DEFINITION)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int i) throws SQLException
    {
        // Each name matches at most one branch; an unknown name binds nothing and leaves that
        // parameter unset.
        if (COLUMN_JAVA_CONNECTOR_ID.equals(colName))
        {
            ps.setString(i, (String) value);
        }
        if (COLUMN_DEFINITION.equals(colName))
        {
            QueryUtil.setBytes(i, ps, (byte[]) value);
        }
        if (COLUMN_ATTACHED_PROCESS_REF.equals(colName))
        {
            ps.setString(i, (String) value);
        }
        if (COLUMN_GUID.equals(colName))
        {
            ps.setString(i, (String) value);
        }
        if (COLUMN_VERSION_ID.equals(colName))
        {
            ps.setString(i, (String) value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            ps.setTimestamp(i, (Timestamp) value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            ps.setString(i, (String) value);
        }
    }

    protected int getColumnType(String colName)
    {
        if (COLUMN_JAVA_CONNECTOR_ID.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_DEFINITION.equals(colName))
        {
            return Types.BLOB;
        }
        if (COLUMN_ATTACHED_PROCESS_REF.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_GUID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_VERSION_ID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            return Types.CHAR;
        }
        // -1 marks a column name this DAO does not know.
        return -1;
    }

    /**
     * The order of these columns matches addColumnValues position by position: guid, last
     * modified, user id, process ref, definition.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_ATTACHED_PROCESS_REF);
        columnNames.add(COLUMN_DEFINITION);
    }

    protected void addColumnValues(JavaConnector po, List<Object> values) throws AlraNoException
    {
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // The user id is written in its database form. The process reference goes through the
        // thread's mutable snapshot context, so writing also needs one set on the thread.
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getAttachedProcessRef()));
        // The definition is converted to bytes to match the BLOB column read in readRow.
        byte[] definition = DAOHelper.stringToByteArray(po.getDefinition());
        values.add(definition);
    }

    public void postLoad(List<JavaConnector> pos) throws AlraNoException
    {
        // nothing to do after loading; subclasses may override
    }

    protected void preSave(ID<POType.User> userId, Collection<JavaConnector> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
    }

    public String getPOName()
    {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.JavaConnectorDAO.po_name");
    }

    public BigDecimal getVersionNumber(ID<POType.Component.JavaConnector> id) throws AlraNoException
    {
        // Returns null when the thread's snapshot has no version summary for this id. Otherwise it
        // reads the version column of the row whose version_id equals the snapshot's version id.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
        {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    // java connectors are not looked up by name
    @Override
    public ID<POType.Component.JavaConnector> getIdByName(String name) throws AlraNoException
    {
        // getIdByName and getName return null for every input.
        return null;
    }

    @Override
    public String getName(JavaConnector po) throws AlraNoException
    {
        return null;
    }
}
