/*
 * Maps TaskSendToList objects to rows of LSW_TASK_ADDR through the UnversionedPODAO hooks; each
 * row links a task, a sequence number and a send-to id string. readRow copies one result row into
 * a new object. For writes, addColumnNames and addColumnValues build parallel lists that leave out
 * the TASK_ADDR_ID key. setStatementValue and getColumnType supply the JDBC type for each column.
 * The version, name and name-lookup methods all return null.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TaskSendToList;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskSendToListDAOAutoGen extends UnversionedPODAO<POType.TaskSendToList, TaskSendToList> {

    public static final String COLUMN_TASK_ADDR_ID = "TASK_ADDR_ID";
    public static final String COLUMN_TASK_ID = "TASK_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_SEND_TO_ID = "SEND_TO_ID";

    public TaskSendToListDAOAutoGen() {
        // The default path takes the shared SimpleJdbcTemplate from the Registry under
        // JDBC_TEMPLATE.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TaskSendToListDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public POType.TaskSendToList getPOType() {
        return POType.TaskSendToList;
    }

    protected String getTableName() {
        return "LSW_TASK_ADDR";
    }

    protected String getIdColumnName() {
        return COLUMN_TASK_ADDR_ID;
    }

    @Override
    protected TaskSendToList createNewPOInstance() {
        return new TaskSendToList();
    }

    @Override
    protected void readRow(TaskSendToList po, ResultSet rs) throws SQLException, AlraNoException {
        // A SQL NULL in SEQ comes back as 0 from getLong.
        po.setSeq(rs.getLong(COLUMN_SEQ));
        // SEND_TO_ID is a plain string, not an ID, so it is stored exactly as read.
        po.setSendToId(rs.getString(COLUMN_SEND_TO_ID));
        po.setTaskAddrId(ID.<POType.TaskSendToList>get(POType.TaskSendToList,  rs.getBigDecimal(COLUMN_TASK_ADDR_ID)));
        po.setTaskId(ID.<POType.Task>get(POType.Task,  rs.getBigDecimal(COLUMN_TASK_ID)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String columnName, int i) throws SQLException {
        // These are independent ifs; an unknown column name leaves parameter i unbound.
        if (COLUMN_TASK_ADDR_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_TASK_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_SEQ.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_SEND_TO_ID.equals(columnName)) {
            // The cast expects the String from getSendToId; getColumnType reports this column as
            // VARCHAR.
            ps.setString(i, (String)value);
        }
    }

    protected int getColumnType(String columnName) {
        if (COLUMN_TASK_ADDR_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_TASK_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_SEQ.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_SEND_TO_ID.equals(columnName)) {return Types.VARCHAR;}
        // -1 is returned for any column that this table lacks.
        return -1;
    }

    /**
     * Must stay in step with addColumnValues: SEQ, SEND_TO_ID, TASK_ID.
     */
    protected void addColumnNames(List<String> names) {
        names.add(COLUMN_SEQ);
        names.add(COLUMN_SEND_TO_ID);
        names.add(COLUMN_TASK_ID);
    }

    @Override
    protected void addColumnValues(TaskSendToList po, List<Object> values) throws AlraNoException {
        values.add(po.getSeq());
        values.add(po.getSendToId());
        // ID.getDBValue turns the task ID into the value stored in TASK_ID.
        values.add(ID.getDBValue(po.getTaskId()));
    }

    /**
     * Loaded rows get no post-processing.
     */
    public void postLoad(List<TaskSendToList> bos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TaskSendToList> bos, List<Map> results) throws AlraNoException
    {
         super.preSave(userId, bos, results);
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * Returns null; there is no name column to search.
     */
    public ID<POType.TaskSendToList> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(TaskSendToList bo) throws AlraNoException
    {
        return null;
    }

    public String getPOName() {
        return "TaskSendToList";
    }
}
