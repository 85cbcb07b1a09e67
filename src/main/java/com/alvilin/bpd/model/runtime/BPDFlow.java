package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlow;

/**
 * A flow joins two ports; source and target setters may reject a port with BpmnException.
 */
public interface BPDFlow extends BpmnFlow, BPDObject
{
    /**
     * Sets the source port of the flow.
     */
    public void setSource(BPDPort sourcePort) throws BpmnException;

    /**
     * Returns the source port of the flow.
     */
    public BPDPort getSourcePort();

    /**
     * Sets the target port of the flow.
     */
    public void setTarget(BPDPort targetPort) throws BpmnException;

    /**
     * Returns the target port of the flow.
     */
    public BPDPort getTargetPort();

    /**
     * Gets the connection model for this flow.  The connection model describes how
     * to draw the link on the diagram between the source and target.
     */
    public BPDConnectionModel getConnectionModel();

    /**
     * Replaces the drawing geometry only; the source and target ports are set separately.
     */
    public void setConnectionModel(BPDConnectionModel connectionModel) throws BpmnException;

    /**
     * Gets the diagram for the flow.
     */
    public BpmnBusinessProcessDiagram getDiagram();

    /**
     * Returns the tracking id of the flow.
     */
    public String getTrackingId();

	/**
	 * Widens Object.clone to public so copies can be made through the interface.
	 */
	public Object clone() throws CloneNotSupportedException;
}
