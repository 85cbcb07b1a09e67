/*
 * Maps rows of the LSW_REPORT_DATASOURCE_IC_LINK table to ReportDatasourceICLink objects for the
 * versioned persistence layer. On read, readRow copies the plain columns into the object and
 * resolves the IC_REF UUID into a reference through the calling thread's snapshot context. On
 * write, addColumnNames and addColumnValues build two parallel lists, and setStatementValue and
 * getColumnType bind and type each column by its name. preSave refreshes the report datasource id
 * from each link's parent, and both reads and writes need VersionedAccess to supply a snapshot
 * context for the current thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ReportDatasourceICLink;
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

public abstract class ReportDatasourceICLinkDAOAutoGen extends
		VersionedPODAO<POType.ReportDatasourceICLink, ReportDatasourceICLink> {
	public static final String COLUMN_REPORT_DATASOURCE_IC_LINK_ID = "REPORT_DATASOURCE_IC_LINK_ID";
	public static final String COLUMN_REPORT_DATASOURCE_ID = "REPORT_DATASOURCE_ID";
	public static final String COLUMN_POS = "POS";
	public static final String COLUMN_IC_REF = "IC_REF";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";


	/**
	 * Takes the shared SimpleJdbcTemplate from the Registry under the JDBC_TEMPLATE key, so the
	 * registry must hold it before this DAO is built.
	 */
	public ReportDatasourceICLinkDAOAutoGen() {
		this(Registry.getInstance().getObject(
				RegistryConstants.JDBC_TEMPLATE));
	}

	public ReportDatasourceICLinkDAOAutoGen(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	@Override
	public POType.ReportDatasourceICLink getPOType() {
		return POType.ReportDatasourceICLink;
	}

	@Override
	protected String getTableName() {
		return "LSW_REPORT_DATASOURCE_IC_LINK";
	}

	@Override
	protected String getIdColumnName() {
		return "REPORT_DATASOURCE_IC_LINK_ID";
	}


	@Override
    protected ReportDatasourceICLink createNewPOInstance()
	{
		return new ReportDatasourceICLink();
	}

	/**
	 * Each ID column is wrapped with its own POType, so the same string gives distinct typed IDs.
	 * The IC_REF string is parsed into a TWUUID and turned into a reference by the current
	 * thread's snapshot context, not kept as a raw key.
	 */
	protected void readRow(ReportDatasourceICLink po, ResultSet rs)
			throws SQLException, AlraNoException
	{
		po.setPos(rs.getBigDecimal("POS"));
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
		po.setReportDatasourceIcLinkId(ID.get(POType.ReportDatasourceICLink, rs
				.getString("REPORT_DATASOURCE_IC_LINK_ID")));
		po.setReportDatasourceId(ID.get(POType.ReportDatasource, rs
				.getString("REPORT_DATASOURCE_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User, rs
				.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
		po.setIcRef(VersionedAccess.get().getThreadSnapshotContext()
				.getReference(
						POType.IC,
						TWUUID.fromString(rs.getString("IC_REF"))));
	}

	/**
	 * Each column name is tested by its own if, with no early return, and a name that matches none
	 * of them binds nothing at that index. The String casts expect the database forms built in
	 * addColumnValues, such as the value from ID.getDBValue.
	 */
	@Override
    protected void setStatementValue(PreparedStatement ps, Object value,
			String colName, int index) throws SQLException {
		if("REPORT_DATASOURCE_IC_LINK_ID".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("REPORT_DATASOURCE_ID".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("POS".equals(colName))
		{
			ps.setObject(index, value,Types.DECIMAL);
		}
		if("IC_REF".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("GUID".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("VERSION_ID".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("LAST_MODIFIED".equals(colName))
		{
			ps.setTimestamp(index, (Timestamp)value);
		}
		if("LAST_MODIFIED_BY_USER_ID".equals(colName))
		{
			ps.setString(index, (String)value);
		}

	}

	/**
	 * Gives the java.sql.Types code for a column and -1 for any name not listed, for example a
	 * misspelled one.
	 */
	@Override
    protected int getColumnType(String colName) {
		if("REPORT_DATASOURCE_IC_LINK_ID".equals(colName))
		{
			return Types.CHAR;
		}
		if("REPORT_DATASOURCE_ID".equals(colName))
		{
			return Types.CHAR;
		}
		if("POS".equals(colName))
		{
			return Types.DECIMAL;
		}
		if("IC_REF".equals(colName))
		{
			return Types.CHAR;
		}
		if("GUID".equals(colName))
		{
			return Types.VARCHAR;
		}
		if("VERSION_ID".equals(colName))
		{
			return Types.VARCHAR;
		}
		if("LAST_MODIFIED".equals(colName))
		{
			return Types.TIMESTAMP;
		}
		if("LAST_MODIFIED_BY_USER_ID".equals(colName))
		{
			return Types.CHAR;
		}
		return -1;
	}

	/**
	 * This order must match addColumnValues, because the two lists pair up by position: POS comes
	 * first in both and IC_REF comes last. The id and VERSION_ID columns are not added here.
	 */
	@Override
    protected void addColumnNames(List<String> columnNames) {
		columnNames.add("POS");
		columnNames.add("GUID");
		columnNames.add("LAST_MODIFIED");
		columnNames.add("REPORT_DATASOURCE_ID");
		columnNames.add("LAST_MODIFIED_BY_USER_ID");
		columnNames.add("IC_REF");
	}

	/**
	 * IC_REF is converted by the thread's mutable snapshot context, while readRow resolves it
	 * through the read-only one, so a save needs a mutable context bound to the thread.
	 */
	@Override
    protected void addColumnValues(ReportDatasourceICLink po,
    		List<Object> values) throws AlraNoException {
		values.add(po.getPos());
		values.add(po.getGuid());
		values.add(po.getLastModified());
    	//REPORT_DATASOURCE_ID
        values.add(ID.getDBValue(po.getReportDatasourceId()));
    	//LAST_MODIFIED_BY_USER_ID
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		//IC_REF
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getIcRef()));
	}

	public void postLoad(List<ReportDatasourceICLink> pos) throws AlraNoException{
	}

	protected void preSave(ID<POType.User> userId,
    		Collection<ReportDatasourceICLink> pos,
    		List<Map> results)
    	throws AlraNoException
    {
    	// The base preSave runs first, then each link's report datasource id is overwritten with
    	// its parent's id, so a link with no parent is saved with a null datasource id whatever
    	// value it held before.
    	super.preSave(userId, pos,results);
        for(ReportDatasourceICLink po : pos )
        {
	    	//REPORT_DATASOURCE_ID
            po.setReportDatasourceId(po.getParent()==null?null:po.getParent().getId());
        }
    }

    public String getPOName()
	{
		return MessageCache.getInstance().getMessage(
				"server.ejb.persistence.dao.ReportDatasourceICLinkDAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot context has no version summary for the id. Otherwise
	 * it selects the version column of the row whose version_id equals the summary's version id,
	 * and Spring's queryForObject fails unless exactly one row matches.
	 */
	public BigDecimal getVersionNumber(
			ID<POType.ReportDatasourceICLink> id) throws AlraNoException {
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if(snapshot==null) return null;
        String versionId = snapshot.getVersionId().toString();

		return jdbc.queryForObject(
				"select version from "+getTableName()+" where version_id = ?",
				RowMappers.bigDecimalExtractor(1), versionId);
	}

	/**
	 * Links of this type carry no name, so a lookup by name returns null, and getName below does
	 * the same.
	 */
	@Override
    public ID<POType.ReportDatasourceICLink> getIdByName(String name) throws AlraNoException {
		return null;
	}

	@Override
    public String getName(ReportDatasourceICLink po) throws AlraNoException {
		return null;
	}
    

}
