/*
 * Produces a per-field history of value changes for the instances of one tracking group. The
 * public entry builds a DataChangeRetrievalContext and stores an instance-filter subquery on it.
 * It then builds a SQL query from the context's active columns, table, filter and time bounds, and
 * streams the rows through a callback. Rows arrive ordered by functional task and step; the
 * callback keeps the last seen value of each field and appends a DataChangeRecord only when a
 * value differs. The column position constants must match the select list built in
 * buildDataChangeQuery.
 */
package com.alvilin.server.ejb.analysis;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.HistoricalDataType;
import com.alvilin.analysis.constraints.ConstraintFactory;
import com.alvilin.analysis.constraints.SearchConstraint;
import com.alvilin.analysis.constraints.SearchConstraintData;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.analysis.expressions.ExpressionFactory;
import com.alvilin.client.delegate.DataRetrievalServiceDelegate;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.EqualityUtils;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(
	delegateInterfaceName = "com.alvilin.client.delegate.DataRetrievalServiceDelegate",
	ejbImplClassName = "com.alvilin.server.ejb.analysis.DataRetrievalServiceBean")
public class DataRetrievalServiceCore implements DataRetrievalServiceDelegate
{
	private static final Logger logger = Logger.getLogger(DataRetrievalServiceCore.class);


	/**
	 * Fetched from the registry once, when the class is initialised, and shared by every call
	 * through the singleton.
	 */
	private static final SimpleJdbcTemplate jdbc =
		Registry.getInstance().getObject(
			RegistryConstants.JDBC_TEMPLATE);

	private static final DataRetrievalServiceCore instance = new DataRetrievalServiceCore();

	/**
	 * These are one-based result-set positions. The select list is functional_task_id,
	 * tracking_point_id, step, time_stamp, tracking_point_name and system_user_id, followed by one
	 * entry per active column, so the first tracked field sits at 7.
	 */
	private static final int timeStampColumnPos = 4;
	private static final int stepNameColumnPos = 5;
	private static final int userIdColumnPos = 6;
	private static final int firstRSDataColumnPos = 7;

	public static DataRetrievalServiceCore getInstance()
	{
		return instance;
	}

	@TransactionType(propagation = Propagation.SUPPORTS)
	public Map<String, List<DataChangeRecord>> getDataChangeHistory(
		final DataChangeRetrievalParameters params) throws AlraNoException
	{
		try
		{
			DataChangeRetrievalContext context = new DataChangeRetrievalContext(params);
			// The filter must be set before the query is built, because buildDataChangeQuery
			// inserts it into an IN clause.
			context.setInstanceFilter(buildDataChangeInstanceFilter(context));
			return getDataChangeHistory(context);

		} catch (Exception e)
		{
			// Any failure, including the IllegalArgumentException for an unknown system or group,
			// reaches the caller as an AlraNoException.
			throw AlraNoException.asAlraNoException(e);
		}
	}


