/*
 * Maps CoachButton objects to and from rows of LSW_COACH_BUTTON by overriding hooks of the generic
 * versioned DAO base. readRow turns one result-set row into an object, while addColumnNames and
 * addColumnValues build two lists that must stay aligned position by position, one of column names
 * and one of values. setStatementValue and getColumnType bind and type each value by its column
 * name. preSave copies each button's parent id into its coach id, and boolean flags and metadata
 * are converted to single characters and bytes through DAOHelper in both directions.
 */
package com.alvilin.component.coach.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.core.Registry;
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

/** Generated DAO for the LSW_COACH_BUTTON table.
 * Custom DAO methods belong in CoachButtonDAO.
 */
public abstract class CoachButtonDAOAutoGen extends VersionedPODAO<POType.Component.CoachButton, CoachButton>
{
    /**
     * Column names shared by readRow, the write lists and the bind and type lookups; readRow reads
     * by these names, so each must match the table column exactly.
     */
    public static final String COLUMN_COACH_BUTTON_ID = "COACH_BUTTON_ID";
    public static final String COLUMN_COACH_ID = "COACH_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_END_STATE_ID = "END_STATE_ID";
    public static final String COLUMN_IS_SPECIAL = "IS_SPECIAL";
    public static final String COLUMN_IS_DISPLAYED = "IS_DISPLAYED";
    public static final String COLUMN_BUTTON_LABEL = "BUTTON_LABEL";
    public static final String COLUMN_BUTTON_HINT = "BUTTON_HINT";
    public static final String COLUMN_BUTTON_TEXT = "BUTTON_TEXT";
    public static final String COLUMN_IS_CHECK_BOX_VISIBLE = "IS_CHECK_BOX_VISIBLE";
    public static final String COLUMN_IS_UNCHECK_ALLOWED = "IS_UNCHECK_ALLOWED";
    public static final String COLUMN_META_DATA = "META_DATA";
    public static final String COLUMN_BUTTON_EXPRESSION = "BUTTON_EXPRESSION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the JDBC template from the global Registry under RegistryConstants.JDBC_TEMPLATE
     * instead of having one passed in.
     */
    public CoachButtonDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public CoachButtonDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Component.CoachButton getPOType()
    {
        return POType.Component.CoachButton;
    }

    @Override
    protected String getTableName()
    {
        // Also concatenated into the SQL that getVersionNumber builds.
        return "LSW_COACH_BUTTON";
    }

    @Override
    protected String getIdColumnName()
    {
        return COLUMN_COACH_BUTTON_ID;
    }

    @Override
    protected CoachButton createNewPOInstance()
    {
        return new CoachButton();
    }

