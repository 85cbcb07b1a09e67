/*
 * Describes a timeline query: a time range, which event types to include, whether to exclude
 * complete or active instances, and process-app and process filters. The needs... methods test the
 * event type set one type at a time and group those tests by instance, process item, task, timing
 * interval and SLA. toXmlElement and fromXmlElement write and read the range, the two exclude
 * flags and both filter lists under matching tags; the event type set is not part of the XML.
 */
package com.alvilin.data.analysis;

import com.alvilin.analysis.EventType;
import com.alvilin.analysis.XmlSerializable;
import com.alvilin.analysis.time.TimeRange;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.HistoricalProcessFilter;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

import org.jdom.Element;

public class TimelineQueryParameters implements Serializable, XmlSerializable
{
  //////////
  // Parameters
  //////////

  private TimeRange timeRange;
  /**
   * Starts as every EventType; neither constructor nor fromXmlElement assigns it, so every
   * needs... check returns true while the set is left as it is.
   */
  private EnumSet<EventType> eventTypes = EnumSet.allOf(EventType.class);
  private boolean excludeComplete;
  private boolean excludeActive;
  private List<HistoricalProcessAppFilter> processAppFilters;
  private List<HistoricalProcessFilter> processFilters;

  public TimelineQueryParameters(TimeRange timeRange, EnumSet<EventType> eventTypes,
                                 boolean excludeComplete, boolean excludeActive,
                                 List<HistoricalProcessAppFilter> processAppFilters,
                                 List<HistoricalProcessFilter> processFilters)
  {
    this.timeRange = timeRange;
    // Any non-null mask makes construction fail with IllegalArgumentException; callers pass null
    // and keep the all-types default.
    if (eventTypes != null) {
      throw new IllegalArgumentException("event type mask not implemented");
    }
    this.excludeComplete = excludeComplete;
    this.excludeActive = excludeActive;
    this.processAppFilters = processAppFilters;
    this.processFilters = processFilters;
  }

  /**
   * Leaves the range and filter lists null and both exclude flags false until fromXmlElement fills
   * them.
   */
  public TimelineQueryParameters()
  {
  }

  public TimeRange getTimeRange()
  {
    return timeRange;
  }

  public EnumSet<EventType> getEventTypes()
  {
    return eventTypes;
  }

  public List<HistoricalProcessAppFilter> getProcessAppFilters()
  {
    return processAppFilters;
  }

  public List<HistoricalProcessFilter> getProcessFilters()
  {
    return processFilters;
  }

  public boolean shouldExcludeComplete()
  {
    return excludeComplete;
  }

  public boolean shouldExcludeActive()
  {
    return excludeActive;
  }

  /**
   * True if any of the three instance event types (started, completed, failed) is in the set; the
   * other grouped needs... methods work the same way over their own types.
   */
  public boolean needsInstanceEvents()
  {
    return needsInstanceStartedEvent() || needsInstanceCompletedEvent() || needsInstanceFailedEvent();
  }

  public boolean needsProcessItemEvents()
  {
    return needsProcessItemStartedEvent() || needsProcessItemCompletedEvent();
  }

  public boolean needsTaskEvents()
  {
    return needsTaskCreatedEvent() || needsTaskStartedEvent() || needsTaskCompletedEvent();
  }

  public boolean needsTimingIntervalEvents()
  {
    return needsTimingIntervalStartedEvent() || needsTimingIntervalCompletedEvent();
  }

  public boolean needsSlaViolationEvents()
  {
    return needsSlaViolatedEvent();
  }

  public boolean needsInstanceStartedEvent()
  {
    return eventTypes.contains(EventType.InstanceStarted);
  }

  public boolean needsInstanceCompletedEvent()
  {
    return eventTypes.contains(EventType.InstanceCompleted);
  }

  public boolean needsInstanceFailedEvent()
  {
    return eventTypes.contains(EventType.InstanceFailed);
  }

  public boolean needsProcessItemStartedEvent()
  {
    return eventTypes.contains(EventType.ProcessItemStarted);
  }

  public boolean needsProcessItemCompletedEvent()
  {
    return eventTypes.contains(EventType.ProcessItemCompleted);
  }

  public boolean needsTaskCreatedEvent()
  {
    return eventTypes.contains(EventType.TaskCreated);
  }

  public boolean needsTaskStartedEvent()
  {
    return eventTypes.contains(EventType.TaskStarted);
  }

  public boolean needsTaskCompletedEvent()
  {
    return eventTypes.contains(EventType.TaskCompleted);
  }

  public boolean needsTimingIntervalStartedEvent()
  {
    return eventTypes.contains(EventType.TimingIntervalStarted);
  }

  public boolean needsTimingIntervalCompletedEvent()
  {
    return eventTypes.contains(EventType.TimingIntervalCompleted);
  }

  /**
   * Tests for EventType.SLAEvaluated, the type behind needsSlaViolationEvents.
   */
  public boolean needsSlaViolatedEvent()
  {
    return eventTypes.contains(EventType.SLAEvaluated);
  }

  /**
   * Not folded into any grouped needs... method, so callers must ask for flow traversal
   * separately.
   */
  public boolean needsFlowTraversalEvent()
  {
    return eventTypes.contains(EventType.FlowTraversed);
  }

  //////////
  // XML Serializable
  //////////

  private static final String TAG_TIME_RANGE = "timeRange";
  private static final String TAG_EXCLUDE_COMPLETE = "excludeComplete";
  private static final String TAG_EXCLUDE_ACTIVE = "excludeActive";

  public org.jdom.Element toXmlElement()
  {
    Element element = new Element("timelineQueryParameters");
    // The range goes in as a child element under the timeRange tag, which fromXmlElement reads
    // back with restoreChildElement.
    XmlSerializable.Helper.addChildElement(element, timeRange, TAG_TIME_RANGE);

    // Flags are stored as "true" or "false" attribute text so Boolean.parseBoolean can read them
    // back.
    element.setAttribute(TAG_EXCLUDE_ACTIVE, String.valueOf(excludeActive));
    element.setAttribute(TAG_EXCLUDE_COMPLETE, String.valueOf(excludeComplete));

    XmlSerializable.Helper.addChildList(element, processAppFilters, "processAppFilters");
    XmlSerializable.Helper.addChildList(element, processFilters, "processFilters");
    return element;
  }

  public void fromXmlElement(org.jdom.Element element) throws IllegalAccessException, ClassNotFoundException, InstantiationException
  {
    timeRange = (TimeRange) XmlSerializable.Helper.restoreChildElement(element, TAG_TIME_RANGE);
    // A missing attribute yields null, which parseBoolean turns into false, so XML without the
    // flag loads as not excluded.
    excludeActive = Boolean.parseBoolean(element.getAttributeValue(TAG_EXCLUDE_ACTIVE));
    excludeComplete = Boolean.parseBoolean(element.getAttributeValue(TAG_EXCLUDE_COMPLETE));
    // Uses the same list names as toXmlElement so a round trip restores both filter lists.
    processAppFilters = XmlSerializable.Helper.restoreList(element, "processAppFilters");
    processFilters = XmlSerializable.Helper.restoreList(element, "processFilters");
  }
}