	/**
	 * Returns, per tracked field name, the first value of each instance followed by a record for
	 * each later row of that instance whose value differs from the previous one.
	 */
	private Map<String, List<DataChangeRecord>> getDataChangeHistory(
		final DataChangeRetrievalContext context) throws SQLException
	{
		final List<Column> columns = context.getActiveColumns();
		final int trackedFieldsNum = columns.size();

		// fieldsAtPoint holds the latest value of each field for the current instance, in
		// active-column order. The map collects records for all instances under each tracked field
		// name.
		final List<FieldNameValue<Object>> fieldsAtPoint = CollectionsFactory.newArrayList(trackedFieldsNum);
		final Map<String, List<DataChangeRecord>> dataChangeHistory = CollectionsFactory.newHashMapToFit(trackedFieldsNum);
		// A one-element array, so the anonymous row handler can update the last functional task id
		// it has seen.
		final Object[] lastTaskId = new Object[1];

		String query = buildDataChangeQuery(context);
		logger.debug("getDataChangeHistory: query is:\n" + query);

		jdbc.getJdbcOperations().query(
			query,
			new RowCallbackHandler()
			{
				public void processRow(final ResultSet rs) throws SQLException
				{
					// The first row of each instance seeds every field with a record that has a
					// null old value; later rows only add records on a change.
					final Object taskId = rs.getObject(1);
					// Example: rows for instance A whose field reads 1, 1, 2 produce the records
					// null to 1 and 1 to 2; a following instance B adds a fresh seed record to the
					// same list. With no active columns fieldsAtPoint stays empty, so every row
					// takes this branch and adds nothing.
					if (fieldsAtPoint.isEmpty() || !EqualityUtils.objectsEqual(taskId, lastTaskId[0]))
					{
						lastTaskId[0] = taskId;
						fieldsAtPoint.clear();
						for (int i = 0; i < trackedFieldsNum; i++)
						{
							final Object newFieldValue = resolveRecordsetObject(rs, i + firstRSDataColumnPos);
							final String fieldName = columns.get(i).getTrackedFieldName();

							DataChangeRecord firstChangeRecord =
								createDataChangeRecord(rs, fieldName, null, newFieldValue);

							List<DataChangeRecord> changeRecords = dataChangeHistory.get(firstChangeRecord.getFieldName());
							if (changeRecords == null)
							{
								changeRecords = CollectionsFactory.newArrayList(10);
								dataChangeHistory.put(firstChangeRecord.getFieldName(), changeRecords);
							}
							changeRecords.add(firstChangeRecord);
							fieldsAtPoint.add(FieldNameValue.create(fieldName, newFieldValue));
						}
					} else
					{
						for (int i = 0; i < trackedFieldsNum; i++)
						{
							final Object newFieldValue = resolveRecordsetObject(rs, i + firstRSDataColumnPos);
							FieldNameValue<Object> valueHolder = fieldsAtPoint.get(i);
							Object lastValue = valueHolder.getValue();
							// Rows are ordered by functional task and step, and comparison
							// stays within one instance, since a new instance reseeds the values.
							if (!EqualityUtils.objectsEqual(newFieldValue, lastValue))
							{
								// old/new value is changed let's create new
								// DataChangeRecord and update list of
								// DataChangeRecords
								Column thisField = columns.get(i);

								DataChangeRecord changeRecord = createDataChangeRecord(
									rs, thisField.getTrackedFieldName(), lastValue, newFieldValue);

								// Looked up by the name stored in fieldsAtPoint when this instance
								// was seeded.
								Collection<DataChangeRecord>
									changeRecords = dataChangeHistory.get(valueHolder.getName());
								changeRecords.add(changeRecord);
								// Updating the holder makes the next row compare against this
								// value, so unchanged repeats add no records.
								valueHolder.setValue(newFieldValue);
							}
						}
					}
				}
			});
		return dataChangeHistory;
	}



	/**
	 * Reads the time stamp, step name and user id from the fixed positions of the current row; the
	 * step name has its suffix stripped.
	 */
	private DataChangeRecord createDataChangeRecord(
		ResultSet rs,
		String fieldName,
		Object oldFieldValue,
		Object newFieldValue) throws SQLException
	{
		return new DataChangeRecord(
			newFieldValue, oldFieldValue, QueryUtil.timestampToDate(rs.getTimestamp(timeStampColumnPos)),
			cutPostWord(rs.getString(stepNameColumnPos)), rs.getBigDecimal(userIdColumnPos), null, fieldName);
	}


	/**
	 * Removes the last seven characters, the length of " (POST)". A null name is rejected, and a
	 * shorter name makes substring throw StringIndexOutOfBoundsException.
	 */
	private String cutPostWord(String name)
	{
		if (name != null)
		{
			return name.substring(0, name.length() - " (POST)".length());
		} else
		{
			throw new IllegalArgumentException("'name' parameter can't be null");
		}
	}

	/**
	 * Requires an active column whose tracked field is named STEP. That physical column is
	 * selected as step and also orders the rows within an instance.
	 */
	private String buildDataChangeQuery(DataChangeRetrievalContext context)
	{
		String stepColumnName = null;

		for (Column column : context.getActiveColumns())
		{
			if ("STEP".equals(column.getTrackedFieldName()))
			{
				stepColumnName = column.getColumnName();
				break;
			}
		}
		if (stepColumnName == null)
		{
			throw new IllegalArgumentException("Couldn't find TrackedField for 'STEP'");
		}
		StringBuilder buf = new StringBuilder(512);

		// select tg.step, tg.time_stamp, .... from tg where .... order by
		// tg.functional_task_id, tg.step
		buf.append("SELECT tg.functional_task_id, tg.tracking_point_id, tg.").append(stepColumnName).append(
			" step, tg.time_stamp").append(", p.name tracking_point_name, t.system_user_id");

		// These columns follow the six fixed ones in active-column order, which processRow relies
		// on when it indexes columns by i.
		for (Column column : context.getActiveColumns())
		{
			String columnName = column.getColumnName();
			buf.append(", tg.").append(columnName);
		}

		String tableName = context.getTable().getTableName();
		if (tableName == null)
			throw new AlraNoRuntimeException(
				"No table allocated for tracking group with euid:" +
					context.getTable().getExternalUniqueId());
		// Only tracking points whose external unique id ends with " (POST)" are kept. Each time
		// bound expands to a condition such as " and time_stamp >= ...", or to nothing when that
		// bound is absent.
		buf.append(" FROM ").append(tableName)
			.append(" tg")
			.append(", lsw_tracking_point p, lsw_task t")
			.append(" WHERE tg.tracking_point_id = p.tracking_point_id AND p.external_unique_id LIKE '%")
			.append(" (POST)").append("'")
			.append(" AND t.task_id = tg.task_id")
			.append(" AND tg.functional_task_id in (").append(context.getInstanceFilter()).append(") ")
			.append(context.getStartTimeExpression("time_stamp")).append(" ")
			.append(context.getEndTimeExpression("time_stamp")).append(" ")
			.append("ORDER BY tg.functional_task_id, ").append("tg").append('.').append(stepColumnName);
		return buf.toString();
	}

