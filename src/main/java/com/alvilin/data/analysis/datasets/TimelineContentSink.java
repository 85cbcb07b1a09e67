/*
 * Defines the callback interface that pushes timeline events, one method per event kind. Each
 * method takes the timestamp and identifying ids as plain parameters rather than an event object.
 * Implementations receive lifecycle calls (open, newSession, close), business data tied to the
 * event before it, and events for instances, process items, tasks, timing intervals and flow
 * traversals. The nested Stub implements every method with an empty body.
 */
package com.alvilin.data.analysis.datasets;

/**
 * Receives the events of a timeline in time order: the historical data retrieval writes them from the
 * database, the simulation writes them as it runs. open() comes first and close() last; businessData
 * calls belong to the event just before them.
 */
public interface TimelineContentSink
{
  public void open();

  public void close();

  /**
   * Takes no arguments, and no event method carries a session id, so an implementation that
   * separates sessions must track the current one itself.
   */
  public void newSession();

  /**
   * Carries no timestamp or instance id, so the field can be placed only by the event before it;
   * value is typed only as Object, with fieldType passed as a plain int.
   */
  public void businessData(String fieldName, int fieldType, Object value);

  /**
   * Instance events identify the instance by process guid and instance id. The completed and
   * failed variants add a duration, and instanceFailed also passes the error and stack trace as
   * strings.
   */
  public void instanceStarted(long timestamp, String processGuid, long instanceId, String snapshotId);

  public void instanceCompleted(long timestamp, String processGuid, long instanceId, long duration, String snapshotId);

  public void instanceFailed(long timestamp, String processGuid, long instanceId, long duration, String error, String stacktrace, String processSnapshotId);

  /**
   * Process item events pass a process guid and snapshot id, then a separate local process guid
   * and snapshot id, with the item id and the itemInstanceId of this execution;
   * processItemCompleted adds a duration.
   */
  public void processItemStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId);

  public void processItemCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localProcessSnapshotId);

  /**
   * Has the longest signature: besides the item ids, it carries the group and user, the SLA and
   * metric guids, whether the threshold was violated, the measured value and a separate
   * rootSnapshotId.
   */
  public void processItemSLAThresholdTraversal(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String slaGuid, String metricGuid, boolean violated, double value, String localProcessSnapshotId, String rootSnapshotId);

  /**
   * Task events pass no item instance id and identify the task by serviceId and taskId instead.
   * taskStarted adds the user and waitDuration, and taskCompleted adds execDuration and
   * totalDuration.
   */
  public void taskCreated(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, String localProcessSnapshotId);

  public void taskStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long waitDuration, String localProcessSnapshotId);

  public void taskCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long execDuration, long totalDuration, String localProcessSnapshotId);

  /**
   * The start event carries only the start item. The completed event repeats the start item and
   * timingIntervalInstanceId and adds the end item and duration, so a completion can be handled
   * without keeping the start event.
   */
  public void timingIntervalStarted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String startLocalProcessSnapshotId);

  public void timingIntervalCompleted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String endLocalProcessGuid, String endProcessItemId, long duration, String endLocalProcessSnapshotId);

  /**
   * Names the flow by flowId within the local process, with no item instance id and no duration.
   */
  public void flowTraversed(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String flowId, String localProcessSnapshotId);

  /**
   * A sink that drops every event, for runs whose timeline nobody reads.
   */
  public static class Stub
    implements TimelineContentSink
  {
    /**
     * Every Stub method, open and close included, has an empty body, so calls in any order or with
     * null arguments have no effect and never throw.
     */
    public void open()
    {
    }

    public void close()
    {
    }

    public void newSession()
    {
    }

    public void businessData(String fieldName, int fieldType, Object value)
    {
    }

    public void instanceStarted(long timestamp, String processGuid, long instanceId, String snapshotId)
    {
    }

    public void instanceCompleted(long timestamp, String processGuid, long instanceId, long duration, String snapshotId)
    {
    }

    public void instanceFailed(long timestamp, String processGuid, long instanceId, long duration, String error, String stacktrace, String processSnapshotId)
    {
    }

    public void processItemStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId)
    {
    }

    public void processItemCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localProcessSnapshotId)
    {
    }

    public void processItemSLAThresholdTraversal(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String slaGuid, String metricGuid, boolean violated, double value, String localProcessSnapshotId, String rootSnapshotId)
    {
    }

    public void taskCreated(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, String localProcessSnapshotId)
    {
    }

    public void taskStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long waitDuration, String localProcessSnapshotId)
    {
    }

    public void taskCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long execDuration, long totalDuration, String localProcessSnapshotId)
    {
    }

    public void timingIntervalStarted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String startLocalProcessSnapshotId)
    {
    }

    public void timingIntervalCompleted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String endLocalProcessGuid, String endProcessItemId, long duration, String endLocalProcessSnapshotId)
    {
    }

    public void flowTraversed(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String flowId, String localProcessSnapshotId)
    {
    }
  }
}
