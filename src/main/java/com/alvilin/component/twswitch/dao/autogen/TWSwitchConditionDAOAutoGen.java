/*
 * Maps switch-condition objects to rows of LSW_SWITCH_CONDITION for the versioned DAO base class.
 * The base drives the calls: readRow fills an object from a result row, addColumnNames and
 * addColumnValues supply parallel column and value lists for writes, and setStatementValue and
 * getColumnType bind each value by column name. In preSave each condition's SWITCH_ID is copied
 * from its parent switch, and getVersionNumber looks up the version recorded for a condition in
 * the current thread's snapshot.
 */
package com.alvilin.component.twswitch.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.twswitch.persistence.TWSwitchCondition;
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

public abstract class TWSwitchConditionDAOAutoGen
    extends VersionedPODAO<POType.Component.SwitchCondition, TWSwitchCondition>
{
    public static final String COLUMN_SWITCH_CONDITION_ID = "SWITCH_CONDITION_ID";
    public static final String COLUMN_SWITCH_ID = "SWITCH_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_END_STATE_ID = "END_STATE_ID";
    public static final String COLUMN_CONDITION = "CONDITION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the JDBC template from the global Registry, so the registry must hold it under
     * JDBC_TEMPLATE before this constructor runs.
     */
    public TWSwitchConditionDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TWSwitchConditionDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Component.SwitchCondition getPOType()
    {
        return POType.Component.SwitchCondition;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_SWITCH_CONDITION";
    }

    @Override
    protected String getIdColumnName()
    {
        return COLUMN_SWITCH_CONDITION_ID;
    }

    @Override
    protected TWSwitchCondition createNewPOInstance()
    {
        return new TWSwitchCondition();
    }

    @Override
    protected void readRow(TWSwitchCondition po, ResultSet rs)
        throws SQLException, AlraNoException
    {
        po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
        po.setEndStateId(rs.getString(COLUMN_END_STATE_ID));
        po.setCondition(rs.getString(COLUMN_CONDITION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Ids are stored as strings and wrapped with ID.get under their PO type, so the condition
        // id and the parent switch id carry different PO types.
        po.setSwitchConditionId(ID.get(POType.Component.SwitchCondition, rs.getString(COLUMN_SWITCH_CONDITION_ID)));
        po.setSwitchId(ID.get(POType.Component.Switch, rs.getString(COLUMN_SWITCH_ID)));
        // The user id column is read as a BigDecimal before being wrapped.
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
        throws SQLException
    {
        // The checks are separate ifs, not a chain; at most one matches a given name, and an
        // unlisted name binds nothing to the parameter.
        if (COLUMN_SWITCH_CONDITION_ID.equals(colName)) {
            // The value must already be in the Java type each cast expects; any other type fails
            // with ClassCastException.
            ps.setString(index, ((String) value));
        }
        if (COLUMN_SWITCH_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_SEQ.equals(colName)) {
            // SEQ is bound through setObject with DECIMAL, so the driver converts the numeric
            // value and no cast is involved.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_END_STATE_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_CONDITION.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp) value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index, ((String) value));
        }
    }

    @Override
    protected int getColumnType(String colName)
    {
        if (COLUMN_SWITCH_CONDITION_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_SWITCH_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_SEQ.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_END_STATE_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_CONDITION.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_GUID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            return Types.CHAR;
        }
        // Names not listed above yield -1.
        return -1;
    }

    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        // Column names here and values in addColumnValues are matched by position, so both lists
        // must keep the same seven entries in the same order; the id and VERSION_ID columns are
        // not part of them.
        columnNames.add(COLUMN_SEQ);
        columnNames.add(COLUMN_END_STATE_ID);
        columnNames.add(COLUMN_CONDITION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_SWITCH_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    @Override
    protected void addColumnValues(TWSwitchCondition po, List<Object> values)
        throws AlraNoException
    {
        values.add(po.getSeq());
        values.add(po.getEndStateId());
        values.add(po.getCondition());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // ID.getDBValue turns the typed id back into its stored column value.
        values.add(ID.getDBValue(po.getSwitchId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    @Override
    public void postLoad(List<TWSwitchCondition> pos)
        throws AlraNoException
    {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWSwitchCondition> pos, List<Map> results)
        throws AlraNoException
    {
        // The base preSave runs first; then each condition's switch id is taken from its parent
        // object, and a condition with no parent gets a null switch id.
        super.preSave(userId, pos, results);
        for (TWSwitchCondition po: pos) {
            po.setSwitchId(((po.getParent() == null)?null:po.getParent().getId()));
        }
    }

    @Override
    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWSwitchConditionDAO.po_name" );
    }

    public BigDecimal getVersionNumber(ID<POType.Component.SwitchCondition> id)
        throws AlraNoException
    {
        // Version lookup takes two steps: the thread's snapshot context gives the version summary
        // for this id, and that summary's version id selects the row whose version column is
        // returned.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        // An id with no summary in the current snapshot yields null and no query is run.
        if (snapshot == null) {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // queryForObject expects exactly one row for the version id; zero or several rows raise a
        // Spring data-access exception.
        return jdbc.queryForObject("select version from "+ getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * getIdByName and getName both return null for every argument here.
     */
    @Override
    public ID<POType.Component.SwitchCondition> getIdByName(String name)
        throws AlraNoException
    {
        return null;
    }

    @Override
    public String getName(TWSwitchCondition po)
        throws AlraNoException
    {
        return null;
    }
}
