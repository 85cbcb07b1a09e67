/*
 * Holds the filtering state shared by analysis contexts: the source system name, SQL fragments for
 * the time bounds, the start nodes as a literal list, and an instance filter that callers set
 * later. The constructor prepares the time bounds as MessageFormat patterns with a {0} slot for
 * the column, so subclasses can apply the same range to any time column. Most getters read
 * straight from the parameters, so changes made to the parameters after construction are visible
 * through them.
 */
package com.alvilin.server.ejb.analysis;

import com.alvilin.analysis.FilteredParameters;
import com.alvilin.analysis.HistoricalDataType;
import com.alvilin.analysis.constraints.ConstraintFactory;
import com.alvilin.analysis.constraints.SearchConstraintData;
import com.alvilin.analysis.expressions.ExpressionFactory;
import com.alvilin.analysis.expressions.ExpressionHelper;
import com.alvilin.analysis.time.TimeRange;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.EuidUtils;
import com.alvilin.utility.db.QueryUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class FilteredContext
{
	/**
	 * A shared pattern for a missing bound; it formats to an empty string whatever column is
	 * passed.
	 */
	private static final MessageFormat EMPTY_MESSAGE_FORMAT = new MessageFormat("");
	protected FilteredParameters params;

	protected String fromSystemName;
	protected MessageFormat startTimeExpression;
	protected MessageFormat endTimeExpression;
	private String instanceFilter;
	protected String startNodeTimingIntervalEuidsLiteral;

	protected FilteredContext(FilteredParameters params) throws AlraNoException
	{
		this.params = params;
		fromSystemName = params.getFromSystemName();
		ConstraintFactory cFactory = new ConstraintFactory(fromSystemName);
		ExpressionFactory eFactory = new ExpressionFactory(fromSystemName);

		TimeRange timeRange = params.getTimeRange();
		if (timeRange != null)
		{
			// The date bounds only decide whether each side is present; the SQL text itself comes
			// from the time range's start and end expressions.
			Date[] range = timeRange.getDateBounds();
			if (range[0] == null)
			{
				startTimeExpression = EMPTY_MESSAGE_FORMAT;
			}
			else
			{
				startTimeExpression = StringUtilities.buildQueryMessageFormat(
						" and {0} >= " + ExpressionHelper.expressionToString(timeRange.getStartTimeExpression(), cFactory, eFactory));
			}

			if (range[1] == null)
			{
				endTimeExpression = EMPTY_MESSAGE_FORMAT;
			} else
			{
				endTimeExpression = StringUtilities.buildQueryMessageFormat(
						" and {0} < " + ExpressionHelper.expressionToString(timeRange.getEndTimeExpression(), cFactory, eFactory));
			}
		}
		else
		{
			// With no time range both fragments format to an empty string, so queries add no time
			// condition.
			startTimeExpression = StringUtilities.buildQueryMessageFormat("");
			endTimeExpression = StringUtilities.buildQueryMessageFormat("");
		}

		// Stays null when no start nodes are given.
		startNodeTimingIntervalEuidsLiteral = collectionToLiteral(
			nodeIdsToExternalUniqueIds(params, params.getStartNodeIds()));
	}

	/**
	 * Turns each flow object id into an activity euid under the BPD object id. Each element is
	 * cast to String, and a null or empty collection gives null.
	 */
	protected static Collection nodeIdsToExternalUniqueIds(
		FilteredParameters params, Collection c)
	{
		if (c != null && !c.isEmpty())
		{
			List ids = new ArrayList(c.size());
			for (Iterator iterator = c.iterator(); iterator.hasNext();)
			{
				String flowObjectId = (String)iterator.next();
				ids.add(EuidUtils.generateActivityEuid(params.getBpdObjectId(), flowObjectId));
			}
			return ids;
		} else
		{
			return null;
		}
	}

	protected static String collectionToLiteral(Collection c)
	{
		if (c == null || c.isEmpty())
		{
			return null;
		}
		else
		{
			return QueryUtil.safeLiteralGroup(c);
		}
	}

	public String getFromSystemName()
	{
		return fromSystemName;
	}

	public TimeRange getTimeRange()
	{
		return params.getTimeRange();
	}

	/**
	 * Fills the {0} slot with the column. For example, time_stamp gives " and time_stamp >= "
	 * followed by the start expression, or an empty string when there is no start bound.
	 */
	public String getStartTimeExpression(String dbExpr)
	{
		return startTimeExpression.format(new Object[]{dbExpr});
	}

	public String getEndTimeExpression(String dbExpr)
	{
		return endTimeExpression.format(new Object[]{dbExpr});
	}

	public HistoricalDataType getHistoryType()
	{
		return params.getHistoryType();
	}

	public ID<POType.BPD> getBpdId()
	{
		return params.getBpdId();
	}

	public String getAutoTrackingSystemId()
	{
		return params.getAutoTrackingSystemId();
	}

	public String getAutoTrackingGroupEuid()
	{
		return params.getAutoTrackingGroupEuid();
	}

	public Collection<String> getStartNodeIds()
	{
		return params.getStartNodeIds();
	}

	public Collection<SearchConstraintData> getSearchConstraints()
	{
		return params.getSearchConstraints();
	}
	public String getInstanceFilter()
	{
		return instanceFilter;
	}

	/**
	 * Set by the caller after construction; a query that embeds the filter must not be built
	 * before this is called.
	 */
	public void setInstanceFilter(String instanceFilter)
	{
		this.instanceFilter = instanceFilter;
	}

	public String getStartNodeTimingIntervalEuidsLiteral()
	{
		return startNodeTimingIntervalEuidsLiteral;
	}
}
