/*
 * Closed set of finer step kinds that qualify a MajorStepType, each a fixed instance carrying the
 * string that toString shows. determineMinorType takes a flow object together with its already
 * determined major kind and hands it to the activity, gateway or event routine. Each routine casts
 * the component and maps its numeric code to a constant, throwing IllegalStateException for codes
 * it does not know. fromString reverses toString, and equality and hashing go by the stored
 * string.
 */
package com.alvilin.data.blueprint;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDGateway;
import com.alvilin.bpd.model.runtime.BPDFlowObject;

import java.io.Serializable;
import java.util.List;

public final class MinorStepType implements Serializable {

  /**
   * Normal doubles as the fallback for activities, events with no actions, and event actions that
   * have no dedicated kind.
   */
  public static final MinorStepType ACTIVITY_TYPE_NORMAL = new MinorStepType("normal");
  public static final MinorStepType ACTIVITY_TYPE_SIMPLELOOP = new MinorStepType("simpleLoop");
  public static final MinorStepType ACTIVITY_TYPE_MULTILOOP = new MinorStepType("multiLoop");
  public static final MinorStepType ACTIVITY_TYPE_SUBPROCESS = new MinorStepType("subprocess");
  public static final MinorStepType ACTIVITY_TYPE_LINKEDROCESS = new MinorStepType("linkedprocess");
  public static final MinorStepType EVENT_TYPE_MESSAGE = new MinorStepType("message");
  public static final MinorStepType EVENT_TYPE_TIMER = new MinorStepType("timer");
  public static final MinorStepType EVENT_TYPE_EXCEPTION = new MinorStepType("exception");
  public static final MinorStepType EVENT_TYPE_CANCEL = new MinorStepType("cancel");
  public static final MinorStepType EVENT_TYPE_RULE = new MinorStepType("rule");
  public static final MinorStepType EVENT_TYPE_COMPENSATION = new MinorStepType("compensation");
  public static final MinorStepType EVENT_TYPE_MULTI = new MinorStepType("multi");
  public static final MinorStepType EVENT_TYPE_TRACKINGPOINT = new MinorStepType("trackingPoint");
  public static final MinorStepType GATEWAY_TYPE_XOR = new MinorStepType("xor");
  public static final MinorStepType GATEWAY_TYPE_AND = new MinorStepType("and");
  public static final MinorStepType GATEWAY_TYPE_OR = new MinorStepType("or");
  public static final MinorStepType GATEWAY_TYPE_COMPLEX = new MinorStepType("complex");

  /**
   * The external name: what toString returns and what fromString accepts.
   */
  private final String value;

  private MinorStepType(String value) {
    this.value = value;
  }

  /**
   * Compares the major kind by identity, so it must be one of the MajorStepType constants,
   * normally the result of determineMajorType on the same object. All three event kinds share one
   * routine, and a milestone or any other value throws.
   */
  public static MinorStepType determineMinorType(BPDFlowObject obj, MajorStepType majorType) {
    if(majorType == MajorStepType.ACTIVITY_TYPE_ACTIVITY) return determineActivityMinorType(obj);
    else if (majorType == MajorStepType.ACTIVITY_TYPE_END_EVENT) return determineEventMinorType(obj);
    else if (majorType == MajorStepType.ACTIVITY_TYPE_GATEWAY) return determineGatewayMinorType(obj);
    else if (majorType == MajorStepType.ACTIVITY_TYPE_INTERMEDIATE_EVENT) return determineEventMinorType(obj);
    else if (majorType == MajorStepType.ACTIVITY_TYPE_MILESTONE) throw new IllegalStateException("Should never get a milestone here");
    else if (majorType == MajorStepType.ACTIVITY_TYPE_START_EVENT) return determineEventMinorType(obj);
    else{
      throw new IllegalStateException("MajorStepType value of " + majorType + " not handled");
    }
  }

  /**
   * Casts the component to BPDActivity, so the object must be an activity.
   */
  private static MinorStepType determineActivityMinorType(BPDFlowObject obj) {
    BPDActivity activity = (BPDActivity) obj.getComponent();
    BPDActivityImplementation activityImplementation = activity.getImplementation();
    // An activity without an implementation is normal, whatever its loop type.
    if (activityImplementation == null) {
      return ACTIVITY_TYPE_NORMAL;
    }
    // Checked before the loop type, so a sub-process activity with loop type 2 still yields
    // subprocess, not multiLoop.
    if (activityImplementation instanceof BPDSubBpdActivityImpl){
      return ACTIVITY_TYPE_SUBPROCESS;
    }
    switch (activity.getLoopType()) {
      case 0: //LOOPTYPE_NONE
        return ACTIVITY_TYPE_NORMAL;
      case 1: //LOOPTYPE_STANDARD
        return ACTIVITY_TYPE_SIMPLELOOP;
      case 2: //LOOPTYPE_MULTI_INSTANCE
        return ACTIVITY_TYPE_MULTILOOP;
      default: throw new IllegalStateException("Loop type of " + activity.getLoopType() + " not handled");
    }
  }

