/*
 * Concrete sequence flow model. It makes the condition expression lazy, so any read creates one
 * with a fresh id, and it reports whether this flow is its source's default. Export and overlay
 * first handle plain properties through the parent, then walk the condition child with the export
 * or import visitor. Cloning copies the condition and re-parents it to the copy.
 */
package com.alvilin.bpd.component.connection.sequenceflow.model;

import com.alvilin.bpd.BPDConstants;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnExpression;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDExportVisitor;
import com.alvilin.bpd.model.impl.BPDExpressionImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDImportVisitor;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDSequenceFlowImpl extends BPDSequenceFlowImplAG implements BPDViewSequenceFlow, Serializable
{
    private static final Logger log = Logger.getLogger(BPDSequenceFlowImpl.class);

    static final String ELEMENT_NAME = "SequenceFlow";

    /**
     * Uses an identity comparison with the source's default sequence flow, so an equal but
     * distinct copy is not treated as the default; the flow and its source must be set.
     */
    public boolean isDefault()
    {
        return ((BPDFlowObjectImpl)getFlow().getSource()).getDefaultSequenceFlow() == this;
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getConnectionType()
    {
        return BPDConstants.CONNECTION_TYPE_SEQUENCE_FLOW;
    }

    /**
     * Overrides the plain getter in the parent, so the parent's visitCondition and
     * getPropertyValue always get a non-null expression and export always writes a condition.
     */
    public BpmnExpression getCondition()
    {        
        if (condition == null)
        {
            condition = new BPDExpressionImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        }
        return condition;
    }

    /**
     * Creates the condition first if it does not exist, then stores the expression text.
     */
    public void setCondition(String value) throws BpmnException
    {
        getCondition().setExpression(value);
    }

    protected BPDVisitorHost createForRestoreCondition(Element e) throws BpmnException
    {
        // The existing condition object is kept when its id matches the one in the element, so an
        // overlay updates it in place; any other id replaces it.
        BPDObjectIdImpl id = getOrCreateObjectId(e);
        if (condition == null || !condition.getBpmnId().equals(id))
        {
            condition = new BPDExpressionImpl(id, this);
        }

        return (BPDVisitorHost) getCondition();
    }

    public void export(Element element, ExportImportContext ctx) throws ExportImportException {
        super.export(element, ctx);
        BPDExportVisitor visitor = new BPDExportVisitor(element, ctx);
        try
        {
            visitChildren(visitor);
        }
        catch (BpmnException ex)
        {
            throw ExportImportException.asExportImportException(ex);
        }
    }

    public void overlay(Element element, ExportImportContext ctx) throws ExportImportException {
        super.overlay(element, ctx);
        BPDImportVisitor visitor = new BPDImportVisitor(element, ctx);
        try
        {
            visitChildren(element, visitor);
        }
        catch (BpmnException ex)
        {
            throw ExportImportException.asExportImportException(ex);
        }
    }

    /**
     * super.clone is shallow, so without the next two lines the copy would share the original's
     * condition object and its parent pointer.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDSequenceFlowImpl result = (BPDSequenceFlowImpl) super.clone();
        result.condition = (BpmnExpression) ((BPDBeanPropertiesImpl) result.getCondition()).clone();
        ((BPDExpressionImpl) result.getCondition()).setParent(result);
        return result;
    }
}
