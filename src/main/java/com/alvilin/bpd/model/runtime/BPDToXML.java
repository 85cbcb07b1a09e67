package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;

import org.jdom.Element;

/**
 * JDOM serialization contract: createElement makes the element, propertiesToXML fills it, toXML
 * does both.
 */
public interface BPDToXML
{
    /**
     * Creates an element with the given type name.
     *
     * @return the element created
     */
    public Element createElement(String typeName);

    /**
     * Stores all properties on the serialized element.
     *
     * @param serializedDiagramElement the element the properties are written to.
     */
    public void propertiesToXML(Element serializedDiagramElement);

    /**
     * Serializes this object to XML.
     */
    public Element toXML() throws BpmnException;
}
