/*
 * Holds one text expression as a bean property named "expression" on top of the id-bearing
 * property base class, exposing it through the generic property name, value and validator lookups
 * and saving it as an optional child element. Each property method handles the "expression" name
 * itself and passes every other name to the superclass, so subclasses can chain the same way.
 * Changing the text through setExpression fires a change event, while restoring from XML writes
 * the field directly.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * An expression wraps an expression string ({@link String}).
 * 
 */
public abstract class BPDExpressionImplAG
    extends BPDBeanPropertiesWithIdImpl
    implements Cloneable, Serializable
{
    protected String expression = null;

    /**
     * Created on the first validator lookup and bound to this object; because it is transient, it
     * is rebuilt on demand after deserialization.
     */
    protected transient StringPropertyValidator expressionValidator;

    /**
     * Constructor for internal use only.
     * 
     * @param id ID of expression
     */
    BPDExpressionImplAG(BPDObjectIdImpl id)
    {
        super(id);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;
        // Only this name is served here; for any other name the validator stays null and the
        // superclass decides.
        if ("expression".equals(propertyName)) {
            if (expressionValidator == null) {
                expressionValidator = new StringPropertyValidator();
                expressionValidator.setModelObject(this);
                expressionValidator.setPropertyName("expression");
            }
            validator = expressionValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        // Adds to the collection built by the superclass, so the result lists the inherited names
        // followed by "expression".
        Collection<String> result = super.getPropertyNames();
        result.add("expression");
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("expression".equals(propertyName)) {
            return getExpression();
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("expression".equals(propertyName)) {
            // A non-String value fails the cast with ClassCastException, and null is accepted and
            // clears the expression; true reports that the name was handled.
            setExpression((String)propertyValue);
            return true;
        } else {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    /**
     * @return a text representation of an expression
     */
    public String getExpression()
    {
        return expression;
    }

    /**
     * Sets the text representation of an expression.
     * 
     * @param expression
     */
    public void setExpression(String expression)
    {
        String oldValue = getExpression();
        this.expression = expression;
        // The old value is read before the assignment, so listeners see the change, for example
        // from "a > 1" to "a > 2".
        firePropertyChange("expression", oldValue, expression);
    }

    // Save and restore methods
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);
        expressionToXML(element);
    }

    protected void expressionToXML(Element parennt)
    {
        String value = getExpression();
        // A null expression writes no element, and expressionFromXML reads a missing element as
        // "leave unchanged".
        if (value != null) {
            Element element = new Element("expression");
            XMLHelper.toXML(element, value);
            parennt.addContent(element);
        }
    }

    public void propertiesFromXML(Element element)
        throws BpmnException
    {
        super.propertiesFromXML(element);
        expressionFromXML(element);
    }

    protected void expressionFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("expression");
        if (child != null) {
            // The field is assigned directly, so no change event fires during restore; when the
            // child is missing, the field keeps its current value.
            expression = XMLHelper.stringFromXML(child);
        }
    }

    // -----------------------------------------------------------------------------
    // Visitor
    // -----------------------------------------------------------------------------
    public void visitChildren(BPDVisitor visitor)
        throws BpmnException
    {
        // An expression has no child objects, so both visitor variants only delegate to the
        // superclass.
        super.visitChildren(visitor);
    }

    // -----------------------------------------------------------------------------
    // Visitor
    // -----------------------------------------------------------------------------
    public void visitChildren(Element element, BPDVisitor visitor)
        throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * @return clonned object
     * @throws CloneNotSupportedException
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        BPDExpressionImplAG clone = (BPDExpressionImplAG)super.clone();
        // The clone drops the validator so that it builds its own, bound to the clone rather than
        // to this object.
        clone.expressionValidator = null;
        return clone;
    }

    /**
     * Records no dependencies, and the next method reports no updates, because the expression text
     * is not scanned for references.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

}
