/*
 * Counterpart of BPDToXML that reads an object's properties back from a JDOM element.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;

import org.jdom.Element;

public interface BPDFromXML
{
    public void propertiesFromXML(Element objectEl) throws BpmnException;

}
