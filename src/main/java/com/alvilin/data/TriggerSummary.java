/*
 * Holds a process trigger's event name and id on top of the process and item names and ids kept by
 * ProcessItemSummary; there are no setters, so values are fixed at construction.
 */
package com.alvilin.data;

import java.math.BigDecimal;

/**
 * Lightweight data structure carrying information about a process trigger.
 */
public class TriggerSummary extends ProcessItemSummary
{
  private String eventName;
  private BigDecimal eventId;

  public TriggerSummary(String processName, BigDecimal processId,
    String processItemName, BigDecimal processItemId,
    String eventName, BigDecimal eventId)
  {
    super(processName, processId, processItemName, processItemId);
    this.eventName = eventName;
    this.eventId = eventId;
  }

  public String getEventName()
  {
    return eventName;
  }

  public BigDecimal getEventId()
  {
    return eventId;
  }
}
