/*
 * Maps process-variable objects to and from rows of one table for the versioned DAO base class. On
 * read, readRow fills a TWProcessVariable from a result row: id strings become typed IDs, the
 * class reference is resolved through the thread's snapshot context, the stored bytes become the
 * default value and one-character flags become booleans. On write, addColumnNames and
 * addColumnValues produce matching, position-aligned lists, and setStatementValue and
 * getColumnType bind and describe each column by its name. Before the base save runs, preSave
 * copies each object's parent id into its process id.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.DAOHelper;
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
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TWProcessVariableDAOAutoGen extends
		VersionedPODAO<POType.ProcessVariable, TWProcessVariable> {
	/**
	 * Column names shared by setStatementValue and getColumnType; a name outside this set is bound
	 * by neither method and gets type -1.
	 */
	public static final String COLUMN_PROCESS_VARIABLE_ID = "PROCESS_VARIABLE_ID";

	public static final String COLUMN_PROCESS_ID = "PROCESS_ID";

	public static final String COLUMN_NAMESPACE = "NAMESPACE";

	public static final String COLUMN_SEQ = "SEQ";

	public static final String COLUMN_IS_ARRAY_OF = "IS_ARRAY_OF";

	public static final String COLUMN_CLASS_ID = "CLASS_ID";

	public static final String COLUMN_HAS_DEFAULT = "HAS_DEFAULT";

	public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";

	public static final String COLUMN_NAME = "NAME";

	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

	public static final String COLUMN_GUID = "GUID";

	public static final String COLUMN_VERSION_ID = "VERSION_ID";

	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Takes the JDBC template from the global registry; the second constructor lets a caller
	 * supply one directly.
	 */
	public TWProcessVariableDAOAutoGen() {
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
	}

	public TWProcessVariableDAOAutoGen(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	@Override
	public POType.ProcessVariable getPOType() {
		return POType.ProcessVariable;
	}

	@Override
	protected String getTableName() {
		return "LSW_PROCESS_VARIABLE";
	}

	@Override
	protected String getIdColumnName() {
		return "PROCESS_VARIABLE_ID";
	}

	@Override
	protected TWProcessVariable createNewPOInstance() {
		return new TWProcessVariable();
	}

	@Override
	protected void readRow(TWProcessVariable po, ResultSet rs) throws SQLException,
			AlraNoException {
		// VERSION_ID is not read here; the user id below is read as a number, while the other id
		// columns are read as strings.
		po.setNamespace(rs.getBigDecimal("NAMESPACE"));

		po.setSeq(rs.getBigDecimal("SEQ"));

		po.setName(rs.getString("NAME"));

		po.setDescription(rs.getString("DESCRIPTION"));

		po.setGuid(rs.getString("GUID"));

		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));

		po.setProcessVariableId(ID.get(
				com.alvilin.client.persistence.common.POType.ProcessVariable,
				rs.getString("PROCESS_VARIABLE_ID")));

		po.setProcessId(ID.get(
				com.alvilin.client.persistence.common.POType.TWProcess, rs.getString("PROCESS_ID")));

		po.setLastModifiedByUserId(ID.get(com.alvilin.client.persistence.common.POType.User, rs
				.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));

		// CLASS_ID holds a UUID string, which is resolved to a reference in the current thread's
		// read snapshot rather than built with ID.get.
		po.setClassId(VersionedAccess.get().getThreadSnapshotContext()
				.getReference(POType.TWClass, TWUUID.fromString(rs.getString("CLASS_ID"))));

		// DEFAULT_VALUE is stored as bytes; addColumnValues reverses this conversion with
		// stringToByteArray.
		po.setDefaultValue(DAOHelper.byteArrayToString(rs.getBytes("DEFAULT_VALUE")));

		// Boolean flags are stored as one-character strings, and the write side converts them back
		// with booleanToChar.
		po.setIsArrayOf(DAOHelper.charToBoolean(rs.getString("IS_ARRAY_OF")));

		po.setHasDefault(DAOHelper.charToBoolean(rs.getString("HAS_DEFAULT")));

	}

	/**
	 * The checks are separate ifs, but the constants are distinct, so at most one bind happens per
	 * call, and an unknown name leaves the parameter unbound. Each cast requires the value to
	 * already have that Java type, or it throws ClassCastException.
	 */
	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
			throws SQLException {
		if (COLUMN_PROCESS_VARIABLE_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_PROCESS_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_NAMESPACE.equals(colName)) {
			ps.setObject(index, value, java.sql.Types.DECIMAL);
		}
		if (COLUMN_SEQ.equals(colName)) {
			ps.setObject(index, value, java.sql.Types.DECIMAL);
		}
		if (COLUMN_IS_ARRAY_OF.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_CLASS_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_HAS_DEFAULT.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_DEFAULT_VALUE.equals(colName)) {
			// DEFAULT_VALUE is a BLOB, so it is bound through QueryUtil instead of a plain setter.
			QueryUtil.setBytes(index, ps, (byte[]) value);
		}
		if (COLUMN_NAME.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_DESCRIPTION.equals(colName)) {
			// DESCRIPTION is bound as a CLOB, although readRow reads it back with getString.
			ps.setObject(index, value, java.sql.Types.CLOB);
		}
		if (COLUMN_GUID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_VERSION_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_LAST_MODIFIED.equals(colName)) {
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 for a name this DAO does not know.
	 */
	@Override
	protected int getColumnType(String colName) {
		if (COLUMN_PROCESS_VARIABLE_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_PROCESS_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_NAMESPACE.equals(colName)) {
			return java.sql.Types.DECIMAL;
		}
		if (COLUMN_SEQ.equals(colName)) {
			return java.sql.Types.DECIMAL;
		}
		if (COLUMN_IS_ARRAY_OF.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_CLASS_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_HAS_DEFAULT.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_DEFAULT_VALUE.equals(colName)) {
			return java.sql.Types.BLOB;
		}
		if (COLUMN_NAME.equals(colName)) {
			return java.sql.Types.VARCHAR;
		}
		if (COLUMN_DESCRIPTION.equals(colName)) {
			return java.sql.Types.CLOB;
		}
		if (COLUMN_GUID.equals(colName)) {
			return java.sql.Types.VARCHAR;
		}
		if (COLUMN_VERSION_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_LAST_MODIFIED.equals(colName)) {
			return java.sql.Types.TIMESTAMP;
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		return -1;
	}

	/**
	 * This order must match addColumnValues index for index. The id and VERSION_ID columns are
	 * absent from this list.
	 */
	@Override
	protected void addColumnNames(java.util.List<String> columnNames) {
		columnNames.add(COLUMN_NAMESPACE);
		columnNames.add(COLUMN_SEQ);
		columnNames.add(COLUMN_NAME);
		columnNames.add(COLUMN_DESCRIPTION);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_PROCESS_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_CLASS_ID);
		columnNames.add(COLUMN_DEFAULT_VALUE);
		columnNames.add(COLUMN_IS_ARRAY_OF);
		columnNames.add(COLUMN_HAS_DEFAULT);
	}

	/**
	 * Each value goes in the same position as its name in addColumnNames, so reordering one list
	 * without the other writes values into the wrong columns.
	 */
	@Override
	protected void addColumnValues(TWProcessVariable po, java.util.List<Object> values) throws AlraNoException {
		values.add(po.getNamespace());
		values.add(po.getSeq());
		values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getProcessId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// On write, the class reference is turned into its column value through the thread's
		// mutable snapshot context, not the read context used in readRow.
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getClassId()));
		final byte[] defaultValue = DAOHelper.stringToByteArray(po.getDefaultValue());
		values.add(defaultValue);
		values.add(DAOHelper.booleanToChar(po.getIsArrayOf()));
		values.add(DAOHelper.booleanToChar(po.getHasDefault()));
	}

	/**
	 * Does nothing, so no child objects are loaded after a read.
	 */
	@Override
	public void postLoad(List<TWProcessVariable> pos) throws AlraNoException {
	}

	/**
	 * Runs after the base preSave and overwrites the process id with the parent's id, so an object
	 * without a parent is saved with a null process id.
	 */
	@Override
	protected void preSave(ID<POType.User> userId, Collection<TWProcessVariable> pos, List<Map> results)
			throws AlraNoException {
		super.preSave(userId, pos, results);
		for (TWProcessVariable po : pos) {
			po.setProcessId(po.getParent() == null ? null : po.getParent().getId());
		}
	}

	@Override
	public String getPOName() {
		return MessageCache.getInstance().getMessage(
				"server.ejb.persistence.dao.TWProcessVariableDAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot has no version summary for the id. Otherwise it
	 * selects the version column by the summary's version id, and Spring's queryForObject throws
	 * unless exactly one row matches.
	 */
	public BigDecimal getVersionNumber(ID<POType.ProcessVariable> id) throws AlraNoException {
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
			return null;
		}
		final String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject("select version from " + getTableName()
				+ " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
	}

	/**
	 * Always returns null, so lookup by name finds nothing for this type.
	 */
	@Override
	public ID<POType.ProcessVariable> getIdByName(String name) throws AlraNoException {
		return null;
	}

	@Override
	public String getName(TWProcessVariable po) throws AlraNoException {
		return po.getName();
	}

}
