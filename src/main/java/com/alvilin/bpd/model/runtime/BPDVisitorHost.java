/*
 * Hands properties to a visitor, either as one keyed value or as the content of a JDOM child
 * element.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;

import org.jdom.Element;

public interface BPDVisitorHost
{
    public void accept(String key, BPDVisitor valueVisitor) throws BpmnException;

    public void accept(Element childElement, BPDVisitor complexVisitor) throws BpmnException;
}
