/*
 * Stores the simulation settings of an activity: a list of execution-time distributions, a flag
 * for whether to simulate the sub-process, and the id of the scenario to use for it. The flag and
 * the scenario id are bean properties with lazily built validators, and each is written to and
 * read from XML as a child element. The distribution list travels through the visitor methods
 * instead, which rebuild it through the subclass factory createForRestoreExecTimeDistributions.
 * Setters fire property change events, and clone copies the list and drops the cached validators.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDDataDistributionListImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDSimulationScenarioConfigImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDDataDistributionList;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDSimulationScenarioActivityConfigImplAG extends BPDSimulationScenarioConfigImpl implements Cloneable, Serializable
{
    /**
    	This is the list of execution time distributions for an activity.
    	One can be selected. He other will be shown in the chart but not used for calculations.
    */
    protected BPDDataDistributionList execTimeDistributions = new BPDDataDistributionListImpl(this);
	/**
		Flag to indicate whether to simulate subprocess in the activity.
	*/
    protected Boolean simulateSubProcess = Boolean.FALSE;
	/**
		Select which scenario to use for simulating subprocess in the activity.
	*/
    protected BpmnObjectId subProcessScenarioId = null;

    /**
     * Validators are built on first request and cached. Being transient, they are not serialized
     * and are rebuilt on the next request after deserialization.
     */
    protected transient BooleanPropertyValidator simulateSubProcessValidator;

    protected transient StringPropertyValidator subProcessScenarioIdValidator;

    BPDSimulationScenarioActivityConfigImplAG(BPDObjectIdImpl bpmnId)
    {
        super(bpmnId);
    }

    /**
     * Only simulateSubProcess and subProcessScenarioId get validators here; any other name,
     * including execTimeDistributions, falls through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;

        if ("simulateSubProcess".equals(propertyName))
        {
            if (simulateSubProcessValidator == null)
            {
                simulateSubProcessValidator = new BooleanPropertyValidator();
                simulateSubProcessValidator.setModelObject(this);
                simulateSubProcessValidator.setPropertyName("simulateSubProcess");
            }
            validator = simulateSubProcessValidator;
        }
        else if ("subProcessScenarioId".equals(propertyName))
        {
            if (subProcessScenarioIdValidator == null)
            {
                subProcessScenarioIdValidator = new StringPropertyValidator();
                subProcessScenarioIdValidator.setModelObject(this);
                subProcessScenarioIdValidator.setPropertyName("subProcessScenarioId");
            }
            validator = subProcessScenarioIdValidator;
        }
        if (validator == null)
        {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    /**
     * @inheritDoc
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("execTimeDistributions");
        result.add("simulateSubProcess");
        result.add("subProcessScenarioId");
		return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("execTimeDistributions".equals(propertyName))
        {
            return getExecTimeDistributions();
        }
        else if ("simulateSubProcess".equals(propertyName))
        {
            return getSimulateSubProcess();
        }
        else if ("subProcessScenarioId".equals(propertyName))
        {
            return getSubProcessScenarioId();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Each branch casts the value to the property's type, so a wrong type throws
     * ClassCastException before the field changes.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("execTimeDistributions".equals(propertyName))
        {
            setExecTimeDistributions((BPDDataDistributionList)propertyValue);
            return true;
        }
        else if ("simulateSubProcess".equals(propertyName))
        {
            setSimulateSubProcess((Boolean)propertyValue);
            return true;
        }
        else if ("subProcessScenarioId".equals(propertyName))
        {
            setSubProcessScenarioId((BpmnObjectId)propertyValue);
            return true;
        }
        else
        {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

	/**
		This is the list of execution time distributions for an activity.
		One can be selected. He other will be shown in the chart but not used for calculations.
	*/
    public BPDDataDistributionList getExecTimeDistributions()
	{
        return execTimeDistributions;
	}

	/**
		This is the list of execution time distributions for an activity.
		One can be selected. He other will be shown in the chart but not used for calculations.
	*/
    public void setExecTimeDistributions(BPDDataDistributionList execTimeDistributions)
	{
        // Like the other setters, it reads the old value first and fires the change after
        // assigning, so listeners see the new state and receive both values.
        BPDDataDistributionList oldValue = getExecTimeDistributions();

        this.execTimeDistributions = execTimeDistributions;
		firePropertyChange("execTimeDistributions", oldValue, execTimeDistributions);
	}

	/**
		Flag to indicate whether to simulate subprocess in the activity.
	*/
    public Boolean getSimulateSubProcess()
	{
        return simulateSubProcess;
	}

	/**
		Flag to indicate whether to simulate subprocess in the activity.
	*/
    public void setSimulateSubProcess(Boolean simulateSubProcess)
	{
        Boolean oldValue = getSimulateSubProcess();

        this.simulateSubProcess = simulateSubProcess;
		firePropertyChange("simulateSubProcess", oldValue, simulateSubProcess);
	}

	/**
		Select which scenario to use for simulating subprocess in the activity.
	*/
    public BpmnObjectId getSubProcessScenarioId()
	{
        return subProcessScenarioId;
	}

	/**
		Select which scenario to use for simulating subprocess in the activity.
	*/
    public void setSubProcessScenarioId(BpmnObjectId subProcessScenarioId)
	{
        BpmnObjectId oldValue = getSubProcessScenarioId();

        this.subProcessScenarioId = subProcessScenarioId;
		firePropertyChange("subProcessScenarioId", oldValue, subProcessScenarioId);
	}

    /**
     * @see com.alvilin.bpd.model.runtime.BPDBeanProperties#propertiesToXML
     */
    public void propertiesToXML(Element element)
    {
        // execTimeDistributions is not written here; only the flag and the scenario id become
        // child elements, and each is omitted when null.
        super.propertiesToXML(element);

        simulateSubProcessToXML(element);
        subProcessScenarioIdToXML(element);
    }

    protected void simulateSubProcessToXML(Element parent)
    {
        Boolean value = getSimulateSubProcess();

        if (value != null)
        {
            Element element = new Element("simulateSubProcess");

            XMLHelper.toXML(element, value);
			parent.addContent(element);
        }
    }

    protected void subProcessScenarioIdToXML(Element parent)
    {
        BpmnObjectId value = getSubProcessScenarioId();

        if (value != null)
        {
            Element element = new Element("subProcessScenarioId");

            XMLHelper.toXML(element, value);
			parent.addContent(element);
        }
    }

    /**
     * @see com.alvilin.bpd.model.runtime.BPDBeanProperties#propertiesFromXML
     */
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);

        simulateSubProcessFromXML(element);
        subProcessScenarioIdFromXML(element);
    }

    /**
     * A missing element resets the flag to FALSE, so restored XML always leaves a non-null flag.
     */
    protected void simulateSubProcessFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("simulateSubProcess");

        if (child != null)
        {
            simulateSubProcess = XMLHelper.BooleanFromXML(child);
        }
        else
        {
			simulateSubProcess = Boolean.FALSE;
        }
    }

    /**
     * Unlike the flag, a missing element leaves the current scenario id as it was.
     */
    protected void subProcessScenarioIdFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("subProcessScenarioId");

        if (child != null)
        {
            subProcessScenarioId = XMLHelper.bpmnObjectIdFromXML(child);
        }
    }

	/**
		@see com.alvilin.bpd.model.runtime.BPDBeanProperties#accept(com.alvilin.bpd.model.runtime.BPDVisitor)
	*/
	public void visitChildren(BPDVisitor visitor) throws BpmnException
	{
        super.visitChildren(visitor);

		visitExecTimeDistributions(visitor);
	}

	/**
		@see com.alvilin.bpd.model.runtime.BPDBeanProperties#accept(Element, com.alvilin.bpd.model.runtime.BPDVisitor)
	*/
	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
	{
        super.visitChildren(element, visitor);

		visitExecTimeDistributions(element, visitor);
	}

	/**
	 * A null list is skipped; otherwise the list is visited under the name execTimeDistributions,
	 * which matches the child element read back below.
	 */
	protected void visitExecTimeDistributions(BPDVisitor visitor) throws BpmnException
	{
        BPDDataDistributionList value = getExecTimeDistributions();

        if (value != null)
        {
            ((BPDVisitorHost)value).accept("execTimeDistributions", visitor);
        }
	}

