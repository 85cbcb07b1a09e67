package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

/**
 * Interface for an injection activity in a business process
 * diagram.
 */
public interface BPDInjectionActivity  {

}
