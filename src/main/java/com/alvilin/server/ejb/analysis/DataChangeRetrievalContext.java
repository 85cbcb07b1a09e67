/*
 * Resolves, for one data-change request, the tracking system, the table behind its tracking group
 * and the columns worth reporting, then narrows the request to a single BPD instance. All the work
 * happens in the constructor, which throws IllegalArgumentException when the system or the
 * tracking group cannot be found; the getters afterwards only return what it resolved. The
 * constraint stored on the parameters is read later through getSearchConstraints, when the
 * instance filter is built.
 */
package com.alvilin.server.ejb.analysis;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.constraints.EqualsConstraintData;
import com.alvilin.analysis.constraints.SearchConstraintData;
import com.alvilin.analysis.expressions.ColumnValueData;
import com.alvilin.analysis.expressions.ConstantExpressionData;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.client.persistence.tracking.TableFactory;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingGroupFactory;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DataChangeRetrievalContext extends FilteredContext
{
	private DataChangeRetrievalParameters params;
	private SystemDefinition system;
	private Table table;
	private List<Column> activeColumns;

	public DataChangeRetrievalContext(
		DataChangeRetrievalParameters params) throws AlraNoException
	{
		super(params);
		this.params = params;
		SystemDefinitionFactory sdFactory = SystemDefinitionFactory.getInstance();

		system = sdFactory.findByName(params.getAutoTrackingSystemId());
		if (system == null)
		{
			throw new IllegalArgumentException(
				"Couldn't find the system '" + params.getAutoTrackingSystemId() + "'");
		}

		List<TrackingGroup>
			trackingGroups = TrackingGroupFactory.getInstance().findByExternalIds(
				system.getId(), Collections.singletonList(params.getAutoTrackingGroupEuid()));

		if (trackingGroups.isEmpty())
		{
			throw new IllegalArgumentException(
				"Couldn't find the tracking group with Euid " + params.getAutoTrackingGroupEuid());
		}

		// When several groups match the euid, the one that ends up last after sorting with
		// lastModifiedComparator supplies the table.
		Collections.sort(trackingGroups, TrackingGroup.lastModifiedComparator);
		table = TableFactory.getInstance().findByPrimaryKey(
			trackingGroups.get(trackingGroups.size() - 1).getTableId());

		// get rid of unnamed, archived and KPI number columns
		activeColumns = CollectionsFactory.newArrayList(table.getColumns().size());
		// An unnamed or archived table leaves activeColumns empty, so later queries select no
		// tracked fields.
		if (table.getTableName() != null && table.getArchived() == null)
		{
			for(Column column : table.getColumns())
			{
				// Each kept column keeps the table's column order, which later fixes the order of
				// the selected fields.
				if (column.getColumnName() != null &&
					column.getArchived() == null &&
					!column.getFieldType().equals(TrackedField.KPI_NUMBER_TYPE))
				{
					activeColumns.add(column);
				}
			}
		}

		// restrict the search to the given BPD instance
		Collection<SearchConstraintData> constraints = CollectionsFactory.newArrayList(1);

		// This runs after super(params), so the base constructor never sees this constraint; it
		// only takes effect when the instance filter reads the parameters' search constraints. The
		// BPD instance id is compared as a string.
		constraints.add(
			new EqualsConstraintData(
				new ColumnValueData("t", "SYSTEM_FUNCTIONAL_TASK_ID"),
				new ConstantExpressionData(params.getBpdInstanceId().toString())));
		params.setSearchConstraints(constraints);
	}

	public DataChangeRetrievalParameters getParameters()
	{
		return params;
	}

	public SystemDefinition getSystem()
	{
		return system;
	}

	public Table getTable()
	{
		return table;
	}

	public List<Column> getActiveColumns()
	{
		return activeColumns;
	}
}
