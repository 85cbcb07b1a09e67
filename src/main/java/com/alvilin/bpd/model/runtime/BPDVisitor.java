/*
 * Visitor that walks an object's named property values, with a call before, during and after each
 * value. It also keeps the JDOM element that its output goes into.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;

import org.jdom.Element;

public interface BPDVisitor
{
    public void preVisit(String propertyName, Object propertyValue) throws BpmnException;
    public void visit(String propertyName, Object propertyValue) throws BpmnException;
    public void postVisit(String propertyName, Object propertyValue) throws BpmnException;

    /**
     *
     * @return the parent element that the properties are written to.
     */
    public Element getParentElement();

    /**
     * Setting the element here changes where later visits write.
     */
    public void setParentElement(Element parentElement);
}
