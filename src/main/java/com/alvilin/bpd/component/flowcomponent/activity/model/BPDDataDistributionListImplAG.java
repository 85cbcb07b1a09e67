/*
 * Holds a list of data distributions plus the id of the one that is selected. It exposes the
 * selection as a bean property, writes it to and reads it from XML, and validates each
 * distribution. Subclasses supply the lookup methods and the factory for restored entries.
 * visitDistribution(Element, visitor) uses them to merge XML children into the live list: it
 * updates matches, creates new entries and removes leftovers. Cloning copies every distribution
 * and moves the selection onto the matching copy, and dependency search and update are passed to
 * each distribution in turn.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDDataDistributionImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Base for the distribution lists: the concrete subclass decides how distributions are stored and
 * found, through getDistributions, getDistribution and createForRestoreDistribution.
 */
public abstract class BPDDataDistributionListImplAG extends BPDBeanPropertiesImpl implements Cloneable, Serializable
{
	/**
		The ID of the selected TimeDistribution.
	*/
    protected BpmnObjectId selectedDistributionId = null;
	/**
		List of BPDDataDistributionImpl objects.
	*/
    protected ArrayList distributions = new ArrayList();

	/**
	 * Adds no validator of its own and returns whatever the superclass gives for propertyName,
	 * including null.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;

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
        // Only selectedDistributionId is published as a property; the distributions themselves are
        // reached through visitChildren, not the property API.
        Collection<String> result = super.getPropertyNames();
        result.add("selectedDistributionId");
		return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("selectedDistributionId".equals(propertyName))
        {
            return getSelectedDistributionId();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * A value that is not a BpmnObjectId fails the cast with ClassCastException before anything
     * changes, while a null value clears the selection.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("selectedDistributionId".equals(propertyName))
        {
            setSelectedDistributionId((BpmnObjectId)propertyValue);
            return true;
        }
        else
        {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    /**
     * @see com.alvilin.bpd.model.runtime.BPDBeanProperties#validate(java.util.Collection)
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        // Errors from the superclass come first, then each distribution appends its own errors to
        // the same collection in list order; a null list adds nothing.
        super.validate(validationErrors);

        if (getDistributions() != null)
        {
            Iterator iter = getDistributions().iterator();
            while (iter.hasNext())
            {
                TWModelObject child = (TWModelObject)iter.next();

                child.validate(validationErrors);
            }
        }
    }

	/**
		Returns a list of dataHosts owned by this DataDistributionList.
		@see #getDistribution
	*/
	protected abstract List getDistributions();

	/**
		Returns the DataHost with the given id from this DataDistributionList.
		@see #getDistributions
	*/
	protected abstract BPDDataDistributionImpl getDistribution(BpmnObjectId bpmnId);

	/**
		The ID of the selected TimeDistribution.
	*/
    public BpmnObjectId getSelectedDistributionId()
	{
        return selectedDistributionId;
	}

	/**
		The ID of the selected TimeDistribution.
	*/
    public void setSelectedDistributionId(BpmnObjectId selectedDistributionId)
	{
        // The old value is read before the assignment so listeners receive both, and the event
        // fires only after the field holds the new value.
        BpmnObjectId oldValue = getSelectedDistributionId();

        this.selectedDistributionId = selectedDistributionId;
		firePropertyChange("selectedDistributionId", oldValue, selectedDistributionId);
	}

    /**
     * @see com.alvilin.bpd.model.runtime.BPDBeanProperties#propertiesToXML
     */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        selectedDistributionIdToXML(element);
    }

    protected void selectedDistributionIdToXML(Element parent)
    {
        BpmnObjectId value = getSelectedDistributionId();

        // A null selection writes no element at all, so XML for a list without a selection carries
        // no selectedDistributionId child.
        if (value != null)
        {
            Element element = new Element("selectedDistributionId");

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

        selectedDistributionIdFromXML(element);
    }

    protected void selectedDistributionIdFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("selectedDistributionId");

        // When the element is missing the current selection is kept rather than cleared, and the
        // field is set directly, so no property change event fires during restore.
        if (child != null)
        {
            selectedDistributionId = XMLHelper.bpmnObjectIdFromXML(child);
        }
    }

	/**
		@see com.alvilin.bpd.model.runtime.BPDBeanProperties#accept(com.alvilin.bpd.model.runtime.BPDVisitor)
	*/
	public void visitChildren(BPDVisitor visitor) throws BpmnException
	{
        super.visitChildren(visitor);

		visitDistribution(visitor);
	}

	/**
		@see com.alvilin.bpd.model.runtime.BPDBeanProperties#accept(Element, com.alvilin.bpd.model.runtime.BPDVisitor)
	*/
	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
	{
        super.visitChildren(element, visitor);

		visitDistribution(element, visitor);
	}

	/**
	 * Each distribution is visited under the name "distribution", the same child element name that
	 * the Element variant below reads back.
	 */
	protected void visitDistribution(BPDVisitor visitor) throws BpmnException
	{
        List hosts = getDistributions();

        for (int i = 0; i < hosts.size(); i++)
        {
            BPDDataDistributionImpl host = (BPDDataDistributionImpl)hosts.get(i);

            host.accept("distribution", visitor);
        }
	}

