/*
 * Maps TaskAttachment objects to rows of the LSW_FILE table, supplying the table-specific hooks
 * that the UnversionedPODAO base class calls. readRow copies one result row into a new
 * TaskAttachment. addColumnNames and addColumnValues build two lists that pair up by position, and
 * neither list includes the FILE_ID column. setStatementValue and getColumnType bind and describe
 * each column by name. The lock flag is stored as a character on write and turned back into a
 * boolean on read.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TaskAttachment;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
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

public class TaskAttachmentDAOAutoGen extends UnversionedPODAO<POType.TaskAttachment, TaskAttachment>
{
    /**
     * Shared by readRow, setStatementValue, getColumnType and the column list, so each value has
     * to match the LSW_FILE column name exactly.
     */
    public static final String COLUMN_FILE_ID     = "FILE_ID";
    public static final String COLUMN_FILE_NAME   = "FILE_NAME";
    public static final String COLUMN_CONTENT_TYPE= "CONTENT_TYPE";
    public static final String COLUMN_CREATED_BY  = "CREATED_BY";
    public static final String COLUMN_CREATED_DATE= "CREATED_DATE";
    public static final String COLUMN_FILE_DETAIL = "FILE_DETAIL";
    public static final String COLUMN_IS_LOCKED   = "IS_LOCKED";

    /**
     * Takes the shared SimpleJdbcTemplate from the Registry under JDBC_TEMPLATE, so that entry has
     * to be registered before this constructor runs; the other constructor accepts a template
     * directly.
     */
    public TaskAttachmentDAOAutoGen()
    {
         this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TaskAttachmentDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.TaskAttachment getPOType()
    {
        return POType.TaskAttachment;
    }

    public String getPOName()
    {
        return "TaskAttachment";
    }

    protected String getTableName()
    {
        return "LSW_FILE";
    }

    protected String getIdColumnName()
    {
        return "FILE_ID";
    }

    protected TaskAttachment createNewPOInstance()
    {
        return new TaskAttachment();
    }

    /**
     * Reads each field by column name, so the order of these calls does not matter. FILE_ID comes
     * back as a BigDecimal and is wrapped in a typed ID. IS_LOCKED is passed through
     * charToBoolean, which reverses the booleanToChar call in addColumnValues.
     */
    protected void readRow(TaskAttachment po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setFileName(rs.getString(COLUMN_FILE_NAME));
        po.setContentType(rs.getString(COLUMN_CONTENT_TYPE));
        po.setCreatedBy(rs.getLong(COLUMN_CREATED_BY));
        po.setCreatedDate(rs.getTimestamp(COLUMN_CREATED_DATE));
        po.setFileId(com.alvilin.client.persistence.common.ID.get((POType.WithNumericID)POType.TaskAttachment, rs.getBigDecimal(COLUMN_FILE_ID)));
        po.setFileDetail(rs.getBytes(COLUMN_FILE_DETAIL));
        po.setIsLocked(com.alvilin.client.persistence.common.DAOHelper.charToBoolean(rs.getString(COLUMN_IS_LOCKED)));
    }

    /**
     * The column names are distinct, so at most one branch matches. A name not listed here binds
     * nothing and leaves that parameter unset. Each cast must fit the type that addColumnValues
     * stored; for example, IS_LOCKED expects the String from booleanToChar, not a Boolean.
     */
    protected void setStatementValue(PreparedStatement stmt, Object value, String column, int index) throws SQLException
    {
        if (COLUMN_FILE_ID.equals(column))
        {
            // FILE_ID and CREATED_BY both use setObject with DECIMAL, which lets the driver
            // convert whatever numeric object it is given.
            stmt.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_FILE_NAME.equals(column))
        {
            stmt.setString(index, (String) value);
        }
        if (COLUMN_CONTENT_TYPE.equals(column))
        {
            stmt.setString(index, (String) value);
        }
        if (COLUMN_CREATED_BY.equals(column))
        {
            stmt.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_CREATED_DATE.equals(column))
        {
            stmt.setTimestamp(index, (Timestamp) value);
        }
        if (COLUMN_FILE_DETAIL.equals(column))
        {
            // The byte array goes through QueryUtil and not through a plain setter; its column is
            // reported as BLOB in getColumnType.
            QueryUtil.setBytes(index, stmt, (byte[]) value);
        }
        if (COLUMN_IS_LOCKED.equals(column))
        {
            stmt.setString(index, (String) value);
        }
    }

    /**
     * Gives the java.sql.Types code for each column name, matching the binding choices in
     * setStatementValue. Any other name returns -1.
     */
    protected int getColumnType(String column)
    {
        if (COLUMN_FILE_ID.equals(column))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_FILE_NAME.equals(column))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_CONTENT_TYPE.equals(column))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_CREATED_BY.equals(column))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_CREATED_DATE.equals(column))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_FILE_DETAIL.equals(column))
        {
            return Types.BLOB;
        }
        if (COLUMN_IS_LOCKED.equals(column))
        {
            return Types.CHAR;
        }
        return -1;
    }

    /**
     * Must stay in the same order as addColumnValues, because each name pairs with the value at
     * the same position. For example, index 5 is IS_LOCKED in this list and
     * booleanToChar(getIsLocked()) in the values list.
     */
    protected void addColumnNames(List<String> columns)
    {
        columns.add(COLUMN_FILE_NAME);
        columns.add(COLUMN_CONTENT_TYPE);
        columns.add(COLUMN_CREATED_BY);
        columns.add(COLUMN_CREATED_DATE);
        columns.add(COLUMN_FILE_DETAIL);
        columns.add(COLUMN_IS_LOCKED);
    }

    /**
     * Adds values in the same order as addColumnNames. The lock flag is converted to its character
     * form here, which is why setStatementValue binds IS_LOCKED as a String.
     */
    protected void addColumnValues(TaskAttachment po, List<Object> values) throws AlraNoException
    {
        values.add(po.getFileName());
        values.add(po.getContentType());
        values.add(po.getCreatedBy());
        values.add(po.getCreatedDate());
        values.add(po.getFileDetail());
        values.add(com.alvilin.client.persistence.common.DAOHelper.booleanToChar(po.getIsLocked()));
    }

    public void postLoad(List<TaskAttachment> usrs) throws AlraNoException
    {
    }

    /**
     * Adds no steps of its own and passes everything to the base class preSave.
     */
    protected void preSave(com.alvilin.client.persistence.common.ID<POType.User> actorUser, Collection<TaskAttachment> saves, List<Map> auditRows) throws AlraNoException
    {
        super.preSave(actorUser, saves, auditRows);
    }

    public String getName(TaskAttachment po) throws AlraNoException
    {
        return null;
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        return null;
    }

    public com.alvilin.client.persistence.common.ID<POType.TaskAttachment> getIdByName(String name) throws AlraNoException
    {
        return null;
    }
}
