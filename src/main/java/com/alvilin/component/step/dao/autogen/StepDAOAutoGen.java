/*
 * Maps Step objects to and from rows of the LSW_STEP table, using hooks that the versioned DAO
 * base class calls. addColumnNames and addColumnValues supply names and values in the same order.
 * readRow fills a Step from a result row, and getColumnType and setStatementValue describe how
 * each column is bound. ID fields are converted through ID and the thread's snapshot context, and
 * the IC-active flag passes through a character form. getVersionNumber finds a step's stored
 * version through the snapshot summary current on the thread.
 */
package com.alvilin.component.step.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.step.persistence.Step;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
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

public abstract class StepDAOAutoGen extends VersionedPODAO<POType.Component.Step,Step>
{

    /**
     * Column names shared by every hook below; a name has to match in addColumnNames,
     * getColumnType and setStatementValue for that column to be handled.
     */
    public static final String COLUMN_STEP_ID = "STEP_ID";
    public static final String COLUMN_IS_IC_ACTIVE = "IS_IC_ACTIVE";
    public static final String COLUMN_IC_REF = "IC_REF";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";


    /**
     * The JDBC template comes from the global Registry, so the registry must already hold it when
     * a DAO is built this way.
     */
    public StepDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public StepDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Component.Step getPOType()
    {
        return POType.Component.Step;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_STEP";
    }

    @Override
    protected String getIdColumnName()
    {
        return COLUMN_STEP_ID;
    }

    @Override
    protected Step createNewPOInstance()
    {
        return new Step();
    }


    @Override
    protected void readRow(Step po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

        // The step ID is read as a UUID-typed ID, while the last modifier is a numeric user ID
        // read from a decimal column.
        po.setStepId(ID.get((POType.WithUUID) POType.Component.Step, rs.getString(COLUMN_STEP_ID)));
        po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // IC_REF is parsed as a UUID and resolved against the snapshot context current on this
        // thread, so rows must be read while such a context is set.
        po.setIcRef(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID) POType.IC, TWUUID.fromString(rs.getString(COLUMN_IC_REF))));
        // The flag is stored as a character and turned into a boolean here; addColumnValues does
        // the reverse with booleanToChar.
        po.setIsICActive(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_IC_ACTIVE)));

    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
            throws SQLException
    {
        // Each column is checked separately, and a name that matches none of them leaves the
        // parameter unset.
        if (COLUMN_STEP_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_IS_IC_ACTIVE.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_IC_REF.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_GUID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String) value);
    }

    @Override
    protected int getColumnType(String colName)
    {
        if (COLUMN_STEP_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_IS_IC_ACTIVE.equals(colName)) return Types.CHAR;
        if (COLUMN_IC_REF.equals(colName)) return Types.CHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
        // Unknown column names give -1 instead of a java.sql.Types constant.
        return -1;
    }

    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        // addColumnValues adds one value per name in this same order: GUID, LAST_MODIFIED,
        // LAST_MODIFIED_BY_USER_ID, IC_REF, IS_IC_ACTIVE.
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_IC_REF);
        columnNames.add(COLUMN_IS_IC_ACTIVE);
    }

    @Override
    protected void addColumnValues(Step po, List<Object> values) throws AlraNoException
    {
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // The IC reference is converted through the thread's mutable snapshot context, whereas
        // readRow resolves it through getThreadSnapshotContext.
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getIcRef()));
        values.add(DAOHelper.booleanToChar(po.getIsICActive()));
    }

	// Post-Load
    @Override
    public void postLoad(List<Step> pos) throws AlraNoException
    {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<Step> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
    }
    @Override
    public String getPOName()
    {
        // The display name comes from the message cache under a fixed key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.StepDAO.po_name");
    }

    public java.math.BigDecimal getVersionNumber(ID<POType.Component.Step> id) throws AlraNoException
    {
        // Returns null when the thread's snapshot context has no version summary for the id.
        // Otherwise it selects the version column of the row whose VERSION_ID equals the summary's
        // version id in string form.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
            return null;
        String versionId = snapshot.getVersionId().toString();
        // The table name comes from getTableName, and the version id is bound as a query
        // parameter.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1), versionId);
    }

    @Override
    public ID<POType.Component.Step> getIdByName(String name) throws AlraNoException
    {
        return null;
	}

    @Override
    public String getName(Step po) throws AlraNoException
    {
        return null;
	}

}
