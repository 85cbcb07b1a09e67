/*
 * Maps TaskAction objects to and from rows of the LSW_TASK_ACTION table by filling in the hooks of
 * the versioned DAO base class: table and id column names, a fresh instance, a row reader,
 * parallel lists of column names and values, and a type and binding for each column. On reads,
 * readRow copies a result set row into a TaskAction. It turns the single-character flag columns
 * into booleans through DAOHelper and wraps the raw id columns in typed ID objects. On writes,
 * addColumnNames and addColumnValues build two lists in the same order, and setStatementValue
 * binds each value by its column name. getVersionNumber finds a task action's stored version
 * through the calling thread's snapshot context.
 */
package com.alvilin.component.taskaction.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.taskaction.persistence.TaskAction;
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

/**
 * The DAO class associated with <code>TaskAction</code> <br>
 * 
 * This class is generated, do not place code in this file.
 * 
 * 
 * @ti.bo.documentation 
 * The DAO class associated with <code>TaskAction</code>. The DAO class handles
 * persisting and retrieving task action data to and from the database.
 * 
 */
public abstract class TaskActionDAOAutoGen extends VersionedPODAO<POType.Component.TaskAction, TaskAction>
{
    /**
     * Column name constants shared by readRow, setStatementValue, getColumnType and
     * addColumnNames, so renaming a database column means changing only its constant.
     * TASK_ACTION_ID is the id column that getIdColumnName reports, and readRow reads it
     * separately from the other columns.
     */
    public static final String COLUMN_TASK_ACTION_ID = "TASK_ACTION_ID";
    public static final String COLUMN_CAN_CHANGE_DUE_DATE = "CAN_CHANGE_DUEDATE";

    public static final String COLUMN_DUE_IN_OPTION = "DUE_IN_OPTION";
    public static final String COLUMN_DUE_DATE_INCR_DATA = "DUE_DATE_INCR_DATA";
    public static final String COLUMN_DUE_DATE_FIXED_DATA = "DUE_DATE_FIXED_DATA";
    public static final String COLUMN_DUE_DATE_INCR_TYPE = "DUE_DATE_INCR_TYPE";
    public static final String COLUMN_DUE_DATE_SPECIFIC_DATE = "DUE_DATE_SPECIFIC_DATE";

    public static final String COLUMN_IS_CHANGE_STATUS_ACTIVE = "IS_CHANGE_STATUS_ACTIVE";
    public static final String COLUMN_NEW_STATUS_OPTION = "NEW_STATUS_OPTION";
    public static final String COLUMN_NEW_STATUS = "NEW_STATUS";

    public static final String COLUMN_IS_PRIORITY_ACTIVE = "IS_PRIORITY_ACTIVE";
    public static final String COLUMN_PRIORITY_OPTION = "PRIORITY_OPTION";
    public static final String COLUMN_NEW_PRIORITY_ID = "NEW_PRIORITY_ID";
    public static final String COLUMN_NEW_PRIORITY_SCRIPT = "NEW_PRIORITY_SCRIPT";

    public static final String COLUMN_IS_SUBJECT_ACTIVE = "IS_SUBJECT_ACTIVE";
    public static final String COLUMN_SUBJECT_OPTION = "SUBJECT_OPTION";
    public static final String COLUMN_SUBJECT_SCRIPT = "SUBJECT_SCRIPT";

    public static final String COLUMN_IS_NARRATIVE_ACTIVE = "IS_NARRATIVE_ACTIVE";
    public static final String COLUMN_NARRATIVE_OPTION = "NARRATIVE_OPTION";
    public static final String COLUMN_NARRATIVE_SCRIPT = "NARRATIVE_SCRIPT";

    public static final String COLUMN_IS_IGNORE_EXCEPTION = "IS_IGNORE_EXCEPTION";
    public static final String COLUMN_SUSPEND_PROCESS = "SUSPEND_PROCESS";

    public static final String COLUMN_IS_ACTION_OTHER_TASK = "IS_ACTION_OTHER_TASK";
    public static final String COLUMN_OTHER_TASK_ID = "OTHER_TASK_ID";

