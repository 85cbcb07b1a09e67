/*
 * Generated property layer for sequence flows. It stores the condition expression and the line
 * type and exposes them through the generic property name, value and validator API. It writes the
 * line type to and reads it from XML beside the inherited properties. It also visits the condition
 * as a child, either from the object for export or from an element for import, with subclasses
 * supplying the object to restore into.
 */
package com.alvilin.bpd.component.connection.sequenceflow.model;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModelImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnExpression;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDSequenceFlowImplAG extends BPDConnectionModelImpl implements Cloneable, Serializable
{

    /**
     * Stays null until a subclass or an import creates it.
     */
    protected BpmnExpression condition = null;

    /**
     * Defaults to the happy path value 0; 1 marks an exception path.
     */
    protected int lineType = BpmnSequenceFlow.LINE_TYPE_HAPPY_PATH;

    /**
     * Built lazily, bound to this object, excluded from serialization, and cleared on clone.
     */
    protected transient IntegerPropertyValidator lineTypeValidator;

    /**
     * For the line type, a validator is created on first request and reused afterwards; every
     * other name falls through to the parent.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator retval = null;
        if (BPDViewSequenceFlow.PROPERTY_LINETYPE.equals(propertyName))
        {
            if (lineTypeValidator == null)
            {
                lineTypeValidator = new IntegerPropertyValidator();
                lineTypeValidator.setModelObject(this);
                lineTypeValidator.setPropertyName(BPDViewSequenceFlow.PROPERTY_LINETYPE);
            }
            retval = lineTypeValidator;
        }

        if (retval == null)
        {
            retval = super.getPropertyValidator(propertyName);
        }

        return retval;
    }

    /**
     * Adds to the collection returned by the parent, so that collection must be mutable.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(BPDViewSequenceFlow.PROPERTY_CONDITION);
        result.add(BPDViewSequenceFlow.PROPERTY_LINETYPE);
        return result;
    }

    public Object getPropertyValue(String name)
    {
        if (BPDViewSequenceFlow.PROPERTY_CONDITION.equals(name))
            return getCondition();
        if (BPDViewSequenceFlow.PROPERTY_LINETYPE.equals(name))
            return getLineType();
        return super.getPropertyValue(name);
    }

    /**
     * Only the line type can be set here, and its value must be an Integer: unboxing a null throws
     * NullPointerException. The condition is not settable this way and falls through to the
     * parent.
     */
    public boolean setPropertyValue(String name, Object value)
    {
        if (BPDViewSequenceFlow.PROPERTY_LINETYPE.equals(name))
        {
            setLineType(((Integer)value).intValue());
            return true;
        }
        else
        {
            return super.setPropertyValue(name, value);
        }
    }

    public BpmnExpression getCondition()
    {
        return condition;
    }

    public int getLineType()
    {
        return lineType;
    }

    /**
     * The change event carries both old and new values, so a listener can tell 0 becoming 1 apart
     * from a repeated set.
     */
    public void setLineType(int value)
    {
        int oldValue = getLineType();
        lineType = value;
        this.firePropertyChange(BPDViewSequenceFlow.PROPERTY_LINETYPE, oldValue, value);
    }

    public void internalFindDependencies(ID id, String parentPropertyName, List<PODependency> dependencies) {
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> oldToNew) {
        return false;
    }

    public void propertiesToXML(Element output)
    {
        super.propertiesToXML(output);
        lineTypeToXML(output);
    }

    /**
     * The value -1 is skipped and never written; 0 and 1 are always written.
     */
    protected void lineTypeToXML(Element parent)
    {
        int value = getLineType();
        if (value != -1)
        {
            Element node = new Element(BPDViewSequenceFlow.PROPERTY_LINETYPE);
            XMLHelper.toXML(node, value);
            parent.addContent(node);
        }
    }

    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);
        lineTypeFromXML(element);
    }

    /**
     * A missing element leaves the current value untouched, so an overlay without a lineType keeps
     * 0 or whatever was set before.
     */
    protected void lineTypeFromXML(Element parent) throws BpmnException
    {
        Element child = parent.getChild(BPDViewSequenceFlow.PROPERTY_LINETYPE);
        if (child != null)
        {
            lineType = XMLHelper.intFromXML(child);
        }
    }

    /**
     * Inherited children are visited before the condition, the same order the element-based import
     * uses.
     */
    public void visitChildren(BPDVisitor v) throws BpmnException
    {
        super.visitChildren(v);
        visitCondition(v);
    }

    public void visitChildren(Element element, BPDVisitor v) throws BpmnException
    {
        super.visitChildren(element, v);
        visitCondition(element, v);
    }

    /**
     * Calls getCondition instead of reading the field, so a subclass override such as lazy
     * creation decides whether there is anything to visit.
     */
    protected void visitCondition(BPDVisitor v) throws BpmnException
    {
        BpmnExpression condition = getCondition();
        if (condition != null)
        {
            ((BPDVisitorHost) condition).accept(BPDViewSequenceFlow.PROPERTY_CONDITION, v);
        }
    }

    protected abstract BPDVisitorHost createForRestoreCondition(Element e) throws BpmnException;

    /**
     * During the condition visit, the visitor's parent element points at the condition child and
     * is reset to this element afterwards; if accept throws, the reset is skipped.
     */
    protected void visitCondition(Element element, BPDVisitor v) throws BpmnException
    {
        Element child = element.getChild(BPDViewSequenceFlow.PROPERTY_CONDITION);
        if (child != null)
        {
            v.setParentElement(child);
            BPDVisitorHost host = createForRestoreCondition(child);
            host.accept(child, v);
            v.setParentElement(element);
        }
    }

    /**
     * The copied validator would still be bound to the original object, so it is dropped and
     * rebuilt on demand.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDSequenceFlowImplAG result = (BPDSequenceFlowImplAG) super.clone();
        result.lineTypeValidator = null;
        return result;
    }
}
