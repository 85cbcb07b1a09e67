/*
 * Maps rows of the LSW_BRANCH table to and from Branch objects on top of an unversioned DAO base
 * class. readRow fills a new Branch from a ResultSet, wrapping UUID strings and numeric user ids
 * into typed IDs and turning one-character flags into booleans. For writes, addColumnNames and
 * addColumnValues produce parallel lists whose positions must line up. setStatementValue and
 * getColumnType then bind and type each value by column name. The version, id-by-name and name
 * lookups return null.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.common.DAOHelper;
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

public class BranchDAOAutoGen extends UnversionedPODAO<POType.Branch, Branch>
{

	/**
	 * Column names shared by the read, bind and typing code; each must equal the LSW_BRANCH column
	 * it names.
	 */
	public static final String COLUMN_BRANCH_ID = "BRANCH_ID";
	public static final String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
	public static final String COLUMN_CREATED_ON = "CREATED_ON";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
	public static final String COLUMN_IS_ARCHIVED = "IS_ARCHIVED";
	public static final String COLUMN_ARCHIVED_ON = "ARCHIVED_ON";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_TIP_SEQ_NUM = "TIP_SEQ_NUM";
	public static final String COLUMN_TIP_SNAPSHOT_ID = "TIP_SNAPSHOT_ID";
	public static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";
	public static final String COLUMN_PROJECT_ID = "PROJECT_ID";
	public static final String COLUMN_BASE_SNAPSHOT_ID = "BASE_SNAPSHOT_ID";

	public BranchDAOAutoGen()
	{
		// Takes the JDBC template from the shared Registry, which must hold it before
		// construction.
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
	}

	public BranchDAOAutoGen(SimpleJdbcTemplate jdbc)
	{
		super(jdbc);
	}

	public POType.Branch getPOType()
	{
		return POType.Branch;
	}

	protected String getTableName()
	{
		return "LSW_BRANCH";
	}

	protected String getIdColumnName()
	{
		return COLUMN_BRANCH_ID;
	}

	protected Branch createNewPOInstance()
	{
		return new Branch();
	}

	protected void readRow(Branch po, ResultSet rs) throws SQLException, AlraNoException
	{
		po.setCreatedOn(rs.getTimestamp(COLUMN_CREATED_ON));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		po.setArchivedOn(rs.getTimestamp(COLUMN_ARCHIVED_ON));
		po.setName(rs.getString(COLUMN_NAME));
		po.setDescription(rs.getString(COLUMN_DESCRIPTION));
		// ResultSet.getLong returns 0 for a SQL NULL, so a missing tip sequence number reads as 0.
		po.setTipSeqNum(rs.getLong(COLUMN_TIP_SEQ_NUM));
		po.setBranchId(ID.get((POType.WithUUID) POType.Branch, rs.getString(COLUMN_BRANCH_ID)));
		// Creator and last modifier are numeric user ids read as BigDecimal; the branch, snapshot
		// and project ids are UUID strings.
		po.setCreatedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_CREATED_BY_USER_ID)));
		po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		po.setTipSnapshotId(ID.get((POType.WithUUID) POType.Snapshot, rs.getString(COLUMN_TIP_SNAPSHOT_ID)));
		po.setProjectId(ID.get((POType.WithUUID) POType.Project, rs.getString(COLUMN_PROJECT_ID)));
		po.setBaseSnapshotId(ID.get((POType.WithUUID) POType.Snapshot, rs.getString(COLUMN_BASE_SNAPSHOT_ID)));
		// The IS_ARCHIVED and IS_DEFAULT characters are converted to booleans, the reverse of
		// booleanToChar in addColumnValues.
		po.setIsArchived(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_ARCHIVED)));
		po.setIsDefault(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_DEFAULT)));
	}

	/**
	 * Each column has an independent if and no early return; because the names differ, at most one
	 * branch binds, and an unknown name binds nothing.
	 */
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
	{
		if (COLUMN_BRANCH_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_CREATED_BY_USER_ID.equals(colName))
		{
			// User id columns are bound as DECIMAL because they hold numeric ids, while snapshot
			// and project ids are bound as strings.
			ps.setObject(index, value, Types.DECIMAL);
		}
		if (COLUMN_CREATED_ON.equals(colName))
		{
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_LAST_MODIFIED.equals(colName))
		{
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
		{
			ps.setObject(index, value, Types.DECIMAL);
		}
		if (COLUMN_IS_ARCHIVED.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_ARCHIVED_ON.equals(colName))
		{
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_NAME.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_DESCRIPTION.equals(colName))
		{
			// The description is bound as a CLOB, matching getColumnType.
			ps.setObject(index, value, Types.CLOB);
		}
		if (COLUMN_TIP_SEQ_NUM.equals(colName))
		{
			ps.setObject(index, value, Types.DECIMAL);
		}
		if (COLUMN_TIP_SNAPSHOT_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_IS_DEFAULT.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_PROJECT_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_BASE_SNAPSHOT_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 for a name this table does not have.
	 */
	protected int getColumnType(String colName)
	{
		if (COLUMN_BRANCH_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_CREATED_BY_USER_ID.equals(colName))
		{
			return Types.DECIMAL;
		}
		if (COLUMN_CREATED_ON.equals(colName))
		{
			return Types.TIMESTAMP;
		}
		if (COLUMN_LAST_MODIFIED.equals(colName))
		{
			return Types.TIMESTAMP;
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
		{
			return Types.DECIMAL;
		}
		if (COLUMN_IS_ARCHIVED.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_ARCHIVED_ON.equals(colName))
		{
			return Types.TIMESTAMP;
		}
		if (COLUMN_NAME.equals(colName))
		{
			return Types.VARCHAR;
		}
		if (COLUMN_DESCRIPTION.equals(colName))
		{
			return Types.CLOB;
		}
		if (COLUMN_TIP_SEQ_NUM.equals(colName))
		{
			return Types.DECIMAL;
		}
		if (COLUMN_TIP_SNAPSHOT_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_IS_DEFAULT.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_PROJECT_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_BASE_SNAPSHOT_ID.equals(colName))
		{
			return Types.CHAR;
		}
		return -1;
	}

	/**
	 * This order must match addColumnValues exactly, since names and values are paired by list
	 * position. BRANCH_ID is not in this list.
	 */
	protected void addColumnNames(List<String> columnNames)
	{
		columnNames.add(COLUMN_CREATED_ON);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_ARCHIVED_ON);
		columnNames.add(COLUMN_NAME);
		columnNames.add(COLUMN_DESCRIPTION);
		columnNames.add(COLUMN_TIP_SEQ_NUM);
		columnNames.add(COLUMN_CREATED_BY_USER_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_TIP_SNAPSHOT_ID);
		columnNames.add(COLUMN_PROJECT_ID);
		columnNames.add(COLUMN_BASE_SNAPSHOT_ID);
		columnNames.add(COLUMN_IS_ARCHIVED);
		columnNames.add(COLUMN_IS_DEFAULT);
	}

	/**
	 * Builds values in the same order as addColumnNames, turning typed IDs into their DB values
	 * and booleans into characters.
	 */
	protected void addColumnValues(Branch po, List<Object> values) throws AlraNoException
	{
		values.add(po.getCreatedOn());
		values.add(po.getLastModified());
		values.add(po.getArchivedOn());
		values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getTipSeqNum());
		// ID.getDBValue yields the stored form of each id, numeric for users and a string for
		// snapshots and projects, which setStatementValue then binds by type.
		values.add(ID.getDBValue(po.getCreatedByUserId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		values.add(ID.getDBValue(po.getTipSnapshotId()));
		values.add(ID.getDBValue(po.getProjectId()));
		values.add(ID.getDBValue(po.getBaseSnapshotId()));
		values.add(DAOHelper.booleanToChar(po.getIsArchived()));
		values.add(DAOHelper.booleanToChar(po.getIsDefault()));
	}

	/**
	 * No extra work is done after branches are loaded.
	 */
	public void postLoad(List<Branch> pos) throws AlraNoException
	{
	}

	/**
	 * Adds nothing before saving; the base class does all pre-save handling.
	 */
	protected void preSave(ID<POType.User> userId, Collection<Branch> pos, List<Map> results) throws AlraNoException
	{
		super.preSave(userId, pos, results);
	}

	public String getPOName()
	{
		// The display name is a fixed string rather than a message-cache lookup.
		return "Branch";
	}

	/**
	 * Returns null for every id.
	 */
	public BigDecimal getVersionNumber(BigDecimal id)
				throws AlraNoException
	{
		return null;
	}

	/**
	 * Returns null for any name.
	 */
	public ID<POType.Branch> getIdByName(String name) throws AlraNoException
	{
		return null;
	}

	/**
	 * Returns null for every branch, without reading the PO's name field.
	 */
	public String getName(Branch po) throws AlraNoException
	{
		return null;
	}

}
