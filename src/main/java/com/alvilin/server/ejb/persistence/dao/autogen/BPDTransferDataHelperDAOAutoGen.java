/*
 * Maps BPD rows of the LSW_BPD table to and from BPDTransferDataHelper objects for a versioned
 * base DAO. readRow fills an object from a result row. For writes, addColumnNames and
 * addColumnValues build parallel lists of column names and values, and setStatementValue and
 * getColumnType bind each value with its JDBC type. Participant references are resolved through
 * the snapshot context bound to the current thread, so reads and writes need that context in
 * place. getVersionNumber uses the same context to find a version id, then queries its version
 * number.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.BPDTransferDataHelper;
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

public abstract class BPDTransferDataHelperDAOAutoGen extends
		VersionedRootPODAO<POType.BPD, BPDTransferDataHelper> {

	/**
	 * Column names of the table. The methods below repeat these names as string literals instead
	 * of using the constants, so renaming a column means editing both places.
	 */
	public static final String COLUMN_BPD_ID = "BPD_ID";
	public static final String COLUMN_DATA = "DATA";
	public static final String COLUMN_IS_TRACKING_ENABLED = "IS_TRACKING_ENABLED";
	public static final String COLUMN_IS_SPC_ENABLED = "IS_SPC_ENABLED";
	public static final String COLUMN_RESTRICTED_NAME = "RESTRICTED_NAME";
	public static final String COLUMN_PARTICIPANT_REF = "PARTICIPANT_REF";
	public static final String COLUMN_BUSINESS_DATA_PARTICIPANT_REF = "BUSINESS_DATA_PARTICIPANT_REF";
	public static final String COLUMN_PERF_METRIC_PARTICIPANT_REF = "PERF_METRIC_PARTICIPANT_REF";
	public static final String COLUMN_TIME_SCHEDULE_TYPE = "TIME_SCHEDULE_TYPE";
	public static final String COLUMN_TIME_SCHEDULE_NAME = "TIME_SCHEDULE_NAME";
	public static final String COLUMN_TIME_SCHEDULE_EXPRESSION = "TIME_SCHEDULE_EXPRESSION";
	public static final String COLUMN_HOLIDAY_SCHEDULE_TYPE = "HOLIDAY_SCHEDULE_TYPE";
	public static final String COLUMN_HOLIDAY_SCHEDULE_NAME = "HOLIDAY_SCHEDULE_NAME";
	public static final String COLUMN_HOLIDAY_SCHEDULE_EXPRESSION = "HOLIDAY_SCHEDULE_EXPRESSION";
	public static final String COLUMN_TIMEZONE_TYPE = "TIMEZONE_TYPE";
	public static final String COLUMN_TIMEZONE = "TIMEZONE";
	public static final String COLUMN_TIMEZONE_EXPRESSION = "TIMEZONE_EXPRESSION";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Takes the shared SimpleJdbcTemplate from the Registry under RegistryConstants.JDBC_TEMPLATE
	 * and passes it to the other constructor.
	 */
	public BPDTransferDataHelperDAOAutoGen() {
		this(Registry.getInstance().getObject(
				RegistryConstants.JDBC_TEMPLATE));
	}

	public BPDTransferDataHelperDAOAutoGen(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	@Override
	public POType.BPD getPOType() {
		return POType.BPD;
	}

	@Override
	protected String getTableName() {
		return "LSW_BPD";
	}

	@Override
	protected String getIdColumnName() {
		// Same value as COLUMN_BPD_ID; the primary key column of LSW_BPD.
		return "BPD_ID";
	}

	@Override
	protected BPDTransferDataHelper createNewPOInstance() {
		return new BPDTransferDataHelper();
	}

	@Override
	protected void readRow(BPDTransferDataHelper po, ResultSet rs)
			throws SQLException, AlraNoException {
		// Reads columns by name, so their order in the result set does not matter, but every
		// column read here must be in the SELECT.
		po.setRestrictedName(rs
				.getString("RESTRICTED_NAME"));
		// The three schedule and timezone type columns are DECIMAL in the table. They are read
		// through QueryUtil.extractInteger and not rs.getInt.
		po.setTimeScheduleType(QueryUtil.extractInteger(rs, "TIME_SCHEDULE_TYPE"));
		po.setTimeScheduleName(rs
				.getString("TIME_SCHEDULE_NAME"));
		po.setTimeScheduleExpression(rs
				.getString("TIME_SCHEDULE_EXPRESSION"));
		po.setHolidayScheduleType(QueryUtil.extractInteger(rs, "HOLIDAY_SCHEDULE_TYPE"));
		po.setHolidayScheduleName(rs
				.getString("HOLIDAY_SCHEDULE_NAME"));
		po.setHolidayScheduleExpression(rs
				.getString("HOLIDAY_SCHEDULE_EXPRESSION"));
		po.setTimezoneType(QueryUtil.extractInteger(rs, "TIMEZONE_TYPE"));
		po.setTimezone(rs.getString("TIMEZONE"));
		po.setTimezoneExpression(rs.getString("TIMEZONE_EXPRESSION"));
		po.setName(rs.getString("NAME"));
		po.setDescription(rs.getString("DESCRIPTION"));
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
		// The raw key strings are wrapped as typed IDs: BPD_ID as a BPD id, and
		// LAST_MODIFIED_BY_USER_ID as a User id built from a BigDecimal.
		po.setBpdId(ID.get(POType.BPD,
				rs.getString("BPD_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User,
				rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
		// Each of the three participant columns holds a UUID string. The reference is looked up in
		// the current thread's snapshot context, not loaded from the table.
		po.setParticipantRef(VersionedAccess
				.get()
				.getThreadSnapshotContext()
				.getReference(POType.Participant,
						TWUUID.fromString(rs.getString("PARTICIPANT_REF"))));
		po
				.setBusinessDataParticipantRef(VersionedAccess
						.get()
						.getThreadSnapshotContext()
						.getReference(
								POType.Participant,
								TWUUID.fromString(rs
										.getString("BUSINESS_DATA_PARTICIPANT_REF"))));
		po.setPerfMetricParticipantRef(VersionedAccess.get()
				.getThreadSnapshotContext().getReference(
						POType.Participant,
						TWUUID.fromString(rs
								.getString("PERF_METRIC_PARTICIPANT_REF"))));
		// DATA is a BLOB column turned back into a string. The two flag columns are CHAR values
		// turned into booleans; addColumnValues does the reverse conversion.
		po.setData(DAOHelper.byteArrayToString(rs.getBytes("DATA")));
		po.setIsTrackingEnabled(DAOHelper.charToBoolean(rs
				.getString("IS_TRACKING_ENABLED")));
		po.setIsSpcEnabled(DAOHelper.charToBoolean(rs
				.getString("IS_SPC_ENABLED")));
	}

	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
			throws SQLException {
		// The checks are separate ifs, not else-if. The names are distinct, so at most one branch
		// runs. An unknown column binds nothing, which leaves that parameter unset. Each cast
		// assumes the value has the type that addColumnValues produced for that column.
		if ("BPD_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("DATA".equals(colName)) {

			// DATA gets the byte array from DAOHelper.stringToByteArray, bound through
			// QueryUtil.setBytes to match the BLOB type.
			QueryUtil.setBytes(index, ps, (byte[]) value);
		}
		if ("IS_TRACKING_ENABLED".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("IS_SPC_ENABLED".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("RESTRICTED_NAME".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("PARTICIPANT_REF".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("BUSINESS_DATA_PARTICIPANT_REF".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("PERF_METRIC_PARTICIPANT_REF".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("TIME_SCHEDULE_TYPE".equals(colName)) {
			// The type values are Integers from the getters, so they are bound with setObject and
			// declared as DECIMAL to match the column.
			ps.setObject(index, value, Types.DECIMAL);
		}
		if ("TIME_SCHEDULE_NAME".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("TIME_SCHEDULE_EXPRESSION".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("HOLIDAY_SCHEDULE_TYPE".equals(colName)) {
			ps.setObject(index, value, Types.DECIMAL);
		}
		if ("HOLIDAY_SCHEDULE_NAME".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("HOLIDAY_SCHEDULE_EXPRESSION".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("TIMEZONE_TYPE".equals(colName)) {
			ps.setObject(index, value, Types.DECIMAL);
		}
		if ("TIMEZONE".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("TIMEZONE_EXPRESSION".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("NAME".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("DESCRIPTION".equals(colName)) {
			// DESCRIPTION is bound as CLOB, matching getColumnType.
			ps.setObject(index, value, Types.CLOB);
		}
		if ("GUID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		// VERSION_ID and BPD_ID are handled here and in getColumnType even though addColumnNames
		// does not list them.
		if ("VERSION_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("LAST_MODIFIED".equals(colName)) {
			ps.setTimestamp(index, (Timestamp) value);
		}
		if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
	}

	@Override
	protected int getColumnType(String colName) {
		// Gives the JDBC type of each column and must agree with the binding in setStatementValue.
		// Returns -1 for any name not listed.
		if ("BPD_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("DATA".equals(colName)) {
			return Types.BLOB;
		}
		if ("IS_TRACKING_ENABLED".equals(colName)) {
			return Types.CHAR;
		}
		if ("IS_SPC_ENABLED".equals(colName)) {
			return Types.CHAR;
		}
		if ("RESTRICTED_NAME".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("PARTICIPANT_REF".equals(colName)) {
			return Types.CHAR;
		}
		if ("BUSINESS_DATA_PARTICIPANT_REF".equals(colName)) {
			return Types.CHAR;
		}
		if ("PERF_METRIC_PARTICIPANT_REF".equals(colName)) {
			return Types.CHAR;
		}
		if ("TIME_SCHEDULE_TYPE".equals(colName)) {
			return Types.DECIMAL;
		}
		if ("TIME_SCHEDULE_NAME".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("TIME_SCHEDULE_EXPRESSION".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("HOLIDAY_SCHEDULE_TYPE".equals(colName)) {
			return Types.DECIMAL;
		}
		if ("HOLIDAY_SCHEDULE_NAME".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("HOLIDAY_SCHEDULE_EXPRESSION".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("TIMEZONE_TYPE".equals(colName)) {
			return Types.DECIMAL;
		}
		if ("TIMEZONE".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("TIMEZONE_EXPRESSION".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("NAME".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("DESCRIPTION".equals(colName)) {
			return Types.CLOB;
		}
		if ("GUID".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("VERSION_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("LAST_MODIFIED".equals(colName)) {
			return Types.TIMESTAMP;
		}
		if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
			return Types.CHAR;
		}

		return -1;
	}

	@Override
	protected void addColumnNames(List<String> columnNames) {
		// The names match the values from addColumnValues position by position: 21 entries each,
		// in the same order. A new column must go into both lists at the same index. The id and
		// VERSION_ID columns are not in this list.
		columnNames.add("RESTRICTED_NAME");
		columnNames.add("TIME_SCHEDULE_TYPE");
		columnNames.add("TIME_SCHEDULE_NAME");
		columnNames.add("TIME_SCHEDULE_EXPRESSION");
		columnNames.add("HOLIDAY_SCHEDULE_TYPE");
		columnNames.add("HOLIDAY_SCHEDULE_NAME");
		columnNames.add("HOLIDAY_SCHEDULE_EXPRESSION");
		columnNames.add("TIMEZONE_TYPE");
		columnNames.add("TIMEZONE");
		columnNames.add("TIMEZONE_EXPRESSION");
		columnNames.add("NAME");
		columnNames.add("DESCRIPTION");
		columnNames.add("GUID");
		columnNames.add("LAST_MODIFIED");
		columnNames.add("LAST_MODIFIED_BY_USER_ID");
		columnNames.add("PARTICIPANT_REF");
		columnNames.add("BUSINESS_DATA_PARTICIPANT_REF");
		columnNames.add("PERF_METRIC_PARTICIPANT_REF");
		columnNames.add("DATA");
		columnNames.add("IS_TRACKING_ENABLED");
		columnNames.add("IS_SPC_ENABLED");
	}

	@Override
	protected void addColumnValues(BPDTransferDataHelper po, List<Object> values) throws AlraNoException{
		values.add(po.getRestrictedName());
		values.add(po.getTimeScheduleType());
		values.add(po.getTimeScheduleName());
		values.add(po.getTimeScheduleExpression());
		values.add(po.getHolidayScheduleType());
		values.add(po.getHolidayScheduleName());
		values.add(po.getHolidayScheduleExpression());
		values.add(po.getTimezoneType());
		values.add(po.getTimezone());
		values.add(po.getTimezoneExpression());
		values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		// The User id is stored through ID.getDBValue, not as the ID object.
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// Writes resolve references through the thread's mutable snapshot context, while readRow
		// uses getThreadSnapshotContext.
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext()
				.getDBValue(po.getParticipantRef()));
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext()
				.getDBValue(po.getBusinessDataParticipantRef()));
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext()
				.getDBValue(po.getPerfMetricParticipantRef()));
		// Produces the bytes for the BLOB column, which setStatementValue passes to
		// QueryUtil.setBytes.
		byte[] data = DAOHelper.stringToByteArray(po.getData());
		values.add(data);
		// Converts each flag to the CHAR form that readRow turns back into a boolean with
		// charToBoolean.
		values.add(DAOHelper.booleanToChar(po.getIsTrackingEnabled()));
		values.add(DAOHelper.booleanToChar(po.getIsSpcEnabled()));
	}

	public void postLoad(List<BPDTransferDataHelper> pos) throws AlraNoException {
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void preSave(ID<POType.User> userId, Collection<BPDTransferDataHelper> pos, List<Map> results)
			throws AlraNoException {
		super.preSave(userId, pos, results);
	}

	@Override
	public String getPOName() {
		// Display name for this object type, looked up under a fixed message key.
		return MessageCache.getInstance().getMessage(
				"server.ejb.persistence.dao.BPDTransferDataHelperDAO.po_name");
	}

	/**
	 * Finds the version summary for id in the thread's snapshot context and returns null if it has
	 * none. Otherwise it uses the summary's version id as a string to select the VERSION column
	 * from LSW_BPD.
	 */
	public BigDecimal getVersionNumber(ID<POType.BPD> id) throws AlraNoException {
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
            return null;
        }
		String versionId = snapshot.getVersionId().toString();
		// Spring's queryForObject expects exactly one row, so no row or several rows for that
		// version_id cause an exception instead of a null.
		return jdbc.queryForObject("select version from "+getTableName()+" where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[] {versionId});
	}
	
	
	public ID<POType.BPD> getIdByName(String name) throws AlraNoException {
		return null;
	}
	
	
	
	/**
	 * Returns the name held in the object; it does not query the database.
	 */
	public String getName(BPDTransferDataHelper po) throws AlraNoException {
		return po.getName();
	}
	
}
