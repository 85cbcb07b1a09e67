/*
 * Duplicates a timeline content stream into two TimelineContentSinks. Each supported call goes to
 * sink1 and then to sink2 with the same arguments. The two timing interval callbacks are not
 * forwarded and throw UnsupportedOperationException, so a stream with timing interval events
 * cannot pass through. Nothing is caught, so an exception from sink1 leaves that call undelivered
 * to sink2.
 */
package com.alvilin.data.analysis.datasets;

public class TeeTimelineContentSink
  implements TimelineContentSink
{
  private TimelineContentSink sink1;
  private TimelineContentSink sink2;
  
  /**
   * Neither sink is checked for null. A null sink2 makes the first forwarded call throw
   * NullPointerException after sink1 has already received it.
   */
  public TeeTimelineContentSink(TimelineContentSink sink1, TimelineContentSink sink2)
  {
    this.sink1 = sink1;
    this.sink2 = sink2;
  }
  
  /**
   * Opens sink1 before sink2. If sink1.open throws, sink2 is never opened.
   */
  public void open()
  {
    sink1.open();
    sink2.open();
  }
  
  /**
   * Closes in the same order as open. A failing sink1.close leaves sink2 open.
   */
  public void close()
  {
    sink1.close();
    sink2.close();
  }
  
  /**
   * Both sinks start a new session before the next event reaches either of them.
   */
  public void newSession()
  {
    sink1.newSession();
    sink2.newSession();
  }
  
  /**
   * Both sinks receive the same value reference. If sink1 changes a mutable value, sink2 sees the
   * changed value.
   */
  public void businessData(String fieldName, int fieldType, Object value)
  {
    sink1.businessData(fieldName, fieldType, value);
    sink2.businessData(fieldName, fieldType, value);
  }
  
  /**
   * Each sink keeps the event order, but sink1 gets every event before sink2. Between the two
   * calls the sinks differ by one event.
   */
  public void instanceStarted(long timestamp, String processGuid, long instanceId, String snapshotId)
  {
    sink1.instanceStarted(timestamp, processGuid, instanceId, snapshotId);
    sink2.instanceStarted(timestamp, processGuid, instanceId, snapshotId);
  }
  
  public void instanceCompleted(long timestamp, String processGuid, long instanceId, long duration, String snapshotId)
  {
    sink1.instanceCompleted(timestamp, processGuid, instanceId, duration, snapshotId);
    sink2.instanceCompleted(timestamp, processGuid, instanceId, duration, snapshotId);
  }
  
  public void instanceFailed(long timestamp, String processGuid, long instanceId, long duration, String error, String stacktrace, String processSnapshotId)
  {
    sink1.instanceFailed(timestamp, processGuid, instanceId, duration, error, stacktrace, processSnapshotId);
    sink2.instanceFailed(timestamp, processGuid, instanceId, duration, error, stacktrace, processSnapshotId);
  }
  
  public void processItemStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId)
  {
    sink1.processItemStarted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, localProcessSnapshotId);
    sink2.processItemStarted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, localProcessSnapshotId);
  }
  
  public void processItemCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localProcessSnapshotId)
  {
    sink1.processItemCompleted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, duration, localProcessSnapshotId);
    sink2.processItemCompleted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, duration, localProcessSnapshotId);
  }
  
  public void processItemSLAThresholdTraversal(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String slaGuid, String metricGuid, boolean violated, double value, String localProcessSnapshotId, String rootSnapshotId)
  {
    sink1.processItemSLAThresholdTraversal(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, assignedGroup, userId, slaGuid, metricGuid, violated, value, localProcessSnapshotId, rootSnapshotId);
    sink2.processItemSLAThresholdTraversal(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, assignedGroup, userId, slaGuid, metricGuid, violated, value, localProcessSnapshotId, rootSnapshotId);
  }
  
  public void taskCreated(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, String localProcessSnapshotId)
  {
    sink1.taskCreated(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, localProcessSnapshotId);
    sink2.taskCreated(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, localProcessSnapshotId);
  }
  
  public void taskStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long waitDuration, String localProcessSnapshotId)
  {
    sink1.taskStarted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, waitDuration, localProcessSnapshotId);
    sink2.taskStarted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, waitDuration, localProcessSnapshotId);
  }
  
  public void taskCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long execDuration, long totalDuration, String localProcessSnapshotId)
  {
    sink1.taskCompleted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, execDuration, totalDuration, localProcessSnapshotId);
    sink2.taskCompleted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, execDuration, totalDuration, localProcessSnapshotId);
  }
  
  /**
   * Throws before touching either sink, so no timing interval start reaches either of them through
   * this class.
   */
  public void timingIntervalStarted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String startLocalProcessSnapshotId)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Like timingIntervalStarted, the completion is rejected before either sink sees it.
   */
  public void timingIntervalCompleted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String endLocalProcessGuid, String endProcessItemId, long duration, String endLocalProcessSnapshotId)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Forwarded like the other events, sink1 first, so flow events pass through even though timing
   * interval events cannot.
   */
  public void flowTraversed(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String flowId, String localProcessSnapshotId)
  {
    sink1.flowTraversed(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, flowId, localProcessSnapshotId);
    sink2.flowTraversed(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, flowId, localProcessSnapshotId);
  }
}
