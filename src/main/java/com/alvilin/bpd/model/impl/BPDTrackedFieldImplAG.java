/*
 * Provides generic property and XML plumbing for a tracked field that has a name, an integer type
 * and an expression. Name and type are exposed through the named property accessors and are
 * written or read as plain child elements; only the name has its own lazily built validator. The
 * expression is not written by propertiesToXML. Instead, visitChildren reaches it and hands it to
 * a visitor under the property name "expression". On restore, the subclass supplies the expression
 * object through createForRestoreExpression, and the visitor's parent element is moved to the
 * expression child and back around that call.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.validators.TrackedFieldPropertyValidator;
import com.alvilin.bpd.model.runtime.BPDExpression;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Part of the implementation for interface com.alvilin.bpd.model.runtime.BPDTrackedField.
 */
public abstract class BPDTrackedFieldImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
	protected String name = null;
	protected Integer type = null; 
	/**
	 * The expression is listed as a property but can only be read here; setPropertyValue has no
	 * case for it and passes "expression" to the superclass.
	 */
	protected BPDExpression expression=null;

    /**
     * The validator is transient and built on first request, so a deserialized or cloned object
     * creates a fresh one bound to itself.
     */
    protected transient TrackedFieldPropertyValidator nameValidator;
    /**
     * Constructor
     * @param id BPDObjectId
     */
	BPDTrackedFieldImplAG(BPDObjectIdImpl id)
	{
		super(id);
	}

    /**
     * Only "name" has a validator of its own; every other name, including "type", is delegated to
     * the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        Object o = null;
        if ("name".equals(propertyName))
        {
            if (nameValidator == null)
            {
                nameValidator = new TrackedFieldPropertyValidator();
                nameValidator.setModelObject(this);
                nameValidator.setPropertyName("name");
            }
            o = nameValidator;
        }

        if (o == null) o = super.getPropertyValidator(propertyName);
        return (TWPropertyValidator) o;
    }

    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("name");
        result.add("type");
        result.add("expression");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("name".equals(propertyName))
        {
            return (getName());
        }
        if ("type".equals(propertyName))
        {
            return (getType());
        }
        if ("expression".equals(propertyName))
        {
            return (getExpression());
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("name".equals(propertyName))
        {
            setName((String) propertyValue);
            return true;
        }
        if ("type".equals(propertyName))
        {
            // The value must be an Integer or null, and any other type throws ClassCastException.
            // Unlike the size setters, a null is accepted and clears the type.
            setType((Integer)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }


	public String getName() {
        return name;
    }
    public void setName(String name) {
		// The old value is captured before the assignment so listeners receive both values.
		String oldValue=getName();
        this.name=name;
		firePropertyChange("name", oldValue, name);
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
		Integer oldValue=getType();
        this.type=type;
		firePropertyChange("type", oldValue, type);
    }
    public BPDExpression getExpression() {
        return expression;
    }
    /**
     * Serializes our properties into XML
     */
     public void propertiesToXML(Element element)
     {
         super.propertiesToXML(element);

         nameToXML(element);
         typeToXML(element);
     }

     /**
     * intended for subclasses to override
     */
     protected void nameToXML(Element parent)
     {
         String value = getName();
         // A null name or type produces no child element, and on reading a missing child leaves
         // the field as it was, so null round-trips as absent.
         if (value != null)
         {
             Element element = new Element("name");
             XMLHelper.toXML(element, value);
             parent.addContent(element);
         }
     }

     /**
     * intended for subclasses to override
     */
     protected void typeToXML(Element parent)
     {
         Integer value = getType();
         if (value != null)
         {
             Element element = new Element("type");
             XMLHelper.toXML(element, value);
             parent.addContent(element);
         }
     }


     /**
     * Restores our properties from XML
     */
     public void propertiesFromXML(Element element) throws BpmnException
     {
         super.propertiesFromXML(element);

         nameFromXML(element);
         typeFromXML(element);
     }

     /**
     * subclasses can override this method individually
     */
     protected void nameFromXML(Element element) throws BpmnException
     {
         Element child = element.getChild("name");
         if (child != null)
         {
             // The value is assigned straight to the field, bypassing setName, so restoring fires
             // no property-change event.
             name = XMLHelper.stringFromXML(child);
         }
     }

     /**
     * subclasses can override this method individually
     */
     protected void typeFromXML(Element element) throws BpmnException
     {
         Element child = element.getChild("type");
         if (child != null)
         {
             type = XMLHelper.integerFromXML(child);
         }
     }

     /**
     * Visits this object's children
     */
     public void visitChildren(BPDVisitor visitor) throws BpmnException
     {
         super.visitChildren(visitor);
         // The expression is visited after the superclass's children, and nothing is visited while
         // it is still null.
         visitExpression(visitor);
     }

     /**
     * Visits this object's children
     */
     public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
     {
         super.visitChildren(element, visitor);
         visitExpression(element, visitor);
     }

     protected void visitExpression(BPDVisitor visitor) throws BpmnException
     {
         BPDExpression value = getExpression();
         if (value != null)
         {
             ((BPDVisitorHost)value).accept("expression", visitor);
         }
     }

     /**
      * Must return the host that the restored expression data is applied to, creating or reusing
      * the expression as the subclass decides.
      */
     protected abstract BPDVisitorHost createForRestoreExpression(Element element) throws BpmnException;

     protected void visitExpression(Element element, BPDVisitor visitor) throws BpmnException
     {
         Element child = element.getChild("expression");
         if (child != null)
         {
             // The parent element is pointed at the expression child so the nested restore reads
             // from it. It is then reset to this element so that later siblings resolve against
             // the right node.
             visitor.setParentElement(child);
             createForRestoreExpression(child).accept(child, visitor);
             visitor.setParentElement(element);
         }
     }

    /**
     * Clones this object.
     * Note: children must be cloned elsewhere
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDTrackedFieldImplAG clone = (BPDTrackedFieldImplAG)super.clone();
        // Clears the cached validator, which is bound to the original object, so the clone builds
        // its own on first request.
        clone.nameValidator = null;
        return clone;
    }

	/**
	 * Contributes no dependencies, and updateExternalDependencies reports that no references were
	 * updated.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		return false;
	}

}
