/*
 * A FlowObjectExecutionTreeNode whose event hooks do nothing: attachEvents and detachEvents have
 * empty bodies, and executeAttachedEvents returns true without reading the context.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class AttachedFlowObjectExecutionTreeNode extends FlowObjectExecutionTreeNode implements Serializable {
    private static final Logger log = Logger.getLogger(AttachedFlowObjectExecutionTreeNode.class);
    /**
     * Kept fixed so that serialized nodes can still be read while the class stays compatible.
     */
    private static final long serialVersionUID = -3067586926118750838L;

    /**
     * Construction goes straight to the superclass and adds nothing here.
     */
    public AttachedFlowObjectExecutionTreeNode(BPDExecutionTreeNode parent, BpmnObjectId flowObjectId, BPDToken token) throws AlraNoException {
        super(parent, flowObjectId, token);
    }

    protected void attachEvents(BPDFlowObject flowObject) throws AlraNoException {
        // Do nothing
    }

    /**
     * The result is true no matter what the context holds.
     */
    protected boolean executeAttachedEvents(final BPDExecutionContext execContext) throws AlraNoException {
    	return true;
    }

    protected void detachEvents() throws AlraNoException {
    }
}
