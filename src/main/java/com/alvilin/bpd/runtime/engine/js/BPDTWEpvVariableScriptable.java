/*
 * Wraps one EPV variable for scripts; BPDTWEpvScriptable.get builds a new one per read, with its
 * assign date.
 */
package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.core.script.js.AbstractTWEpvVariableScriptable;

public class BPDTWEpvVariableScriptable extends AbstractTWEpvVariableScriptable {

    private static final long serialVersionUID = 8494593314616101913L;

    public String getClassName() {
        return "BPDTWEpvVariable";
    }

}
