/*
 * Defines callbacks for timeline events about process instances, their items, tasks, timing
 * intervals and flows. Each callback is handed a Timeline.EventContext and a long timestamp. A
 * nested BusinessDataProcessor receives tracked field and KPI values one per call and is then told
 * that the batch is complete. The event callbacks return nothing, while the data callbacks return
 * boolean. Each interface has a Stub whose methods do nothing, so an implementer can extend a Stub
 * and override only the callbacks it needs.
 */
package com.alvilin.data.analysis.datasets;

public abstract interface DatasetProcessor
{
  public abstract void instanceStarted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, String snapshotId);
  
  public abstract void instanceCompleted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long duration, String snapshotId);
  
  /**
   * Differs from instanceCompleted by an error message and a stacktrace. Both are passed as
   * strings rather than as a Throwable.
   */
  public abstract void instanceFailed(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long duration, String error, String stacktrace, String snapshotId);
  
  public abstract void processItemStarted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId);
  
  public abstract void processItemCompleted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localProcessSnapshotId);
  
  /**
   * Carries a boolean violated flag together with the double value it was judged on. It also takes
   * a rootSnapshotId on top of the local snapshot id that the other item callbacks take.
   */
  public abstract void processItemSLAThresholdTraversal(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String slaGuid, String metricGuid, boolean violated, double value, String localProcessSnapshotId, String rootSnapshotId);
  
  public abstract void taskCreated(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, String localProcessSnapshotId);
  
  public abstract void taskStarted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long waitDuration, String localProcessSnapshotId);
  
  public abstract void taskCompleted(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long execDuration, long totalDuration, String localProcessSnapshotId);
  
  public abstract void timingIntervalStarted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessItemId, String startProcessItemId, long timingIntervalInstanceId, String startLocalProcessSnapshotId);
  
  /**
   * The start item ids from timingIntervalStarted are passed again here, next to the end item ids
   * and the duration. The two calls share timingIntervalInstanceId.
   */
  public abstract void timingIntervalCompleted(Timeline.EventContext context, long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessItemId, String startProcessItemId, long timingIntervalInstanceId, String endLocalProcessItemId, String endProcessItemId, long duration, String endLocalProcessSnapshotId);
  
  public abstract void flowTraversed(Timeline.EventContext context, long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String flowId, String localProcessSnapshotId);
  
  /**
   * Each data method takes one tracked value and answers with a boolean. businessDataComplete
   * takes no value and returns nothing.
   */
  public static abstract interface BusinessDataProcessor
  {
    /**
     * The three businessData overloads are picked by the static type of the second argument. An
     * int such as 5 widens to long, and long is more specific than double, so it lands in the date
     * overload. Pass 5.0 to reach this number overload.
     */
    public abstract boolean businessData(String trackedFieldName, double value);
    
    public abstract boolean businessData(String trackedFieldName, long dateValue);
    
    public abstract boolean businessData(String trackedFieldName, String value);
    
    /**
     * Has the same parameter shape as businessData(String, double) but a separate name. KPI values
     * therefore never reach the business data number overload.
     */
    public abstract boolean kpiData(String trackedFieldName, double value);
    
    public abstract void businessDataComplete();
    
    /**
     * Accepts every value by returning true from each data method, and ignores completion.
     */
    public static class Stub
      implements DatasetProcessor.BusinessDataProcessor
    {
      public boolean businessData(String fieldName, double value)
      {
        return true;
      }
      
      public boolean businessData(String fieldName, long dateValue)
      {
        return true;
      }
      
      public boolean businessData(String fieldName, String value)
      {
        return true;
      }
      
      public boolean kpiData(String fieldName, double value)
      {
        return true;
      }
      
      public void businessDataComplete() {}
    }
  }
  
  /**
   * Java matches overriding parameters by position and type, so the parameter names in this Stub
   * have no bearing on which value arrives. The interface declaration fixes the meaning of each
   * position.
   */
  public static class Stub
    implements DatasetProcessor
  {
    /**
     * Every callback here has an empty body. A subclass that overrides none of them drops all
     * events.
     */
    public void instanceStarted(Timeline.EventContext ctx, long localEventTimestamp, String globalProcessId, long instanceId, String localProcessDefId) {}
    
    public void instanceCompleted(Timeline.EventContext ctx, long localEventTimestamp, String globalProcessId, long instanceId, long execDuration, String localProcessDefId) {}
    
    public void instanceFailed(Timeline.EventContext ctx, long localEventTimestamp, String globalProcessId, long instanceId, long execDuration, String errorMessage, String errorDetails, String localProcessDefId) {}
    
    public void processItemStarted(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, long processItemInstanceId, String fullyQualifiedParentProcessInstanceId, String originatingProcessItemId, String localScopedProcessId)
    {
    }
    
    public void processItemCompleted(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, long processItemInstanceId, String fullyQualifiedParentProcessInstanceId, String originatingProcessItemId, long execDuration, String localScopedProcessId)
    {
    }
    
    public void processItemSLAThresholdTraversal(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, long processItemInstanceId, String fullyQualifiedParentProcessInstanceId, String processItemId, String allocatedTeam, long userId, String slaThresholdGuid, String slaMetricGuid, boolean valueExceeds, double metricThresholdValue, String localScopedProcessId, String topLevelLocalProcessDefId)
    {
    }
    
    /**
     * The positions follow taskCreated in the interface. The eighth and ninth arguments are its
     * serviceId and taskId, the tenth is its assignedGroup, and the last is its
     * localProcessSnapshotId.
     */
    public void taskCreated(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, String fullyQualifiedParentProcessInstanceId, String localScopedProcessId, long processItemInstanceId, long taskId, String possibleOwnerGroup, String originatingProcessItemId) {}
    
    public void taskStarted(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, String fullyQualifiedParentProcessInstanceId, String localScopedProcessId, long processItemInstanceId, long taskId, String startedByUserGroup, long startedByUserId, long queueDuration, String originatingProcessItemId) {}
    
    public void taskCompleted(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, String fullyQualifiedParentProcessInstanceId, String localScopedProcessId, long processItemInstanceId, long taskId, String completedByUserGroup, long completedByUserId, long execDuration, long queueDuration, String originatingProcessItemId) {}
    
    /**
     * The positions follow timingIntervalStarted in the interface. The fifth argument is its
     * timingIntervalId, the sixth and seventh are its start item ids, and the eighth is its
     * timingIntervalInstanceId.
     */
    public void timingIntervalStarted(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, long processInstanceId, long processItemInstanceId, String fullyQualifiedParentProcessInstanceId, String originatingProcessItemId, long timingIntervalInstanceId, String localScopedProcessId) {}
    
    public void timingIntervalCompleted(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, long processInstanceId, long processItemInstanceId, String fullyQualifiedParentProcessInstanceId, String originatingProcessItemId, long timingIntervalInstanceId, String endProcessDefId, String endProcessItemId, long timingIntervalDuration, String localScopedProcessId) {}
    
    public void flowTraversed(Timeline.EventContext ctx, long localEventTimestamp, String processEngineGuid, String localProcessDefId, long processInstanceId, String fullyQualifiedParentProcessInstanceId, String flowId, String localScopedProcessId) {}
  }
}
