/*
 * Closed set of top-level step kinds, each a fixed instance carrying the string that toString
 * shows. determineMajorType derives the kind from a flow object's component type. fromString turns
 * the stored string back into the matching instance. Equality and hashing go by that string.
 */
package com.alvilin.data.blueprint;

import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.runtime.BPDFlowObject;

import java.io.Serializable;

/**
 * Top-level activity type, eg "Milestone", "Event", "Activity", "Gateway"
 */
public final class MajorStepType implements Serializable {

  public static final MajorStepType ACTIVITY_TYPE_MILESTONE = new MajorStepType("milestone");
  public static final MajorStepType ACTIVITY_TYPE_ACTIVITY = new MajorStepType("activity");
  public static final MajorStepType ACTIVITY_TYPE_GATEWAY = new MajorStepType("gateway");
  public static final MajorStepType ACTIVITY_TYPE_START_EVENT = new MajorStepType("startEvent");
  public static final MajorStepType ACTIVITY_TYPE_INTERMEDIATE_EVENT = new MajorStepType("intermediateEvent");
  public static final MajorStepType ACTIVITY_TYPE_END_EVENT = new MajorStepType("endEvent");

  private final String value;

  /**
   * Private, so the constants below are the only instances the class itself creates.
   */
  private MajorStepType(String value) {
    this.value = value;
  }

  /**
   * Never yields the milestone kind; it only sorts activities, events and gateways, and any other
   * component type throws IllegalStateException.
   */
  public static MajorStepType determineMajorType(BPDFlowObject obj) {
    String componentType = obj.getComponent().getComponentType();
    if ("Activity".equals(componentType)) {
      return ACTIVITY_TYPE_ACTIVITY;
    }else if ("Event".equals(componentType)) {
      BPDEvent comp = (BPDEvent) obj.getComponent();
      // Events are refined by their numeric event type: 1 gives start, 2 gives end and 3 gives
      // intermediate; any other value throws.
      switch (comp.getEventType()) {
        case 1:
          return ACTIVITY_TYPE_START_EVENT;
        case 2:
          return ACTIVITY_TYPE_END_EVENT;
        case 3:
          return ACTIVITY_TYPE_INTERMEDIATE_EVENT;
        default:
          throw new IllegalStateException("Event type value of " + comp.getEventType() + " not handled");
      }
    }else if ("Gateway".equals(componentType)) {
      return ACTIVITY_TYPE_GATEWAY;
    } else{
      throw new IllegalStateException("Component type value of " + componentType + " not handled");
    }

  }

  /**
   * Inverse of toString: for example "gateway" returns ACTIVITY_TYPE_GATEWAY. Matching is
   * case-sensitive, and null or an unknown string throws IllegalArgumentException.
   */
  public static MajorStepType fromString(String s) {
    if ("milestone".equals(s)) {
      return ACTIVITY_TYPE_MILESTONE;
    }
    if ("activity".equals(s)) {
      return ACTIVITY_TYPE_ACTIVITY;
    }
    if ("gateway".equals(s)) {
      return ACTIVITY_TYPE_GATEWAY;
    }
    if ("startEvent".equals(s)) {
      return ACTIVITY_TYPE_START_EVENT;
    }
    if ("intermediateEvent".equals(s)) {
      return ACTIVITY_TYPE_INTERMEDIATE_EVENT;
    }
    if ("endEvent".equals(s)) {
      return ACTIVITY_TYPE_END_EVENT;
    }
    throw new IllegalArgumentException("Unknown MajorStepType string: " + s);
  }


  public String toString() {
    return value;
  }

  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    MajorStepType that = (MajorStepType) o;

    if(!value.equals(that.value)) return false;

    return true;
  }

  public int hashCode() {
    return value.hashCode();
  }
}
