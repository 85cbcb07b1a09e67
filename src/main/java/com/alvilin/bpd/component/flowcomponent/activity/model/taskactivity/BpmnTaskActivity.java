package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

/**
 * Marker interface for task activities in the BPMN model.
 */
public interface BpmnTaskActivity {

}
