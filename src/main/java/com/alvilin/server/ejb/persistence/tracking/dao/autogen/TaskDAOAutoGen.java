/*
 * Maps rows of the LSW_TASK table to Task objects and back for the inherited unversioned
 * persistence logic. readRow fills a Task by looking up each column by name, turning numeric and
 * string keys into typed ID values and the IS_INSTANCE flag into a boolean. For writing,
 * addColumnNames and addColumnValues build two parallel lists whose positions must match.
 * setStatementValue and getColumnType give the JDBC binding and SQL type for each column name.
 * Apart from the JDBC template passed to the superclass, the class holds only constant column
 * names.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Task;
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

/**
 * Helper DAO for getting and setting properties of the objects
 *
 */
public class TaskDAOAutoGen extends UnversionedPODAO<POType.Perf.Task,Task> {

    /**
     * Column names of LSW_TASK, used both to read the ResultSet by name and as the keys that
     * setStatementValue and getColumnType dispatch on.
     */
    public static final String COLUMN_TASK_ID = "TASK_ID";
    public static final String COLUMN_FUNCTIONAL_TASK_ID = "FUNCTIONAL_TASK_ID";
    public static final String COLUMN_IS_INSTANCE = "IS_INSTANCE";
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID";
    public static final String COLUMN_SYSTEM_USER_ID = "SYSTEM_USER_ID";
    public static final String COLUMN_SYSTEM_TASK_ID = "SYSTEM_TASK_ID";
    public static final String COLUMN_SYSTEM_FUNCTIONAL_TASK_ID = "SYSTEM_FUNCTIONAL_TASK_ID";
    public static final String COLUMN_BPD_NAME = "BPD_NAME";
    public static final String COLUMN_STARTING_PROCESS_ID = "STARTING_PROCESS_ID";
    public static final String COLUMN_STARTING_PROCESS_SNAPSHOT_ID = "STARTING_PROCESS_SNAPSHOT_ID";
    public static final String COLUMN_ACTIVITY_NAME = "ACTIVITY_NAME";
    public static final String COLUMN_CREATED_BY_PROCESS_ITEM_ID = "CREATED_BY_PROCESS_ITEM_ID";
    public static final String COLUMN_CREATION_TIME = "CREATION_TIME";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_ASSIGNED_GROUP_ID = "ASSIGNED_GROUP_ID";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String COLUMN_PROJECT_ID = "PROJECT_ID";

    /**
     * Creates the DAO with the JDBC template held in the registry.
     */
    public TaskDAOAutoGen() {
        // Looks up the shared template in the registry under JDBC_TEMPLATE and hands it to the
        // other constructor.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    /**
     * @param jdbcTemplate the specific jdbcTemplate to use with this DAO
     */
    public TaskDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }


    @Override
    public POType.Perf.Task getPOType() {
        return POType.Perf.Task;
    }

    protected String getTableName() {
        return "LSW_TASK";
    }

    /**
     * TASK_ID is the key column, which is why it appears in the type lookups but not in
     * addColumnNames or addColumnValues.
     */
    protected String getIdColumnName() {
        return COLUMN_TASK_ID;
    }

    protected Task createNewPOInstance() {
        return new Task();
    }

