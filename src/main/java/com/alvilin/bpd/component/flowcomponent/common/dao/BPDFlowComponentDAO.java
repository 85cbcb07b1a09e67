/*
 * Base for the per-component persistence objects. Subclasses implement save, restore and remove of
 * a flow component model against a DAO context, and they can ask whether the model's diagram
 * should be handled as new.
 */
package com.alvilin.bpd.component.flowcomponent.common.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.persistence.BPDTransferDataHelper;

public abstract class BPDFlowComponentDAO {

	public abstract void save(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException;
	public abstract void restore(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException;
	public abstract void remove(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException;
	
    /**
     * Returns true when the model has no diagram, and otherwise returns isNew() of the diagram's
     * transfer-data object. The diagram must be a BPDBusinessProcessDiagramImpl or the cast fails.
     */
    protected boolean treatAsNewDiagram(BPDFlowComponentModel model) {
        boolean treatAsNew = true;
        BPDBusinessProcessDiagramImpl bpdBusinessProcessDiagram = (BPDBusinessProcessDiagramImpl)model.getDiagram();
        if (bpdBusinessProcessDiagram != null) {
        	BPDTransferDataHelper diagramPo = bpdBusinessProcessDiagram.getBusinessProcessDiagramPo();
             treatAsNew =  diagramPo.isNew();
        }
        return treatAsNew;
    }
}
