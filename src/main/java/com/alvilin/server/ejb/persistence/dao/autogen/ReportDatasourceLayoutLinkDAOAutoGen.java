/*
 * Maps rows of the LSW_REPORT_DS_LAYOUT_LINK table to ReportDatasourceLayoutLink objects, which
 * carry a sequence number, a name, a label, a default value and a reference to a Layout. readRow
 * fills an object from a result row and resolves LAYOUT_REF through the thread's snapshot context.
 * For writes, addColumnNames and addColumnValues produce position-matched column and value lists,
 * and setStatementValue and getColumnType then bind and type each column by name. Before saving,
 * preSave sets the report datasource id from the parent. Unlike the IC link DAO, getName returns
 * the stored name.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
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

public abstract class ReportDatasourceLayoutLinkDAOAutoGen extends
		VersionedPODAO<POType.ReportDatasourceLayoutLink, ReportDatasourceLayoutLink> {
	public static final String COLUMN_REPORT_DS_LAYOUT_LINK_ID = "REPORT_DS_LAYOUT_LINK_ID";
	public static final String COLUMN_REPORT_DATASOURCE_ID = "REPORT_DATASOURCE_ID";
	public static final String COLUMN_SEQ = "SEQ";
	public static final String COLUMN_LAYOUT_REF = "LAYOUT_REF";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_LABEL = "LABEL";
	public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";


	/**
	 * Pulls the SimpleJdbcTemplate from the Registry under the JDBC_TEMPLATE key, so it depends on
	 * the registry being set up first.
	 */
	public ReportDatasourceLayoutLinkDAOAutoGen() {
		this(Registry.getInstance().getObject(
				RegistryConstants.JDBC_TEMPLATE));
	}

	public ReportDatasourceLayoutLinkDAOAutoGen(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	@Override
	public POType.ReportDatasourceLayoutLink getPOType() {
		return POType.ReportDatasourceLayoutLink;
	}

	@Override
	protected String getTableName() {
		return "LSW_REPORT_DS_LAYOUT_LINK";
	}

	@Override
	protected String getIdColumnName() {
		return "REPORT_DS_LAYOUT_LINK_ID";
	}


	@Override
    protected ReportDatasourceLayoutLink createNewPOInstance()
	{
		return new ReportDatasourceLayoutLink();
	}

	/**
	 * Text columns are copied as they are, and IDs are typed by POType: the link's own id, its
	 * report datasource and the last modifying user. LAYOUT_REF is parsed as a TWUUID and resolved
	 * by the read snapshot context of the calling thread.
	 */
	protected void readRow(ReportDatasourceLayoutLink po, ResultSet rs)
			throws SQLException, AlraNoException
	{
		po.setSeq(rs.getBigDecimal("SEQ"));
		po.setName(rs.getString("NAME"));
		po.setLabel(rs.getString("LABEL"));
		po.setDefaultValue(rs.getString("DEFAULT_VALUE"));
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
		po.setReportDatasourceLayoutLinkId(ID.get(
				POType.ReportDatasourceLayoutLink,
				rs.getString("REPORT_DS_LAYOUT_LINK_ID")));
		po.setReportDatasourceId(ID.get(POType.ReportDatasource, rs
				.getString("REPORT_DATASOURCE_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User, rs
				.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
		po.setLayoutRef(VersionedAccess.get().getThreadSnapshotContext()
				.getReference(
						POType.Layout,
						TWUUID.fromString(rs.getString("LAYOUT_REF"))));
	}

	/**
	 * Every branch is checked in turn with no early return, so an unknown column name leaves the
	 * parameter unset. SEQ is bound as DECIMAL through setObject, and LAST_MODIFIED as a
	 * Timestamp.
	 */
	@Override
    protected void setStatementValue(PreparedStatement ps, Object value,
			String colName, int index) throws SQLException {
		if("REPORT_DS_LAYOUT_LINK_ID".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("REPORT_DATASOURCE_ID".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("SEQ".equals(colName))
		{
			ps.setObject(index, value,Types.DECIMAL);
		}
		if("LAYOUT_REF".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("NAME".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("LABEL".equals(colName))
		{
			ps.setString(index, (String)value);
		}
		if("DEFAULT_VALUE".equals(colName))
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
	 * NAME, LABEL, DEFAULT_VALUE, GUID and VERSION_ID report VARCHAR, the id and reference columns
	 * report CHAR, and any other name gives -1.
	 */
	@Override
    protected int getColumnType(String colName) {
		if("REPORT_DS_LAYOUT_LINK_ID".equals(colName))
		{
			return Types.CHAR;
		}
		if("REPORT_DATASOURCE_ID".equals(colName))
		{
			return Types.CHAR;
		}
		if("SEQ".equals(colName))
		{
			return Types.DECIMAL;
		}
		if("LAYOUT_REF".equals(colName))
		{
			return Types.CHAR;
		}
		if("NAME".equals(colName))
		{
			return Types.VARCHAR;
		}
		if("LABEL".equals(colName))
		{
			return Types.VARCHAR;
		}
		if("DEFAULT_VALUE".equals(colName))
		{
			return Types.VARCHAR;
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
	 * Nine columns are listed, and addColumnValues must append exactly nine values in the same
	 * order, from SEQ to LAYOUT_REF. Inserting a column in one list but not at the same place in
	 * the other shifts every later value onto the wrong column.
	 */
	@Override
    protected void addColumnNames(List<String> columnNames) {
		columnNames.add("SEQ");
		columnNames.add("NAME");
		columnNames.add("LABEL");
		columnNames.add("DEFAULT_VALUE");
		columnNames.add("GUID");
		columnNames.add("LAST_MODIFIED");
		columnNames.add("REPORT_DATASOURCE_ID");
		columnNames.add("LAST_MODIFIED_BY_USER_ID");
		columnNames.add("LAYOUT_REF");
	}

	/**
	 * The typed IDs are reduced to their database values, and the layout reference is converted
	 * through the mutable snapshot context of the thread, which must therefore be present when
	 * saving.
	 */
	@Override
    protected void addColumnValues(ReportDatasourceLayoutLink po,
    		List<Object> values) throws AlraNoException {
		values.add(po.getSeq());
		values.add(po.getName());
		values.add(po.getLabel());
		values.add(po.getDefaultValue());
		values.add(po.getGuid());
		values.add(po.getLastModified());
    	//REPORT_DATASOURCE_ID
        values.add(ID.getDBValue(po.getReportDatasourceId()));
    	//LAST_MODIFIED_BY_USER_ID
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		//LAYOUT_REF
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getLayoutRef()));
	}

	public void postLoad(List<ReportDatasourceLayoutLink> pos) throws AlraNoException{
	}

	/**
	 * After the base preSave, each link takes its parent's id as its report datasource id, so the
	 * saved foreign key follows the in-memory parent, and a link with no parent gets null.
	 */
	protected void preSave(ID<POType.User> userId,
    		Collection<ReportDatasourceLayoutLink> pos,
    		List<Map> results)
    	throws AlraNoException
    {
    	super.preSave(userId, pos,results);
        for(ReportDatasourceLayoutLink po : pos )
        {
	    	//REPORT_DATASOURCE_ID
            po.setReportDatasourceId(po.getParent()==null?null:po.getParent().getId());
        }
    }

    public String getPOName()
	{
		return MessageCache.getInstance().getMessage(
				"server.ejb.persistence.dao.ReportDatasourceLayoutLinkDAO.po_name");
	}

	/**
	 * Finds the version summary for the id in the thread's snapshot context and returns null if
	 * there is none. Otherwise it reads the version column of the row whose version_id matches,
	 * and queryForObject raises an error unless exactly one such row exists.
	 */
	public BigDecimal getVersionNumber(
			ID<POType.ReportDatasourceLayoutLink> id) throws AlraNoException {
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if(snapshot==null) return null;
        String versionId = snapshot.getVersionId().toString();

		return jdbc.queryForObject(
				"select version from "+getTableName()+" where version_id = ?",
				RowMappers.bigDecimalExtractor(1), versionId);
	}

	/**
	 * No lookup by name is done here, so this returns null even though getName below returns the
	 * link's name.
	 */
	@Override
    public ID<POType.ReportDatasourceLayoutLink> getIdByName(String name) throws AlraNoException {
		return null;
	}

	@Override
    public String getName(ReportDatasourceLayoutLink po) throws AlraNoException {
		return po.getName();
	}
    

}
