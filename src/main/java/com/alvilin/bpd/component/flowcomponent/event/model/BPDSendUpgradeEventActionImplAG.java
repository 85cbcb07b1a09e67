/*
 * Holds one reference to a BPD for the send-upgrade event action and connects it to the property,
 * XML and dependency protocols inherited from BPDEventImplementation. Property names and XML
 * reading and writing run the superclass step first and then handle receiveUpgradeBpdId.
 * getPropertyValue answers that name itself and passes every other name up. The reference is
 * reported as a PODependency, and during remapping the replacement goes to the abstract
 * updateDependencyReceiveUpgradeBpdId. BPDSendUpgradeEventActionImpl implements that hook and also
 * provides the public setter that fires change events.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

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
 * Abstract base class for the SendUpgradeEventAction event action.
 */
public abstract class BPDSendUpgradeEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable
{
    /**
     * Null means no target BPD is set; XML output and dependency listing both skip a null value.
     */
    protected Reference<POType.BPD> receiveUpgradeBpdId;

    BPDSendUpgradeEventActionImplAG(BPDObjectIdImpl bPDObjectIdImplArg, BPDEventActionImpl bPDEventActionImplArg)
    {
        super(bPDObjectIdImplArg, bPDEventActionImplArg);
    }

    /**
     * No validator is declared for receiveUpgradeBpdId, so the null check always passes and the
     * lookup goes to the superclass.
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
     * Adds the name to the collection returned by the superclass, so it is listed alongside the
     * inherited names.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("receiveUpgradeBpdId");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("receiveUpgradeBpdId".equals(propertyName))
        {
            return this.getReceiveUpgradeBpdId();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * No name is handled here; receiveUpgradeBpdId is changed through setReceiveUpgradeBpdId in
     * the concrete subclass, not by name.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public Reference<POType.BPD> getReceiveUpgradeBpdId()
    {
        return receiveUpgradeBpdId;
    }

    /* XML serialization */
    /* * Serialize the data members (Embedded, Dependency, Indexed * * DiscreteEmbedded) for which we hold the master data * */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        receiveUpgradeBpdIdToXML(element);
    }

    /**
     * An element is written only for a non-null reference, so an unset reference produces no XML.
     */
    protected void receiveUpgradeBpdIdToXML(Element parent)
    {
        Reference value = this.getReceiveUpgradeBpdId();
        if (value != null)
        {
            Element element = new Element("receiveUpgradeBpdId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /* * Extension point for deserializing data members (Embedded, * Dependency, Indexed DiscreteEmbedded) * */
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);

        receiveUpgradeBpdIdFromXML(element);
    }

    /**
     * A missing child leaves the field unchanged, and no change event is fired; the cast to
     * Reference<POType.BPD> is unchecked.
     */
    protected void receiveUpgradeBpdIdFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("receiveUpgradeBpdId");
        if (child != null)
        {
            receiveUpgradeBpdId = (Reference<POType.BPD>) XMLHelper.referenceFromXML((POType) POType.BPD,
                child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * Adds nothing to the superclass clone because this class keeps no cached per-instance state
     * to reset.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDSendUpgradeEventActionImplAG clone = (BPDSendUpgradeEventActionImplAG) super.clone();
        return clone;
    }

    /**
     * The location is a plain prefix, so location "x." yields the dependency path
     * "x.receiveUpgradeBpdId".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        receiveUpgradeBpdIdInternalDependency(sourceId, location, l);
    }

    /**
     * Returns true only when the field is non-null, appears as a key in the map, and the subclass
     * hook accepts the new value. For example, with field R1 and the map {R1→R2}, the hook is
     * called with R2. Otherwise the result is false. The match relies on Reference equality and
     * hashing.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        Reference key;
        key = receiveUpgradeBpdId;
        if (key != null)
        {
            if (dependencyUpdates.containsKey(key))
            {
                rc = updateDependencyReceiveUpgradeBpdId((Reference<POType.BPD>) (dependencyUpdates.get(key)));
            }
        }
        return rc;
    }

    protected void receiveUpgradeBpdIdInternalDependency(ID sourceId, String location, List<PODependency> l)
    {
        if (receiveUpgradeBpdId != null)
        {
            PODependency dependency = new PODependency(sourceId, location + "receiveUpgradeBpdId",
                receiveUpgradeBpdId);
            l.add(dependency);
        }
    }

    /**
     * Stores the replacement reference; the implementation shown in BPDSendUpgradeEventActionImpl
     * always returns true.
     */
    protected abstract boolean updateDependencyReceiveUpgradeBpdId(Reference<POType.BPD> id);

}
