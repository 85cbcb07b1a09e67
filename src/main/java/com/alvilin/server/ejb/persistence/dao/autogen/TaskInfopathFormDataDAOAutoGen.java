/*
 * Maps TaskInfopathFormData objects to rows of the LSW_TASK_IPF_DATA table by filling in the hooks
 * of UnversionedPODAO. readRow turns one result row into an object and resolves the form reference
 * column through RTReferenceDAO. For writes, addColumnNames and addColumnValues build parallel
 * column and value lists. setStatementValue and getColumnType give the JDBC binding and type for
 * each column name. The id column is read but never placed in the write lists, and the version,
 * name and name-lookup methods all return null.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TaskInfopathFormData;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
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

public class TaskInfopathFormDataDAOAutoGen extends UnversionedPODAO<POType.TaskInfopathFormData, TaskInfopathFormData> {

    public static final String COLUMN_TASK_INFOPATHFORM_DATA_ID = "TASK_INFOPATHFORM_DATA_ID";
    public static final String COLUMN_TASK_ID = "TASK_ID";
    public static final String COLUMN_INFOPATH_FORM_REF = "INFOPATH_FORM_REF";
    public static final String COLUMN_DATA = "DATA";

    public TaskInfopathFormDataDAOAutoGen() {
        // Takes the shared SimpleJdbcTemplate registered under JDBC_TEMPLATE in the Registry; the
        // other constructor lets a caller pass its own template instead.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TaskInfopathFormDataDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public POType.TaskInfopathFormData getPOType() {
        return POType.TaskInfopathFormData;
    }

    protected String getTableName() {
        return "LSW_TASK_IPF_DATA";
    }

    protected String getIdColumnName() {
        return COLUMN_TASK_INFOPATHFORM_DATA_ID;
    }

    @Override
    protected TaskInfopathFormData createNewPOInstance() {
        return new TaskInfopathFormData();
    }

    @Override
    protected void readRow(TaskInfopathFormData po, ResultSet rs) throws SQLException, AlraNoException {
        po.setTaskInfopathformDataId(ID.<POType.TaskInfopathFormData>get(POType.TaskInfopathFormData,  rs.getBigDecimal(COLUMN_TASK_INFOPATHFORM_DATA_ID)));
        po.setTaskId(ID.<POType.Task>get(POType.Task,  rs.getBigDecimal(COLUMN_TASK_ID)));
        // The stored reference id becomes an RTReference ID, is resolved by RTReferenceDAO and is
        // then cast to an InfoPathForm reference; addColumnValues reverses this with
        // RTReferenceDAO.getId.
        po.setInfopathFormRef(POType.InfoPathForm.cast(RTReferenceDAO.getReference(ID.<POType.RTReference>get(POType.RTReference,  rs.getBigDecimal(COLUMN_INFOPATH_FORM_REF)))));
        po.setData(rs.getBytes(COLUMN_DATA));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String columnName, int i) throws SQLException {
        // The checks are separate ifs rather than an else chain, so a column name that matches
        // none of them binds nothing at index i.
        if (COLUMN_TASK_INFOPATHFORM_DATA_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_TASK_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_INFOPATH_FORM_REF.equals(columnName)) {
            ps.setString(i, (String)value);
        }
        if (COLUMN_DATA.equals(columnName)) {
            QueryUtil.setBytes(i, ps, (byte[])value);
        }
    }

    protected int getColumnType(String columnName) {
        if (COLUMN_TASK_INFOPATHFORM_DATA_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_TASK_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_INFOPATH_FORM_REF.equals(columnName)) {return Types.CHAR;}
        if (COLUMN_DATA.equals(columnName)) {return Types.BLOB;}
        // -1 marks a column name that this table does not have.
        return -1;
    }

    /**
     * The id column is left out here; the order must match addColumnValues: DATA, then TASK_ID,
     * then INFOPATH_FORM_REF.
     */
    protected void addColumnNames(List<String> names) {
        names.add(COLUMN_DATA);
        names.add(COLUMN_TASK_ID);
        names.add(COLUMN_INFOPATH_FORM_REF);
    }

    @Override
    protected void addColumnValues(TaskInfopathFormData po, List<Object> values) throws AlraNoException {
        // Kept in the same order as addColumnNames, so this first value lines up with DATA.
        values.add(po.getData());
        values.add(ID.getDBValue(po.getTaskId()));
        values.add(ID.getDBValue(RTReferenceDAO.getId(po.getInfopathFormRef())));
    }

    /**
     * Loaded objects need no further work, so this is empty.
     */
    public void postLoad(List<TaskInfopathFormData> bos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TaskInfopathFormData> bos, List<Map> results) throws AlraNoException
    {
         // Adds nothing of its own before or after the base class step.
         super.preSave(userId, bos, results);
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Returns null; rows of this type carry no version number.
        return null;
    }

    public ID<POType.TaskInfopathFormData> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(TaskInfopathFormData bo) throws AlraNoException
    {
        return null;
    }

    public String getPOName() {
        return "TaskInfopathFormData";
    }
}
