/*
 * Maps EpvVar persistent objects to rows of LSW_EPV_VAR for a versioned DAO base class, which runs
 * the queries and statements. readRow turns one result row into an object. For writes,
 * addColumnNames and addColumnValues build two parallel lists, and setStatementValue and
 * getColumnType bind or describe a value by its column name. Reading and writing the variable type
 * reference both go through the current thread's snapshot context, so that context must be set up
 * on the calling thread. preSave copies each object's parent id into EpvId before a save.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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

/**
 * Abstract, so a concrete subclass is needed to use it; the type parameters bind this DAO to the
 * EpvVar type tag and to EpvVar objects.
 */
public abstract class EpvVarDAOAutoGen extends
        VersionedPODAO<POType.EpvVar, EpvVar> {

    /**
     * Column names of LSW_EPV_VAR. The same constants drive readRow, the write lists and the
     * per-column checks, so changing one value changes every place that uses it.
     */
    public static final String COLUMN_EPV_VAR_ID = "EPV_VAR_ID";
    public static final String COLUMN_EPV_ID = "EPV_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_VAR_NAME = "VAR_NAME";
    public static final String COLUMN_EXT_DESCRIPTION = "EXT_DESCRIPTION";
    public static final String COLUMN_VARIABLE_TYPE_REF = "VARIABLE_TYPE_REF";
    public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";
    public static final String COLUMN_IS_CHG_ACTIVE_PROC = "IS_CHG_ACTIVE_PROC";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the JDBC template from the global Registry under the JDBC_TEMPLATE key, so the
     * registry must already hold it when this constructor runs.
     */
    public EpvVarDAOAutoGen() {
        this(Registry.getInstance().getObject(
                RegistryConstants.JDBC_TEMPLATE));
    }

    public EpvVarDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public POType.EpvVar getPOType() {
        return POType.EpvVar;
    }

    @Override
    protected String getTableName() {
        return "LSW_EPV_VAR";
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_EPV_VAR_ID;
    }

    @Override
    protected EpvVar createNewPOInstance() {
        return new EpvVar();
    }

    /**
     * Fills an object that already exists from the current row. EPV_VAR_ID and EPV_ID are read as
     * strings and LAST_MODIFIED_BY_USER_ID as a decimal, and each is then wrapped as a typed ID.
     */
    @Override
    protected void readRow(EpvVar po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        po.setVarName(rs.getString(COLUMN_VAR_NAME));
        po.setExtDescription(rs.getString(COLUMN_EXT_DESCRIPTION));
        po.setDefaultValue(rs.getString(COLUMN_DEFAULT_VALUE));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setEpvVarId(com.alvilin.client.persistence.common.ID.get(POType.EpvVar, rs.getString(COLUMN_EPV_VAR_ID)));
        po.setEpvId(com.alvilin.client.persistence.common.ID.get(POType.Epv, rs.getString(COLUMN_EPV_ID)));
        po.setLastModifiedByUserId(com.alvilin.client.persistence.common.ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The stored text is parsed as a TWUUID and resolved to a TWClass reference through the
        // thread's snapshot context, so the result depends on the snapshot context that is current
        // on the calling thread.
        po.setVariableTypeRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWClass, TWUUID.fromString(rs.getString(COLUMN_VARIABLE_TYPE_REF))));
        // DAOHelper turns the one-character flag into a boolean, and addColumnValues turns it back
        // with booleanToChar.
        po.setIsChgActiveProc(com.alvilin.client.persistence.common.DAOHelper.charToBoolean(rs.getString(COLUMN_IS_CHG_ACTIVE_PROC)));
    }

    /**
     * Binds one value by column name using separate ifs with no else, so a name that matches no
     * column leaves the parameter unbound. Every column except LAST_MODIFIED is cast to String and
     * LAST_MODIFIED is cast to Timestamp, so a value of any other type throws ClassCastException.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object val, String colName, int index) throws SQLException {
        if (COLUMN_EPV_VAR_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_EPV_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_NAME.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_VAR_NAME.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_EXT_DESCRIPTION.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_VARIABLE_TYPE_REF.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_DEFAULT_VALUE.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_IS_CHG_ACTIVE_PROC.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)val);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
    }

    /**
     * Returns the java.sql.Types code for a column, for example VARCHAR for GUID and TIMESTAMP for
     * LAST_MODIFIED, or -1 when the name matches no column.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_EPV_VAR_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_EPV_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_VAR_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_EXT_DESCRIPTION.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_VARIABLE_TYPE_REF.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_DEFAULT_VALUE.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_IS_CHG_ACTIVE_PROC.equals(colName)) {
            return Types.CHAR;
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
        // unknown column
        return -1;
    }

    /**
     * Lists the columns that are written; EPV_VAR_ID and VERSION_ID are not among them. Entry n
     * here lines up with entry n from addColumnValues, so the two methods must be edited together.
     */
    @Override
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_VAR_NAME);
        columnNames.add(COLUMN_EXT_DESCRIPTION);
        columnNames.add(COLUMN_DEFAULT_VALUE);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_EPV_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_VARIABLE_TYPE_REF);
        columnNames.add(COLUMN_IS_CHG_ACTIVE_PROC);
    }

    /**
     * Adds values in the same order as addColumnNames; for example, the seventh entry is the Epv
     * id for EPV_ID. Typed ids go through ID.getDBValue, and the type reference goes through the
     * thread's mutable snapshot context, so a mutable context must be active when saving.
     */
    @Override
    protected void addColumnValues(EpvVar po, List<Object> columnValues) throws AlraNoException {
        columnValues.add(po.getName());
        columnValues.add(po.getVarName());
        columnValues.add(po.getExtDescription());
        columnValues.add(po.getDefaultValue());
        columnValues.add(po.getGuid());
        columnValues.add(po.getLastModified());
        columnValues.add(ID.getDBValue(po.getEpvId()));
        columnValues.add(ID.getDBValue(po.getLastModifiedByUserId()));
        columnValues.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getVariableTypeRef()));
        columnValues.add(com.alvilin.client.persistence.common.DAOHelper.booleanToChar(po.getIsChgActiveProc()));
    }

    /**
     * No work is done after loading; objects stay as readRow filled them.
     */
    @Override
    public void postLoad(List<EpvVar> pos) throws AlraNoException {
    }

    /**
     * Runs the base preSave first and then sets EpvId from each object's parent. Any EpvId set
     * directly is therefore overwritten, and an object with no parent is saved with a null EPV_ID.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<EpvVar> pos, List<Map> args) throws AlraNoException {
        super.preSave(userId, pos, args);
        for (EpvVar epvVar : pos) {
            epvVar.setEpvId(epvVar.getParent() == null ? null : epvVar.getParent().getId());
        }
    }

    /**
     * The display name comes from the message cache under a fixed key.
     */
    @Override
    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.EpvVarDAO.po_name");
    }

    /**
     * Looks up the object's version summary in the thread's snapshot context and returns null if
     * the id has none there. Otherwise it selects the version column of the row whose version_id
     * matches and reads column 1 as a BigDecimal. SimpleJdbcTemplate.queryForObject throws when
     * the query returns anything other than exactly one row.
     */
    public BigDecimal getVersionNumber(ID<POType.EpvVar> id) throws AlraNoException {
        SnapshotContext context = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary vsum = context.getPOVersionSummary(id);
        if (vsum == null) return null;
        String versionId = vsum.getVersionId().toString();
        return jdbc.queryForObject("select version from " + this.getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1), new Object[]{ versionId });
    }

    /**
     * Not implemented; always returns null.
     */
    public ID<POType.EpvVar> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * The object's name is its NAME column value.
     */
    public String getName(EpvVar po) throws AlraNoException {
        return po.getName();
    }

}
