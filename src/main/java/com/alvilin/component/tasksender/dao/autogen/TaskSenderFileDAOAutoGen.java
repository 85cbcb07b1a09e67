/*
 * Maps TaskSenderFile objects to rows of the LSW_TASK_SENDER_FILE table for the versioned base
 * DAO, which calls these hooks to build its SQL and fill objects. readRow fills an object from a
 * result row by column name, while addColumnNames and addColumnValues give the columns and values
 * for a write and pair them by position. setStatementValue and getColumnType pick the JDBC binding
 * for a named column. preSave takes each file's task sender id from its parent before a save, and
 * getVersionNumber reads the stored version for the revision that the current thread's snapshot
 * selects.
 */
package com.alvilin.component.tasksender.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.tasksender.persistence.TaskSenderFile;
import com.alvilin.core.Registry;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO Class for TaskSenderFile POType, which accesses the table LSW_TASK_SENDER_FILE
 * 
 */
public abstract class TaskSenderFileDAOAutoGen extends VersionedPODAO<POType.Component.TaskSenderFile, TaskSenderFile>  {

    /** The name of the column containing the taskSenderFileId */
    public static final String COLUMN_TASK_SENDER_FILE_ID = "TASK_SENDER_FILE_ID";

    /** The name of the column containing the taskSenderId */
    public static final String COLUMN_TASK_SENDER_ID = "TASK_SENDER_ID";

    /** The name of the column containing the seq */
    public static final String COLUMN_SEQ = "SEQ";

    /** The name of the column containing the fileName */
    public static final String COLUMN_FILE_NAME = "FILE_NAME";

    /** The name of the column containing the guid */
    public static final String COLUMN_GUID = "GUID";

    /** The name of the column containing the versionId */
    public static final String COLUMN_VERSION_ID = "VERSION_ID";

    /** The name of the column containing the lastModified */
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

    /** The name of the column containing the lastModifiedByUserId */
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the shared SimpleJdbcTemplate from the Registry singleton under
     * RegistryConstants.JDBC_TEMPLATE, so the registry must already hold it when a subclass is
     * built with this constructor.
     */
    public TaskSenderFileDAOAutoGen() 
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TaskSenderFileDAOAutoGen(SimpleJdbcTemplate jdbc_) 
    {
        super(jdbc_);
    }

    @Override
    public POType.Component.TaskSenderFile getPOType() 
    {
        // Reads a member of POType.Component through a null-typed reference, which by Java rules
        // runs without a NullPointerException only when that member is static; readRow uses the
        // same form.
        return ((POType.Component) null).TaskSenderFile;
    }

    @Override
    protected String getTableName() 
    {
        // Used by the base class for its SQL and by getVersionNumber, whose query joins this name
        // into the statement text.
        return "LSW_TASK_SENDER_FILE";
    }

    @Override
    protected String getIdColumnName() 
    {
        return COLUMN_TASK_SENDER_FILE_ID;
    }

    @Override
    protected TaskSenderFile createNewPOInstance() 
    {
        return new TaskSenderFile();
    }

