/*
 * Maps rows of the LSW_BPD_PARAMETER table to and from BpdParameterPO objects on top of a
 * versioned DAO base class. readRow fills a new PO from a ResultSet, turning id strings into typed
 * ID values, the class reference into a snapshot reference, the stored default bytes into a string
 * and one-character flags into booleans. For writes, addColumnNames and addColumnValues build two
 * parallel lists whose positions must line up. setStatementValue and getColumnType then bind and
 * type each value by its column name. getVersionNumber reads the version for the snapshot summary
 * that the current thread's snapshot context holds for an id.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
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

public abstract class BpdParameterPODAOAutoGen extends VersionedRootPODAO<POType.BpdParameter, BpdParameterPO>
{

	/**
	 * Column names used by readRow to read and by the write lists, setStatementValue and
	 * getColumnType to bind and type; renaming one changes every lookup at once.
	 */
	public static final String COLUMN_BPD_PARAMETER_ID = "BPD_PARAMETER_ID";
	public static final String COLUMN_BPD_ID = "BPD_ID";
	public static final String COLUMN_PARAMETER_TYPE = "PARAMETER_TYPE";
	public static final String COLUMN_IS_ARRAY_OF = "IS_ARRAY_OF";
	public static final String COLUMN_CLASS_ID = "CLASS_ID";
	public static final String COLUMN_SEQ = "SEQ";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DOCUMENTATION = "DOCUMENTATION";
	public static final String COLUMN_HAS_DEFAULT = "HAS_DEFAULT";
	public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	public BpdParameterPODAOAutoGen()
	{
		// Uses the JDBC template stored in the shared Registry, so the registry must hold it
		// before this DAO is built.
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
	}

	public BpdParameterPODAOAutoGen(SimpleJdbcTemplate jdbc)
	{
		super(jdbc);
	}

	public POType.BpdParameter getPOType()
	{
		return POType.BpdParameter;
	}

	protected String getTableName()
	{
		return "LSW_BPD_PARAMETER";
	}

	protected String getIdColumnName()
	{
		return COLUMN_BPD_PARAMETER_ID;
	}

	protected BpdParameterPO createNewPOInstance()
	{
		return new BpdParameterPO();
	}

	protected void readRow(BpdParameterPO po, ResultSet rs) throws SQLException, AlraNoException
	{
                // The parameter type goes through QueryUtil.extractInteger, while SEQ below uses
                // ResultSet.getLong, which gives 0 for a SQL NULL.
                po.setParameterType(QueryUtil.extractInteger(rs, COLUMN_PARAMETER_TYPE));
		po.setSeq(rs.getLong(COLUMN_SEQ));
		po.setName(rs.getString(COLUMN_NAME));
		po.setDocumentation(rs.getString(COLUMN_DOCUMENTATION));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		// Id columns hold UUID strings wrapped into typed IDs, except the last-modified user,
		// which is a numeric id read as BigDecimal.
		po.setBpdParameterId(ID.get((POType.WithUUID) POType.BpdParameter, rs.getString(COLUMN_BPD_PARAMETER_ID)));
		po.setBpdId(ID.get((POType.WithUUID) POType.BPD, rs.getString(COLUMN_BPD_ID)));
		po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		// The class id is resolved through the snapshot context bound to the current thread, so
		// readRow needs that context set before it runs.
		po.setClassId(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID) POType.TWClass, TWUUID.fromString(rs.getString(COLUMN_CLASS_ID))));
		// DEFAULT_VALUE is stored as bytes and IS_ARRAY_OF and HAS_DEFAULT as characters;
		// DAOHelper converts them back, mirroring addColumnValues.
		po.setDefaultValue(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DEFAULT_VALUE)));
		po.setIsArrayOf(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_ARRAY_OF)));
		po.setHasDefault(DAOHelper.charToBoolean(rs.getString(COLUMN_HAS_DEFAULT)));
	}

	/**
	 * Each column is checked with its own if, with no early return; since the names differ, at
	 * most one branch binds, and an unknown name binds nothing. Values arrive already converted by
	 * addColumnValues, so ids and flags are expected as strings.
	 */
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
	{
		if (COLUMN_BPD_PARAMETER_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_BPD_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_PARAMETER_TYPE.equals(colName))
		{
			ps.setObject(index, value, Types.DECIMAL);
		}
		if (COLUMN_IS_ARRAY_OF.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_CLASS_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_SEQ.equals(colName))
		{
			ps.setObject(index, value, Types.DECIMAL);
		}
		if (COLUMN_NAME.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_DOCUMENTATION.equals(colName))
		{
			ps.setObject(index, value, Types.CLOB);
		}
		if (COLUMN_HAS_DEFAULT.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_DEFAULT_VALUE.equals(colName))
		{
			// The default value is bound as raw bytes through QueryUtil, matching the BLOB type
			// reported by getColumnType.
			QueryUtil.setBytes(index, ps, (byte[]) value);
		}
		if (COLUMN_GUID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_VERSION_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
		if (COLUMN_LAST_MODIFIED.equals(colName))
		{
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
		{
			ps.setString(index, (String) value);
		}
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 when the name is not one of this table's
	 * columns.
	 */
	protected int getColumnType(String colName)
	{
		if (COLUMN_BPD_PARAMETER_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_BPD_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_PARAMETER_TYPE.equals(colName))
		{
			return Types.DECIMAL;
		}
		if (COLUMN_IS_ARRAY_OF.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_CLASS_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_SEQ.equals(colName))
		{
			return Types.DECIMAL;
		}
		if (COLUMN_NAME.equals(colName))
		{
			return Types.VARCHAR;
		}
		if (COLUMN_DOCUMENTATION.equals(colName))
		{
			return Types.CLOB;
		}
		if (COLUMN_HAS_DEFAULT.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_DEFAULT_VALUE.equals(colName))
		{
			return Types.BLOB;
		}
		if (COLUMN_GUID.equals(colName))
		{
			return Types.VARCHAR;
		}
		if (COLUMN_VERSION_ID.equals(colName))
		{
			return Types.CHAR;
		}
		if (COLUMN_LAST_MODIFIED.equals(colName))
		{
			return Types.TIMESTAMP;
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
		{
			return Types.CHAR;
		}
		return -1;
	}

	/**
	 * The order here must match addColumnValues one for one, since a name and its value share a
	 * list position. BPD_PARAMETER_ID and VERSION_ID are not added here.
	 */
	protected void addColumnNames(List<String> columnNames)
	{
		columnNames.add(COLUMN_PARAMETER_TYPE);
		columnNames.add(COLUMN_SEQ);
		columnNames.add(COLUMN_NAME);
		columnNames.add(COLUMN_DOCUMENTATION);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_BPD_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_CLASS_ID);
		columnNames.add(COLUMN_DEFAULT_VALUE);
		columnNames.add(COLUMN_IS_ARRAY_OF);
		columnNames.add(COLUMN_HAS_DEFAULT);
	}

	/**
	 * Converts PO fields into database forms in the same order as addColumnNames: typed IDs become
	 * their DB values, the default string becomes bytes and the booleans become characters.
	 */
	protected void addColumnValues(BpdParameterPO po, List<Object> values) throws AlraNoException
	{
		values.add(po.getParameterType());
		values.add(po.getSeq());
		values.add(po.getName());
		values.add(po.getDocumentation());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getBpdId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// Writing resolves the class reference through the thread's mutable snapshot context,
		// while readRow uses the plain snapshot context.
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getClassId()));
		byte[] defaultValue = DAOHelper.stringToByteArray(po.getDefaultValue());
		values.add(defaultValue);
		values.add(DAOHelper.booleanToChar(po.getIsArrayOf()));
		values.add(DAOHelper.booleanToChar(po.getHasDefault()));
	}

	/**
	 * No extra work is done after rows are loaded.
	 */
	public void postLoad(List<BpdParameterPO> pos) throws AlraNoException
	{
	}

	/**
	 * Adds nothing before saving; the base class does all pre-save handling.
	 */
	protected void preSave(ID<POType.User> userId, Collection<BpdParameterPO> pos, List<Map> results) throws AlraNoException
	{
		super.preSave(userId, pos, results);
	}

	public String getPOName()
	{
		// The display name comes from the message cache under a fixed key, so it follows whatever
		// text that key maps to.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.BpdParameterPODAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot context has no version summary for the id. Otherwise
	 * it takes the summary's version id and reads the version column of the row with that version
	 * id.
	 */
	public BigDecimal getVersionNumber(ID<POType.BpdParameter> id) throws AlraNoException
	{
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);

		if (snapshot == null) {
			return null;
		} else {
			String versionId = snapshot.getVersionId().toString();
			// Spring's queryForObject expects exactly one row and throws if the query finds none
			// or several.
			return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[]{ versionId });
		}

	}

	/**
	 * Returns null for any name.
	 */
	public ID<POType.BpdParameter> getIdByName(String name) throws AlraNoException
	{
		return null;
	}

	/**
	 * The PO's own name field is its name.
	 */
	public String getName(BpdParameterPO po) throws AlraNoException
	{
		return po.getName();
	}

}