    /**
     * Fills the object from the current row. The button and coach ids are read as strings and the
     * user id as a decimal, and all three are wrapped as typed IDs. Flags go through charToBoolean
     * and metadata bytes through byteArrayToString, and VERSION_ID is not read here.
     */
    @Override
    protected void readRow(CoachButton po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
        po.setEndStateId(rs.getString(COLUMN_END_STATE_ID));
        po.setButtonLabel(rs.getString(COLUMN_BUTTON_LABEL));
        po.setButtonHint(rs.getString(COLUMN_BUTTON_HINT));
        po.setButtonText(rs.getString(COLUMN_BUTTON_TEXT));
        po.setButtonExpression(rs.getString(COLUMN_BUTTON_EXPRESSION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setCoachButtonId(ID.get(POType.Component.CoachButton, rs.getString(COLUMN_COACH_BUTTON_ID)));
        po.setCoachId(ID.get(POType.Component.Coach, rs.getString(COLUMN_COACH_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        po.setMetaData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_META_DATA)));
        po.setIsSpecial(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_SPECIAL)));
        po.setIsDisplayed(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_DISPLAYED)));
        po.setIsCheckBoxVisible(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_CHECK_BOX_VISIBLE)));
        po.setIsUncheckAllowed(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_UNCHECK_ALLOWED)));
    }

    /**
     * Binds one value by column name; the checks are independent ifs, so only the matching name
     * binds and an unknown name binds nothing. The casts expect a String for id, flag and text
     * columns, a byte array for META_DATA and a Timestamp for LAST_MODIFIED; null passes through
     * any cast, while another type throws ClassCastException.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_COACH_BUTTON_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_COACH_ID.equals(colName)) ps.setString(index, (String) value);
        // SEQ is bound with setObject as DECIMAL, so the value needs no cast to a particular
        // numeric class.
        if (COLUMN_SEQ.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_END_STATE_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_IS_SPECIAL.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_IS_DISPLAYED.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_BUTTON_LABEL.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_BUTTON_HINT.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_BUTTON_TEXT.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_IS_CHECK_BOX_VISIBLE.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_IS_UNCHECK_ALLOWED.equals(colName)) ps.setString(index, (String) value);
        // The bytes here are the ones produced by stringToByteArray in addColumnValues.
        if (COLUMN_META_DATA.equals(colName)) QueryUtil.setBytes(index, ps, (byte[]) value);
        if (COLUMN_BUTTON_EXPRESSION.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_GUID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String) value);
    }

    /**
     * Gives the java.sql.Types code used for each column; any name not listed yields -1.
     */
    @Override
    protected int getColumnType(String colName)
    {
        if (COLUMN_COACH_BUTTON_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_COACH_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_SEQ.equals(colName)) return Types.DECIMAL;
        if (COLUMN_END_STATE_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_IS_SPECIAL.equals(colName)) return Types.CHAR;
        if (COLUMN_IS_DISPLAYED.equals(colName)) return Types.CHAR;
        if (COLUMN_BUTTON_LABEL.equals(colName)) return Types.VARCHAR;
        if (COLUMN_BUTTON_HINT.equals(colName)) return Types.VARCHAR;
        if (COLUMN_BUTTON_TEXT.equals(colName)) return Types.VARCHAR;
        if (COLUMN_IS_CHECK_BOX_VISIBLE.equals(colName)) return Types.CHAR;
        if (COLUMN_IS_UNCHECK_ALLOWED.equals(colName)) return Types.CHAR;
        if (COLUMN_META_DATA.equals(colName)) return Types.BLOB;
        if (COLUMN_BUTTON_EXPRESSION.equals(colName)) return Types.VARCHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
        return -1;
    }

    /**
     * Lists the written columns in the exact order addColumnValues appends their values;
     * COACH_BUTTON_ID and VERSION_ID are not listed here.
     */
    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_SEQ);
        columnNames.add(COLUMN_END_STATE_ID);
        columnNames.add(COLUMN_BUTTON_LABEL);
        columnNames.add(COLUMN_BUTTON_HINT);
        columnNames.add(COLUMN_BUTTON_TEXT);
        columnNames.add(COLUMN_BUTTON_EXPRESSION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_COACH_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_META_DATA);
        columnNames.add(COLUMN_IS_SPECIAL);
        columnNames.add(COLUMN_IS_DISPLAYED);
        columnNames.add(COLUMN_IS_CHECK_BOX_VISIBLE);
        columnNames.add(COLUMN_IS_UNCHECK_ALLOWED);
    }

    /**
     * Appends one value per name from addColumnNames, in the same order: for example the ninth
     * value is the coach id's database value and the ninth name is COACH_ID. Adding or moving an
     * entry in only one of the two methods shifts every later value into the wrong column.
     */
    @Override
    protected void addColumnValues(CoachButton po, List<Object> values) throws AlraNoException
    {
        values.add(po.getSeq());
        values.add(po.getEndStateId());
        values.add(po.getButtonLabel());
        values.add(po.getButtonHint());
        values.add(po.getButtonText());
        values.add(po.getButtonExpression());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // ID.getDBValue is the write-side counterpart of the ID.get wrapping in readRow.
        values.add(ID.getDBValue(po.getCoachId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // Metadata text is written as bytes, matching the BLOB type and the byteArrayToString call
        // in readRow.
        final byte[] metaData = DAOHelper.stringToByteArray(po.getMetaData());
        values.add(metaData);
        // Flags are written as characters, matching their CHAR type and the charToBoolean calls in
        // readRow.
        values.add(DAOHelper.booleanToChar(po.getIsSpecial()));
        values.add(DAOHelper.booleanToChar(po.getIsDisplayed()));
        values.add(DAOHelper.booleanToChar(po.getIsCheckBoxVisible()));
        values.add(DAOHelper.booleanToChar(po.getIsUncheckAllowed()));
    }

    /**
     * No extra work is done on a loaded batch of buttons.
     */
    @Override
    public void postLoad(List<CoachButton> pos) throws AlraNoException
    {
    }

    /**
     * Runs the base pre-save step first, then makes each button's coach id follow its parent link,
     * so the COACH_ID value added in addColumnValues reflects the parent at save time.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<CoachButton> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
        for (CoachButton po : pos)
        {
            // A button with a parent whose id is C gets coach id C; a button with no parent gets a
            // null coach id.
            po.setCoachId(po.getParent() == null ? null : po.getParent().getId());
        }
    }

    @Override
    public String getPOName()
    {
        // Localised display name, looked up in MessageCache by its message key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.CoachButtonDAO.po_name");
    }

    /** Retrieves the version number stored for the given id in the thread's snapshot context.
     *
     * @param id The id to use to find the current associated snapshot.
     * @return The version number, or null if the snapshot context has no version summary for the id.
     */
    public BigDecimal getVersionNumber(ID<POType.Component.CoachButton> id) throws AlraNoException
    {
        // The snapshot context belongs to the current thread, so the result depends on which
        // snapshot that thread has set.
        final SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        final POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
        {
            return null;
        }

        // The snapshot's version id is matched against the VERSION_ID column, bound as a string.
        final String versionId = snapshot.getVersionId().toString();

        // The BigDecimal extractor reads the first column. Spring's queryForObject expects exactly
        // one row, so a version id with no matching row raises an exception instead of returning
        // null.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * No lookup by name exists for buttons: every name yields null.
     */
    @Override
    public ID<POType.Component.CoachButton> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    /**
     * Buttons have no name here: every button yields null.
     */
    @Override
    public String getName(CoachButton po) throws AlraNoException
    {
        return null;
    }
}
