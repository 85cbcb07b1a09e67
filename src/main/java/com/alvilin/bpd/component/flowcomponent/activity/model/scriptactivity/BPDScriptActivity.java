package com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity;

/**
 * BPDScriptActivity interface file
 */
public interface BPDScriptActivity {
    /**
     * Gets the script attribute of the BPDScriptActivity
     *
     * @return the script
     */
    String getScript();
}
