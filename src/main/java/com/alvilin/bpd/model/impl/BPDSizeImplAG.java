/*
 * Provides generic bean-property plumbing for a width and height pair: named access through
 * getPropertyValue and setPropertyValue, lazily built positive-integer validators, and XML reading
 * and writing of the two values. Each step calls the superclass first, so inherited properties are
 * handled before these two. The value -1 marks a dimension as unset: it is the field default and
 * is never written to XML. Setters fire a property-change event carrying the old and new value,
 * while the XML readers assign the fields directly and fire nothing.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.PositiveIntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDSizeImplAG extends BPDBeanPropertiesImpl implements Cloneable, Serializable
{
	/**
	 * -1 is the unset marker checked by widthToXML and heightToXML, so a subclass that starts at 0
	 * always has both values serialized.
	 */
	protected int width = -1;
	protected int height = -1;
    /**
     * These are transient, so after deserialization or cloning they are null and
     * getPropertyValidator rebuilds them on demand.
     */
    protected transient PositiveIntegerPropertyValidator widthValidator;
    protected transient PositiveIntegerPropertyValidator heightValidator;


    /**
     * Returns one cached validator per dimension, bound to this object and its property name; any
     * other name is delegated to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        Object o = null;
        if ("width".equals(propertyName))
        {
            if (widthValidator == null)
            {
                widthValidator = new PositiveIntegerPropertyValidator();
                widthValidator.setModelObject(this);
                widthValidator.setPropertyName("width");
            }
            o = widthValidator;
        }
        else if ("height".equals(propertyName))
        {
            if (heightValidator == null)
            {
                heightValidator = new PositiveIntegerPropertyValidator();
                heightValidator.setModelObject(this);
                heightValidator.setPropertyName("height");
            }
            o = heightValidator;
        }

        if (o == null) o = super.getPropertyValidator(propertyName);
        return (TWPropertyValidator) o;
    }

    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("width");
        result.add("height");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("width".equals(propertyName))
        {
            return (getWidth());
        }
        if ("height".equals(propertyName))
        {
            return (getHeight());
        }

        return super.getPropertyValue(propertyName);
    }

    /**
     * The value must be an Integer, since it is cast and unboxed: a null throws
     * NullPointerException and any other type throws ClassCastException. Returns true once a
     * dimension is handled; other names go to the superclass.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("width".equals(propertyName))
        {
            setWidth((Integer) propertyValue);
            return true;
        }
        if ("height".equals(propertyName))
        {
            setHeight((Integer) propertyValue);
            return true;
        }

        return super.setPropertyValue(propertyName, propertyValue);
    }

    public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		// The old value is read before the assignment so listeners receive both; for example,
		// changing 100 to 120 fires "width" with 100 and 120.
		int oldValue=getWidth();
		this.width=width;
		firePropertyChange("width", oldValue, width);
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		int oldValue=getHeight();
		this.height=height;
		firePropertyChange("height", oldValue, height);
	}
    /**
    * Serializes our properties into XML
    */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        widthToXML(element);
        heightToXML(element);
    }

    /**
    * intended for subclasses to override
    */
    protected void widthToXML(Element parent)
    {
        int value = getWidth();
        // A size of 0 is still written and only the -1 marker is skipped; on reading, a missing
        // element leaves the field at whatever it already held.
        if (value != -1)
        {
            Element element = new Element("width");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
    * intended for subclasses to override
    */
    protected void heightToXML(Element parent)
    {
        int value = getHeight();
        if (value != -1)
        {
            Element element = new Element("height");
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

        widthFromXML(element);
        heightFromXML(element);
    }

    /**
    * subclasses can override this method individually
    */
    protected void widthFromXML(Element element) throws BpmnException
    {
        // A missing child leaves width unchanged. The value is assigned to the field directly,
        // bypassing setWidth, so no change event fires during a restore.
        Element child = element.getChild("width");
        if (child != null)
        {
            width = XMLHelper.intFromXML(child);
        }
    }

    /**
    * subclasses can override this method individually
    */
    protected void heightFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("height");
        if (child != null)
        {
            height = XMLHelper.intFromXML(child);
        }
    }

    /**
    * Visits this object's children
    */
    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    /**
    * Visits this object's children
    */
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * Clones this object.
     * Note: children must be cloned elsewhere
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow clone; both int fields are copied, while the transient validators, which point at
        // the original object, are cleared so the clone builds its own.
        BPDSizeImplAG clone = (BPDSizeImplAG)super.clone();
        clone.widthValidator = null;
        clone.heightValidator = null;
        return clone;
    }

	/**
	 * Reports no dependencies, and returns false because no references were changed.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		return false;
	}
}
