package com.alvilin.bpd.component.connection.sequenceflow.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAO;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.connection.sequenceflow.model.BPDSequenceFlowImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDRestoreVisitor;
import com.alvilin.bpd.model.impl.BPDSaveVisitor;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Stores the properties of a BPDSequenceFlowImpl
 */
public class SequenceFlowDAO extends BPDConnectionDAO {
    private static final Logger log = Logger.getLogger( SequenceFlowDAO.class );

    /**
     * Save properties of this flow
     * @param model Flow to be saved
     * @param context BPDDAOContext with DAO properties
     */
    public void save( BPDConnectionModel model, BPDDAOContext context ) throws BPDComponentException {
        // Only BPDSequenceFlowImpl models can be given here; any other model type throws
        // ClassCastException.
        BPDSequenceFlowImpl flow = (BPDSequenceFlowImpl)model;
        Element parent = context.getParentElement();
        // The element is attached before it is filled, so the visitor writes children into a node
        // already in the tree.
        Element controlElement = flow.createElement( flow.getElementName() );
        parent.addContent(controlElement);
        // Properties are written first and children after, and restore reads them in the same
        // order.
        flow.propertiesToXML( controlElement );

        BPDSaveVisitor visitor = new BPDSaveVisitor(controlElement);
        try {
            flow.visitChildren(visitor);
        } catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
    }

    /**
     * Restore properties of this flow
     * @param model Flow to be restored
     * @param context BPDDAOContext with DAO properties
     */
    public void restore( BPDConnectionModel model, BPDDAOContext context ) throws BPDComponentException {
        BPDSequenceFlowImpl flow = (BPDSequenceFlowImpl)model;
        if( log.isDebugEnabled() ) {
            log.debug("restore(...) name " + flow.getFlow().getName());
        }
        Element parent = context.getParentElement();
        // Takes the first child with this flow's element name; if there is none, null is passed on
        // to propertiesFromXML.
        Element controlElement = parent.getChild(flow.getElementName());
        try {
            flow.propertiesFromXML( controlElement );
        } catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
        BPDRestoreVisitor visitor = new BPDRestoreVisitor(controlElement);
        try {
            // Children are restored only after the flow's own properties have been read.
            flow.visitChildren(controlElement, visitor);
        } catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
    }

    /**
     * Remove properties of this flow; nothing to do
     * @param model BPDConnection to be removed
     * @param context BPDDAOContext with DAO properties
     */
    public void remove( BPDConnectionModel model, BPDDAOContext context ) throws BPDComponentException {
    }

}
