/*
 * Records replayed events into a TimelineContentSink. Each DatasetProcessor callback forwards its
 * arguments, except the event context, to the sink method of the same name. After the event is
 * written, the matching EventType's includeBusinessData flag decides whether the event's business
 * data is also played through the context. When it is, each field is appended to the sink as a
 * typed field, so business data always follows the event it belongs to. The writer keeps no state
 * besides the sink.
 */
package com.alvilin.data.analysis.datasets;

import com.alvilin.analysis.EventType;

import java.util.Date;

public class TimelineWriter implements DatasetProcessor
{
	/**
	 * The only assignment in this class is in the constructor. Every event and every business-data
	 * field goes to this sink.
	 */
	private TimelineContentSink sink;
	
	public TimelineWriter(TimelineContentSink sink)
	{
		this.sink = sink;
	}

	/**
	 * The context is used only for the business-data step, which runs after the sink has recorded
	 * the event and only when InstanceStarted allows it.
	 */
	public void instanceStarted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, String snapshotId)
	{
		sink.instanceStarted(timestamp, processGuid, instanceId, snapshotId);
		if(EventType.InstanceStarted.includeBusinessData())
			playBusinessData(context);
	}

	public void instanceCompleted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long duration, String snapshotId)
	{
		sink.instanceCompleted(timestamp, processGuid, instanceId, duration, snapshotId);		
		if(EventType.InstanceCompleted.includeBusinessData())
			playBusinessData(context);
	}

	/**
	 * The error and stacktrace strings reach the sink exactly as given. The failure's business
	 * data follows only if InstanceFailed includes it.
	 */
	public void instanceFailed(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long duration, String error, String stacktrace, String snapshotId)
	{
		sink.instanceFailed(timestamp, processGuid, instanceId, duration, error, stacktrace, snapshotId);		
		if(EventType.InstanceFailed.includeBusinessData())
			playBusinessData(context);
	}

	public void processItemStarted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId)
	{
		sink.processItemStarted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, localProcessSnapshotId);		
		if(EventType.ProcessItemStarted.includeBusinessData())
			playBusinessData(context);
	}

	public void processItemCompleted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localProcessSnapshotId)
	{
		sink.processItemCompleted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, duration, localProcessSnapshotId);
		if(EventType.ProcessItemCompleted.includeBusinessData())
			playBusinessData(context);
	}

	/**
	 * This method is gated by EventType.SLAEvaluated. It passes the assigned group, user id, SLA
	 * guids, violated flag, measured value and both snapshot ids to the sink unchanged.
	 */
	public void  processItemSLAThresholdTraversal(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String tasSLAGuid, String tasSLAMetricGuid, boolean violated, double value, String localProcessSnapshotId, String rootSnapshotId)
	{
		sink.processItemSLAThresholdTraversal(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, assignedGroup, userId, tasSLAGuid, tasSLAMetricGuid, violated, value, localProcessSnapshotId, rootSnapshotId);
		if(EventType.SLAEvaluated.includeBusinessData())
			playBusinessData(context);
	}
	
	public void taskCreated(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, String localProcessSnapshotId)
	{
		sink.taskCreated(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, localProcessSnapshotId);	
		if(EventType.TaskCreated.includeBusinessData())
			playBusinessData(context);
	}

	public void taskStarted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long waitDuration, String localProcessSnapshotId)
	{
		sink.taskStarted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, waitDuration, localProcessSnapshotId);
		if(EventType.TaskStarted.includeBusinessData())
			playBusinessData(context);
	}

	/**
	 * Both execDuration and totalDuration are forwarded as received; nothing here checks or
	 * derives one from the other.
	 */
	public void taskCompleted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long execDuration, long totalDuration, String localProcessSnapshotId)
	{
		sink.taskCompleted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, execDuration, totalDuration, localProcessSnapshotId);
		if(EventType.TaskCompleted.includeBusinessData())
			playBusinessData(context);
	}

	public void timingIntervalStarted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String startLocalProcessSnapshotId)
	{
		sink.timingIntervalStarted(timestamp, processGuid, instanceId, timingIntervalId, startLocalProcessGuid, startProcessItemId, timingIntervalInstanceId, startLocalProcessSnapshotId);
		if(EventType.TimingIntervalStarted.includeBusinessData())
			playBusinessData(context);
	}

	/**
	 * The completion record carries the start and end locations plus the duration. Business data
	 * is added only when TimingIntervalCompleted includes it.
	 */
	public void timingIntervalCompleted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String endLocalProcessGuid, String endProcessItemId, long duration, String endLocalProcessSnapshotId)
	{
		sink.timingIntervalCompleted(timestamp, processGuid, instanceId, timingIntervalId, startLocalProcessGuid, startProcessItemId, timingIntervalInstanceId, endLocalProcessGuid, endProcessItemId, duration, endLocalProcessSnapshotId);
		if(EventType.TimingIntervalCompleted.includeBusinessData())
			playBusinessData(context);
	}

	public void flowTraversed(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String flowId, String localProcessSnapshotId)
	{
		sink.flowTraversed(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, flowId, localProcessSnapshotId);
		if(EventType.FlowTraversed.includeBusinessData())
			playBusinessData(context);
	}
	
	
	/**
	 * Wraps the sink in an anonymous BusinessDataProcessor and hands it to the context, which
	 * drives the callbacks. Each callback writes one field with its name, type code and value,
	 * then returns true.
	 */
	private void playBusinessData(Timeline.EventContext context)
	{
		// field type codes: 0 text, 1 numeric, 2 date, 3 KPI
		context.playBusinessData(new BusinessDataProcessor()
		{
			// There is nothing to flush here, because each field was already written to the sink
			// when it arrived.
			public void businessDataComplete()
			{
				//nothing
			}
			
			// KPI values are doubles just like numeric fields, and the two are told apart only by
			// type code 3.
			public boolean kpiData(String trackedFieldName, double value)
			{
				sink.businessData(trackedFieldName, 3, value);
				return true;
			}

			public boolean businessData(String trackedFieldName, String value)
			{
				sink.businessData(trackedFieldName, 0, value);
				return true;
			}

			// Java overload resolution sends a long value here and a double to the numeric
			// overload below. For example, businessData("x", 5L) is stored as a date with code 2,
			// while businessData("x", 5.0) is stored with code 1.
			public boolean businessData(String trackedFieldName, long dateValue)
			{
				// The long is read as milliseconds since the epoch, which is the Date(long)
				// convention, so the sink receives a Date object rather than a raw number.
				sink.businessData(trackedFieldName, 2, new Date(dateValue));
				return true;
			}
			
			public boolean businessData(String trackedFieldName, double value)
			{
				sink.businessData(trackedFieldName, 1, value);
				return true;
			}
		});
	}

}