	/**
	 * Returns a subquery of distinct functional task ids for the IN clause. The history type adds
	 * a condition on end_time, and each search constraint is rendered and joined with AND inside
	 * one parenthesised group; for example, one constraint gives " AND (<constraint>)".
	 */
	private String buildDataChangeInstanceFilter(DataChangeRetrievalContext context)
	{
		final String typeConstraintClause;
		if (HistoricalDataType.COMPLETED.equals(context.getHistoryType()))
			typeConstraintClause = "AND t.end_time is not null";
		else
		if (HistoricalDataType.INFLIGHT.equals(context.getHistoryType()))
			typeConstraintClause = "AND t.end_time is null";
		else
			typeConstraintClause = "";

		StringBuilder query = new StringBuilder(1024);
		query.append("SELECT DISTINCT t.functional_task_id FROM ")
			.append("lsw_task t WHERE t.system_functional_task_id = t.system_task_id AND t.status != 2 ")
			.append(typeConstraintClause);

		// For data-change requests this holds the single BPD instance constraint set by the
		// context constructor; with no constraints, the subquery has no constraint group.
		Collection<SearchConstraintData> constraints = context.getSearchConstraints();
		if (constraints == null || constraints.isEmpty())
			return query.toString();

		ConstraintFactory cFactory = new ConstraintFactory(context.getFromSystemName());
		ExpressionFactory eFactory = new ExpressionFactory(context.getFromSystemName());

		query.append(" AND (");
		for(Iterator<SearchConstraintData> it = constraints.iterator(); it.hasNext();)
		{
			SearchConstraintData constraintData = it.next();

			SearchConstraint constraint = cFactory.resolveConstraintData(constraintData);
			constraint.appendToQuery(query, cFactory, eFactory);

			if (it.hasNext())
				query.append(" AND ");
		}
		query.append(')');
		return query.toString();
	}

	/**
	 * Date, time and timestamp columns are read as timestamps and turned into Dates through
	 * QueryUtil, so every temporal value arrives as one type. Other columns come back from
	 * getObject.
	 */
	private Object resolveRecordsetObject(
		ResultSet rs,
		int columnIndex) throws SQLException
	{
		Object o = null;
		int columnType = rs.getMetaData().getColumnType(columnIndex);
		if (columnType == Types.DATE ||
			columnType == Types.TIME ||
			columnType == Types.TIMESTAMP)
		{
			o = QueryUtil.timestampToDate(rs.getTimestamp(columnIndex));
		} else
		{
			o = rs.getObject(columnIndex);
		}
		return o;
	}

	/**
	 * Pairs a tracked field name with its latest value. hashCode uses only the name, which stays
	 * consistent with equals because equal holders share a name.
	 */
	private static class FieldNameValue<T>
	{
		private String name;
		private T value;

		public FieldNameValue(String name, T value)
		{
			this.name = name;
			this.value = value;
		}

		public static <T> FieldNameValue<T> create(String name, T value)
		{
			return new FieldNameValue<T>(name, value);
		}

		public String getName()
		{
			return name;
		}

		public T getValue()
		{
			return value;
		}

		public void setValue(T value)
		{
			this.value = value;
		}

		@Override public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			FieldNameValue value1 = (FieldNameValue)o;

			if (name != null ? !name.equals(value1.name) : value1.name != null)
			{
				return false;
			}
			if (value != null ? !value.equals(value1.value) : value1.value != null)
			{
				return false;
			}

			return true;
		}

		@Override public int hashCode()
		{
			return name != null ? name.hashCode() : 0;
		}
	}
}
