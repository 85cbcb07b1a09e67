/*
 * Wraps another TimelineContentSink, forwarding every call to it unchanged. Meanwhile it works out
 * which instances had tracked business data meeting every HistoricalBusinessDataFilter it was
 * given. businessData values are gathered into a map. Each event call first forwards, then hands
 * its instance id to newEvent. newEvent tests the values gathered since the previous event,
 * records that event's instance id on a match, and starts a new batch. close flushes the last
 * batch, so getMatchingInstanceIds is complete only after close.
 */
package com.alvilin.data.analysis.datasets;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.alvilin.core.AlraNoException;
import com.alvilin.optimizer.scenario.HistoricalBusinessDataComparison;
import com.alvilin.optimizer.scenario.HistoricalBusinessDataFilter;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InstanceRecordingSink
  implements TimelineContentSink
{
  private static final Logger logger = Logger.getLogger(InstanceRecordingSink.class);
  /**
   * The wrapped sink receives each call before this class does its own bookkeeping. If it is null,
   * the first call throws NullPointerException.
   */
  private TimelineContentSink sink;
  private List<HistoricalBusinessDataFilter> businessDataFilters;
  /**
   * Holds the instance id of the most recent event, and business data arriving after that event is
   * attributed to it. It starts at 0, which newEvent treats as no instance, so nothing is tested
   * before the first event.
   */
  private long lastInstanceId;
  /**
   * Holds the values gathered since the last event, keyed by field name. A second value for the
   * same field replaces the first.
   */
  private Map<String, Object> businessDataValues = CollectionsFactory.newHashMap();
  /**
   * Holds the ids whose batch passed all filters. An id stays in the set once added.
   */
  private LongHashSet instanceIds = new LongHashSet();
  
  /**
   * Keeps only the entries that are HistoricalBusinessDataFilter instances and skips the rest,
   * including nulls. A null list throws NullPointerException from the loop. If no filters remain,
   * every non-empty batch matches.
   */
  public InstanceRecordingSink(TimelineContentSink sink, List<Object> filters)
    throws AlraNoException
  {
    this.sink = sink;
    businessDataFilters = CollectionsFactory.newArrayList();
    for (Object o : filters) {
      if ((o instanceof HistoricalBusinessDataFilter)) {
        businessDataFilters.add((HistoricalBusinessDataFilter)o);
      }
    }
  }
  
  /**
   * Returns the live set itself, so events and close after this call can still add ids to it.
   */
  public LongHashSet getMatchingInstanceIds()
  {
    return instanceIds;
  }
  
  public void open()
  {
    sink.open();
  }
  
  /**
   * Passing 0 makes newEvent test the last batch and then leave lastInstanceId at 0. This way
   * trailing data is judged before the wrapped sink closes.
   */
  public void close()
  {
    newEvent(0L);
    sink.close();
  }
  
  /**
   * The value is forwarded first, then stored as given under the instance of the latest event. Its
   * runtime type decides how matchesSingleFilter compares it.
   */
  public void businessData(String fieldName, int fieldType, Object value)
  {
    sink.businessData(fieldName, fieldType, value);
    businessDataValues.put(fieldName, value);
  }
  
  public void instanceStarted(long timestamp, String processGuid, long instanceId, String snapshotId)
  {
    sink.instanceStarted(timestamp, processGuid, instanceId, snapshotId);
    newEvent(instanceId);
  }
  
  /**
   * Records the previous instance if its collected business data matches all filters,
   * then starts collecting for the given instance.
   */
  private void newEvent(long instanceId)
  {
    // All four tests must hold: a positive last id, some gathered data, an id not yet recorded
    // (which also skips the filter work), and a match. Example: instanceStarted(7),
    // businessData("amount", 50.0), then flowTraversed(7), with one filter on "amount", GREATER,
    // "10". The batch {amount=50.0} is tested, 50.0 > 10.0 holds, and 7 is added.
    if ((lastInstanceId > 0L) && 
      (!businessDataValues.isEmpty()) && 
      (!instanceIds.contains(lastInstanceId)) && 
      (matchesBusinessDataFilters(businessDataValues))) {
      instanceIds.add(lastInstanceId);
    }
    // The map is cleared even when nothing was recorded. Each batch is judged on its own, and
    // values from different batches of the same instance are never combined.
    businessDataValues.clear();
    
    lastInstanceId = instanceId;
  }
  
  /**
   * Filters are ANDed, and the loop stops at the first failure. A field absent from the batch
   * fails its filter outright, even for NOT_EQUAL.
   */
  private boolean matchesBusinessDataFilters(Map<String, Object> values)
  {
    for (HistoricalBusinessDataFilter filter : businessDataFilters)
    {
      String fieldName = filter.getTrackedField();
      if (!values.containsKey(fieldName)) {
        return false;
      }
      Object value = values.get(fieldName);
      String filterValue = filter.getValue();
      HistoricalBusinessDataComparison comparison = filter.getComparison();
      if (!matchesSingleFilter(value, comparison, filterValue)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Strings compare with equals or compareTo, so ordering is lexicographic: "9" GREATER "10" is
   * true. Numbers of any Number subtype compare as doubles. Any other value type, and null, fails
   * every comparison.
   */
  private boolean matchesSingleFilter(Object value, HistoricalBusinessDataComparison comparison, String filterValue)
  {
    double numberValue = Double.NaN;
    double numberFilterValue = Double.NaN;
    if ((value instanceof Number))
    {
      numberValue = ((Number)value).doubleValue();
      // An unparsable filter value leaves numberFilterValue as NaN. Against NaN every numeric
      // comparison is false except NOT_EQUAL, which then holds for every number. Example: value 5
      // with filter "five" fails EQUAL and LESS but passes NOT_EQUAL.
      try
      {
        numberFilterValue = Double.parseDouble(filterValue);
      }
      catch (NumberFormatException nfe) {}
    }
    switch (comparison)
    {
    case EQUAL: 
      if ((value instanceof String)) {
        return value.equals(filterValue);
      }
      if ((value instanceof Number)) {
        // This is exact double equality. Integer 5 matches "5" and "5.0", but a stored 0.1 + 0.2
        // (0.30000000000000004) does not match "0.3".
        return numberValue == numberFilterValue;
      }
      return false;
    case  NOT_EQUAL: 
      if ((value instanceof String)) {
        return !value.equals(filterValue);
      }
      if ((value instanceof Number)) {
        return numberValue != numberFilterValue;
      }
      return false;
    case  GREATER: 
      if ((value instanceof String)) {
        return ((String)value).compareTo(filterValue) > 0;
      }
      if ((value instanceof Number)) {
        return numberValue > numberFilterValue;
      }
      return false;
    case  GREATER_EQUAL: 
      if ((value instanceof String)) {
        return ((String)value).compareTo(filterValue) >= 0;
      }
      if ((value instanceof Number)) {
        return numberValue >= numberFilterValue;
      }
      return false;
    case  LESS: 
      if ((value instanceof String)) {
        return ((String)value).compareTo(filterValue) < 0;
      }
      if ((value instanceof Number)) {
        return numberValue < numberFilterValue;
      }
      return false;
    case  LESS_EQUAL: 
      if ((value instanceof String)) {
        return ((String)value).compareTo(filterValue) <= 0;
      }
      if ((value instanceof Number)) {
        return numberValue <= numberFilterValue;
      }
      return false;
    }
    // Reached for a comparison constant not handled above. A null comparison throws
    // NullPointerException at the switch instead.
    return false;
  }
  
  public void instanceCompleted(long timestamp, String processGuid, long instanceId, long duration, String snapshotId)
  {
    sink.instanceCompleted(timestamp, processGuid, instanceId, duration, snapshotId);
    // Every event method follows this pattern: forward, then call newEvent with the event's own
    // instance id. An event that repeats the current id therefore still closes the current batch.
    newEvent(instanceId);
  }
  
  public void instanceFailed(long timestamp, String processGuid, long instanceId, long duration, String error, String stacktrace, String processSnapshotId)
  {
    sink.instanceFailed(timestamp, processGuid, instanceId, duration, error, stacktrace, processSnapshotId);
    newEvent(instanceId);
  }
  
  public void processItemStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId)
  {
    sink.processItemStarted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, localProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void processItemCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localProcessSnapshotId)
  {
    sink.processItemCompleted(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, duration, localProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void processItemSLAThresholdTraversal(long timestamp, String processGuid, String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String slaGuid, String metricGuid, boolean violated, double value, String localProcessSnapshotId, String rootSnapshotId)
  {
    sink.processItemSLAThresholdTraversal(timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, assignedGroup, userId, slaGuid, metricGuid, violated, value, localProcessSnapshotId, rootSnapshotId);
    newEvent(instanceId);
  }
  
  public void taskCreated(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, String localProcessSnapshotId)
  {
    sink.taskCreated(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, localProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void taskStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long waitDuration, String localProcessSnapshotId)
  {
    sink.taskStarted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, waitDuration, localProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void taskCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup, long userId, long execDuration, long totalDuration, String localProcessSnapshotId)
  {
    sink.taskCompleted(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, execDuration, totalDuration, localProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void timingIntervalStarted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String startLocalProcessSnapshotId)
  {
    sink.timingIntervalStarted(timestamp, processGuid, instanceId, timingIntervalId, startLocalProcessGuid, startProcessItemId, timingIntervalInstanceId, startLocalProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void timingIntervalCompleted(long timestamp, String processGuid, long instanceId, long timingIntervalId, String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId, String endLocalProcessGuid, String endProcessItemId, long duration, String endLocalProcessSnapshotId)
  {
    sink.timingIntervalCompleted(timestamp, processGuid, instanceId, timingIntervalId, startLocalProcessGuid, startProcessItemId, timingIntervalInstanceId, endLocalProcessGuid, endProcessItemId, duration, endLocalProcessSnapshotId);
    newEvent(instanceId);
  }
  
  public void flowTraversed(long timestamp, String processGuid, String processSnapshotId, long instanceId, String localProcessGuid, String flowId, String localProcessSnapshotId)
  {
    sink.flowTraversed(timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, flowId, localProcessSnapshotId);
    newEvent(instanceId);
  }
  
  /**
   * Only forwarded. Pending business data and lastInstanceId carry over into the new session until
   * the next event or close.
   */
  public void newSession()
  {
    sink.newSession();
  }
}