    public static final String COLUMN_IS_REASSIGN_ACTIVE = "IS_REASSIGN_ACTIVE";
    public static final String COLUMN_REASSIGN_OPTION = "REASSIGN_OPTION";
    public static final String COLUMN_REASSIGN_TO = "REASSIGN_TO";

    public static final String COLUMN_TIME_SCHEDULE_NAME = "TIME_SCHEDULE_NAME";
    public static final String COLUMN_HOLIDAY_SCHEDULE_NAME = "HOLIDAY_SCHEDULE_NAME";
    public static final String COLUMN_TIMEZONE = "TIMEZONE";
    public static final String COLUMN_GUID = "GUID";
    /**
     * VERSION_ID appears only in setStatementValue and getColumnType, never in readRow or
     * addColumnNames. getVersionNumber's query names the same column as a literal in lower case
     * rather than through this constant.
     */
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /** Uses the JDBC template held in the registry. */
    public TaskActionDAOAutoGen()
    {
        // Fetches the template from the Registry singleton at construction time, so the registry
        // must already hold an entry under RegistryConstants.JDBC_TEMPLATE before this DAO is
        // created.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    

    /**
     * Lets callers or tests supply the template directly instead of going through the registry.
     * The base class stores it, and getVersionNumber later queries through it as jdbc.
     */
    public TaskActionDAOAutoGen(SimpleJdbcTemplate jdbcTemplate)
    {
        super(jdbcTemplate);
    }

    /**
     * Returns the enum associated with this PO
     * 
     * @return POType.Component.TaskAction
     */
    @Override
    public POType.Component.TaskAction getPOType()
    {
        // Ties this DAO to the TaskAction PO type. The same enum constant is used in readRow to
        // build the typed task action id.
        return POType.Component.TaskAction;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#getTableName()
     */
    @Override
    protected String getTableName()
    {
        // getVersionNumber also builds its SQL from this value, so the table name lives in one
        // place.
        return "LSW_TASK_ACTION";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#getIdColumnName()
     */
    @Override
    protected String getIdColumnName()
    {
        // Returns the constant rather than a literal, so this id column stays in step with
        // readRow's ID.get(POType.Component.TaskAction, ...) call.
        return COLUMN_TASK_ACTION_ID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#createNewPOInstance()
     */
    @Override
    protected TaskAction createNewPOInstance()
    {
        // Returns a new, empty TaskAction on each call, so no instance is shared between rows that
        // readRow fills.
        return new TaskAction();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#readRow
     */
    @Override
    protected void readRow(TaskAction po, ResultSet rs) throws SQLException, AlraNoException
    {
        // Each value is read by column name, so the order of these calls does not depend on the
        // SELECT column order. JDBC getBigDecimal and getString return null for SQL NULL, so unset
        // option and text columns arrive as null fields.
        po.setDueInOption(rs.getBigDecimal(COLUMN_DUE_IN_OPTION));
        po.setDueDateIncrData(rs.getString(COLUMN_DUE_DATE_INCR_DATA));
        po.setDueDateFixedData(rs.getString(COLUMN_DUE_DATE_FIXED_DATA));
        po.setDueDateIncrType(rs.getBigDecimal(COLUMN_DUE_DATE_INCR_TYPE));
        po.setDueDateSpecificDate(rs.getString(COLUMN_DUE_DATE_SPECIFIC_DATE));
        po.setNewStatusOption(rs.getBigDecimal(COLUMN_NEW_STATUS_OPTION));
        po.setNewStatus(rs.getString(COLUMN_NEW_STATUS));
        po.setPriorityOption(rs.getBigDecimal(COLUMN_PRIORITY_OPTION));
        po.setNewPriorityScript(rs.getString(COLUMN_NEW_PRIORITY_SCRIPT));
        po.setSubjectOption(rs.getBigDecimal(COLUMN_SUBJECT_OPTION));
        po.setSubjectScript(rs.getString(COLUMN_SUBJECT_SCRIPT));
        po.setNarrativeOption(rs.getBigDecimal(COLUMN_NARRATIVE_OPTION));
        po.setNarrativeScript(rs.getString(COLUMN_NARRATIVE_SCRIPT));

        po.setOtherTaskId(rs.getString(COLUMN_OTHER_TASK_ID));
        po.setReassignOption(rs.getBigDecimal(COLUMN_REASSIGN_OPTION));
        po.setReassignTo(rs.getString(COLUMN_REASSIGN_TO));
        po.setTimeScheduleName(rs.getString(COLUMN_TIME_SCHEDULE_NAME));
        po.setHolidayScheduleName(rs.getString(COLUMN_HOLIDAY_SCHEDULE_NAME));
        po.setTimezone(rs.getString(COLUMN_TIMEZONE));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

        // Raw database values become typed IDs. The task action id is read as a string, while the
        // priority and user ids are read as BigDecimal and tagged with POType.Priority and
        // POType.User.
        po.setTaskActionId(ID.get(POType.Component.TaskAction, rs.getString(COLUMN_TASK_ACTION_ID)));
        po.setNewPriorityId(ID.get(POType.Priority, rs.getBigDecimal(COLUMN_NEW_PRIORITY_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));

        // Flag columns hold single characters. DAOHelper.charToBoolean turns each into the boolean
        // the setter takes, and addColumnValues reverses this with booleanToChar.
        po.setCanChangeDueDate(DAOHelper.charToBoolean(rs.getString(COLUMN_CAN_CHANGE_DUE_DATE)));
        po.setIsChangeStatusActive(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_CHANGE_STATUS_ACTIVE)));
        po.setIsPriorityActive(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_PRIORITY_ACTIVE)));
        po.setIsSubjectActive(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_SUBJECT_ACTIVE)));
        po.setIsNarrativeActive(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_NARRATIVE_ACTIVE)));
        po.setIsIgnoreException(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_IGNORE_EXCEPTION)));
        po.setSuspendProcess(DAOHelper.charToBoolean(rs.getString(COLUMN_SUSPEND_PROCESS)));
        po.setIsActionOtherTask(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_ACTION_OTHER_TASK)));
        po.setIsReassignActive(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_REASSIGN_ACTIVE)));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#setStatementValue(java.sql.PreparedStatement,
     *      java.lang.Object, java.lang.String, int)
     */
    @Override
    protected void setStatementValue(PreparedStatement stmt, Object value, String name, int position) throws SQLException
    {
        // Each test compares the name against a different constant, so at most one branch binds a
        // value for a given call. A name that matches no constant leaves the parameter at that
        // position unbound.
        if (COLUMN_TASK_ACTION_ID.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_CAN_CHANGE_DUE_DATE.equals(name))
            stmt.setString(position, (String) value);

        // Decimal columns are bound with setObject and an explicit Types.DECIMAL, so a null
        // BigDecimal still binds with a known SQL type. The text columns cast value to String, so
        // passing anything other than a String or null to them raises ClassCastException.
        if (COLUMN_DUE_IN_OPTION.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_DUE_DATE_INCR_DATA.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_DUE_DATE_FIXED_DATA.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_DUE_DATE_INCR_TYPE.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_DUE_DATE_SPECIFIC_DATE.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_CHANGE_STATUS_ACTIVE.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_NEW_STATUS_OPTION.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_NEW_STATUS.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_PRIORITY_ACTIVE.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_PRIORITY_OPTION.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_NEW_PRIORITY_ID.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_NEW_PRIORITY_SCRIPT.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_SUBJECT_ACTIVE.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_SUBJECT_OPTION.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_SUBJECT_SCRIPT.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_NARRATIVE_ACTIVE.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_NARRATIVE_OPTION.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_NARRATIVE_SCRIPT.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_IGNORE_EXCEPTION.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_SUSPEND_PROCESS.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_ACTION_OTHER_TASK.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_OTHER_TASK_ID.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_IS_REASSIGN_ACTIVE.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_REASSIGN_OPTION.equals(name))
            stmt.setObject(position, value, Types.DECIMAL);
        if (COLUMN_REASSIGN_TO.equals(name))
            stmt.setString(position, (String) value);

        if (COLUMN_TIME_SCHEDULE_NAME.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_HOLIDAY_SCHEDULE_NAME.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_TIMEZONE.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_GUID.equals(name))
            stmt.setString(position, (String) value);
        if (COLUMN_VERSION_ID.equals(name))
            stmt.setString(position, (String) value);
        // LAST_MODIFIED is the only column bound as a Timestamp, matching the rs.getTimestamp read
        // in readRow and Types.TIMESTAMP in getColumnType.
        if (COLUMN_LAST_MODIFIED.equals(name))
            stmt.setTimestamp(position, (Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(name))
            stmt.setString(position, (String) value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#getColumnType(java.lang.String)
     */
    @Override
    protected int getColumnType(String name)
    {
        // Gives the java.sql.Types code for each known column, so CHAR is used for flags and id
        // columns, DECIMAL for option and increment-type columns, VARCHAR for text and scripts,
        // and TIMESTAMP for LAST_MODIFIED. For example, "DUE_IN_OPTION" returns Types.DECIMAL.
        if (COLUMN_TASK_ACTION_ID.equals(name))
            return Types.CHAR;
        if (COLUMN_CAN_CHANGE_DUE_DATE.equals(name))
            return Types.CHAR;

        if (COLUMN_DUE_IN_OPTION.equals(name))
            return Types.DECIMAL;
        if (COLUMN_DUE_DATE_INCR_DATA.equals(name))
            return Types.VARCHAR;
        if (COLUMN_DUE_DATE_FIXED_DATA.equals(name))
            return Types.VARCHAR;
        if (COLUMN_DUE_DATE_INCR_TYPE.equals(name))
            return Types.DECIMAL;
        if (COLUMN_DUE_DATE_SPECIFIC_DATE.equals(name))
            return Types.VARCHAR;

        if (COLUMN_IS_CHANGE_STATUS_ACTIVE.equals(name))
            return Types.CHAR;
        if (COLUMN_NEW_STATUS_OPTION.equals(name))
            return Types.DECIMAL;
        if (COLUMN_NEW_STATUS.equals(name))
            return Types.VARCHAR;

        if (COLUMN_IS_PRIORITY_ACTIVE.equals(name))
            return Types.CHAR;
        if (COLUMN_PRIORITY_OPTION.equals(name))
            return Types.DECIMAL;
        // NEW_PRIORITY_ID is typed CHAR here and bound with setString, although readRow reads it
        // with getBigDecimal.
        if (COLUMN_NEW_PRIORITY_ID.equals(name))
            return Types.CHAR;
        if (COLUMN_NEW_PRIORITY_SCRIPT.equals(name))
            return Types.VARCHAR;

        if (COLUMN_IS_SUBJECT_ACTIVE.equals(name))
            return Types.CHAR;
        if (COLUMN_SUBJECT_OPTION.equals(name))
            return Types.DECIMAL;
        if (COLUMN_SUBJECT_SCRIPT.equals(name))
            return Types.VARCHAR;

        if (COLUMN_IS_NARRATIVE_ACTIVE.equals(name))
            return Types.CHAR;
        if (COLUMN_NARRATIVE_OPTION.equals(name))
            return Types.DECIMAL;
        if (COLUMN_NARRATIVE_SCRIPT.equals(name))
            return Types.VARCHAR;

        if (COLUMN_IS_IGNORE_EXCEPTION.equals(name))
            return Types.CHAR;
        if (COLUMN_SUSPEND_PROCESS.equals(name))
            return Types.CHAR;

        if (COLUMN_IS_ACTION_OTHER_TASK.equals(name))
            return Types.CHAR;
        if (COLUMN_OTHER_TASK_ID.equals(name))
            return Types.VARCHAR;

        if (COLUMN_IS_REASSIGN_ACTIVE.equals(name))
            return Types.CHAR;
        if (COLUMN_REASSIGN_OPTION.equals(name))
            return Types.DECIMAL;
        if (COLUMN_REASSIGN_TO.equals(name))
            return Types.VARCHAR;

        if (COLUMN_TIME_SCHEDULE_NAME.equals(name))
            return Types.VARCHAR;
        if (COLUMN_HOLIDAY_SCHEDULE_NAME.equals(name))
            return Types.VARCHAR;
        if (COLUMN_TIMEZONE.equals(name))
            return Types.VARCHAR;
        if (COLUMN_GUID.equals(name))
            return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(name))
            return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(name))
            return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(name))
            return Types.CHAR;
        // Any name not listed above, including one with different letter case, since equals is
        // case-sensitive, falls through to -1. For example, "due_in_option" gets -1 while
        // "DUE_IN_OPTION" gets Types.DECIMAL.
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#addColumnNames(java.util.List)
     */
    @Override
    protected void addColumnNames(List<String> columns)
    {
        // Appends 32 column names in exactly the order addColumnValues appends their values, so
        // the entry at each index in the two lists refers to the same column. Moving, adding or
        // removing a column here needs the same change there. TASK_ACTION_ID and VERSION_ID are
        // not in this list.
        columns.add(COLUMN_DUE_IN_OPTION);
        columns.add(COLUMN_DUE_DATE_INCR_DATA);
        columns.add(COLUMN_DUE_DATE_FIXED_DATA);
        columns.add(COLUMN_DUE_DATE_INCR_TYPE);
        columns.add(COLUMN_DUE_DATE_SPECIFIC_DATE);

        columns.add(COLUMN_NEW_STATUS_OPTION);
        columns.add(COLUMN_NEW_STATUS);

        columns.add(COLUMN_PRIORITY_OPTION);
        columns.add(COLUMN_NEW_PRIORITY_SCRIPT);

        columns.add(COLUMN_SUBJECT_OPTION);
        columns.add(COLUMN_SUBJECT_SCRIPT);

        columns.add(COLUMN_NARRATIVE_OPTION);
        columns.add(COLUMN_NARRATIVE_SCRIPT);

        columns.add(COLUMN_OTHER_TASK_ID);
        columns.add(COLUMN_REASSIGN_OPTION);
        columns.add(COLUMN_REASSIGN_TO);
        columns.add(COLUMN_TIME_SCHEDULE_NAME);
        columns.add(COLUMN_HOLIDAY_SCHEDULE_NAME);
        columns.add(COLUMN_TIMEZONE);
        columns.add(COLUMN_GUID);

        // From here on, the order is LAST_MODIFIED, the two id columns, then the nine flag
        // columns. addColumnValues follows the same sequence from getLastModified onward.
        columns.add(COLUMN_LAST_MODIFIED);
        columns.add(COLUMN_NEW_PRIORITY_ID);
        columns.add(COLUMN_LAST_MODIFIED_BY_USER_ID);

        columns.add(COLUMN_CAN_CHANGE_DUE_DATE);
        columns.add(COLUMN_IS_CHANGE_STATUS_ACTIVE);

        columns.add(COLUMN_IS_PRIORITY_ACTIVE);

        columns.add(COLUMN_IS_SUBJECT_ACTIVE);

        columns.add(COLUMN_IS_NARRATIVE_ACTIVE);

        columns.add(COLUMN_IS_IGNORE_EXCEPTION);
        columns.add(COLUMN_SUSPEND_PROCESS);

        columns.add(COLUMN_IS_ACTION_OTHER_TASK);
        columns.add(COLUMN_IS_REASSIGN_ACTIVE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#addColumnValues
     */
    @Override
    protected void addColumnValues(TaskAction po, List<Object> objects) throws AlraNoException
    {
        // Values go in the same order as addColumnNames: 20 plain getter values from DUE_IN_OPTION
        // through GUID, then LAST_MODIFIED, two ids and nine flags, 32 in all. Values are added as
        // the getters return them, so null fields stay null in the list.
        objects.add(po.getDueInOption());
        objects.add(po.getDueDateIncrData());
        objects.add(po.getDueDateFixedData());
        objects.add(po.getDueDateIncrType());
        objects.add(po.getDueDateSpecificDate());

        objects.add(po.getNewStatusOption());
        objects.add(po.getNewStatus());

        objects.add(po.getPriorityOption());
        objects.add(po.getNewPriorityScript());

        objects.add(po.getSubjectOption());
        objects.add(po.getSubjectScript());

        objects.add(po.getNarrativeOption());
        objects.add(po.getNarrativeScript());

        objects.add(po.getOtherTaskId());
        objects.add(po.getReassignOption());
        objects.add(po.getReassignTo());
        objects.add(po.getTimeScheduleName());
        objects.add(po.getHolidayScheduleName());
        objects.add(po.getTimezone());
        objects.add(po.getGuid());
        objects.add(po.getLastModified());
        // ID.getDBValue turns each typed ID back into its stored database form, the inverse of the
        // ID.get calls in readRow.
        objects.add(ID.getDBValue(po.getNewPriorityId()));
        objects.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // booleanToChar turns each boolean flag into the single-character form that getColumnType
        // declares as CHAR and setStatementValue binds with setString.
        objects.add(DAOHelper.booleanToChar(po.getCanChangeDueDate()));
        objects.add(DAOHelper.booleanToChar(po.getIsChangeStatusActive()));
        objects.add(DAOHelper.booleanToChar(po.getIsPriorityActive()));
        objects.add(DAOHelper.booleanToChar(po.getIsSubjectActive()));
        objects.add(DAOHelper.booleanToChar(po.getIsNarrativeActive()));
        objects.add(DAOHelper.booleanToChar(po.getIsIgnoreException()));
        objects.add(DAOHelper.booleanToChar(po.getSuspendProcess()));
        objects.add(DAOHelper.booleanToChar(po.getIsActionOtherTask()));
        objects.add(DAOHelper.booleanToChar(po.getIsReassignActive()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.server.ejb.persistence.dao.VersionedPODAO#postLoad(java.util.List)
     */
    @Override
    public void postLoad(List<TaskAction> taskActions) throws AlraNoException
    {
        // do nothing
    }

    /**
     * Called before the save operation; delegates to the superclass.
     * @throws AlraNoException
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<TaskAction> taskActions, List<Map> messages) throws AlraNoException
    {
        // Adds no task-action-specific work, so saving behaves exactly as the base class defines
        // it for the given user, objects and message list.
        super.preSave(userId, taskActions, messages);
    }

    /**
     * The display name comes from the MessageCache singleton under a fixed key, so the text can
     * change without changing this class.
     */
    @Override
    public String getPOName()
    {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TaskActionDAO.po_name");
    }

    /**
     * Always returns null, so looking up a task action by name here never finds an id, whatever
     * name is passed.
     */
    @Override
    public ID<POType.Component.TaskAction> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    /**
     * Always returns null for any TaskAction, matching getIdByName, which also returns null for
     * any name.
     */
    @Override
    public String getName(TaskAction po) throws AlraNoException
    {
        return null;
    }

    /**
     * Returns null when the thread's snapshot context has no version summary for this id.
     * Otherwise it looks up the VERSION value of the row whose VERSION_ID equals the summary's
     * version id as a string. Spring's queryForObject expects exactly one row, so zero or several
     * matching rows raise an exception instead of returning null.
     */
    public BigDecimal getVersionNumber(ID<POType.Component.TaskAction> taskActionId) throws AlraNoException
    {
        // The context is per thread, so the result depends on which snapshot the calling thread
        // has set, not on the id alone.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(taskActionId);
        if (snapshot == null)
            return null;
        String versionId = snapshot.getVersionId().toString();
        // The version id is passed as a bound parameter, and only the table name is joined into
        // the SQL text. bigDecimalExtractor(1) reads the first and only selected column as a
        // BigDecimal.
        return jdbc.queryForObject("select version from " + getTableName() 
                + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }
}
