package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDToXML;
import com.alvilin.bpd.model.runtime.BPDVisitor;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Serializes a visited tree into XML by keeping a cursor element that descends in preVisit and
 * climbs back in postVisit.
 */
public class BPDToXMLVisitor implements BPDVisitor
{
    /**
     * The logger is registered under BPDExportVisitor's class, so these warnings appear under that
     * category.
     */
    private final static Logger log = Logger.getLogger(BPDExportVisitor.class);
    private Element currentElement;
    /**
    * Constructs a BPDToXMLVisitor
    */
    public BPDToXMLVisitor(Element currentElement)
    {
        this.currentElement = currentElement;
    }
    /**
    * Pre visit code
    * @param obj object having properties to be stored in XML.
    */
    public void preVisit(String propertyName, Object obj) throws BpmnException
    {
        if (obj instanceof BPDToXML)
        {
            // The child element is attached first and then becomes the cursor, so visit writes
            // properties into it.
            Element newElement = ((BPDToXML) obj).createElement(propertyName);
            currentElement.addContent(newElement);
            currentElement = newElement;
        }
        else
        {
            log.warn("preVisit(" + propertyName + ", " + obj + ") obj does not implement BPDToXML");
        }
    }
    /**
    * Visits object's properties and store itself into XML fragment.
    * @param obj object having properties to be stored in XML.
    */
    public void visit(String propertyName, Object obj) throws BpmnException
    {
        if (obj instanceof BPDToXML)
        {
            ((BPDToXML) obj).propertiesToXML(currentElement);
        }
        else
        {
            log.warn("visit(" + propertyName + ", " + obj + ") obj does not implement BPDToXML");
        }
    }

    /**
    * Post visit code
    * @param obj object having properties to be stored in XML.
    */
    public void postVisit(String propertyName, Object obj) throws BpmnException
    {
        if (obj instanceof BPDToXML)
        {
            // Restores the cursor only for objects that moved it down in preVisit, so each
            // preVisit and postVisit pair for the same object stays balanced.
            currentElement = currentElement.getParentElement();
        }
        else
        {
            log.warn("postVisit(" + propertyName + ", " + obj + ") obj does not implement BPDToXML");
        }
    }
    /**
     * Gets current xml element.
     * @return current xml element.
     */
    public Element getParentElement()
    {
        return currentElement;
    }
    /**
     * Sets parent element.
     * @param element the element to be set as parent.
     */
    public void setParentElement(Element element)
    {
        currentElement = element;
    }
}
