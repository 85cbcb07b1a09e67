/*
 * Maps the OrgChart persistent object onto the LSW_ORG_CHART table for the versioned root DAO base
 * class. readRow fills an OrgChart from one result row. addColumnNames and addColumnValues build
 * two lists that match index for index: the columns to write and their values. setStatementValue
 * and getColumnType bind and type a single value by its column name. getVersionNumber first
 * consults the current thread's snapshot context and only then queries the table by version id.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.OrgChart;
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

@SuppressWarnings({"ThrowableInstanceNeverThrown"})
public abstract class OrgChartDAOAutoGen extends VersionedRootPODAO<POType.OrgChart, OrgChart>
{
	// Column names of LSW_ORG_CHART. readRow, the binding methods and getColumnType all match on
	// these strings, so changing one constant changes every lookup together.
	public static final String COLUMN_ORG_CHART_ID= "ORG_CHART_ID";
	public static final String COLUMN_XML_DATA= "XML_DATA";
	public static final String COLUMN_NAME= "NAME";
	public static final String COLUMN_DESCRIPTION= "DESCRIPTION";
	public static final String COLUMN_GUID= "GUID";

	// Fields from Versioned interface
	public static final String COLUMN_VERSION_ID= "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED= "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID= "LAST_MODIFIED_BY_USER_ID";

    public OrgChartDAOAutoGen()
    {
        // Fetches the shared SimpleJdbcTemplate from the Registry under
        // RegistryConstants.JDBC_TEMPLATE, so the registry must hold that object before this
        // constructor runs.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public OrgChartDAOAutoGen(SimpleJdbcTemplate temp)
    {
        super(temp);
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.PODAO#getPOType()
     */
    public POType.OrgChart getPOType()
    {
        return POType.OrgChart;
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#getTableName()
     */
    protected String getTableName()
    {
        return "LSW_ORG_CHART";
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#getIdColumnName()
     */
    protected String getIdColumnName()
    {
        return COLUMN_ORG_CHART_ID;
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#createNewPOInstance()
     */
    protected OrgChart createNewPOInstance()
    {
        return new OrgChart();
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#readRow(BasePOWeb,java.sql.ResultSet)
     */
    protected void readRow(OrgChart po, ResultSet rs) throws SQLException, AlraNoException
    {
    	po.setName(rs.getString(COLUMN_NAME));
		po.setDescription(rs.getString(COLUMN_DESCRIPTION));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		// IDs are wrapped with their PO type. The row's ID string becomes an OrgChart ID, and
		// LAST_MODIFIED_BY_USER_ID, read as a number, becomes a User ID.
		po.setOrgChartId(ID.get(POType.OrgChart, rs.getString(COLUMN_ORG_CHART_ID)));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		// XML_DATA is stored as bytes and turned back into a String here. addColumnValues does the
		// reverse with DAOHelper.stringToByteArray.
		po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_XML_DATA)));
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#setStatementValue(java.sql.PreparedStatement,Object,String,int)
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int i)
        throws SQLException
    {
		// Each column name is tested in turn. The constants are distinct strings, so at most one
		// branch binds, and a name that matches none leaves parameter i unset. XML_DATA is bound
		// through QueryUtil.setBytes rather than a plain JDBC setter.
		if (COLUMN_ORG_CHART_ID.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_XML_DATA.equals(colName))
			QueryUtil.setBytes(i, ps, (byte[]) value);

		if (COLUMN_NAME.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_DESCRIPTION.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_GUID.equals(colName))
			ps.setString(i, (String) value);

		// Fields from Versioned interface
		if (COLUMN_VERSION_ID.equals(colName))
			ps.setString(i, (String) value);
		if (COLUMN_LAST_MODIFIED.equals(colName))
			ps.setTimestamp(i, (Timestamp) value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
			ps.setString(i, (String) value);
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#getColumnType(String)
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_ORG_CHART_ID.equals(colName))
            return Types.CHAR;

        if (COLUMN_XML_DATA.equals(colName))
            return Types.BLOB;

		if (COLUMN_NAME.equals(colName))
			return Types.VARCHAR;

		if (COLUMN_DESCRIPTION.equals(colName))
			return Types.VARCHAR;

		if (COLUMN_GUID.equals(colName))
			return Types.VARCHAR;

		// Fields from Versioned interface
		if (COLUMN_VERSION_ID.equals(colName))
			return Types.VARCHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName))
			return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
			return Types.CHAR;
        // -1 is the answer for any column name this DAO does not list.
        return -1;
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#addColumnNames(List)
     */
    protected void addColumnNames(List<String> cols)
    {
		// Six written columns, in the same order as the six values appended by addColumnValues.
		// ORG_CHART_ID and VERSION_ID are not in this list.
		cols.add(COLUMN_NAME);
		cols.add(COLUMN_DESCRIPTION);
		cols.add(COLUMN_GUID);

		// Fields from Versioned interface
		cols.add(COLUMN_LAST_MODIFIED);
		cols.add(COLUMN_LAST_MODIFIED_BY_USER_ID);

		cols.add(COLUMN_XML_DATA);
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#addColumnValues(BasePO,List)
     */
    protected void addColumnValues(OrgChart po, List<Object> values) throws AlraNoException
    {
        values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getGuid());

    	// Fields from Versioned interface
    	values.add(po.getLastModified());
    	// The user ID is added in its database form from ID.getDBValue, not as an ID object.
    	values.add(ID.getDBValue(po.getLastModifiedByUserId()));

		// The XML string is converted to bytes so the value matches the byte[] cast in
		// setStatementValue.
		byte[] xmlData = DAOHelper.stringToByteArray(po.getXmlData());
		values.add(xmlData);
    }

    public void postLoad(List<OrgChart> pos) throws AlraNoException
    {
    	//Override to provide additional loading logic
    }

    protected void preSave(ID<POType.User> userId, Collection<OrgChart> pos, List<Map> dbVersions) throws AlraNoException
    {
    	// Delegates to the base class first; any added save logic belongs after this call.
    	super.preSave(userId, pos, dbVersions);
    	
    	//Override to provide additional logic for saving
    }

    /**
     * Returns the plural object name to display, localized.
     * @return the plural object name to display, localized
     */
    public String getPOName()
    {
        // The display name comes from the message cache under this key, so it follows the cache's
        // localization.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.OrgChartDAO.po_name");
    }
	public BigDecimal getVersionNumber(ID<POType.OrgChart> id) throws AlraNoException {
		// Reads this ID's version summary from the snapshot context bound to the current thread.
		VersionedAccess access = VersionedAccess.get();
		SnapshotContext sc = access.getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
			// With no summary for the ID, the result is null and no query runs.
			return null;
		}
		String versionId = snapshot.getVersionId().toString();
		// Selects the VERSION column of the row whose VERSION_ID equals the summary's version id
		// as a string, and reads column 1 as a BigDecimal. SimpleJdbcTemplate.queryForObject
		// expects exactly one matching row.
		return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
	}

	@Override
	public ID<POType.OrgChart> getIdByName(final String name) throws AlraNoException {
	   return null;
	}

	@Override
	public String getName(final OrgChart po) throws AlraNoException {
	   // The name is taken directly from the object, with no database access.
	   return po.getName();
	}


}
