package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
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

/**
 * Description:  AUTO-GENERATED: DO NOT MODIFY!
 * <p/>
 */
public abstract class ConnectorDAOAutoGen extends VersionedRootPODAO<POType.Connector, ConnectorDef> {


    /**
     * Column names for the versioned connector table. VERSION_ID is bound in setStatementValue but
     * is not in addColumnNames, so it is supplied outside this class.
     */
    public static final String COLUMN_CONNECTOR_ID = "CONNECTOR_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    public static final String COLUMN_CONNECTOR_TYPE = "CONNECTOR_TYPE";
    public static final String COLUMN_IS_SYSTEM = "IS_SYSTEM";
    public static final String COLUMN_DEFINITION = "DEFINITION";

    public ConnectorDAOAutoGen() {
        // Pulls the shared JDBC template from the registry; the cast fails if the registry holds a
        // different type under that key.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ConnectorDAOAutoGen (SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.Connector getPOType() {
        return POType.Connector;
    }

    @Override
    protected String getTableName() {
        return "LSW_CONNECTOR";
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_CONNECTOR_ID;
    }

    @Override
    protected ConnectorDef createNewPOInstance() {
        return new ConnectorDef();
    }

    @Override
    protected void readRow(ConnectorDef po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setConnectorType(rs.getBigDecimal(COLUMN_CONNECTOR_TYPE));
        po.setConnectorId(ID.get((POType.WithUUID)POType.Connector, rs.getString(COLUMN_CONNECTOR_ID)));
        po.setLastModifiedByUserId(ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The definition is stored as bytes and turned back into a string here; stringToByteArray
        // in addColumnValues is its counterpart.
        po.setDefinition(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DEFINITION)));
        po.setIsSystem(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_SYSTEM)));
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object obj, String colName, int colIndex) throws SQLException {
        if (COLUMN_CONNECTOR_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_NAME.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_DESCRIPTION.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_GUID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(colIndex, (Timestamp) obj);
        // LAST_MODIFIED_BY_USER_ID is read as a number but bound with setString, so the value from
        // ID.getDBValue must be castable to String.
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_CONNECTOR_TYPE.equals(colName)) ps.setObject(colIndex, obj, Types.DECIMAL);
        if (COLUMN_IS_SYSTEM.equals(colName)) ps.setString(colIndex, (String)obj);
        // The definition is bound as raw bytes through QueryUtil, matching the BLOB type reported
        // by getColumnType.
        if (COLUMN_DEFINITION.equals(colName)) QueryUtil.setBytes(colIndex, ps, (byte [])obj);
    }

    @Override
    protected int getColumnType(String colName) {
        if (COLUMN_CONNECTOR_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.VARCHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_CONNECTOR_TYPE.equals(colName)) return Types.DECIMAL;
        if (COLUMN_IS_SYSTEM.equals(colName)) return Types.CHAR;
        if (COLUMN_DEFINITION.equals(colName)) return Types.BLOB;
        return -1;
    }

    /**
     * Columns names that can be directly set from the contents of the associated PO object.  Columns that required "special"
     * processing need not be included here. All FK fields must use the ID form, not the actual value (the DAOHelper.booleanToChar()
     * etc functions can be used to convert no-database types to their database equivalents).
     *
     * @param names String list of column names
     */
    @Override
    protected void addColumnNames(List<String> names) {
        // This order must match addColumnValues exactly, because values are paired with names by
        // position.
        names.add(COLUMN_NAME);
        names.add(COLUMN_DESCRIPTION);
        names.add(COLUMN_GUID);
        names.add(COLUMN_LAST_MODIFIED);
        names.add(COLUMN_CONNECTOR_TYPE);
        names.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        names.add(COLUMN_DEFINITION);
        names.add(COLUMN_IS_SYSTEM);
    }

    /**
     * Column values that can be directly set from the contents of the associated PO object. Columns that required "special"
     * processing need not be included here.  All FK fields must use the ID form, not the actual value (the DAOHelper.booleanToChar()
     * etc functions can be used to convert no-database types to their database equivalents).
     *
     * @param po     the PO object that has the values
     * @param values list of column values, in the order of addColumnNames
     */
    @Override
    protected void addColumnValues(ConnectorDef po, List<Object> values) throws AlraNoException {
        // The eight values follow the eight names in addColumnNames. The definition is converted
        // to a byte array and IS_SYSTEM to its character flag.
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(po.getConnectorType());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        byte[] buffer = DAOHelper.stringToByteArray(po.getDefinition());
        values.add(buffer);
        values.add(DAOHelper.booleanToChar(po.getIsSystem()));
    }

    /**
     * Perform any "special" processing after the initial load. This will only be called  if the load succeeds.
     *
     */
    @Override
    public void postLoad(List<ConnectorDef> pos) throws AlraNoException {
    }


    /**
     *     Pre-save processing of objects to be saved or deleted. Override  in subclass if necessary which should invoke the parent
     *     method at the end. Only perform "String"-like preparation of objects. Save related operations can block until later.
     *
     * @param userId        user doing the save
     * @param deepPOs       Collection of PO objects to be saved or deleted.
     * @param options       List of save options (may be empty)
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<ConnectorDef> deepPOs, List<Map> options) throws AlraNoException {
        super.preSave(userId, deepPOs, options);
    }

    @Override
    public String getPOName() {
        // The display name comes from a message bundle, unlike the hard-coded names in the
        // unversioned DAOs.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ConnectorDefDAO.po_name");
    }

	/**
	 * getVersionNumber
	 *
	 * Return the version number of the specified row
	 *
	 * @param id row id
	 * @return the version number of the row corresponding to specified id, or null if row not found
	 */
	public BigDecimal getVersionNumber(ID<POType.Connector> id) throws AlraNoException {
		// get the appropriate versionId from the snapshot context and run the version query
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);

		// An ID with no summary in the active snapshot counts as not found and returns null
		// without running a query.
		if (snapshot == null) {
			// row does not exist
			return null;
		}

		String versionId = snapshot.getVersionId().toString();

        // Looks the row up by version ID rather than by connector ID, giving the version visible
        // in this snapshot.
        return jdbc.queryForObject(
            "select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);

	}

	/**
	 * getIdByName
	 *
	 * Lookup by name is not supported for this PO type.
	 *
	 * @param name object name
	 * @return always null
	 */
	@Override
	public ID<POType.Connector> getIdByName(String name) throws AlraNoException {
		return null;
	}

	/**
	 * getName
	 *
	 * Return the name of the PO.
	 *
	 * @param po the PO object
	 * @return  name
	 */
	@Override
	public String getName(ConnectorDef po) throws AlraNoException {
		return po.getName();
	}

}