  private static MinorStepType determineGatewayMinorType(BPDFlowObject obj) {
    // Casts the component to BPDGateway and switches on its gateway type.
    BPDGateway gateway = (BPDGateway) obj.getComponent();
    // Codes come in pairs: 1 and 2 both give xor, 3 and 4 both give or, and 5 gives and.
    switch (gateway.getGatewayType()) {
      case 1:  //SPLITTYPE_XOR
        return GATEWAY_TYPE_XOR;
      case 2:   //SPLITTYPE_EXCLUSIVE
        return GATEWAY_TYPE_XOR;
      case 3:  //SPLITTYPE_OR
        return GATEWAY_TYPE_OR;
      case 4:   //SPLITTYPE_INCLUSIVE
        return GATEWAY_TYPE_OR;
      case 5:  //SPLITTYPE_AND
        return GATEWAY_TYPE_AND;
      default: throw new IllegalStateException("Split type of " + gateway.getSplitType() + " not handled");
    }
  }

  private static MinorStepType determineEventMinorType(BPDFlowObject obj) {
    // Casts the component to BPDEvent, so the object must be an event.
    BPDEvent event = (BPDEvent) obj.getComponent();
    // Raw list; its elements are cast to BPDEventAction below.
    List actions = event.getEventActions();
    if (actions.isEmpty()) {
      return ACTIVITY_TYPE_NORMAL;
    }
    // Two or more actions give multi without looking at them; for example, a message plus a timer
    // action yields multi, not message.
    if (actions.size() > 1) {
      return EVENT_TYPE_MULTI;
    }
    BPDEventAction action = (BPDEventAction) actions.get(0);
    // A single action is mapped by its type: codes 0, 4 and 8 to 11 fall back to normal, and 100
    // gives trackingPoint.
    switch (action.getActionType()) {
      case 0:
        return ACTIVITY_TYPE_NORMAL;
      case 1:      //ACTION_TYPE_MESSAGE
        return EVENT_TYPE_MESSAGE;
      case 2:      //ACTION_TYPE_TIMER
        return EVENT_TYPE_TIMER;
      case 3:      //ACTION_TYPE_RULE
        return EVENT_TYPE_RULE;
      case 4:      //ACTION_TYPE_EMAIL
        return ACTIVITY_TYPE_NORMAL;
      case 5:      //ACTION_TYPE_EXCEPTION
        return EVENT_TYPE_EXCEPTION;
      case 6:      //ACTION_TYPE_CANCEL
        return EVENT_TYPE_CANCEL;
      case 7:      //ACTION_TYPE_COMPENSATION
        return EVENT_TYPE_COMPENSATION;
      case 8:      //ACTION_TYPE_PASS_THROUGH
        return ACTIVITY_TYPE_NORMAL;
      case 9:      //ACTION_TYPE_LINK
        return ACTIVITY_TYPE_NORMAL;
      case 10:     //ACTION_TYPE_MILESTONE
        return ACTIVITY_TYPE_NORMAL;
      case 11:     //ACTION_TYPE_TERMINATE
        return ACTIVITY_TYPE_NORMAL;
      case 100:    //ACTION_TYPE_TRACKING_POINT
        return EVENT_TYPE_TRACKINGPOINT;
      default: throw new IllegalStateException("Action type value of " + action.getActionType());
    }
  }

  /**
   * Accepts exactly the strings that toString produces and is case-sensitive; for example
   * "multiLoop" returns ACTIVITY_TYPE_MULTILOOP, while null or an unknown value throws
   * IllegalArgumentException.
   */
  public static MinorStepType fromString(String s) {
    if ("normal".equals(s)) {
      return ACTIVITY_TYPE_NORMAL;
    }
    if ("simpleLoop".equals(s)) {
      return ACTIVITY_TYPE_SIMPLELOOP;
    }
    if ("multiLoop".equals(s)) {
      return ACTIVITY_TYPE_MULTILOOP;
    }
    if ("subprocess".equals(s)) {
      return ACTIVITY_TYPE_SUBPROCESS;
    }
    if ("linkedprocess".equals(s)) {
      return ACTIVITY_TYPE_LINKEDROCESS;
    }
    if ("message".equals(s)) {
      return EVENT_TYPE_MESSAGE;
    }
    if ("timer".equals(s)) {
      return EVENT_TYPE_TIMER;
    }
    if ("exception".equals(s)) {
      return EVENT_TYPE_EXCEPTION;
    }
    if ("cancel".equals(s)) {
      return EVENT_TYPE_CANCEL;
    }
    if ("rule".equals(s)) {
      return EVENT_TYPE_RULE;
    }
    if ("compensation".equals(s)) {
      return EVENT_TYPE_COMPENSATION;
    }
    if ("multi".equals(s)) {
      return EVENT_TYPE_MULTI;
    }
    if ("trackingPoint".equals(s)) {
      return EVENT_TYPE_TRACKINGPOINT;
    }
    if ("xor".equals(s)) {
      return GATEWAY_TYPE_XOR;
    }
    if ("and".equals(s)) {
      return GATEWAY_TYPE_AND;
    }
    if ("or".equals(s)) {
      return GATEWAY_TYPE_OR;
    }
    if ("complex".equals(s)) {
      return GATEWAY_TYPE_COMPLEX;
    }
    throw new IllegalArgumentException("Unknown MinorStepType string: " + s);
  }


  public String toString() {
    return value;
  }

  /**
   * Two instances carrying the same string are equal and hash alike, whichever instance each one
   * is.
   */
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    MinorStepType that = (MinorStepType) o;

    if(!value.equals(that.value)) return false;

    return true;
  }

  public int hashCode() {
    return value.hashCode();
  }
}
