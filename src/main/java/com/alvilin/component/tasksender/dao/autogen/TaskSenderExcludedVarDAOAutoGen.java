package com.alvilin.component.tasksender.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.tasksender.persistence.TaskSenderExcludedVar;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/*
 * This class automatically provides the data access functionality for TaskSenderExcludedVar
 * POs.  The actual operations are all implemented in base classes, even this class
 * exists only to pair the JPO with its DAO.
 *
 * Methods in this class should never have to be overridden.  I can't exactly make
 * it final, however I strongly discourage this.  Instead if something should have to
 * be altered, hunt down the generator level issue and correct it properly!
 */
public abstract class TaskSenderExcludedVarDAOAutoGen extends VersionedPODAO<POType.Component.TaskSenderExcludedVar, TaskSenderExcludedVar> {

    /*
     * Column names for the auto DAO
     */
    public static final String COLUMN_EXCLUDED_VAR_ID = "TASK_SENDER_EXVAR_ID";
    public static final String COLUMN_TASK_SENDER_ID = "TASK_SENDER_ID";
    public static final String COLUMN_VARIABLE_NAME = "VARIABLE_NAME";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Default constructor.  Use the no-arg constructor for this class in service
     * and manager ejbs that will there by automatically use the jdbc template
     * currently registered in the System registry
     */
    public TaskSenderExcludedVarDAOAutoGen() {
        // The registry must already hold a SimpleJdbcTemplate under JDBC_TEMPLATE, otherwise the
        // cast fails when the DAO is built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    /**
     * Constructor to allow the JDBC template to be provided.  Generally speaking
     * this should be used for spring integration, in which case the no-arg constructor
     * of the derived DAO will be used.
     */
    public TaskSenderExcludedVarDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public POType.Component.TaskSenderExcludedVar getPOType() {
        return POType.Component.TaskSenderExcludedVar;
    }

    /**
     * All SQL built by the base class and by getVersionNumber targets this table.
     */
    protected String getTableName() {
        return "LSW_TASK_SENDER_EXVAR";
    }

    /**
     * The id column constant is named for an excluded variable, but the column it holds is
     * TASK_SENDER_EXVAR_ID.
     */
    protected String getIdColumnName() {
        return COLUMN_EXCLUDED_VAR_ID;
    }

    protected TaskSenderExcludedVar createNewPOInstance() {
        return new TaskSenderExcludedVar();
    }

    protected void readRow(TaskSenderExcludedVar newPO, ResultSet rs)
            throws SQLException, AlraNoException {
        newPO.setVariableName(rs.getString(COLUMN_VARIABLE_NAME));
        newPO.setGuid(rs.getString(COLUMN_GUID));
        newPO.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Row and parent ids are read as strings, while the user id is read as a number.
        newPO.setExcludedVarId(ID.get(POType.Component.TaskSenderExcludedVar, rs.getString(COLUMN_EXCLUDED_VAR_ID)));
        newPO.setTaskSenderId(ID.get(POType.Component.TaskSender, rs.getString(COLUMN_TASK_SENDER_ID)));
        newPO.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * Each branch casts to the type the column is bound with. A mismatched Java type throws
     * ClassCastException. An unknown name binds nothing.
     */
    protected void setStatementValue(PreparedStatement stmt, Object value, String columnName, int index) throws SQLException {
        if (COLUMN_EXCLUDED_VAR_ID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_TASK_SENDER_ID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_VARIABLE_NAME.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_GUID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_VERSION_ID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(columnName))
            stmt.setTimestamp(index, (Timestamp) value);
        // Bound as a string although readRow reads a number. It depends on the value from
        // ID.getDBValue.
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName))
            stmt.setString(index, (String) value);
    }

    /**
     * Returns -1 for any column not listed here.
     */
    protected int getColumnType(String columnName) {
        if (COLUMN_EXCLUDED_VAR_ID.equals(columnName))
            return Types.CHAR;
        if (COLUMN_TASK_SENDER_ID.equals(columnName))
            return Types.CHAR;
        if (COLUMN_VARIABLE_NAME.equals(columnName))
            return Types.VARCHAR;
        if (COLUMN_GUID.equals(columnName))
            return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(columnName))
            return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(columnName))
            return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName))
            return Types.CHAR;
        return -1;
    }

    /**
     * Must match addColumnValues position for position. The id and VERSION_ID columns are left to
     * the base class.
     */
    protected void addColumnNames(List<String> list) {
        list.add(COLUMN_VARIABLE_NAME);
        list.add(COLUMN_GUID);
        list.add(COLUMN_LAST_MODIFIED);
        list.add(COLUMN_TASK_SENDER_ID);
        list.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    /**
     * Values follow the column order in addColumnNames, and IDs are converted to their stored
     * form.
     */
    protected void addColumnValues(TaskSenderExcludedVar po, List<Object> values) throws AlraNoException {
        values.add(po.getVariableName());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getTaskSenderId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));

    }

    /**
     * This method is called from readRow, once for each list of POs read from a select statement.
     * It is invoked after the POs are read from the result set, but before they are added to the
     * DAO cache or added to any existing PO lists.
     *
     * postLoad methods should therefore not make any calls to ID generation that requires access
     * to the database. getId() for AlraNoPO objects is fine, but the getIdRequired() method
     * is NOT OK.
     */
    public void postLoad(List<TaskSenderExcludedVar> list) throws AlraNoException {
    }

    /**
     * This method is called from save ONLY in the context of an AutoPersist
     * See DAO.preSave(...) for documentation.
     */
    protected void preSave(ID<POType.User> userId, Collection<TaskSenderExcludedVar> col, List<Map> nuggets)
            throws AlraNoException {
        // Base pre-save runs first, then each variable takes its parent's id as TASK_SENDER_ID.
        // Without a parent that id is null.
        super.preSave(userId, col, nuggets);
        for (TaskSenderExcludedVar po : col) {
            po.setTaskSenderId((po.getParent() == null) ? null : po.getParent().getId());
        }
    }

    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TaskSenderExcludedVarDAO.po_name");
    }

    /**
     * We have to get the version id from the snapshot based on the known PO Id,
     * then do a lookup based on that version id.  Note that no check is made to ensure
     * the version id actually belongs to the given PO.
     */
    public BigDecimal getVersionNumber(ID<POType.Component.TaskSenderExcludedVar> id) throws AlraNoException {

        // Requires a snapshot context bound to the current thread.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary pvs = sc.getPOVersionSummary(id);
        // No version summary for the id means null is returned and no query is run.
        if (pvs == null) {
            return null;
        }
        String versionId = pvs.getVersionId().toString();
        String sql = "select version from " + getTableName() + " where version_id = ?";
        // The lookup uses only the version id, with no check that the version belongs to the given
        // PO.
        return jdbc.queryForObject(sql, RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * Excluded variables are never found by name here, so this always returns null.
     */
    public ID<POType.Component.TaskSenderExcludedVar> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Always null, like getIdByName.
     */
    public String getName(TaskSenderExcludedVar po) throws AlraNoException {
        return null;
    }

}