/**
 * Called for an XML child whose id matches no existing distribution; the returned object is
 * visited with that child element right away.
 */
protected abstract BPDDataDistributionImpl createForRestoreDistribution(BPDObjectIdImpl id, Element containerElement) throws BpmnException;

	protected void visitDistribution(Element element, BPDVisitor visitor) throws BpmnException
	{
        // Merges XML into the live list: ids of the current distributions go into a set, ids found
        // in the XML are taken out of it, and whatever remains is removed afterwards. For example,
        // existing A and B with XML children A and C update A, create C and remove B.
        Set existingIds = getIdsOfExistingObjects(getDistributions());
        List children = element.getChildren("distribution");

        for (int i = 0; i < children.size(); i++)
        {
			Element child = (Element)children.get(i);
            // Each child becomes the visitor's parent element while it is processed; the parent is
            // reset to element only after the removal pass below.
            visitor.setParentElement(child);
            BPDObjectIdImpl objectId = getOrCreateObjectId(child);
            BPDDataDistributionImpl distribution = getDistribution(objectId);
            if (distribution != null)
            {
    			existingIds.remove(distribution.getBpmnId());
                distribution.accept(child, visitor);
            }
            else
            {
                (createForRestoreDistribution(objectId, child)).accept(child, visitor);
            }
        }

        // Ids still in the set had no matching XML child. The null check skips an id whose
        // distribution can no longer be found.
        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext())
        {
            BpmnObjectId objectId = (BpmnObjectId)iterator.next();
            BPDDataDistributionImpl bpmnObjectImpl = getDistribution(objectId);
            if (bpmnObjectImpl != null)
            {
                bpmnObjectImpl.remove();
            }
        }
        visitor.setParentElement(element);
	}

    public Object clone() throws CloneNotSupportedException
    {
		BPDDataDistributionListImplAG clone = (BPDDataDistributionListImplAG)super.clone();

        // The list taken from super.clone() is only read here and then replaced by a new list of
        // cloned distributions, so the copy holds its own child objects.
        ArrayList clonedDistribution = new ArrayList();
		for (int i = 0; i < clone.distributions.size(); i++)
        {
            clonedDistribution.add(((BPDBeanPropertiesImpl)clone.distributions.get(i)).clone());
        }
		clone.distributions = clonedDistribution;

        // The clone's selected id points at the cloned child that matches the original's
        // selection, so the copy keeps its selection among its own distributions.
        clone.selectedDistributionId = selectedDistributionId;
		// Matching is by index because the cloned list holds the clones in the same order; if no
		// distribution matches, the clone keeps the original id unchanged.
		for (int i = 0; i < distributions.size(); i++)
        {
            if (((BPDDataDistributionImpl)distributions.get(i)).getBpmnId().equals(selectedDistributionId))
            {
                clone.selectedDistributionId = ((BPDDataDistributionImpl)clonedDistribution.get(i)).getBpmnId();
            }
        }
    	return clone;
    }

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
    	Iterator iter = getDistributions().iterator();
    	while (iter.hasNext())
    	{
    		BPDDataDistributionImpl o = (BPDDataDistributionImpl)iter.next();
    		// Each distribution extends the location path with its own segment; for example,
    		// location "a/" and object id 7 give "a/distribution:7/".
    		String newlocation = location + "distribution:" + o.getBpmnId().getObjectId() + '/';
    		o.internalFindDependencies(sourceId, newlocation, dependencies);
    	}
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
    	boolean rc = false;

    	Iterator iter = getDistributions().iterator();
    	while (iter.hasNext())
    	{
    		BPDDataDistributionImpl o = (BPDDataDistributionImpl)iter.next();
    		// The non-short-circuit |= makes every distribution apply the updates even after one
    		// has reported a change. The result is true if any did, and false for an empty list.
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}

    	return rc;
    }


}
