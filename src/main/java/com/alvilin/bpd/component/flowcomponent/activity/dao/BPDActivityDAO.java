/*
 * Reads and writes an activity flow component as a JDOM XML element. save creates the activity's
 * own element under the context's parent element, lets the activity write its properties onto it,
 * and then walks its child flow objects with a save visitor. restore finds the child element with
 * the same name, reads the properties back, and then walks the children with a restore visitor. In
 * both, a BpmnException is wrapped in a BPDComponentException.
 */
package com.alvilin.bpd.component.flowcomponent.activity.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDRestoreVisitor;
import com.alvilin.bpd.model.impl.BPDSaveVisitor;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDActivityDAO extends BPDFlowComponentDAO {
    private static final Logger log = Logger.getLogger(BPDActivityDAO.class);

    @Override
    public void save(BPDFlowComponentModel component, BPDDAOContext context) throws BPDComponentException {
        BPDActivityImpl activity = (BPDActivityImpl) component;

        // Allocate the root element for this activity (see getElementName()), add it to the parent element.
        Element activityORootElement = activity.createElement(activity.getElementName());
        // The element is attached before properties and children are written, so everything the
        // visitor produces ends up nested inside this activity's element in the parent document.
        context.getParentElement().addContent(activityORootElement);

        // Allow the pojo to set properties on the xml element
        activity.propertiesToXML(activityORootElement);

        // Visit all flow objects
        BPDSaveVisitor v = new BPDSaveVisitor(activityORootElement, treatAsNewDiagram(component));
        try {
            activity.visitChildren(v);
        }
        catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
    }

    @Override
    public void remove(BPDFlowComponentModel component, BPDDAOContext context) throws BPDComponentException {
    }

    @Override
    public void restore(BPDFlowComponentModel component, BPDDAOContext context) throws BPDComponentException {
        BPDActivityImpl activity = (BPDActivityImpl) component;
        if (log.isDebugEnabled()) {
            log.debug("restore(...) name " + activity.getFlowObject().getName());
        }
        // The lookup uses the same getElementName() as save, so both sides must agree on it. JDOM
        // returns the first matching child, or null when there is none.
        Element activityORootElement = context.getParentElement().getChild(activity.getElementName());
        try {
            activity.propertiesFromXML(activityORootElement);
        }
        catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
        // Visit all flow objects
        BPDRestoreVisitor v = new BPDRestoreVisitor(activityORootElement);
        try {
            activity.visitChildren(activityORootElement, v);
        }
        catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
    }
}