    /**
     * Every value is fetched by column name, so the order of these calls does not have to follow
     * addColumnNames. Numeric keys are read with getBigDecimal, while snapshot and project keys
     * are read with getString, matching the DECIMAL and CHAR types that getColumnType reports for
     * them.
     */
    protected void readRow(Task po, ResultSet rs) throws SQLException,AlraNoException {
        po.setSystemUserId(rs.getString(COLUMN_SYSTEM_USER_ID));
        po.setSystemTaskId(rs.getString(COLUMN_SYSTEM_TASK_ID));
        po.setSystemFunctionalTaskId(rs.getString(COLUMN_SYSTEM_FUNCTIONAL_TASK_ID));
        po.setBpdName(rs.getString(COLUMN_BPD_NAME));
        po.setStartingProcessId(rs.getString(COLUMN_STARTING_PROCESS_ID));
        po.setActivityName(rs.getString(COLUMN_ACTIVITY_NAME));
        po.setCreatedByProcessItemId(rs.getString(COLUMN_CREATED_BY_PROCESS_ITEM_ID));
        po.setCreationTime(rs.getTimestamp(COLUMN_CREATION_TIME));
        po.setStartTime(rs.getTimestamp(COLUMN_START_TIME));
        po.setEndTime(rs.getTimestamp(COLUMN_END_TIME));
        po.setStatus(rs.getBigDecimal(COLUMN_STATUS));
        po.setAssignedGroupId(rs.getString(COLUMN_ASSIGNED_GROUP_ID));
        // TASK_ID and FUNCTIONAL_TASK_ID are both wrapped as Task ids, and SYSTEM_ID is wrapped as
        // a SystemDefinition id.
        po.setTaskId(ID.get(POType.Perf.Task,rs.getBigDecimal(COLUMN_TASK_ID)));
        po.setFunctionalTaskId(ID.get(POType.Perf.Task,rs.getBigDecimal(COLUMN_FUNCTIONAL_TASK_ID)));
        po.setSystemId(ID.get(POType.Perf.SystemDefinition,rs.getBigDecimal(COLUMN_SYSTEM_ID)));
        po.setStartingProcessSnapshotId(ID.get(POType.Snapshot,rs.getString(COLUMN_STARTING_PROCESS_SNAPSHOT_ID)));
        po.setSnapshotId(ID.get(POType.Snapshot,rs.getString(COLUMN_SNAPSHOT_ID)));
        po.setProjectId(ID.get(POType.Project,rs.getString(COLUMN_PROJECT_ID)));
        // IS_INSTANCE is stored as a character column and converted to a boolean here;
        // addColumnValues applies the reverse conversion with booleanToChar.
        po.setIsInstance(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_INSTANCE)));
    }

    /**
     * The checks are separate ifs rather than an else-if chain, but the column names are all
     * different, so at most one branch binds. A name that matches none leaves the parameter
     * unbound. For example, colName "STATUS" with a BigDecimal value of 3 reaches only the STATUS
     * branch and calls setObject(columnIndex, 3, Types.DECIMAL).
     */
    protected void setStatementValue(PreparedStatement stmt, Object value, String colName, int columnIndex) throws SQLException {
        if(COLUMN_TASK_ID.equals(colName)) {
            stmt.setObject(columnIndex,value,Types.DECIMAL);
        }
        if (COLUMN_FUNCTIONAL_TASK_ID.equals(colName)) {
            stmt.setObject(columnIndex, value, Types.DECIMAL);
        }
        // The value for IS_INSTANCE must already be a String at this point; any other type makes
        // the cast throw ClassCastException.
        if (COLUMN_IS_INSTANCE.equals(colName)) {
            stmt.setString(columnIndex, (String)value);
        }
        if (COLUMN_SYSTEM_ID.equals(colName)) {
            stmt.setObject(columnIndex, value, Types.DECIMAL);
        }
        if(COLUMN_SYSTEM_USER_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_SYSTEM_TASK_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_SYSTEM_FUNCTIONAL_TASK_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_BPD_NAME.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_STARTING_PROCESS_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_STARTING_PROCESS_SNAPSHOT_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_ACTIVITY_NAME.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if(COLUMN_CREATED_BY_PROCESS_ITEM_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        // All three time columns require a java.sql.Timestamp or null; other date types fail the
        // cast.
        if(COLUMN_CREATION_TIME.equals(colName)) {
            stmt.setTimestamp(columnIndex,(java.sql.Timestamp)value);
        }
        if(COLUMN_START_TIME.equals(colName)) {
            stmt.setTimestamp(columnIndex,(java.sql.Timestamp)value);
        }
        if(COLUMN_END_TIME.equals(colName)) {
            stmt.setTimestamp(columnIndex,(java.sql.Timestamp)value);
        }
        if(COLUMN_STATUS.equals(colName)) {
            stmt.setObject(columnIndex, value, Types.DECIMAL);
        }
        if(COLUMN_ASSIGNED_GROUP_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            stmt.setString(columnIndex, (String) value);
        }
        if (COLUMN_PROJECT_ID.equals(colName)) {
            stmt.setString(columnIndex, (String) value);
        }
    }

    /**
     * Gives the SQL type for every column constant, including the key column, and returns -1 for
     * any name not listed.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_TASK_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_FUNCTIONAL_TASK_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_IS_INSTANCE.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_SYSTEM_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_SYSTEM_USER_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_SYSTEM_TASK_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_SYSTEM_FUNCTIONAL_TASK_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_BPD_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_STARTING_PROCESS_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        // The snapshot and project columns are reported as CHAR but are bound with setString, the
        // same way they are read back.
        if (COLUMN_STARTING_PROCESS_SNAPSHOT_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_ACTIVITY_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_CREATED_BY_PROCESS_ITEM_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_CREATION_TIME.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_START_TIME.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_END_TIME.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_STATUS.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_ASSIGNED_GROUP_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_PROJECT_ID.equals(colName)) {
            return Types.CHAR;
        }
        return -1;
    }

    /**
     * Write order of the non-key columns, 18 entries in all. Entry i names the column for entry i
     * of addColumnValues. Inserting or reordering a name without making the same change there
     * would put values in the wrong columns.
     */
    protected void addColumnNames(List<String> colNames) {
        colNames.add(COLUMN_SYSTEM_USER_ID);
        colNames.add(COLUMN_SYSTEM_TASK_ID);
        colNames.add(COLUMN_SYSTEM_FUNCTIONAL_TASK_ID);
        colNames.add(COLUMN_BPD_NAME);
        colNames.add(COLUMN_STARTING_PROCESS_ID);
        colNames.add(COLUMN_ACTIVITY_NAME);
        colNames.add(COLUMN_CREATED_BY_PROCESS_ITEM_ID);
        colNames.add(COLUMN_CREATION_TIME);
        colNames.add(COLUMN_START_TIME);
        colNames.add(COLUMN_END_TIME);
        colNames.add(COLUMN_STATUS);
        colNames.add(COLUMN_ASSIGNED_GROUP_ID);
        colNames.add(COLUMN_FUNCTIONAL_TASK_ID);
        colNames.add(COLUMN_SYSTEM_ID);
        colNames.add(COLUMN_STARTING_PROCESS_SNAPSHOT_ID);
        colNames.add(COLUMN_SNAPSHOT_ID);
        colNames.add(COLUMN_PROJECT_ID);
        colNames.add(COLUMN_IS_INSTANCE);
    }

    /**
     * Adds the values in exactly the order of addColumnNames. For example, index 12 is
     * FUNCTIONAL_TASK_ID in both lists. ID fields are converted with ID.getDBValue and the boolean
     * flag with booleanToChar, which produces the forms that setStatementValue binds.
     */
    protected void addColumnValues(Task po, List<Object> values) throws AlraNoException {
        values.add(po.getSystemUserId());
        values.add(po.getSystemTaskId());
        values.add(po.getSystemFunctionalTaskId());
        values.add(po.getBpdName());
        values.add(po.getStartingProcessId());
        values.add(po.getActivityName());
        values.add(po.getCreatedByProcessItemId());
        values.add(po.getCreationTime());
        values.add(po.getStartTime());
        values.add(po.getEndTime());
        values.add(po.getStatus());
        values.add(po.getAssignedGroupId());
        values.add(ID.getDBValue(po.getFunctionalTaskId()));
        values.add(ID.getDBValue(po.getSystemId()));
        values.add(ID.getDBValue(po.getStartingProcessSnapshotId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
        values.add(ID.getDBValue(po.getProjectId()));
        values.add(DAOHelper.booleanToChar(po.getIsInstance()));
    }

    /**
     * Loaded tasks need no follow-up work, so this does nothing.
     */
    public void postLoad(List<Task> pos) throws AlraNoException{
    }

    /**
     * No task-specific checks; only the superclass validation runs.
     */
    protected void preSave(ID<POType.User> userId, Collection<Task> objects, List<Map> errors) throws AlraNoException {
        super.preSave(userId,objects,errors);
    }

    public String getPOName() {
        return "Task";
    }

    /**
     * Tasks carry no version, so this returns null for any id.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * No name-based lookup exists for tasks; this always returns null.
     */
    public ID<POType.Perf.Task> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Always returns null, whatever task is passed.
     */
    public String getName(Task task) throws AlraNoException{
        return null;
    }
}
