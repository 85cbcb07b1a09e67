package com.alvilin.bpd.component.flowcomponent.activity.model.injectionactivity;

/**
 * Marker interface for a process injection activity.
 */
public interface BPDInjectionActivity {
}