    /**
     * Copies one row into po by column name. Each id is wrapped with ID.get and its POType: the
     * two component ids are read as strings and the user id as a decimal. VERSION_ID is not read
     * here.
     */
    @Override
    protected void readRow(TaskSenderFile po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
        po.setFileName(rs.getString(COLUMN_FILE_NAME));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setTaskSenderFileId(ID.get(((POType.Component) null).TaskSenderFile, rs.getString(COLUMN_TASK_SENDER_FILE_ID)));
        
        po.setTaskSenderId(ID.get(((POType.Component) null).TaskSender, rs.getString(COLUMN_TASK_SENDER_ID)));
        po.setLastModifiedByUserId(ID.get(com.alvilin.client.persistence.common.POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        
    }	    

    /**
     * Each test runs on its own rather than as an else-if chain. A name that matches none of them
     * leaves the parameter unbound. SEQ is bound through setObject as DECIMAL, LAST_MODIFIED as a
     * Timestamp, and all other columns as strings, so a value of another type fails at its cast.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int colID) 
    throws SQLException
    {
        if (COLUMN_TASK_SENDER_FILE_ID.equals(colName))
            ps.setString(colID, (String) value);
        if (COLUMN_TASK_SENDER_ID.equals(colName))
            ps.setString(colID, (String) value);
        if (COLUMN_SEQ.equals(colName))
            ps.setObject(colID, value, java.sql.Types.DECIMAL);
        if (COLUMN_FILE_NAME.equals(colName))
            ps.setString(colID, (String) value);
        if (COLUMN_GUID.equals(colName))
            ps.setString(colID, (String) value);
        if (COLUMN_VERSION_ID.equals(colName))
            ps.setString(colID, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(colName))
            ps.setTimestamp(colID, (Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            ps.setString(colID, (String) value);
        
    }

    /**
     * Gives the java.sql.Types code for a column, for example DECIMAL for "SEQ", and -1 for a name
     * that is not in this table.
     */
    @Override
    protected int getColumnType(String colName)
    {
        if (COLUMN_TASK_SENDER_FILE_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_TASK_SENDER_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_SEQ.equals(colName))
            return java.sql.Types.DECIMAL;
        if (COLUMN_FILE_NAME.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_GUID.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return java.sql.Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return java.sql.Types.CHAR;
        
        return -1;
    }

    @Override
    protected void addColumnNames(List<String> columns) 
    {
        // The order must match addColumnValues position by position: SEQ, FILE_NAME, GUID,
        // LAST_MODIFIED, TASK_SENDER_ID, LAST_MODIFIED_BY_USER_ID. The id and version columns are
        // not listed here.
        columns.add(COLUMN_SEQ);columns.add(COLUMN_FILE_NAME);columns.add(COLUMN_GUID);columns.add(COLUMN_LAST_MODIFIED);columns.add(COLUMN_TASK_SENDER_ID);columns.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    @Override
    protected void addColumnValues(TaskSenderFile po, List<Object> values) throws AlraNoException 
    {
        // Turns the two ids into column values with ID.getDBValue. The sixth value lines up with
        // LAST_MODIFIED_BY_USER_ID in addColumnNames.
        values.add(po.getSeq());values.add(po.getFileName());values.add(po.getGuid());values.add(po.getLastModified());values.add(ID.getDBValue(po.getTaskSenderId()));values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    /**
     * No work after loading; the list is left as the base class filled it.
     */
    @Override
    public void postLoad(List<TaskSenderFile> pos) throws AlraNoException 
    {
    }

    @Override
    protected void preSave(ID<POType.User> currentUserId, Collection<TaskSenderFile> pos, List<Map> classSpecificValues) throws AlraNoException 
    {
        // The base preSave runs first. Then each file's task sender id is replaced with its
        // parent's id, or null when it has no parent, so the stored link follows the parent.
        super.preSave(currentUserId, pos, classSpecificValues);
        for (TaskSenderFile po: pos)
        {
            po.setTaskSenderId((po.getParent() == null ? null : po.getParent().getId()));
        }
    }

    @Override
    public String getName(TaskSenderFile po) throws AlraNoException 
    {
		// Files have no display name here, so null is returned.
		return null;
    }

    @Override
    public String getPOName()
    {
        // The localized type name is looked up in MessageCache by a fixed key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TaskSenderFileDAO.po_name");
    }
    
    /**
     * Finds the version summary that the current thread's SnapshotContext holds for id and returns
     * null when there is none. Otherwise it returns the version column of the row whose version_id
     * equals that summary's version id.
     */
    public BigDecimal getVersionNumber(ID<POType.Component.TaskSenderFile> id) throws AlraNoException
    {
        //Get the current SnapshotContext
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
        {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        //Select that version
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", 
                                                                RowMappers.bigDecimalExtractor(1), versionId);
    }      
        
    @Override
    public ID<POType.Component.TaskSenderFile> getIdByName(String name) throws AlraNoException 
    {
		// No lookup by name is made; null is always returned.
		return null;
    }
}