/**
 * Supplies the list object that the XML child is read into; the subclass also stores it as the
 * current list.
 */
protected abstract BPDVisitorHost createForRestoreExecTimeDistributions(Element containerElement) throws BpmnException;

	protected void visitExecTimeDistributions(Element element, BPDVisitor visitor) throws BpmnException
	{
        // With no execTimeDistributions element the existing list is kept untouched. Otherwise the
        // visitor's parent element is switched to the child while the new list reads it, then set
        // back.
        Element child = element.getChild("execTimeDistributions");
        
        if (child != null)
        {
        visitor.setParentElement(child);
        (createForRestoreExecTimeDistributions(child)).accept(child, visitor);
            visitor.setParentElement(element);
		}
	}

    public Object clone() throws CloneNotSupportedException
    {
		BPDSimulationScenarioActivityConfigImplAG clone = (BPDSimulationScenarioActivityConfigImplAG)super.clone();
		// Cached validators are cleared because they were bound to the original through
		// setModelObject; the clone builds its own on first request.
		clone.simulateSubProcessValidator = null;
		clone.subProcessScenarioIdValidator = null;

        if (clone.execTimeDistributions != null)
        {
            // The list is cloned so the copy does not share the original's list object; a null
            // list stays null.
            clone.execTimeDistributions = (BPDDataDistributionList)((BPDBeanPropertiesImpl)clone.execTimeDistributions).clone();
        }

        // The clone refers to the same sub-process scenario as the original.
        clone.subProcessScenarioId = subProcessScenarioId;
    	return clone;
    }

	/**
	 * Adds nothing to dependencies and returns at once.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
    }

    /**
     * Always reports that no reference was updated.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
    	return false;
    }


}
