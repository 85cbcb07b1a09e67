/*
 * Event action contract that exposes its implementation and adds two action-type codes, 100 and
 * 110, which BPDEventActionImpl's type switch handles.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

public interface BPDEventAction extends BpmnEventAction
{
  public BPDEventImplementation getImplementation();

  static final int TRACKING_EVENT_ACTION_TYPE = 100;

  static final int INFOPATH_FORM_EVENT_ACTION_TYPE = 110;
}
