/*
 * Maps rows of LSW_REPORT_CHART to ReportChart objects and back for a versioned persistence base
 * class. The class is abstract, so a subclass is what gets used. readRow and addColumnValues
 * convert between a row and an object, and addColumnNames lists the saved columns in the same
 * order as the values. The layout reference is resolved and stored through the current thread's
 * snapshot context from VersionedAccess. The chart data is text on the object but bytes in the
 * DATA column. preSave ties each chart to its parent's id, and getVersionNumber looks up the
 * stored version for the entry in the thread's snapshot.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ReportChart;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ReportChartDAOAutoGen  extends VersionedPODAO<POType.ReportChart, ReportChart>
{

	public static final String COLUMN_REPORT_CHART_ID = "REPORT_CHART_ID";

	public static final String COLUMN_REPORT_ID = "REPORT_ID";

	public static final String COLUMN_LAYOUT_REF = "LAYOUT_REF";

	public static final String COLUMN_DATA = "DATA";

	public static final String COLUMN_NAME = "NAME";

	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

	public static final String COLUMN_GUID = "GUID";

	public static final String COLUMN_VERSION_ID = "VERSION_ID";

	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  public ReportChartDAOAutoGen()
  {
  	this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }
    
  public ReportChartDAOAutoGen(SimpleJdbcTemplate jdbc)
  {
  	super(jdbc);
  }
  
  public POType.ReportChart getPOType()
  {
  	return POType.ReportChart;
  }

  protected String getTableName()
  {
    return "LSW_REPORT_CHART";
  }

  protected String getIdColumnName()
  {
    return "REPORT_CHART_ID";
  }


	protected ReportChart createNewPOInstance()
	{
		return new ReportChart();
	}
	
	protected void readRow(ReportChart po, ResultSet rs) throws SQLException, AlraNoException
	{
    po.setName(rs.getString("NAME"));
    po.setDescription(rs.getString("DESCRIPTION"));
    po.setGuid(rs.getString("GUID"));
    po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
    // Character key columns become typed IDs, while LAST_MODIFIED_BY_USER_ID is read as a decimal.
    po.setReportChartId(ID.get(POType.ReportChart, rs.getString("REPORT_CHART_ID")));
    po.setReportId(ID.get(POType.Report, rs.getString("REPORT_ID")));
    po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));

    // LAYOUT_REF holds a UUID string, which is parsed with TWUUID.fromString and resolved into a
    // Layout reference by the thread's snapshot context. A snapshot context must therefore be set
    // on the thread before rows are read.
    po.setLayoutRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Layout, TWUUID.fromString(rs.getString("LAYOUT_REF"))));
    // DATA comes back as bytes and is kept on the object as a string, and addColumnValues reverses
    // this with stringToByteArray.
    po.setData(DAOHelper.byteArrayToString(rs.getBytes("DATA")));

   } 
	
  /**
   * At most one branch matches a given name, and an unknown name binds nothing. DATA is bound
   * through QueryUtil.setBytes and LAST_MODIFIED as a timestamp. Every other column is bound as a
   * string.
   */
  protected void setStatementValue(PreparedStatement ps, Object object, String name, int index) throws SQLException
  {
    if (COLUMN_REPORT_CHART_ID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_REPORT_ID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_LAYOUT_REF.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_DATA.equals(name))
    {
      QueryUtil.setBytes(index, ps, (byte[])object);
    }
    if (COLUMN_NAME.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_DESCRIPTION.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_GUID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_VERSION_ID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_LAST_MODIFIED.equals(name))
    {
      ps.setTimestamp(index, (java.sql.Timestamp)object);
    }
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
 
  }

  protected int getColumnType(String name)
  {
    if (COLUMN_REPORT_CHART_ID.equals(name))
    {
      return Types.CHAR;
    }
    if (COLUMN_REPORT_ID.equals(name))
    {
      return Types.CHAR;
    }
    if (COLUMN_LAYOUT_REF.equals(name))
    {
      return Types.CHAR;
    }
    if (COLUMN_DATA.equals(name))
    {
      return Types.BLOB;
    }
    if (COLUMN_NAME.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_DESCRIPTION.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_GUID.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_VERSION_ID.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_LAST_MODIFIED.equals(name))
    {
      return Types.TIMESTAMP;
    }
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(name))
    {
      return Types.CHAR;
    }
 
		// -1 marks a name that is not among this table's columns.
		return -1;
  }

  /**
   * REPORT_CHART_ID and VERSION_ID are not listed, and each entry pairs by position with a value
   * added in addColumnValues.
   */
  protected void addColumnNames(List<String> names)
  {
  names.add(COLUMN_NAME);
  names.add(COLUMN_DESCRIPTION);
  names.add(COLUMN_GUID);
  names.add(COLUMN_LAST_MODIFIED);
  names.add(COLUMN_REPORT_ID);
  names.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
  names.add(COLUMN_LAYOUT_REF);
  names.add(COLUMN_DATA);
  }
  
  
	protected void addColumnValues(ReportChart po, List<Object> values) throws AlraNoException
	{
  values.add(po.getName());
  values.add(po.getDescription());
  values.add(po.getGuid());
  values.add(po.getLastModified());
  values.add(ID.getDBValue(po.getReportId()));
  values.add(ID.getDBValue(po.getLastModifiedByUserId()));

  // Saving resolves the layout reference through the thread's mutable snapshot context, whereas
  // readRow uses getThreadSnapshotContext.
  values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getLayoutRef()));
  byte[] dataStringBuffer = DAOHelper.stringToByteArray(po.getData());
  values.add(dataStringBuffer);

  }
  
  @Override public void postLoad(List<ReportChart> pos) throws AlraNoException
  {
    // stub
  }
  
  @Override
	protected void preSave(ID<POType.User> loggedInUserId, Collection<ReportChart> toBeSaved, List<Map> providerSpecificFields) 
  throws AlraNoException
	{
		super.preSave(loggedInUserId, toBeSaved, providerSpecificFields);
    // Runs after the base preSave and sets REPORT_ID from the parent's id, or to null when the
    // chart has no parent. This means any REPORT_ID set directly on the chart is replaced.
    for(ReportChart po: toBeSaved){
      po.setReportId(po.getParent() == null ? null : po.getParent().getId());
    }

	}

  @Override
  public String getPOName() {
    // The name comes from the MessageCache under a fixed key, not from a literal.
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ReportChartDAO.po_name");
  }
  
  /**
   * Finds this chart's entry in the version summary of the thread's snapshot and returns null when
   * there is none. Otherwise it selects the version column of the row whose version_id equals that
   * entry's version id.
   */
  public BigDecimal getVersionNumber(ID<POType.ReportChart> id) throws AlraNoException
  {
      SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
      POVersionSummary snapshot = sc.getPOVersionSummary(id);
      if (snapshot == null)
          return null;
      String versionId = snapshot.getVersionId().toString();
      return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
              RowMappers.bigDecimalExtractor(1), versionId);
  }

  /**
   * Returns null for every name.
   */
  public ID<POType.ReportChart> getIdByName(String name) throws AlraNoException {
      return null;
  }

  /**
   * Unlike the unversioned DAOs above, this returns the chart's own name.
   */
  public String getName(ReportChart po) throws AlraNoException {
    return po.getName();
  }


  
}
