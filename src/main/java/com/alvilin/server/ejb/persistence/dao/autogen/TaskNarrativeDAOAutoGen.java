/*
 * Maps TaskNarrative objects to rows of LSW_TASK_NARR through the UnversionedPODAO hooks. readRow
 * fills an object from one row. For writes, addColumnNames and addColumnValues build matching
 * column and value lists, and setStatementValue and getColumnType pick the JDBC binding for each
 * column. The narrative is kept as raw bytes in a BLOB column, and SEQ, a long on the object, is
 * stored as DECIMAL.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TaskNarrative;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskNarrativeDAOAutoGen extends UnversionedPODAO<POType.TaskNarrative, TaskNarrative> {

    public static final String COLUMN_TASK_NARR_ID = "TASK_NARR_ID";
    public static final String COLUMN_TASK_ID = "TASK_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_NARRATIVE = "NARRATIVE";

    public TaskNarrativeDAOAutoGen() {
        // Uses the SimpleJdbcTemplate registered in the Registry under JDBC_TEMPLATE.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TaskNarrativeDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public POType.TaskNarrative getPOType() {
        return POType.TaskNarrative;
    }

    protected String getTableName() {
        return "LSW_TASK_NARR";
    }

    protected String getIdColumnName() {
        return COLUMN_TASK_NARR_ID;
    }

    @Override
    protected TaskNarrative createNewPOInstance() {
        return new TaskNarrative();
    }

    @Override
    protected void readRow(TaskNarrative po, ResultSet rs) throws SQLException, AlraNoException {
        // getLong returns 0 for a SQL NULL, so a row with no SEQ reads as sequence 0.
        po.setSeq(rs.getLong(COLUMN_SEQ));
        po.setTaskNarrId(ID.<POType.TaskNarrative>get(POType.TaskNarrative,  rs.getBigDecimal(COLUMN_TASK_NARR_ID)));
        po.setTaskId(ID.<POType.Task>get(POType.Task,  rs.getBigDecimal(COLUMN_TASK_ID)));
        po.setNarrative(rs.getBytes(COLUMN_NARRATIVE));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String columnName, int i) throws SQLException {
        if (COLUMN_TASK_NARR_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_TASK_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_SEQ.equals(columnName)) {
            // The long from getSeq is boxed in the value list and bound with setObject as DECIMAL,
            // which matches getColumnType.
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_NARRATIVE.equals(columnName)) {
            // Byte values go through QueryUtil.setBytes rather than a direct setBytes call on the
            // statement.
            QueryUtil.setBytes(i, ps, (byte[])value);
        }
    }

    protected int getColumnType(String columnName) {
        if (COLUMN_TASK_NARR_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_TASK_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_SEQ.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_NARRATIVE.equals(columnName)) {return Types.BLOB;}
        // Any name other than the four columns gives -1.
        return -1;
    }

    /**
     * The order SEQ, NARRATIVE, TASK_ID must match addColumnValues; TASK_NARR_ID is left out of
     * the write columns.
     */
    protected void addColumnNames(List<String> names) {
        names.add(COLUMN_SEQ);
        names.add(COLUMN_NARRATIVE);
        names.add(COLUMN_TASK_ID);
    }

    @Override
    protected void addColumnValues(TaskNarrative po, List<Object> values) throws AlraNoException {
        values.add(po.getSeq());
        values.add(po.getNarrative());
        // Stores the database form of the task ID, not the ID object itself.
        values.add(ID.getDBValue(po.getTaskId()));
    }

    /**
     * Nothing to do after loading.
     */
    public void postLoad(List<TaskNarrative> bos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TaskNarrative> bos, List<Map> results) throws AlraNoException
    {
         super.preSave(userId, bos, results);
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Always null; this DAO keeps no versions.
        return null;
    }

    public ID<POType.TaskNarrative> getIdByName(String name) throws AlraNoException {
        // Returns null; narratives are not looked up by name here.
        return null;
    }

    @Override
    public String getName(TaskNarrative bo) throws AlraNoException
    {
        return null;
    }

    public String getPOName() {
        return "TaskNarrative";
    }
}
