/*
 * Rebuilds a BPD model from XML as the model is traversed. visit sends each flow component and
 * each connection to the DAO chosen by its component or connection type. Any other BPDFromXML
 * object reads its own properties from the current element. preVisit and postVisit are empty, so
 * the current element stays the one given to the constructor unless a DAO or a caller replaces it
 * through setParentElement. Updates that DAOs report through recordUpdates are gathered into one
 * map, which getUpdates returns.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAO;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAOFactory;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAOFactory;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFromXML;
import com.alvilin.bpd.model.runtime.BPDVisitor;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class BPDRestoreVisitor implements BPDVisitor, BPDDAOContext
{
    private Element currentElement;
    private HashMap updates;

    public BPDRestoreVisitor(Element element)
    {
        updates = new HashMap();
        currentElement = element;
    }

    public Map getUpdates()
    {
        return updates;
    }

    public void preVisit(String elementName, Object object)
            throws BpmnException
    {
    }

    public void visit(String elementName, Object object)
            throws BpmnException
    {
        // The flow-component test comes first, so an object that is also a connection or a
        // BPDFromXML goes only to the flow-component DAO and never reads its properties here.
        if (object instanceof BPDFlowComponentModel)
        {
            try
            {
                BPDFlowComponentDAO dao = BPDFlowComponentDAOFactory.getInstance(
                        ((BPDFlowComponentModel)object).getComponentType()).createDAO();
                dao.restore((BPDFlowComponentModel)object, this);
            }
            catch (BPDComponentException e)
            {
                // Component exceptions are rethrown as BpmnException so that they fit the
                // visitor's declared exception.
                throw new BpmnException("WRAPPED_EXCEPTION", e);
            }
        }
        else if (object instanceof BPDConnectionModel)
        {
            try
            {
                BPDConnectionDAO dao = BPDConnectionDAOFactory.getInstance(
                        ((BPDConnectionModel)object).getConnectionType()).createDAO();
                dao.restore((BPDConnectionModel)object, this);
            }
            catch (BPDComponentException e)
            {
                throw new BpmnException("WRAPPED_EXCEPTION", e);
            }
        }
        else if (object instanceof BPDFromXML)
        {
            ((BPDFromXML) object).propertiesFromXML(currentElement);
        }
    }

    public void postVisit(String elementName, Object object)
            throws BpmnException
    {
    }

    public Element getParentElement()
    {
        return currentElement;
    }

    public void setParentElement(Element element)
    {
        currentElement = element;
    }

    public void recordUpdates(Map updates)
    {
        // The maps are merged, so when two DAOs report the same key, the later value wins.
        this.updates.putAll(updates);
    }
}
