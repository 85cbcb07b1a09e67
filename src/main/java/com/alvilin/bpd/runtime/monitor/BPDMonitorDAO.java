/*
 * Searches stored process instances for a monitor view. findBPDInstances gets a prepared query
 * from createFindInstancesStatement, skips rows up to an offset, and turns each remaining row into
 * a BPDInstanceSearchResult until the record limit is reached. The query joins each instance to
 * its cached diagram version and its snapshot. Each optional filter field adds one WHERE condition
 * and one bound parameter, in the same order. The DataSource is looked up once and kept in a field
 * between calls.
 */
package com.alvilin.bpd.runtime.monitor;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Category;

public class BPDMonitorDAO
{
	private static final Category logger = Category.getInstance(BPDMonitorDAO.class);
	/**
	 * Set by getDataSource after the first successful lookup and null until then.
	 */
	private DataSource dataSource;

	/**
	 * Returns at most maxRecords results when maxRecords is positive, and every matching row
	 * otherwise; startIndex counts raw result rows to skip, before the diagram reference check
	 * below.
	 */
	public List<BPDInstanceSearchResult> findBPDInstances(final BPDInstanceSearchFilter filter, int maxRecords, int startIndex) throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: findBPDInstances(), filter = " + filter + ", maxRecords = " + maxRecords + ", startIndex = " + startIndex);
		}
		List<BPDInstanceSearchResult> result = (maxRecords > 0) ? new ArrayList<BPDInstanceSearchResult>(maxRecords) : new ArrayList<BPDInstanceSearchResult>();
		try
		{
			Connection con = getDataSource().getConnection();
			try
			{
				PreparedStatement statement = createFindInstancesStatement(con, filter);
				try
				{
					ResultSet rs = statement.executeQuery();
					// absolute(n) leaves the cursor on row n, so the first next() reads row n+1:
					// with startIndex 10 the first ten rows are skipped, and zero or less skips
					// nothing.
					if (startIndex > 0)
					{
						rs.absolute(startIndex);
					}
					try
					{
						while (rs.next())
						{
							Reference<POType.BPD> bpdRef = RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal("BPD_REF")));
							// Rows whose diagram reference differs from the filter's are dropped
							// here and do not count toward maxRecords.
							if (filter.getBpdRef() != null && !filter.getBpdRef().equals(bpdRef))
								continue;
							BPDInstanceId instanceId = new BPDInstanceId(new BigDecimal(rs.getString("BPD_INSTANCE_ID")));
							String instanceName = rs.getString("INSTANCE_NAME");
							String bpdName = rs.getString("BPD_NAME");
							String snapshotName = rs.getString("SNAP_NAME");
							int executionStatus = rs.getInt("EXECUTION_STATUS");
							String errorMessage = rs.getString("ERROR");
							String errorStackTrace = rs.getString("ERROR_STACK_TRACE");
							Timestamp timestamp = rs.getTimestamp("DUE_DATE");
							ID<POType.Snapshot> snapshotId = ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID"));
							String tipString = rs.getString("TIP");
							// Only T or TRUE, in any case, marks a tip snapshot; every other value
							// gives false.
							boolean isTip = (tipString.equalsIgnoreCase("T") || tipString.equalsIgnoreCase("TRUE")) ? true : false;
							// A null DUE_DATE leaves dueDate null; otherwise the timestamp is
							// copied into a Calendar in the default time zone.
							Calendar dueDate = null;
							if (timestamp != null)
							{
								dueDate = Calendar.getInstance();
								dueDate.setTime(timestamp);
							}

							BPDInstanceSearchResult searchResult = new BPDInstanceSearchResult(instanceId, instanceName, bpdRef, bpdName, snapshotName, snapshotId, isTip, executionStatus, errorMessage,errorStackTrace, dueDate);
							result.add(searchResult);
							// The check follows the add, so with maxRecords 5 the loop stops right
							// after the fifth result.
							if ((maxRecords > 0) && (result.size() >= maxRecords))
							{
								break;
							}
						}
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					statement.close();
				}
			}
			finally
			{
	            // Commit failures are swallowed so that the connection is still closed.
	            try
	            {
                    con.commit();
	            }
	            catch (Exception e)
	            {
                    // ignore
	            }
				con.close();
			}
		}
		catch (Exception e)
		{
			// Every failure, including SQL errors, reaches the caller wrapped as a
			// AlraNoException.
			throw AlraNoException.asAlraNoException(e);
		}
		return result;
	}

	/**
	 * The conditions appended to whereClause and the set calls further down must stay in the same
	 * order, since parameters are bound by position and each index advances once per bound value.
	 */
	private PreparedStatement createFindInstancesStatement(Connection con, BPDInstanceSearchFilter filter) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		buf.append("SELECT I.BPD_INSTANCE_ID, I.INSTANCE_NAME, I.BPD_REF, I.SAVE_SEQ, I.EXECUTION_STATUS, I.ERROR, ");
		buf.append("I.ERROR_STACK_TRACE, I.DUE_DATE, I.SNAPSHOT_ID, I.TIP, ");
		buf.append("BPD.NAME as BPD_NAME, SNAP.NAME as SNAP_NAME \n");
		buf.append("FROM LSW_BPD_INSTANCE I \n");
		buf.append("INNER JOIN LSW_BPD BPD ON BPD.VERSION_ID = I.CACHED_BPD_VERSION_ID \n");
		buf.append("INNER JOIN LSW_SNAPSHOT SNAP ON I.SNAPSHOT_ID = SNAP.SNAPSHOT_ID \n");
		StringBuffer whereClause = new StringBuffer();
		// With the original branch flag set, the condition uses REPOSITORY_BRANCH_ID, yet the
		// value bound later is still the filter's branch id.
		if (filter.getUseOriginalBranchId())
		{
			whereClause.append("SNAP.REPOSITORY_BRANCH_ID = ? \n");
		}
		else if (filter.getBranchId() != null)
		{
			whereClause.append("SNAP.BRANCH_ID = ? \n");
		}
		if (filter.getBpdRef() != null)
		{
			// Each later condition is preceded by AND only when an earlier one exists.
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("BPD.BPD_ID = ? \n");
		}
		List<ID<POType.Snapshot>> snapshotIds = filter.getSnapshotIds();
		// One placeholder per snapshot id, so three ids give IN ( ?, ?, ? ); asking for snapshots
		// also excludes rows whose TIP is T.
		if (snapshotIds != null && snapshotIds.size() > 0)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			StringBuffer clause = new StringBuffer("I.SNAPSHOT_ID IN ( ");
			int size = snapshotIds.size();
			for (int i = 0; i < size; i++)
			{
				if (i == 0)
				{
					clause.append("?");
				}
				else
				{
					clause.append(", ?");
				}
			}
			clause.append(" )\n").append("AND I.TIP != 'T' \n");
			whereClause.append(clause);
		}
		if (filter.getBpdInstanceId() != null)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("BPD_INSTANCE_ID = ? \n");
		}
		if (filter.getInstanceName() != null)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("INSTANCE_NAME LIKE ? \n");
		}
		// -1 means no status condition.
		if (filter.getExecutionStatus() != -1)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("EXECUTION_STATUS = ? \n");
		}
		// Each bound of the two time intervals is optional and inclusive.
		if (filter.getCreationTimeInterval().getFrom() != null)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("CREATE_DATETIME >= ? \n");
		}
		if (filter.getCreationTimeInterval().getTo() != null)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("CREATE_DATETIME <= ? \n");
		}
		if (filter.getLastModifiedTimeInterval().getFrom() != null)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("LAST_MODIFIED_DATETIME >= ? \n");
		}
		if (filter.getLastModifiedTimeInterval().getTo() != null)
		{
			if (whereClause.length() > 0)
				whereClause.append("AND \n");
			whereClause.append("LAST_MODIFIED_DATETIME <= ? \n");
		}
		// With no conditions the WHERE keyword is left out entirely.
		if (whereClause.length() > 0)
		{
			buf.append("WHERE \n");
			buf.append(whereClause);
			buf.append("\n");
		}

		buf.append("ORDER BY \n");
		// Sort columns are written into the SQL text from the rules rather than bound, and are
		// joined by commas; with no rules the highest instance id comes first.
		if (filter.getSortRules().size() > 0)
		{
			Iterator sortIter = filter.getSortRules().iterator();
			boolean isFirst = true;
			while (sortIter.hasNext())
			{
				SortRule sortRule = (SortRule) sortIter.next();
				if (isFirst)
				{
					isFirst = false;
				}
				else
				{
					buf.append(", ");
				}
				buf.append(sortRule.getColumn());
				if (sortRule.isAscending())
				{
					buf.append("ASC");
				}
				else
				{
					buf.append("DESC");
				}
				buf.append("\n");
			}
		}
		else
		{
			buf.append(" BPD_INSTANCE_ID DESC ");
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("sql = " + buf.toString());
		}

		PreparedStatement resultStatement = con.prepareStatement(buf.toString());
		int index = 1;
		if (filter.getUseOriginalBranchId() || filter.getBranchId() != null)
		{
			// For either branch condition the parameter is the UUID string of the filter's branch
			// id.
			resultStatement.setString(index, ID.getUUID(filter.getBranchId()));
			index++;
		}
		
		if (filter.getBpdRef() != null)
		{
			resultStatement.setString(index, (String)ID.getDBValue(Reference.getTargetId(filter.getBpdRef())));
			index++;
		}
		
		if (snapshotIds != null && snapshotIds.size() > 0)
		{
			for( ID<POType.Snapshot> id : snapshotIds)
			{
				resultStatement.setObject(index, ID.getDBValue(id));
				index++;
			}
		}
		if (filter.getBpdInstanceId() != null)
		{
			resultStatement.setBigDecimal(index, filter.getBpdInstanceId().getData());
			index++;
		}
		if (filter.getInstanceName() != null)
		{
			// Surrounding % signs make LIKE a substring match: abc is bound as %abc%.
			resultStatement.setString(index, '%' + filter.getInstanceName() + '%');
			index++;
		}
		if (filter.getExecutionStatus() != -1)
		{
			resultStatement.setInt(index, filter.getExecutionStatus());
			index++;
		}
		if (filter.getCreationTimeInterval().getFrom() != null)
		{
			resultStatement.setTimestamp( index, new Timestamp( filter.getCreationTimeInterval().getFrom().getTime().getTime() ));
			index++;
		}
		if (filter.getCreationTimeInterval().getTo() != null)
		{
			resultStatement.setTimestamp( index, new Timestamp( filter.getCreationTimeInterval().getTo().getTime().getTime()));
			index++;
		}
	
		if (filter.getLastModifiedTimeInterval().getFrom() != null)
		{
			resultStatement.setTimestamp( index, new Timestamp( filter.getLastModifiedTimeInterval().getFrom().getTime().getTime() ));
			index++;
		}
		if (filter.getLastModifiedTimeInterval().getTo() != null)
		{
			resultStatement.setTimestamp( index, new Timestamp( filter.getLastModifiedTimeInterval().getTo().getTime().getTime() ));
			index++;
		}

		return resultStatement;
	}

	/**
	 * Looks up jdbc/AlraNoDB through the default ServiceLocator on the first call and keeps it; a
	 * failed lookup is rethrown as AlraNoException and leaves the field null, so the next call
	 * tries again.
	 */
	protected DataSource getDataSource() throws AlraNoException
	{
		if (dataSource == null)
		{
			try
			{
				dataSource = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB", DataSource.class);
			}
			catch (Exception e)
			{
				throw AlraNoException.asAlraNoException(e);
			}
		}
		return dataSource;
	}
}
