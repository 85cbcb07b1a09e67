package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDExpression;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A tracked field that belongs to a pool. The pool reference supplies the diagram and carries out
 * removal, so it must be set before either is used.
 */
public class BPDTrackedFieldImpl extends BPDTrackedFieldImplAG  implements BPDTrackedField, Serializable
{
    private static final String ELEMENT_NAME = "TrackedField";
    private BPDPoolImpl pool;

	public BPDTrackedFieldImpl(BPDObjectIdImpl id, BPDPoolImpl pool) {
		super(id);
        this.pool = pool;
	}

	/**
	 * Returns the XML element name to be used when serializing this object to XML.
	 */
	public String getElementName()
	{
		return ELEMENT_NAME;
	}

	/**
	 * Returns this, cast to the child class.
	 */
	public BPDTrackedFieldImpl getThis()
	{
		return this;
	}


    public BpmnBusinessProcessDiagram getDiagram()
    {
        return pool.getDiagram();
    }

    public BPDExpression getValueExpression()
    {
        if (expression == null)
        {
            // Creates the expression lazily with a fresh id, so after the first call this never
            // returns null.
            this.expression = new BPDExpressionImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(),this);
        }
        return expression;
    }

    /**
     * Returns the expression, creating it with the given id (or a new one if the id is empty).
     */
    public BPDExpression getValueExpression(String id)
    {
        // An expression that already exists is returned unchanged, whatever the id argument says.
        if (expression != null) return expression;
        BPDObjectIdImpl idObj = null;
        // A null or empty id means the factory assigns the next id.
        if (id == null || "".equals(id))
            idObj = BPDBusinessProcessDiagramFactory.getInstance().getNextId();
        else
            idObj = new BPDObjectIdImpl(id);
        
        this.expression = new BPDExpressionImpl(idObj, this);
        return expression;
    }

    protected BPDVisitorHost createForRestoreExpression(Element element)throws BpmnException
    {
        // When an expression already exists, for example on a second restore, it is replaced if
        // its id differs from the one in the element, so the restored object keeps the serialized
        // id.
        if (expression != null) // restoring
        {
            // have to replace id since there is already one assigned
            BPDObjectIdImpl id = getOrCreateObjectId(element);
            if (!expression.getBpmnId().equals(id))
            {
                expression = new BPDExpressionImpl(id, this);
            }
        }
        return (BPDVisitorHost) getValueExpression(element.getAttributeValue("id"));
    }
    
    public void remove() throws BpmnException
    {
        // Removal is left to the owning pool, which must take this field off its tracked-field
        // list.
        pool.remove(this);
    }


    void internalSetPool(BPDPoolImpl pool)
    {
        this.pool = pool;
    }
    
    public BPDPoolImpl getPool()
    {
        return pool;
    }
}
