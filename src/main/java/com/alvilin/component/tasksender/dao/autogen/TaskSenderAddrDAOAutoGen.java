package com.alvilin.component.tasksender.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.tasksender.persistence.TaskSenderAddr;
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
 * This class automatically provides the data access functionality for TaskSenderAddr
 * POs.  The actual operations are all implemented in base classes, even this class
 * exists only to pair the JPO with its DAO.
 *
 * Methods in this class should never have to be overridden.  I can't exactly make
 * it final, however I strongly discourage this.  Instead if something should have to
 * be altered, hunt down the generator level issue and correct it properly!
 */
public abstract class TaskSenderAddrDAOAutoGen extends VersionedPODAO<POType.Component.TaskSenderAddr, TaskSenderAddr> {

    /*
     * Column names for the auto DAO
     */
    public static final String COLUMN_TASK_SENDER_ADDR_ID = "TASK_SENDER_ADDR_ID";
    public static final String COLUMN_TASK_SENDER_ID = "TASK_SENDER_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_SEND_TO = "SEND_TO";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Default constructor.  Use the no-arg constructor for this class in service
     * and manager ejbs that will there by automatically use the jdbc template
     * currently registered in the System registry
     */
    public TaskSenderAddrDAOAutoGen() {
        // The registry must already hold a SimpleJdbcTemplate under JDBC_TEMPLATE. Another type
        // there fails the cast when the DAO is built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    /**
     * Constructor to allow the JDBC template to be provided.  Generally speaking
     * this should be used for spring integration, in which case the no-arg constructor
     * of the derived DAO will be used.
     */
    public TaskSenderAddrDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public POType.Component.TaskSenderAddr getPOType() {
        return POType.Component.TaskSenderAddr;
    }

    /**
     * All SQL built by the base class and by getVersionNumber targets this table.
     */
    protected String getTableName() {
        return "LSW_TASK_SENDER_ADDR";
    }

    protected String getIdColumnName() {
        return COLUMN_TASK_SENDER_ADDR_ID;
    }

    protected TaskSenderAddr createNewPOInstance() {
        return new TaskSenderAddr();
    }

    protected void readRow(TaskSenderAddr newPO, ResultSet rs)
            throws SQLException, AlraNoException {
        // SEQ keeps its BigDecimal form and is written back as DECIMAL, so its scale is not lost.
        newPO.setSeq(rs.getBigDecimal(COLUMN_SEQ));
        newPO.setSendTo(rs.getString(COLUMN_SEND_TO));
        newPO.setGuid(rs.getString(COLUMN_GUID));
        newPO.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // The row id and parent id are read as strings, while the user id is read as a number,
        // matching how each key is stored.
        newPO.setTaskSenderAddrId(ID.get(POType.Component.TaskSenderAddr, rs.getString(COLUMN_TASK_SENDER_ADDR_ID)));
        newPO.setTaskSenderId(ID.get(POType.Component.TaskSender, rs.getString(COLUMN_TASK_SENDER_ID)));
        newPO.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * Each branch casts the value to the type the column is bound with. A value of another Java
     * type in a string column raises ClassCastException. An unknown column name binds nothing, and
     * the parameter stays unset.
     */
    protected void setStatementValue(PreparedStatement stmt, Object value, String columnName, int index) throws SQLException {
        if (COLUMN_TASK_SENDER_ADDR_ID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_TASK_SENDER_ID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_SEQ.equals(columnName))
            stmt.setObject(index, value, Types.DECIMAL);
        if (COLUMN_SEND_TO.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_GUID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_VERSION_ID.equals(columnName))
            stmt.setString(index, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(columnName))
            stmt.setTimestamp(index, (Timestamp) value);
        // The user id is bound as a string although readRow reads it as a number. It relies on the
        // value ID.getDBValue produced in addColumnValues.
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName))
            stmt.setString(index, (String) value);
    }

    /**
     * Returns -1 for any column not listed here, including misspelled names.
     */
    protected int getColumnType(String columnName) {
        if (COLUMN_TASK_SENDER_ADDR_ID.equals(columnName))
            return Types.CHAR;
        if (COLUMN_TASK_SENDER_ID.equals(columnName))
            return Types.CHAR;
        if (COLUMN_SEQ.equals(columnName))
            return Types.DECIMAL;
        if (COLUMN_SEND_TO.equals(columnName))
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
     * Order here must match addColumnValues exactly, since names and values are paired by
     * position. The id and VERSION_ID columns are absent, so the base class supplies them.
     */
    protected void addColumnNames(List<String> list) {
        list.add(COLUMN_SEQ);
        list.add(COLUMN_SEND_TO);
        list.add(COLUMN_GUID);
        list.add(COLUMN_LAST_MODIFIED);
        list.add(COLUMN_TASK_SENDER_ID);
        list.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    /**
     * One value per name from addColumnNames, in the same order. IDs are turned into their stored
     * form first.
     */
    protected void addColumnValues(TaskSenderAddr po, List<Object> values) throws AlraNoException {
        values.add(po.getSeq());
        values.add(po.getSendTo());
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
    public void postLoad(List<TaskSenderAddr> list) throws AlraNoException {
    }

    /**
     * This method is called from save ONLY in the context of an AutoPersist
     * See DAO.preSave(...) for documentation.
     */
    protected void preSave(ID<POType.User> userId, Collection<TaskSenderAddr> col, List<Map> nuggets)
            throws AlraNoException {
        // Runs the base pre-save first, then copies each address's parent id into TASK_SENDER_ID.
        // An address with no parent is saved with a null TASK_SENDER_ID.
        super.preSave(userId, col, nuggets);
        for (TaskSenderAddr po : col) {
            po.setTaskSenderId((po.getParent() == null) ? null : po.getParent().getId());
        }
    }

    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TaskSenderAddrDAO.po_name");
    }

    /**
     * We have to get the version id from the snapshot based on the known PO Id,
     * then do a lookup based on that version id.  Note that no check is made to ensure
     * the version id actually belongs to the given PO.
     */
    public BigDecimal getVersionNumber(ID<POType.Component.TaskSenderAddr> id) throws AlraNoException {

        // Uses the snapshot bound to the current thread, so this only works where a snapshot
        // context is set for that thread.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary pvs = sc.getPOVersionSummary(id);
        // Returns null when the snapshot has no version summary for this id, without querying the
        // table.
        if (pvs == null) {
            return null;
        }
        String versionId = pvs.getVersionId().toString();
        String sql = "select version from " + getTableName() + " where version_id = ?";
        // Looks up by version id alone, so the returned version may not belong to the given PO.
        return jdbc.queryForObject(sql, RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * Addresses have no name, so lookup by name always returns null.
     */
    public ID<POType.Component.TaskSenderAddr> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Always null, for the same reason as getIdByName.
     */
    public String getName(TaskSenderAddr po) throws AlraNoException {
        return null;
    }

}
