package com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity;

/**
 * BPDViewScriptActivity interface file
 *
 */
public interface BPDViewScriptActivity {
}
