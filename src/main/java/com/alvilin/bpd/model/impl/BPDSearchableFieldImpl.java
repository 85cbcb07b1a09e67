package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDExpression;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A searchable field owned by a pool; its diagram is the pool's diagram.
 */
public class BPDSearchableFieldImpl extends BPDSearchableFieldImplAG implements BPDTrackedField, Serializable {

    private static final String ELEMENT_NAME = "SearchableField";
    
    private BPDPoolImpl pool;
    
    public BPDSearchableFieldImpl(BPDObjectIdImpl bpmnId, BPDPoolImpl pool) {
        super(bpmnId);
        this.pool = pool;
    }
    
    public String getElementName() {
        return ELEMENT_NAME;
    }
    
    public BPDSearchableFieldImpl getThis() { return this; }
    
    public BpmnBusinessProcessDiagram getDiagram() {
        return pool.getDiagram();
    }
    
    /**
     * Created on first access with a fresh id, so this never returns null.
     */
    public BPDExpression getValueExpression() {
        if (expression == null) {
            expression = new BPDExpressionImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        }
        return expression;
    }

    /** Provides the BPDExpression to restore from xml. */
    protected BPDVisitorHost createForRestoreExpression (Element child) throws BpmnException {
        // With no expression yet, one is made with the xml id. An
        // existing expression is replaced only when the ids differ.
        {
            BPDObjectIdImpl id = getOrCreateObjectId(child);
            
            /* Only create the new expression if different than the existing one. */
            if (expression == null || ! expression.getBpmnId().equals(id)) {
                expression = new BPDExpressionImpl(id, this);
            }
        }
        return (BPDVisitorHost)getValueExpression();
    }

    /**
     * Needs a pool; with none it throws NullPointerException.
     */
    public void remove() throws BpmnException {
        pool.remove(this);
    }

    void internalSetPool(BPDPoolImpl newPool) { pool = newPool; }
    public BPDPoolImpl getPool() { return pool; }

}
