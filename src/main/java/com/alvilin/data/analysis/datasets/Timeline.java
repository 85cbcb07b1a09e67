/*
 * Describes how a recorded scenario run is read back. A Timeline reports the scenario context that
 * produced it and the time span it covers, and hands out a TimelineCursor for a start date and an
 * EventQuery. The cursor replays events forward into a DatasetProcessor. Each callback receives an
 * EventContext, which it can use to pull the business data attached to the current event.
 * EventQuery is a plain filter object in which every unset criterion accepts all values, so one
 * query can narrow on any mix of event types, a time range and ids.
 */
package com.alvilin.data.analysis.datasets;

import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.alvilin.analysis.EventType;
import com.alvilin.optimizer.scenario.ScenarioContext;

import java.util.Date;
import java.util.Set;

/**
 * A timeline is represented a set of events logged by the optimizer engine as a scenario is run.
 */
public interface Timeline
{
	public ScenarioContext getGeneratingScenarioContext();
	public long getMinimumTime();
	public long getMaximumTime();
	
	/**
	 * Returns a cursor for the given start date and query. Passing EMPTY_QUERY applies no
	 * filtering, because all of its criteria are unset.
	 */
	public TimelineCursor getCursor(Date startDate, EventQuery query);
	
	public void cleanup();
	
	/**
	 * Holds one optional criterion per event attribute. A null set leaves that attribute
	 * unfiltered. A non-null set accepts only its members, so an empty set rejects every value.
	 */
	public static class EventQuery
	{
		/**
		 * Built with every set null and both timestamps zero, so every accepts method on it
		 * returns true.
		 */
		public static final EventQuery EMPTY_QUERY = new EventQuery();
		
		private Set<EventType>		eventTypes;
		/**
		 * A value of zero disables the bound; see acceptsTimestamp for how both bounds are
		 * applied.
		 */
		private long minTimestamp;
		private long maxTimestamp;
		/**
		 * String ids use Set<String> and numeric ids use LongHashSet, matching the parameter type
		 * of the corresponding accepts method.
		 */
		private Set<String> processGuids;
		private LongHashSet instanceIds;
		private LongHashSet serviceIds;
		private LongHashSet taskIds;
		private Set<String> processItemIds;
		private Set<String> localProcessGuids;
		private Set<String> assignedGroupIds;
		private LongHashSet userIds;
		private LongHashSet timingIntervalIds;
		private Set<String> flowIds;
		private LongHashSet slaIds;
		
		public boolean acceptsEventType(EventType eventType)
		{
			return (eventTypes == null ? true : eventTypes.contains(eventType));
		}
		
		/**
		 * Accepts the half-open range from minTimestamp (inclusive) to maxTimestamp (exclusive),
		 * ignoring each bound while it is zero. With min 100 and max 200, timestamps 100 and 199
		 * pass but 200 fails. With min 100 and max 0, every timestamp of 100 or more passes.
		 */
		public boolean acceptsTimestamp(long timestamp)
		{
			return (minTimestamp == 0 || minTimestamp <= timestamp) &&
			(maxTimestamp == 0 || maxTimestamp > timestamp);
		}
		
		public boolean acceptsFlowId(String flowId)
		{
			return flowIds == null || flowIds.contains(flowId);
		}

		/**
		 * Business data is not filtered, so every map is accepted.
		 */
		public boolean acceptsBusinessData(BusinessDataMap map)
		{
			return true;
		}
		
		public boolean acceptsProcessGuid(String processGuid)
		{
			return processGuids == null ? true : processGuids.contains(processGuid);

		}

		public boolean acceptsProcessItemId(String processItemId)
		{
			return processItemIds == null ? true : processItemIds.contains(processItemId);
		}

		public boolean acceptsLocalProcessGuid(String localProcessGuid)
		{
			return localProcessGuids == null ? true : localProcessGuids.contains(localProcessGuid);
		}

		public boolean acceptsAssignedGroupId(String assignedGroupId)
		{
			return assignedGroupIds == null ? true : assignedGroupIds.contains(assignedGroupId);
		}
		
		public boolean acceptsServiceId(long serviceId)
		{
			return serviceIds == null ? true : serviceIds.contains(serviceId);
		}
		
		public boolean acceptsInstanceId(long instanceId)
		{
			return instanceIds == null ? true : instanceIds.contains(instanceId);
		}

		public boolean acceptsTaskId(long taskId)
		{
			return taskIds == null ? true : taskIds.contains(taskId);
		}
		
		public boolean acceptsSlaId(long slaId)
		{
			return slaIds == null ? true : slaIds.contains(slaId);
		}

		public boolean acceptsUserId(long userId)
		{
			return userIds == null ? true : userIds.contains(userId);
		}

		public boolean acceptsTimingIntervalId(long timingIntervalId)
		{
			return timingIntervalIds == null ? true : timingIntervalIds.contains(timingIntervalId);
		}

		public Set<EventType> getEventTypes()
		{
			return eventTypes;
		}

		/**
		 * Stores the caller's set itself rather than a copy, so later changes to that set change
		 * what the query accepts. The other set setters behave the same way.
		 */
		public void setEventTypes(Set<EventType> eventTypes)
		{
			this.eventTypes = eventTypes;
		}

		public void setMinTimestamp(long minTimestamp)
		{
			this.minTimestamp = minTimestamp;
		}

		public void setMaxTimestamp(long maxTimestamp)
		{
			this.maxTimestamp = maxTimestamp;
		}

		public void setProcessGuids(Set<String> processGuids)
		{
			this.processGuids = processGuids;
			
		}

		public void setInstanceIds(LongHashSet instanceIds)
		{
			this.instanceIds = instanceIds;
		}

		public void setServiceIds(LongHashSet serviceIds)
		{
			this.serviceIds = serviceIds;
		}

		public void setTaskIds(LongHashSet taskIds)
		{
			this.taskIds = taskIds;
		}

		public void setSlaIds(LongHashSet slaIds)
		{
			this.slaIds = slaIds;
		}

		public void setLocalProcessGuids(Set<String> localProcessGuids)
		{
			this.localProcessGuids = localProcessGuids;
		}

		public void setProcessItemIds(Set<String> processItemIds)
		{
			this.processItemIds = processItemIds;
		}

		public void setAssignedGroupIds(Set<String> assignedGroupIds)
		{
			this.assignedGroupIds = assignedGroupIds;
		}

		public void setUserIds(LongHashSet userIds)
		{
			this.userIds = userIds;
		}

		public void setTimingIntervalIds(LongHashSet timingIntervalIds)
		{
			this.timingIntervalIds = timingIntervalIds;
		}
		
		public void setFlowIds(Set<String> flowIds)
		{
			this.flowIds = flowIds;
		}
	}
	
	/**
	 * Handed to each DatasetProcessor callback so the callback can request the current event's
	 * business data on demand, as TimelineWriter does.
	 */
	public static interface EventContext
	{
		public void playBusinessData(DatasetProcessor.BusinessDataProcessor processor);
	}

	
	public static interface TimelineCursor
	{
		public void playEventsForward(DatasetProcessor processor, Date beginEvents);
		public void playEventsForward(EventQuery query, DatasetProcessor processor, Date beginEvents);
		public void close();
	}	
}
