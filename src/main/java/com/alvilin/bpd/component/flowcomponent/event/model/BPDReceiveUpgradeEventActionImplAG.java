/*
 * Holds one reference to a BPD for the receive-upgrade event action and connects it to the
 * property, XML and dependency protocols inherited from BPDEventImplementation. Property names and
 * XML reading and writing run the superclass step first and then handle sendUpgradeBpdId.
 * getPropertyValue answers that name itself and passes every other name up. For dependency
 * tracking the reference is reported as a PODependency. When references are remapped, the
 * replacement goes to the abstract updateDependencySendUpgradeBpdId, which a concrete subclass
 * must implement to store it. In the code shown, the field changes only through XML restore or
 * that hook.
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
 * Abstract base class for the ReceiveUpgradeEventAction event action.
 */
public abstract class BPDReceiveUpgradeEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable
{
    /**
     * Null means no target BPD is set; a null value is skipped both when writing XML and when
     * listing dependencies.
     */
    protected Reference<POType.BPD> sendUpgradeBpdId;

    BPDReceiveUpgradeEventActionImplAG(BPDObjectIdImpl bPDObjectIdImplArg, BPDEventActionImpl bPDEventActionImplArg)
    {
        super(bPDObjectIdImplArg, bPDEventActionImplArg);
    }

    /**
     * No validator is declared for sendUpgradeBpdId, so the null check always passes and every
     * name resolves through the superclass.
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
     * Adds the name to the collection the superclass returns, so callers see it alongside the
     * inherited names.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("sendUpgradeBpdId");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("sendUpgradeBpdId".equals(propertyName))
        {
            return this.getSendUpgradeBpdId();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * No name is handled here, so sendUpgradeBpdId cannot be set by name in this class and the
     * call falls through to the superclass.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public Reference<POType.BPD> getSendUpgradeBpdId()
    {
        return sendUpgradeBpdId;
    }

    /* XML serialization */
    /* * Serialize the data members (Embedded, Dependency, Indexed * * DiscreteEmbedded) for which we hold the master data * */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        sendUpgradeBpdIdToXML(element);
    }

    /**
     * The element is written only when a reference is present, so a null reference leaves no trace
     * in the XML.
     */
    protected void sendUpgradeBpdIdToXML(Element parent)
    {
        Reference value = this.getSendUpgradeBpdId();
        if (value != null)
        {
            Element element = new Element("sendUpgradeBpdId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /* * Extension point for deserializing data members (Embedded, * Dependency, Indexed DiscreteEmbedded) * */
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);

        sendUpgradeBpdIdFromXML(element);
    }

    /**
     * A missing child leaves the field as it was, which is null on a newly built object; the cast
     * to Reference<POType.BPD> is unchecked.
     */
    protected void sendUpgradeBpdIdFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("sendUpgradeBpdId");
        if (child != null)
        {
            sendUpgradeBpdId = (Reference<POType.BPD>) XMLHelper.referenceFromXML((POType) POType.BPD, child);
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

    public Object clone() throws CloneNotSupportedException
    {
        BPDReceiveUpgradeEventActionImplAG clone = (BPDReceiveUpgradeEventActionImplAG) super.clone();
        return clone;
    }

    /**
     * The location is used as a plain prefix, so location "a/" yields the dependency path
     * "a/sendUpgradeBpdId".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        sendUpgradeBpdIdInternalDependency(sourceId, location, l);
    }

    /**
     * Returns true only when the field is non-null, is a key in the map, and the subclass hook
     * returns true. For example, with field R1 and the map {R1→R2}, the hook receives R2. A null
     * field or an unmatched key gives false. The lookup depends on Reference equality and hashing.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        Reference key;
        key = sendUpgradeBpdId;
        if (key != null)
        {
            if (dependencyUpdates.containsKey(key))
            {
                rc = updateDependencySendUpgradeBpdId((Reference<POType.BPD>) (dependencyUpdates.get(key)));
            }
        }
        return rc;
    }

    protected void sendUpgradeBpdIdInternalDependency(ID sourceId, String location, List<PODependency> l)
    {
        if (sendUpgradeBpdId != null)
        {
            PODependency dependency = new PODependency(sourceId, location + "sendUpgradeBpdId", sendUpgradeBpdId);
            l.add(dependency);
        }
    }

    /**
     * The subclass stores the replacement reference and reports through the result whether an
     * update was made.
     */
    protected abstract boolean updateDependencySendUpgradeBpdId(Reference<POType.BPD> id);

}
