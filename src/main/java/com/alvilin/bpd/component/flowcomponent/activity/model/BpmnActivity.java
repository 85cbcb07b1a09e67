package com.alvilin.bpd.component.flowcomponent.activity.model;

/**
 * Interface which must be implemented by all BPMN activities.
 */
public interface BpmnActivity
{

}
