package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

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
 * AUTO-GENERATED: DO NOT MODIFY!
 *
 */
public class DeploymentDAOAutoGen extends UnversionedPODAO<POType.Deployment, Deployment> {


    /**
     * Column names for the deployment table; DEPLOYMENT_ID is the key and is not among the
     * directly written columns.
     */
    public static final String COLUMN_DEPLOYMENT_ID = "DEPLOYMENT_ID";
    public static final String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
    public static final String COLUMN_CREATED_ON = "CREATED_ON";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String COLUMN_SERVER_ID = "SERVER_ID";
    public static final String COLUMN_INSTANCE_COUNT = "INSTANCE_COUNT";

    public DeploymentDAOAutoGen() {
        // Pulls the shared JDBC template from the registry; the cast fails if the registry holds a
        // different type under that key.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public DeploymentDAOAutoGen (SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.Deployment getPOType() {
        return POType.Deployment;
    }

    protected String getTableName() {
        return "LSW_DEPLOYMENT";
    }

    protected String getIdColumnName() {
        return COLUMN_DEPLOYMENT_ID;
    }

    @Override
    protected Deployment createNewPOInstance() {
        return new Deployment();
    }

    @Override
    protected void readRow(Deployment po, ResultSet rs) throws SQLException, AlraNoException {
        po.setCreatedOn(rs.getTimestamp(COLUMN_CREATED_ON));
        po.setInstanceCount(rs.getLong(COLUMN_INSTANCE_COUNT));
        po.setDeploymentId(ID.get((POType.WithUUID)POType.Deployment, rs.getString(COLUMN_DEPLOYMENT_ID)));
        // Creator ID is numeric, while snapshot and server IDs are UUID strings.
        po.setCreatedByUserId(ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal(COLUMN_CREATED_BY_USER_ID)));
        po.setSnapshotId(ID.get((POType.WithUUID)POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
        po.setServerId(ID.get((POType.WithUUID)POType.Server, rs.getString(COLUMN_SERVER_ID)));
    }

    /**
     * Each column matches at most one branch. Numeric columns go through setObject with DECIMAL so
     * that nulls bind.
     */
    protected void setStatementValue(PreparedStatement ps, Object obj, String colName, int colIndex) throws SQLException {
        if (COLUMN_DEPLOYMENT_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_CREATED_BY_USER_ID.equals(colName)) ps.setObject(colIndex, obj, Types.DECIMAL);
        if (COLUMN_CREATED_ON.equals(colName)) ps.setTimestamp(colIndex, (Timestamp) obj);
        if (COLUMN_SNAPSHOT_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_SERVER_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        // The instance count, a long from the PO, is bound as DECIMAL through setObject.
        if (COLUMN_INSTANCE_COUNT.equals(colName)) ps.setObject(colIndex, obj, Types.DECIMAL);
    }

    /**
     * Returns -1 for any name not listed.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_DEPLOYMENT_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_CREATED_BY_USER_ID.equals(colName)) return Types.DECIMAL;
        if (COLUMN_CREATED_ON.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_SNAPSHOT_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_SERVER_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_INSTANCE_COUNT.equals(colName)) return Types.DECIMAL;
        return -1;
    }

    /**
     * Columns names that can be directly set from the contents of the associated PO object.  Columns that required "special"
     * processing need not be included here. All FK fields must use the ID form, not the actual value (the DAOHelper.booleanToChar()
     * etc functions can be used to convert no-database types to their database equivalents).
     *
     * @param names String list of column names
     */
    protected void addColumnNames(List<String> names) {
        // This order must match addColumnValues exactly, because values are paired with names by
        // position.
        names.add(COLUMN_CREATED_ON);
        names.add(COLUMN_INSTANCE_COUNT);
        names.add(COLUMN_CREATED_BY_USER_ID);
        names.add(COLUMN_SNAPSHOT_ID);
        names.add(COLUMN_SERVER_ID);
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
    protected void addColumnValues(Deployment po, List<Object> values) throws AlraNoException {
        // Foreign keys are added in their database form through ID.getDBValue, as the comment on
        // addColumnNames requires.
        values.add(po.getCreatedOn());
        values.add(po.getInstanceCount());
        values.add(ID.getDBValue(po.getCreatedByUserId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
        values.add(ID.getDBValue(po.getServerId()));
    }

    /**
     * Perform any "special" processing after the initial load. This will only be called  if the load succeeds.
     *
     */
    public void postLoad(List<Deployment> pos) throws AlraNoException {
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
    protected void preSave(ID<POType.User> userId, Collection<Deployment> deepPOs, List<Map> options) throws AlraNoException {
        super.preSave(userId, deepPOs, options);
    }

    public String getPOName() {
        return "Deployment";
    }

	/**
	 * getVersionNumber
	 *
	 * Deployments are not versioned, so no version number is available.
	 *
	 * @param id row id
	 * @return always null
	 */
	public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
		return null;
	}

	/**
	 * getIdByName
	 *
	 * Lookup by name is not supported for this PO type.
	 *
	 * @param name object name
	 * @return always null
	 */
	public ID<POType.Deployment> getIdByName(String name) throws AlraNoException {
		return null;
	}

	/**
	 * getName
	 *
	 * Deployments have no name.
	 *
	 * @param po the PO object
	 * @return  always null
	 */
	@Override
	public String getName(Deployment po) throws AlraNoException {
		return null;
	}

}
