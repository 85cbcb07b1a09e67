/*
 * Maps rows of the LSW_UCA_PARM table to UnderCoverAgentParm objects and back for a versioned
 * persistence base class. readRow fills a PO from a ResultSet and wraps key columns as typed IDs.
 * addColumnNames and addColumnValues list the written columns and the PO's values in matching
 * order. setStatementValue and getColumnType give each column's JDBC binding and SQL type. preSave
 * copies each PO's parent id into its UCA_ID, and getVersionNumber reads a row's version through
 * the current thread's snapshot context.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.UnderCoverAgentParm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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
 * Abstract, so it is only used through a subclass; the type arguments tie the base DAO to the
 * UCAParam POType and the UnderCoverAgentParm class.
 */
public abstract class UnderCoverAgentParmDAOAutoGen extends VersionedPODAO<POType.UCAParam, UnderCoverAgentParm> {

    // VARIABLES
    public static final String COLUMN_UCA_PARM_ID = "UCA_PARM_ID";
    /**
     * setStatementValue and getColumnType compare names against these constants with equals, so a
     * name must match exactly, case included.
     */
    public static final String COLUMN_UCA_ID = "UCA_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_PARM_NAME = "PARM_NAME";
    public static final String COLUMN_PARM_VALUE = "PARM_VALUE";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    // CONSTRUCTORS
    public UnderCoverAgentParmDAOAutoGen() {
        // Takes the SimpleJdbcTemplate registered under RegistryConstants.JDBC_TEMPLATE in the
        // Registry singleton and passes it to the other constructor.
        this(Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ));
    }

    public UnderCoverAgentParmDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    // METHODS

    public String getPOName() {
        // The display name comes from MessageCache under a fixed key, where the other DAOs in this
        // package return a literal.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.UnderCoverAgentParmDAO.po_name");
    }

    /**
     * Retrieve the POType ref corresponding to the concrete type of this DAO
     */
    public POType.UCAParam getPOType() {
        return POType.UCAParam;
    }

    protected String getTableName() {
        return "LSW_UCA_PARM";
    }

    protected String getIdColumnName() {
        return "UCA_PARM_ID";
    }

    protected UnderCoverAgentParm createNewPOInstance() {
        return new UnderCoverAgentParm();
    }

    protected void readRow(UnderCoverAgentParm po, ResultSet rs) throws SQLException, AlraNoException {
        // Plain columns are copied as read; a SQL NULL gives a null String, BigDecimal or
        // Timestamp from these JDBC getters.
        po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
        po.setParmName(rs.getString(COLUMN_PARM_NAME));
        po.setParmValue(rs.getString(COLUMN_PARM_VALUE));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Key columns are wrapped with ID.get under the POType each refers to: UCA_PARM_ID and
        // UCA_ID are read as strings, while LAST_MODIFIED_BY_USER_ID is read as a BigDecimal.
        po.setUcaParmId(com.alvilin.client.persistence.common.ID.get(
                POType.UCAParam, rs.getString(COLUMN_UCA_PARM_ID)));
        po.setUcaId(com.alvilin.client.persistence.common.ID.get(
                POType.UCA, rs.getString(COLUMN_UCA_ID)));
        po.setLastModifiedByUserId(com.alvilin.client.persistence.common.ID.get(
                POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int paramNumber) throws SQLException {
        // These are separate ifs rather than else-if, but the names are distinct, so at most one
        // branch binds the parameter, and a name not listed binds nothing.
        if (COLUMN_UCA_PARM_ID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_UCA_ID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_SEQ.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_PARM_NAME.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_PARM_VALUE.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(paramNumber, (Timestamp) value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
    }

    /**
     * Gives the java.sql.Types code for a column name, or -1 for any name not listed.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_UCA_PARM_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_UCA_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_SEQ.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_PARM_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_PARM_VALUE.equals(colName)) {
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
        return -1;
    }
    /**
     * Create a list of column names of the table.
     */
    protected void addColumnNames(List<String> columnNames) {
        // UCA_PARM_ID and VERSION_ID are not in this list of written columns; the order here is
        // the order in which addColumnValues adds values.
        columnNames.add(COLUMN_SEQ);
        columnNames.add(COLUMN_PARM_NAME);
        columnNames.add(COLUMN_PARM_VALUE);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);

        columnNames.add(COLUMN_UCA_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    /**
     * Create a list of column values.
     */
    protected void addColumnValues(UnderCoverAgentParm po, List<Object> objectList) throws AlraNoException {
        // Values line up with addColumnNames position by position: SEQ, PARM_NAME, PARM_VALUE,
        // GUID and LAST_MODIFIED, then the two ids.
        objectList.add(po.getSeq());
        objectList.add(po.getParmName());
        objectList.add(po.getParmValue());
        objectList.add(po.getGuid());
        objectList.add(po.getLastModified());

        // ID.getDBValue turns the typed IDs back into column values.
        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getUcaId()));
        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getLastModifiedByUserId()));
    }

    /**
     * This set of postLoad methods will allow any additional loading you need to do on each PO
     */
    public void postLoad(List<UnderCoverAgentParm> ploList) throws AlraNoException {
    }

    protected void preSave(ID<POType.User> userId, Collection<UnderCoverAgentParm> pos, List<Map> targets) throws AlraNoException {
        // The base preSave runs first, and then each PO's UCA_ID is overwritten from its parent. A
        // PO with no parent gets a null UCA_ID, whatever it held before.
        super.preSave(userId, pos, targets);
        // copy through parent ids
        for (UnderCoverAgentParm po : pos) {
            po.setUcaId(po.getParent() == null ? null : po.getParent().getId());
        }
    }

    public BigDecimal getVersionNumber( ID<POType.UCAParam> id ) throws AlraNoException {
        // Looks the id up in the snapshot context bound to the current thread. An id with no
        // version summary there yields null without touching the database.
        SnapshotContext snapshotCtx = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary versionSummary = snapshotCtx.getPOVersionSummary( id );
        if ( versionSummary == null ) {
            return null;
        }
        // Otherwise the summary's version id is turned into a string and used to select the
        // version column from this table; bigDecimalExtractor(1) takes the first column. Spring's
        // queryForObject expects exactly one row and throws if it gets none or several.
        String versionId = versionSummary.getVersionId().toString();
        return jdbc.queryForObject( "select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1), versionId );
    }

	public ID<POType.UCAParam> getIdByName(String name)
			throws AlraNoException {
		return null;
	}

	public String getName(UnderCoverAgentParm po) throws AlraNoException {
		return null;
	}
}
