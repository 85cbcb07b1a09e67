/*
 * An indirect scheduling reason that identifies UCAs by process app short name and event name,
 * optionally narrowed by a snapshot name. createFromXML and toXML store the names as attributes,
 * and the snapshot attribute is written only when it is non-empty.
 */
package com.alvilin.server.ejb.eventmgr;

import org.jdom.Element;

public class EventNameMessage extends IndirectMessageReason
{
  private final String eventName;
  /**
   * This field is not final because only the three-argument constructor sets it. The two-argument
   * constructor leaves it null.
   */
  private String snapshotName;

  private static final String TAG_EVENT_NAME = "eventName";
  private static final String TAG_SNAPSHOT_NAME = "snapshotName";

  public EventNameMessage(String processAppShortName, String eventName)
  {
    super(UCASchedulingReason.Type.EventNameMessage, processAppShortName);
    // Here the event name goes through getParam with its tag, whereas the three-argument
    // constructor assigns it directly.
    this.eventName = getParam(TAG_EVENT_NAME, eventName);
  }

  public EventNameMessage(String processAppShortName, String eventName, String snapshotName)
  {
    super(UCASchedulingReason.Type.EventNameMessage, processAppShortName);
    this.eventName = eventName;
    this.snapshotName = snapshotName;
  }

  public String getEventName() {
    return eventName;
  }

  public String getSnapshotName(){
    return snapshotName;
  }

  static EventNameMessage createFromXML(Element element)
  {
    // Always uses the three-argument constructor, so a missing snapshot attribute gives a null
    // snapshot name.
    String shortName = getShortName(element);
    String eventName = element.getAttributeValue(TAG_EVENT_NAME);
    String snapshotName = element.getAttributeValue(TAG_SNAPSHOT_NAME);
    EventNameMessage rc = new EventNameMessage(shortName, eventName, snapshotName);
    rc.readFromXML(element);
    return rc;
  }

  protected void toXML(Element element)
  {
    super.toXML(element);
    element.setAttribute(TAG_EVENT_NAME, eventName);
    // A null or empty snapshot name is not written, so after a round trip an empty name comes back
    // as null.
    if(snapshotName != null && snapshotName .length() > 0 ){
      element.setAttribute(TAG_SNAPSHOT_NAME, snapshotName);
    }
  }
}
