/*
 * A connection point on a flow object, to which a flow attaches as source or target. It keeps its
 * owning flow object and hands sequence, moving and removal to it; setting its flow to null also
 * takes the port off its owner. In XML the flow is written as a ref id. On reading, the port looks
 * that flow up in the owner's diagram and attaches itself as target when input, otherwise as
 * source.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.view.BPDViewPort;

import java.io.Serializable;

import org.jdom.Element;

public class BPDPortImpl extends BPDPortImplAG implements BPDViewPort, Serializable {

    final static String ELEMENT_NAME = "port";
    
    /**
     * Owning flow object. Sequence, moving, setFlow(null) and flowFromXML all dereference it
     * without a check.
     */
    private BPDFlowObjectImpl object = null;
    
    /**
     * This constructor leaves input at false, making the port an output.
     */
    public BPDPortImpl(BPDObjectIdImpl oid, BPDFlowObjectImpl fobObject) {
    	super(oid);
    	object = fobObject;
        positionId = "topLeft";
    }

    public BPDPortImpl(BPDObjectIdImpl oid, boolean input, BPDFlowObjectImpl fobObject) {
        super(oid);
        this.input = input;
        object = fobObject;
        positionId = "topLeft";
    }
    
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public boolean isOutput() { return !isInput(); }

    public BPDFlowObject getObject() { return object; }
    
    /**
     * A null flow also removes this port from its owning object.
     */
    void setFlow(BPDFlowImpl bpdFlowImpl) throws BpmnException {
    	flow = bpdFlowImpl;
    	if (bpdFlowImpl == null) {
    		object.remove(this);
    	}
    }
    
    public void remove() throws BpmnException {
        if (object != null) {
    	    object.remove(this);
        }
    }

    /**
     * These delegate to the owner, which keeps the port order and reports changes back through
     * reportSequenceChange.
     */
    public int getSequence() { return object.getSequence(this); }
    public void moveDown() throws BpmnException { object.moveDown(this); }
    public void moveUp() throws BpmnException { object.moveUp(this); }
    
    void reportSequenceChange(int oldSequence, int newSequence) throws BpmnException {
    	firePropertyChange("sequence", oldSequence, newSequence);
    }
    
    protected void flowToXML(Element parent) {
    	
    	BPDFlow flow = getFlow();
        if (flow != null) {
            Element element = new Element("flow");
            // The ref is the flow's object id, which flowFromXML resolves through the diagram.
            element.setAttribute("ref",flow.getBpmnId().getObjectId());
            parent.addContent(element);
        }
    	
        
    }
    
    @Override
    protected void flowFromXML (Element element) throws BpmnException {
        
    	Element sequenceFlowElement = element.getChild("flow");
        if (sequenceFlowElement != null) {
            String refId = sequenceFlowElement.getAttributeValue("ref");
            
            BPDBusinessProcessDiagramImpl diagram = object.getDiagramImpl();
            
            // The flow must already be registered in the diagram, or the lookup returns null.
            BPDFlowImpl flow = (BPDFlowImpl)diagram.getFlow(new BPDObjectIdImpl(refId));
            if (flow == null) {
                // The error carries a key and the xml path of the unresolved flow element.
                throw new BpmnException("MATCHING_FLOW_NOT_FOUND", XMLHelper.pathToRoot(sequenceFlowElement));
            }
            
            // input is already restored here, because propertiesFromXML runs inputFromXML before
            // flowFromXML.
            if (input) {
                flow.setTarget(this);
                
            } else {
            
                flow.setSource(this);
            }
        }
        
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        if(this.getObject() != null) {
            // Returns null when the port has no owner instead of throwing.
            return ((BPDFlowObjectImpl)this.getObject()).getDiagram();
        } else {
            return null;
        }
    }
    

    public String toString() { return "BPDPortImpl(BpmnObjectId = " + getBpmnId() + ")"; }

}
