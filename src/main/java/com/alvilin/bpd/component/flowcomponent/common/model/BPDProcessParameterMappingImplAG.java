package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 
 * All supported properties of a configuration parameter mapping in a BPD component.
 * 
 */
public abstract class BPDProcessParameterMappingImplAG extends BPDParameterMappingImpl<POType.BpdParameter> implements Cloneable, Serializable
{
    /**
     * The ID of the parameter in runtime that corresponds to this parameter mapping
     */
    protected ID<POType.BpdParameter> parameterId = null;
    
    BPDProcessParameterMappingImplAG(BPDObjectIdImpl id)
    {
        super(id);
    }

    /**
     * Gets the validator for the specified property.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // No validators are defined at this level, so every request goes to the superclass.
        TWPropertyValidator validator = null;


        if (validator == null)
        {
            validator = super.getPropertyValidator(propertyName);
        }

        return validator;
    }

    /**
     * Returns the names of all properties that this class supports, including inherited properties.
     */
    @Override
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();

        // parameterId is added after all inherited names.
        result.add("parameterId");

        return result;
    }

    /**
     * Gets the value of a specific property.
     */
    @Override
    public Object getPropertyValue(String propertyName)
    {
        if ("parameterId".equals(propertyName))
        {
            return getParameterId();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Sets the value of a specific property.
     */
    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("parameterId".equals(propertyName))
        {
            // Unchecked cast; passing a different kind of ID is not caught here.
            setParameterId((ID<POType.BpdParameter>)propertyValue);
            return true;
        }
        else
        {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }


    /**
     * The ID of the parameter in runtime that corresponds to this parameter mapping
     */
    @Override
    public ID<POType.BpdParameter> getParameterId()
    {
        return parameterId;
    }

    @Override
    public void setParameterId(ID<POType.BpdParameter> parameterId)
    {
        ID oldValue = getParameterId();
        this.parameterId = parameterId;
        // The old value is captured first so listeners receive both values.
        firePropertyChange("parameterId", oldValue, parameterId);
    }

    /**
     * Converts the properties of this object to XML format.
     */
    @Override
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        parameterIdToXML(element);
    }

    protected void parameterIdToXML(Element parent)
    {
        ID<POType.BpdParameter> value = getParameterId();
        // A null parameterId writes no element, and reading an element-less mapping leaves the
        // field unchanged.
        if (value != null)
        {
            Element element = new Element("parameterId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Converts XML format to the properties of this class.
     */
    @Override
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);

        parameterIdFromXML(element);
    }

    protected void parameterIdFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("parameterId");
        if (child != null)
        {
            // Read as a BpdParameter ID; the raw cast fits the helper's generic signature.
            parameterId = XMLHelper.idFromXML((POType) POType.BpdParameter, child);
        }
    }

    /**
     * Visits all local (non-inherited) child objects of this object.
     */
    @Override
    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    /**
     * Visits all child objects (instances of TWModelObject) that appear in the XML data under a specified child element
     * of the given element.
     */
    @Override
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * Finds internal object dependencies within this.
     * 
     * @param sourceId
     *            the id of this object.
     * @param location
     *            the current location within this object.
     * @param l
     *            the list of dependencies being gathered.
     */
    @Override
    public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> l)
    {
        // No local dependencies are added here; parameterId is not reported as a dependency.
        super.internalFindDependencies(sourceId, location, l);
    }

    /**
     * Updates external dependencies.
     * 
     * @param dependencyUpdates
     *            values to update.
     * @return true if any updates were made.
     */
    @Override
    public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;

        // Only classId is remapped through the superclass; parameterId is never updated by
        // dependency maps.
        rc = super.updateExternalDependencies(dependencyUpdates);

        return rc;
    }

    /**
     * Clones this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the parameterId reference is shared with the original.
        BPDProcessParameterMappingImplAG clone = (BPDProcessParameterMappingImplAG) super.clone();

        return clone;
    }
}
