package com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

/**
 * Implementation of a script activity.
 */
public class BPDScriptActivityImpl
        extends BPDScriptActivityImplAG
        implements BPDScriptActivity, Serializable {
    /**
     * Public element name for script activities, returned by getElementName.
     */
    public static final String ELEMENT_NAME = "ScriptActivity";

    /**
     * Construct a script activity implementation.
     * @param id The ID for the new object.
     * @param activityObject The activity object this will bind to.
     */
    public BPDScriptActivityImpl(BPDObjectIdImpl id, BPDActivityImpl activityObject) {
        super(id, activityObject);
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        // The diagram comes from the owning activity, not from this object.
        return getActivity().getDiagram();
    }

    public Integer getType() {
        // Script activities give no type code; callers must accept null.
        return null;
    }
}
