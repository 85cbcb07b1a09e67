/*
 * Maps rows of LSW_BLUEPRINT_SUBSCRIPTION to and from BlueprintSubscription objects for a
 * versioned base DAO. readRow fills an object from a result row. For writes, addColumnNames and
 * addColumnValues build parallel name and value lists, and setStatementValue and getColumnType
 * bind each value with its JDBC type. getVersionNumber uses the thread's snapshot context to find
 * a version id and then queries its version number.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.BlueprintSubscription;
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

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class BlueprintSubscriptionDAOAutoGen extends
		VersionedRootPODAO<POType.BlueprintSubscription, BlueprintSubscription> {

	/**
	 * Column names of the table. The methods below use the same names as literals, so a rename has
	 * to be made in both places.
	 */
	public static final String COLUMN_BLUEPRINT_SUBSCRIPTION_ID = "BLUEPRINT_SUBSCRIPTION_ID";
	public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
	public static final String COLUMN_BLUEPRINT_ID = "BLUEPRINT_ID";
	public static final String COLUMN_ROOT_BPD_ID = "ROOT_BPD_ID";
	public static final String COLUMN_ACCOUNT = "ACCOUNT";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";

	/**
	 * Takes the shared SimpleJdbcTemplate from the Registry and passes it to the other
	 * constructor.
	 */
	public BlueprintSubscriptionDAOAutoGen() {
		this(Registry.getInstance().getObject(
				RegistryConstants.JDBC_TEMPLATE));
	}

	public BlueprintSubscriptionDAOAutoGen(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	@Override
	public POType.BlueprintSubscription getPOType() {
		return POType.BlueprintSubscription;
	}

	@Override
	protected String getTableName() {
		return "LSW_BLUEPRINT_SUBSCRIPTION";
	}

	@Override
	protected String getIdColumnName() {
		return "BLUEPRINT_SUBSCRIPTION_ID";
	}

	@Override
	protected BlueprintSubscription createNewPOInstance() {
		return new BlueprintSubscription();
	}

	@Override
	protected void readRow(BlueprintSubscription po, ResultSet rs)
			throws SQLException, AlraNoException {
		// Plain text columns are copied as strings. The two id columns are wrapped as typed IDs:
		// BLUEPRINT_SUBSCRIPTION_ID as its own type, and ROOT_BPD_ID as a BPD id.
		po.setProcessId(rs.getString("PROCESS_ID"));
		po.setBlueprintId(rs.getString("BLUEPRINT_ID"));
		po.setAccount(rs.getString("ACCOUNT"));
		po.setName(rs.getString("NAME"));
		po.setDescription(rs.getString("DESCRIPTION"));
		po.setGuid(rs.getString("GUID"));
		po.setBlueprintSubscriptionId(ID.get(POType.BlueprintSubscription, rs
				.getString("BLUEPRINT_SUBSCRIPTION_ID")));
		po.setRootBpdId(ID.get(POType.BPD, rs.getString("ROOT_BPD_ID")));
	}

	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
			throws SQLException {
		// These are separate ifs; for an unknown column name nothing is bound. DESCRIPTION is
		// bound as CLOB, and all the other columns are bound as strings.
		if ("BLUEPRINT_SUBSCRIPTION_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("PROCESS_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("BLUEPRINT_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("ROOT_BPD_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("ACCOUNT".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("NAME".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("DESCRIPTION".equals(colName)) {
			ps.setObject(index, value, Types.CLOB);
		}
		if ("GUID".equals(colName)) {
			ps.setString(index, (String) value);
		}
		if ("VERSION_ID".equals(colName)) {
			ps.setString(index, (String) value);
		}
	}

	@Override
	protected int getColumnType(String colName) {
		// Must agree with setStatementValue. Returns -1 for any name not listed.
		if ("BLUEPRINT_SUBSCRIPTION_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("PROCESS_ID".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("BLUEPRINT_ID".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("ROOT_BPD_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("ACCOUNT".equals(colName)) {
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

		return -1;
	}

	@Override
	protected void addColumnNames(List<String> columnNames) {
		// Matches addColumnValues position by position, with seven entries each. The id and
		// VERSION_ID columns are not in this list.
		columnNames.add("PROCESS_ID");
		columnNames.add("BLUEPRINT_ID");
		columnNames.add("ACCOUNT");
		columnNames.add("NAME");
		columnNames.add("DESCRIPTION");
		columnNames.add("GUID");
		columnNames.add("ROOT_BPD_ID");
	}

	@Override
	protected void addColumnValues(BlueprintSubscription po, List<Object> values) throws AlraNoException{
		values.add(po.getProcessId());
		values.add(po.getBlueprintId());
		values.add(po.getAccount());
		values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getGuid());
		// The root BPD id is stored through ID.getDBValue, not as the ID object.
		values.add(ID.getDBValue(po.getRootBpdId()));
	}

	public void postLoad(List<BlueprintSubscription> pos) throws AlraNoException {
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void preSave(ID<POType.User> userId, Collection<BlueprintSubscription> pos, List<Map> results)
			throws AlraNoException {
		super.preSave(userId, pos, results);
	}

	@Override
	public String getPOName() {
		return MessageCache.getInstance().getMessage(
				"server.ejb.persistence.dao.BlueprintSubscriptionDAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot context has no summary for id. Otherwise it selects
	 * the version for the summary's version id, and Spring's queryForObject throws an exception
	 * unless exactly one row matches.
	 */
	public BigDecimal getVersionNumber(ID<POType.BlueprintSubscription> id) throws AlraNoException {
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
            return null;
        }
		String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject("select version from "+getTableName()+" where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[] {versionId});
	}
	
	
	public ID<POType.BlueprintSubscription> getIdByName(String name) throws AlraNoException {
		return null;
	}
	
	
	
	/**
	 * Reads the name from the object without a query.
	 */
	public String getName(BlueprintSubscription po) throws AlraNoException {
		return po.getName();
	}
	
}
