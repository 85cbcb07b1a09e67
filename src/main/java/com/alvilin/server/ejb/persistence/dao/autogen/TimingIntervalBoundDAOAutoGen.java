/*
 * Maps rows of the LSW_TIMING_INTERVAL_BOUND table to TimingIntervalBound objects and back for the
 * versioned DAO base class. Reads go through readRow, which wraps key columns as typed IDs and
 * resolves the two reference columns through the current thread's snapshot context. Writes go
 * through addColumnNames and addColumnValues, whose two lists must stay in the same order, while
 * setStatementValue and getColumnType bind each value by its column name. Before a save, preSave
 * fills each bound's interval foreign key from its parent object.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TimingIntervalBound;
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
 * This class is auto-generated.
 */
public abstract class TimingIntervalBoundDAOAutoGen extends VersionedPODAO<POType.TimingIntervalBound, TimingIntervalBound>
{
	/**
	 * These column names are shared by readRow, the binding methods and the name and value lists;
	 * TIMING_INTERVAL_ID is the same column the interval DAO uses to query and delete bounds.
	 */
	public static final String COLUMN_TIMING_INTERVAL_BOUND_ID = "TIMING_INTERVAL_BOUND_ID";
	public static final String COLUMN_TRACKING_POINT_EUID = "TRACKING_POINT_EUID";
	public static final String COLUMN_TIMING_INTERVAL_ID = "TIMING_INTERVAL_ID";
	public static final String COLUMN_BOUND = "BOUND";
	public static final String COLUMN_BPD_REF = "BPD_REF";
	public static final String COLUMN_PROCESS_REF = "PROCESS_REF";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
	
	/**
	 * Looks the JDBC template up in the Registry singleton, so the registry must already hold it
	 * when this constructor runs.
	 */
	public TimingIntervalBoundDAOAutoGen() 
	{
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
	}
	
	public TimingIntervalBoundDAOAutoGen(SimpleJdbcTemplate jdbc) 
	{
		super(jdbc);
	}

	public POType.TimingIntervalBound getPOType()
	{
		return POType.TimingIntervalBound;
	}

	protected String getTableName()
	{
		return "LSW_TIMING_INTERVAL_BOUND";
	}

	protected String getIdColumnName()
	{
		return "TIMING_INTERVAL_BOUND_ID";
	}
	
	protected TimingIntervalBound createNewPOInstance()
	{
		return new TimingIntervalBound();
	}

	/**
	 * Fills a new object from the current row. The ID, user and interval columns are wrapped as
	 * typed IDs, and BPD_REF and PROCESS_REF are parsed as UUID strings and resolved through the
	 * thread's snapshot context, so a snapshot context must be set on the calling thread before
	 * rows are read.
	 */
	protected void readRow(TimingIntervalBound po, ResultSet rs) throws SQLException, AlraNoException
	{
		po.setTrackingPointEuid(rs.getString(COLUMN_TRACKING_POINT_EUID));
		po.setBound(rs.getString(COLUMN_BOUND));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		po.setTimingIntervalBoundId(ID.get(POType.TimingIntervalBound, rs.getString(COLUMN_TIMING_INTERVAL_BOUND_ID)));
		po.setTimingIntervalId(ID.get(POType.TimingInterval, rs.getString(COLUMN_TIMING_INTERVAL_ID)));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		po.setBpdRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.BPD, TWUUID.fromString(rs.getString(COLUMN_BPD_REF))));
		po.setProcessRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWProcess, TWUUID.fromString(rs.getString(COLUMN_PROCESS_REF))));
	}

	/**
	 * Binds one value by its column name. The checks are independent ifs, but the names are
	 * distinct, so at most one matches, and an unknown name binds nothing. Values must already be
	 * in database form, strings for IDs and references and a Timestamp for LAST_MODIFIED, or the
	 * cast fails.
	 */
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
	{
		if (COLUMN_TIMING_INTERVAL_BOUND_ID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_TRACKING_POINT_EUID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_TIMING_INTERVAL_ID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_BOUND.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_BPD_REF.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_PROCESS_REF.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_GUID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp) value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String) value);
	}

	/**
	 * Gives the JDBC type for a column, or -1 for a name not listed here.
	 */
	protected int getColumnType(String colName)
	{
		if (COLUMN_TIMING_INTERVAL_BOUND_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_TRACKING_POINT_EUID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_TIMING_INTERVAL_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_BOUND.equals(colName)) return Types.VARCHAR;
		if (COLUMN_BPD_REF.equals(colName)) return Types.CHAR;
		if (COLUMN_PROCESS_REF.equals(colName)) return Types.CHAR;
		if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
		return -1;
	}

	/**
	 * The names must line up one to one with the values from addColumnValues; for example, the
	 * fifth name, TIMING_INTERVAL_ID, pairs with the fifth value, the interval ID's database form.
	 * The row key and VERSION_ID are not added here.
	 */
	protected void addColumnNames(List<String> columnNames)
	{
		columnNames.add(COLUMN_TRACKING_POINT_EUID);
		columnNames.add(COLUMN_BOUND);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_TIMING_INTERVAL_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_BPD_REF);
		columnNames.add(COLUMN_PROCESS_REF);
	}

	/**
	 * Typed IDs are converted with ID.getDBValue, and the two references are converted through the
	 * thread's mutable snapshot context, which must therefore be present while saving.
	 */
	protected void addColumnValues(TimingIntervalBound po, List<Object> values) throws AlraNoException
	{
		values.add(po.getTrackingPointEuid());
		values.add(po.getBound());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getTimingIntervalId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getBpdRef()));
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getProcessRef()));
	}

	public void postLoad(List<TimingIntervalBound> pos) throws AlraNoException
	{
	}

	/**
	 * Runs the base step first, then overwrites each bound's interval ID with its parent's ID, or
	 * with null when the bound has no parent. The stored foreign key therefore follows the object
	 * tree rather than any value read earlier.
	 */
	protected void preSave(ID<POType.User> userId, Collection<TimingIntervalBound> pos, List<Map> results) throws AlraNoException
	{
		super.preSave(userId, pos, results);
		for(TimingIntervalBound po : pos)
		{
			po.setTimingIntervalId(po.getParent() == null ? null : po.getParent().getId());
		}
	}

	public String getPOName()
	{
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TimingIntervalBoundDAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot has no version summary for this ID. Otherwise it
	 * reads the VERSION column of the row whose VERSION_ID equals the summary's version ID, so the
	 * result depends on the snapshot the thread is in.
	 */
	public BigDecimal getVersionNumber(ID<POType.TimingIntervalBound> id) throws AlraNoException
	{
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
			return null;
		}
		String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject(
				"select version from " + getTableName() + " where version_id = ?",
				RowMappers.bigDecimalExtractor(1),
				versionId);
	}
	
	public ID<POType.TimingIntervalBound> getIdByName(String poName) throws AlraNoException { return null; }
	
	public String getName(TimingIntervalBound po) throws AlraNoException { return null; }
}
