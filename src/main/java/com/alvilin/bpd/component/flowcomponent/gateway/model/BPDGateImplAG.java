/*
 * Forms the base of a gate, built on BPDPortImpl. XML reading and writing, visiting of children
 * and cloning all go straight to the port superclass and add nothing. The persistence hooks report
 * no dependencies and make no updates, so a gate holds no outside references of its own.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDPortImpl;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

abstract public class BPDGateImplAG extends BPDPortImpl implements Cloneable, Serializable
{

    /**
     * The id, the direction flag and the owning flow object are all passed on unchanged to
     * BPDPortImpl.
     */
    BPDGateImplAG(BPDObjectIdImpl id, boolean isInput, BPDFlowObjectImpl flowObject)
    {
        super(id,isInput, flowObject);
    }

    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);
    }

    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element_p, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element_p, visitor);
    }

    /**
     * Returns the superclass clone cast to this type. No fields of this class are copied on top of
     * it.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDGateImplAG clone = (BPDGateImplAG) super.clone();
        return clone;
    }

    /**
     * Adds nothing to list, so a gate contributes no dependencies of its own.
     */
    public void internalFindDependencies(ID myId, String properties, List<PODependency> list)
    {
    }

    /**
     * Returns false without reading map, since a gate holds no references to remap.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> map)
    {
        return false;
    }
}
